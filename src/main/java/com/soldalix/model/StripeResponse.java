/*
 * Reply of createCustomer, carrying the new customer id string.
 */
package com.soldalix.model;

public class StripeResponse
{
    String customerID;

    public String getCustomerID() {
        return customerID;
    }
}
