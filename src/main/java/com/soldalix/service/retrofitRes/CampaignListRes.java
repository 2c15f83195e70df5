/*
 * Wraps a list of Campaign. getCampaigns returns it as Object and gives a new plain Object instead
 * of null, so callers must type-check before casting to List.
 */
package com.soldalix.service.retrofitRes;

import com.soldalix.bean.Campaign;

import java.util.List;

public class CampaignListRes {
    List<Campaign> campaigns;

    public Object getCampaigns() {
        return campaigns == null ? new Object() : campaigns;
    }

    @Override
    public String toString() {
        return "CampaignListRes{" +
                "campaigns=" + campaigns +
                '}';
    }

    public CampaignListRes(List<Campaign> campaigns) {
        this.campaigns = campaigns;
    }
}
