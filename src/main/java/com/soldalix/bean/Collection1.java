/*
 * Pairs a collection id with a Collection record and a separate Product list. Collection itself
 * holds Product1, so the two lists have different element types.
 */
package com.soldalix.bean;

import java.util.List;

public class Collection1
{
    String collectionId;
    Collection collection;
    List<Product> products;

    public String getCollectionId() {
        return collectionId;
    }

    public Collection getCollection() {
        return collection;
    }

    public List<Product> getProducts() {
        return products;
    }
}
