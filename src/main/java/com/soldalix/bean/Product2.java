package com.soldalix.bean;

/**
 * A cart row: the same product as Product1.
 */
public class Product2 extends Product1
{
}
