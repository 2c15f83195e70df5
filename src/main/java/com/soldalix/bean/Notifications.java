/*
 * One notification: the id and type of the item it refers to, and a Meta with the acting user's
 * id, name and picture.
 */
package com.soldalix.bean;

public class Notifications
{
    String itemID;
    String itemType;
    Meta meta;

    public String getItemID() {
        return itemID;
    }

    public String getItemType() {
        return itemType;
    }

    public Meta getMeta() {
        return meta;
    }

    /**
     * Separate from AffiliateProduct.Meta despite the same simple name, so imports must pick the
     * right one.
     */
    public static class Meta
    {
        String userID, userName, profilePic;

        public String getUserID() {
            return userID;
        }

        public String getUserName() {
            return userName;
        }

        public String getProfilePic() {
            return profilePic;
        }
    }
}
