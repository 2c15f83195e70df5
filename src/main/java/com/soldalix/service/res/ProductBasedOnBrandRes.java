/*
 * Wraps a list of Product1 items named collections; the setter stores the given list reference and
 * the getter returns that same reference.
 */
package com.soldalix.service.res;

import com.soldalix.bean.Product1;

import java.util.List;

public class ProductBasedOnBrandRes 
{
	List<Product1> collections;
	public List<Product1> getCollections() {
		return collections;
	}

	public void setCollections(List<Product1> collections) {
		this.collections = collections;
	}
}
