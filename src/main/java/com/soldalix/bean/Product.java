/*
 * Serializable product line with id, name, image, price and the shop's name and token. The id, and
 * in the three-argument form the shop fields, are set at construction. Name, image and price are
 * filled in later through setters, so until then they are null.
 */
package com.soldalix.bean;

import java.io.Serializable;

public class Product implements Serializable
{
    /**
     * Spelled productId here but productID in Product1, so code that moves ids between the two
     * can't share field names.
     */
    String productId;
    String name;
    String image;
    String price;
    String shopname;
    String shoptoken;

    public String getProductId() {
        return productId;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getPrice() {
        return price;
    }

    public String getShopname() {
        return shopname;
    }

    public String getShoptoken() {
        return shoptoken;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * Id-only form: the name, image, price and both shop fields start null.
     */
    public Product(String productId)
    {
        this.productId = productId;
    }

    /**
     * Checkout line: the id here is the variant id.
     */
    public Product(String productId, String shopname, String shoptoken)
    {
        // shopname and shoptoken have no setters, so they stay as constructed.
        this.productId = productId;
        this.shopname = shopname;
        this.shoptoken = shoptoken;
    }
}
