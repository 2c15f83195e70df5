/*
 * A post record: image, description, like data, author details, category, tagged collections and
 * an outside link. Description, like count, liked state and user id have setters, so those four
 * can change in place. All the other values are read-only.
 */
package com.soldalix.bean;

import java.util.List;

public class Zallelia
{
    String zalleliaID;
    String zalleliaImage;
    String description;
    /**
     * Like count and liked state are both strings, and each has its own setter. When one changes,
     * the other must be updated too, or the two disagree.
     */
    String likeCount;
    String isLiked;
    String userID;
    String username;
    String profilePic;
    String categoryName;
    /**
     * Each tag is a Collection, whose products are Product1 entries.
     */
    List<Collection> collectionTags;
    String externalUrl;

    public String getZalleliaID() {
        return zalleliaID;
    }

    public String getZalleliaImage() {
        return zalleliaImage;
    }

    public String getDescription() {
        return description;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public String getisLiked() {
        return isLiked;
    }

    public String getUserID() {
        return userID;
    }

    public String getUsername() {
        return username;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public List<Collection> getCollectionTags() {
        return collectionTags;
    }

    public String getExternalUrl() {
        return externalUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLikeCount(String likeCount) {
        this.likeCount = likeCount;
    }

    public void setisLiked(String isLiked) {
        this.isLiked = isLiked;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }
}
