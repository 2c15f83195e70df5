/*
 * Serializable image entry holding one src string; AffiliateProduct keeps a list of these.
 */
package com.soldalix.bean;

import java.io.Serializable;

public class Images implements Serializable
{
    String src;

    public String getSrc() {
        return src;
    }
}
