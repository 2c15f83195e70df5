/*
 * Holds a message string that can only be read, since no setter exists.
 */
package com.soldalix.service.res;

public class WishlistRes 
{
	String message;

	public String getMessage() {
		return message;
	}
}
