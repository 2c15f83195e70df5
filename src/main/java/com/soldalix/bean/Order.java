/*
 * Holds an order's id, date and item list; the constructor keeps the given list by reference, so
 * getItems returns that same list.
 */
package com.soldalix.bean;

import java.util.List;

public class Order
{
    String orderid,date;
    List<String> items;

    public String getOrderid() {
        return orderid;
    }

    public String getDate() {
        return date;
    }

    public List<String> getItems() {
        return items;
    }

    public Order(String orderid, String date, List<String> itemURLs)
    {
        this.orderid = orderid;
        this.date = date;
        this.items = itemURLs;
    }
}
