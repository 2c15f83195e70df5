/*
 * A token paired with its type string, both read-only.
 */
package com.soldalix.bean;

public class Data
{
    String token;
    String type;

    public String getToken() {
        return token;
    }

    public String getType() {
        return type;
    }
}
