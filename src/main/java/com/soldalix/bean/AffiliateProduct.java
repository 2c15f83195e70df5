/*
 * Holds one product: name, brand, price and link, plus image and variant lists, a meta hash and
 * shop headers. Price is kept as the string it arrives as. Every nested type must also be
 * Serializable for the whole object to serialize.
 */
package com.soldalix.bean;

import java.io.Serializable;
import java.util.List;

public class AffiliateProduct implements Serializable
{
    String name;
    String brand;
    String price;
    String url;
    String network;
    List<Images> image;
    Meta meta;
    /**
     * Each Variants entry has its own id, title and price apart from the top-level price.
     */
    List<Variants> variants;
    ShopifyHeaders shopHeaders;

    public String getName() {
        return name;
    }

    public String getBrand() {
        return brand;
    }

    public String getPrice() {
        return price;
    }

    public String getUrl() {
        return url;
    }

    public String getNetwork() {
        return network;
    }

    public List<Images> getImage() {
        return image;
    }

    public Meta getMeta() {
        return meta;
    }

    public List<Variants> getVariants() {
        return variants;
    }

    public ShopifyHeaders getShopHeaders() {
        return shopHeaders;
    }

    public static class Meta implements Serializable
    {
        String hash;

        public String getHash() {
            return hash;
        }
    }
}
