/*
 * Empty type with no fields or methods, so it carries no data.
 */
package com.soldalix.bean;

public class Brand
{
}
