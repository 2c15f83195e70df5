/*
 * Holds shipping rates, a checkout, a token and a list of Data entries; getToken and getType read
 * only the first Data entry, not the token field.
 */
package com.soldalix.service.res;

import com.soldalix.bean.Checkout;
import com.soldalix.bean.Data;
import com.soldalix.bean.ShopifyShipping;

import java.util.List;

public class ShopifyRes 
{
	List<ShopifyShipping> shipping_rates;
	Checkout checkout;
	String token;
	List<Data> data;
	
	/**
	 * Returns the token field directly, whereas getToken reads the first Data entry.
	 */
	public String getShopToken() {
		return token;
	}

	public List<ShopifyShipping> getShipping_rates() {
		return shipping_rates;
	}

	public void setShipping_rates(List<ShopifyShipping> shipping_rates) {
		this.shipping_rates = shipping_rates;
	}

	public Checkout getCheckout() {
		return checkout;
	}

	public void setCheckout(Checkout checkout) {
		this.checkout = checkout;
	}

	public List<Data> getData() {
		return data;
	}

	public String getToken() {
		
		// An empty list gives an empty string; data must already be set, because size is called on
		// it.
		if(data.size()==0)
			return "";
		
		return data.get(0).getToken();
	}

	/**
	 * Uses the same first-entry rule as getToken, returning an empty string for an empty list.
	 */
	public String getType() {
		if(data.size()==0)
			return "";
		
		return data.get(0).getType();
	}

	public void setData(List<Data> data) {
		this.data = data;
	}
}
