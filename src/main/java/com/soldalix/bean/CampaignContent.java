/*
 * One campaign content item: its id and an image string, both read-only.
 */
package com.soldalix.bean;

public class CampaignContent
{
    String campaignContentID;
    String image;

    public String getCampaignContentID() {
        return campaignContentID;
    }

    public String getImage() {
        return image;
    }
}
