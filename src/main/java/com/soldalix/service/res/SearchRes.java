/*
 * Merges affiliate products from three source lists into one list and falls back to a fixed
 * message when none has been set.
 */
package com.soldalix.service.res;

import com.soldalix.bean.AffiliateProduct;

import java.util.ArrayList;
import java.util.List;

public class SearchRes  
{
	List<AffiliateProduct> frenzy, frenzyAI,shopify;
	List<AffiliateProduct> affiliateProducts = new ArrayList<AffiliateProduct>();
	String message;

	/**
	 * Rebuilds the list in the order frenzyAI, shopify, frenzy, skipping null or empty lists; for
	 * example, lists of 2, null and 3 items give 5.
	 */
	public List<AffiliateProduct> getAffiliateProduct() {
		// Clearing first keeps repeated calls from appending duplicates, and the same list
		// instance is returned every time.
		affiliateProducts.clear();
		
		if(frenzyAI!=null)
		{
			if(frenzyAI.size()>0)
				affiliateProducts.addAll(frenzyAI);
		}
		
		if(shopify!=null)
		{
			if(shopify.size()>0)
				affiliateProducts.addAll(shopify);
		}
		
		if(frenzy!=null)
		{
			if(frenzy.size()>0)
				affiliateProducts.addAll(frenzy);
		}
			
		return affiliateProducts;
	}

	public String getMessage() {
		return message==null?"Not found":message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	
}
