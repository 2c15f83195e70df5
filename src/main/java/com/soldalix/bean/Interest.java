/*
 * An interest choice with id, name and image link, plus an added flag. Only added can change after
 * creation, through setAdded, which changes this object alone.
 */
package com.soldalix.bean;

public class Interest
{
    String id;
    String name;
    String image_url;
    boolean added;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage_url() {
        return image_url;
    }

    public boolean isAdded() {
        return added;
    }

    public void setAdded(boolean added) {
        this.added = added;
    }
}
