/*
 * A named group of Product1 entries; Zallelia uses this type for its collectionTags.
 */
package com.soldalix.bean;

import java.util.List;

public class Collection
{
    String name;
    List<Product1> products;

    public String getName() {
        return name;
    }

    public List<Product1> getProducts() {
        return products;
    }
}
