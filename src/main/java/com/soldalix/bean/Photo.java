/*
 * Holds one picture's image string, read through getImage.
 */
package com.soldalix.bean;

public class Photo
{
    String image;

    public String getImage() {
        return image;
    }
}
