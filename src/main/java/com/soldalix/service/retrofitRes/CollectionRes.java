/*
 * Pairs a collection id with its Collection. The id starts as an empty string and the collection
 * as null, so after the no-argument constructor, getCollection_id returns that empty id and
 * getCollection returns a bare Object.
 */
package com.soldalix.service.retrofitRes;

import com.soldalix.bean.Collection;

public class CollectionRes {

    String collection_id = "";

    Collection collection = null;

    public CollectionRes() {
    }

    public CollectionRes(String collection_id, Collection collection) {
        this.collection_id = collection_id;
        this.collection = collection;

    }

    public Object getCollection() {
        return collection == null ? new Object() : collection;
    }

    public String getCollection_id() {
        return String.valueOf(collection_id);
    }

    @Override
    public String toString() {
        return "CollectionRes{" +
                "collection_id='" + collection_id + '\'' +
                ", collection=" + collection +
                '}';
    }
}
