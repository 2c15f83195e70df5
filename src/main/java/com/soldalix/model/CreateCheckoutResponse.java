/*
 * Adds nothing to ShopifyRes; it is the reply type of createCheckout.
 */
package com.soldalix.model;

import com.soldalix.service.res.ShopifyRes;

public class CreateCheckoutResponse extends ShopifyRes
{
}
