/*
 * Saved card summary: id, brand and last four digits. UserPreference stores one of these as JSON
 * for the default card.
 */
package com.soldalix.bean;

import java.io.Serializable;

public class StripeCard implements Serializable
{
    String id;
    String brand;
    String last4;

    public String getId() {
        return id;
    }

    public String getBrand() {
        return brand;
    }

    public String getLast4() {
        return last4;
    }
}
