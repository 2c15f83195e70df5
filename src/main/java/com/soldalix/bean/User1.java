package com.soldalix.bean;

import java.util.List;

public class User1
{
    String id,username,profilePic,isFollowed;
    List<Zallelia> flatlays;

    /**
     * The zallelia list is kept by reference; getFlatlays later changes the Zallelia objects inside
     * it.
     */
    public User1(String id,String username,String profile_pic,String isFollowed,List<Zallelia> flatlays)
    {
        this.id = id;
        this.username = username;
        this.profilePic = profile_pic;
        this.isFollowed = isFollowed;
        this.flatlays = flatlays;
    }

    public String getisFollowed() {
        return isFollowed;
    }

    public void setisFollowed(String isFollowed) {
        this.isFollowed = isFollowed;
    }

    /**
     * Copies this user's id onto every zallelia each time it is called. Throws NullPointerException
     * when no list was given.
     */
    public List<Zallelia> getFlatlays() {
        for (Zallelia zallelia : flatlays)
        {
            zallelia.setUserID(id);
        }
        return flatlays;
    }

    public void setFlatlays(List<Zallelia> flatlays) {
        this.flatlays = flatlays;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * A null or empty picture yields the fixed default image URL, so this never returns null or
     * blank.
     */
    public String getProfile_pic() {
       if(profilePic == null || profilePic.equals(""))
        {
            return "https://lh3.googleusercontent.com/2wzqif7_8EgQa0iFY01zzYpcEQyYsLz4qBI7Bk2VN3E_Ved1K7AV33t1eB4iPTA4DE-N5A=s85";
        }
        else
       return profilePic;
    }

    public void setProfile_pic(String profile_pic) {
        this.profilePic = profile_pic;
    }

}
