/*
 * Body for getShippingRates: shop name and checkout id, fixed at construction, with no getters.
 */
package com.soldalix.model;

public class ShippingRatesRequest
{
    String shopName, checkoutId;

    public ShippingRatesRequest(String shopName, String checkoutId)
    {
        this.shopName = shopName;
        this.checkoutId = checkoutId;
    }
}
