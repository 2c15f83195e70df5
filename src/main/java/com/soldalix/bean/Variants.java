/*
 * Serializable product variant with id, title and price strings; Product's three-argument form
 * takes a variant id as its productId.
 */
package com.soldalix.bean;

import java.io.Serializable;

public class Variants implements Serializable
{
    String id;
    String title;
    String price;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }
}
