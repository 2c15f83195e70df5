/*
 * One shipping option: handle, title and price, all strings as received.
 */
package com.soldalix.bean;

public class ShopifyShipping
{
    String handle;
    String title;
    String price;

    public String getHandle() {
        return handle;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }
}
