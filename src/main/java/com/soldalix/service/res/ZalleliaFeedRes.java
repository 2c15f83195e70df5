/*
 * Holds Zallelia items under either of two keys, flatlays or results, along with a message.
 */
package com.soldalix.service.res;

import com.soldalix.bean.Zallelia;

import java.util.List;

public class ZalleliaFeedRes 
{
	List<Zallelia> flatlays,results;
	String message;
	
    public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}


	/**
	 * Falls back to results only when flatlays is null; an empty flatlays list is still returned
	 * as it is.
	 */
	public List<Zallelia> getFlatlays() {
		return flatlays==null?results:flatlays;
	}

	public List<Zallelia> getResults() {
		return results;
	}

	public void setFlatlays(List<Zallelia> flatlays) {
		this.flatlays = flatlays;
	}

	public void setResults(List<Zallelia> results) {
		this.results = results;
	}

}
