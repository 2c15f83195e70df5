/*
 * Checkout reply values: token, total price and payment account id. total_price is a string, so it
 * must be parsed before any arithmetic.
 */
package com.soldalix.bean;

public class Checkout
{
    String token;
    String total_price;
    String shopify_payments_account_id;

    public String getToken() {
        return token;
    }

    public String getTotal_price() {
        return total_price;
    }

    public String getShopify_payments_account_id() {
        return shopify_payments_account_id;
    }
}
