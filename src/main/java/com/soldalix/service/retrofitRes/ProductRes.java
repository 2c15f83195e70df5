/*
 * Pairs a product id string with a Product, and either can be supplied through the two-argument
 * constructor.
 */
package com.soldalix.service.retrofitRes;

import com.soldalix.bean.Product;

public class ProductRes {

    String product_id;
    Product product;

    public ProductRes(String product_id, Product product) {
        this.product_id = product_id;
        this.product = product;
    }

    /**
     * With these defaults, getProduct_id returns "" and getProduct returns a fresh plain Object,
     * not a Product.
     */
    public ProductRes() {
        this.product_id = "";
        this.product = null;
    }

    public String getProduct_id() {
        return String.valueOf(product_id);
    }

    /**
     * The return type is Object, so cast to Product only after an instanceof check. A null product
     * yields a new Object on each call.
     */
    public Object getProduct() {

        return (product == null)? new Object(): product;

    }

    @Override
    public String toString() {
        return "ProductRes{" +
                "product_id='" + product_id + '\'' +
                ", product=" + product +
                '}';
    }
}
