/*
 * Holds one cart entry that links a cart id, a product id and its Product. The id getters pass
 * through String.valueOf, so null reads as "null"; getProduct returns a bare Object when the
 * product is absent.
 */
package com.soldalix.service.retrofitRes;

import com.soldalix.bean.Product;

public class CartRes {
    String cartID;
    String productID;
    Product product;

    public Object getProduct() {
        return product == null ? new Object() : product;
    }

    public String getCartID() {
        return String.valueOf(cartID);
    }

    public String getProductID() {
        return String.valueOf(productID);
    }

    @Override
    public String toString() {
        return "CartRes{" +
                "cartID='" + cartID + '\'' +
                ", productID='" + productID + '\'' +
                ", product=" + product +
                '}';
    }

    public CartRes(String cartID, String productID, Product product) {
        this.cartID = cartID;
        this.productID = productID;
        this.product = product;
    }
}
