/*
 * Narrows the parent's collection accessor to a typed list of Collection1, and the constructor
 * passes its list straight up.
 */
package com.soldalix.service.res;

import com.soldalix.bean.Collection1;
import com.soldalix.service.retrofitRes.CollectionListRes;

import java.util.List;

public class CollectionApiRes extends CollectionListRes
{
    public CollectionApiRes(List<Collection1> collections) {
        super(collections);
    }

    /**
     * The list itself, or null when absent (callers null-check it).
     */
    @Override
    public List<Collection1> getCollections() {
        // The parent's value is read as Object and tested with instanceof, so anything that is not
        // a List, null included, gives null. The cast is unchecked, so element types are not
        // verified.
        Object collections = super.getCollections();
        return collections instanceof List ? (List<Collection1>) collections : null;
    }
}
