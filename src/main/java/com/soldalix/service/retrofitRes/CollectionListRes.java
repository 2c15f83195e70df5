/*
 * Wraps a list of Collection1. getCollections returns the list typed as Object, or a new plain
 * Object when it is null, so check the type before casting to List.
 */
package com.soldalix.service.retrofitRes;

import com.soldalix.bean.Collection1;

import java.util.List;

public class CollectionListRes {
    List<Collection1> collections;

    public Object getCollections() {
        return collections == null ? new Object() : collections;
    }

    @Override
    public String toString() {
        return "CollectionListRes{" +
                "collections=" + collections +
                '}';
    }

    public CollectionListRes(List<Collection1> collections) {
        this.collections = collections;
    }
}
