/*
 * Product row with productID, name, image and price. Unlike Product it has no shop fields and no
 * explicit constructor. Product2 extends it unchanged for cart rows.
 */
package com.soldalix.bean;

public class Product1
{
    String productID;
    String name;
    String image;
    String price;

    public String getProductID() {
        return productID;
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

    public void setName(String name) {
        this.name = name;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
