/*
 * Wraps the list of CampaignContent items for one campaign.
 */
package com.soldalix.bean;

import java.util.List;

public class Content
{
    List<CampaignContent> campaignContent;

    public List<CampaignContent> getCampaignContent() {
        return campaignContent;
    }
}
