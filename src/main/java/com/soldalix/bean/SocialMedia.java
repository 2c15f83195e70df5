/*
 * Describes one social media post built from an id, caption and image URL; the constructor leaves
 * timestamp and username unset.
 */
package com.soldalix.bean;

public class SocialMedia
{
    String id, caption, media_type, media_url, timestamp, username;

    public SocialMedia(String id,String caption,String imageurl)
    {
        this.id = id;
        this.caption = caption;
        this.media_type = media_type;
        this.media_url  = imageurl;
    }

    public String getId() {
        return id;
    }

    public String getCaption() {
        return caption;
    }

    public String getMedia_type() {
        return media_type;
    }

    public String getMedia_url() {
        return media_url;
    }

    /**
     * Falls back to a fixed label when username is null, as it is for objects made by the
     * constructor.
     */
    public String getUsername()
    {
        if(username != null)
            return username;
        else
            return "Instagram";
    }

    public String getTimestamp() {
        return timestamp;
    }
}
