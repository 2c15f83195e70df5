/*
 * Both getCampaignDetail and getCampaignContent return this; it holds a Campaign list and a
 * Content list side by side.
 */
package com.soldalix.service.res;

import com.soldalix.bean.Campaign;
import com.soldalix.bean.Content;
import java.util.List;

public class CampaignRes
{
    List<Campaign> campaigns;
    List<Content> contents;

    public List<Campaign> getCampaigns() {
        return campaigns;
    }

    public List<Content> getContents() {
        return contents;
    }
}
