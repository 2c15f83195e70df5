/*
 * Adds nothing to ShopifyRes; it is the reply type of getShippingRates.
 */
package com.soldalix.model;

import com.soldalix.service.res.ShopifyRes;

public class ShippingRateResult extends ShopifyRes
{
}
