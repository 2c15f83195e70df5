/*
 * Receives a shop access token and shop domain from JSON via Gson; the domain key is accepted in
 * lowercase or capitalized form.
 */
package com.soldalix.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ShopifyHeaders implements Serializable
{
    public String getToken() {
        return token;
    }

    public String getShopname() {
        return shopname;
    }

    @SerializedName(value = "x-shopify-access-token")
    String token;
    @SerializedName(value = "x-shopify-shop-domain", alternate = "X-Shopify-Shop-Domain")
    String shopname;

}
