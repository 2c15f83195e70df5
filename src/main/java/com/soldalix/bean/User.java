/*
 * Holds a user's profile data as strings plus their zallelia list; getFlatlays stamps the user ID
 * onto each item, and getProfilePic substitutes a fixed default image when none is set. Counts and
 * the follow flag are kept as strings, not numbers or booleans.
 */
package com.soldalix.bean;

import java.util.List;

public class User
{
    String userID,username,profilePic,followsCount,isFollowed;
    /**
     * Kept by reference; setFlatlays replaces it without copying, and getFlatlays later changes
     * the items inside it.
     */
    List<Zallelia> flatlays;

    /**
     * Stamps this user's ID onto every zallelia on each call, so the returned items carry their
     * owner. A null list throws NullPointerException.
     */
    public List<Zallelia> getFlatlays() {
        for (Zallelia zallelia : flatlays)
        {
            zallelia.setUserID(userID);
        }
        return flatlays;
    }

    public void setFlatlays(List<Zallelia> flatlays) {
        this.flatlays = flatlays;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getProfilePic() {
        // An empty string counts as missing too, so both null and "" give the default image URL.
        if(profilePic == null || profilePic.equals(""))
        {
            return "https://lh3.googleusercontent.com/2wzqif7_8EgQa0iFY01zzYpcEQyYsLz4qBI7Bk2VN3E_Ved1K7AV33t1eB4iPTA4DE-N5A=s85";
        }
        else
            return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public String getFollowsCount() {
        return followsCount;
    }

    public void setFollowsCount(String followsCount) {
        this.followsCount = followsCount;
    }

    public String getisFollowed() {
        return isFollowed;
    }

    public void setisFollowed(String isFollowed) {
        this.isFollowed = isFollowed;
    }
}
