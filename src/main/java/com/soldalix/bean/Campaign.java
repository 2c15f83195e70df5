/*
 * Read-only campaign record: title, description, budget, dates, requirement, collaboration status,
 * merchant photo and photos. Every value, including budget and dates, is a string, so any sum or
 * date comparison needs parsing first.
 */
package com.soldalix.bean;

import java.util.List;

public class Campaign
{
    String id;
    String title;
    String description;
    String budget;
    /**
     * Start and end dates stay in whatever string form they arrive in; nothing here parses or
     * checks them.
     */
    String startdate;
    String enddate;
    String requirement;
    String collaboratingStatus;
    String merchantProfilePhoto;
    List<Photo> photos;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getBudget() {
        return budget;
    }

    public String getStartdate() {
        return startdate;
    }

    public String getEnddate() {
        return enddate;
    }

    public String getRequirement() {
        return requirement;
    }

    public String getCollaboratingStatus() {
        return collaboratingStatus;
    }

    public String getMerchantProfilePhoto() {
        return merchantProfilePhoto;
    }

    public List<Photo> getPhotos() {
        return photos;
    }
}
