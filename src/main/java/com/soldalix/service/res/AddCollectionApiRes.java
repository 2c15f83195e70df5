/*
 * Holds the single collection identifier string returned when a collection is added.
 */
package com.soldalix.service.res;

public class AddCollectionApiRes{
	String collection_id;
	public String getCollection_id() {
		return collection_id;
	}
	public void setCollection_id(String collection_id) {
		this.collection_id = collection_id;
	}
}
