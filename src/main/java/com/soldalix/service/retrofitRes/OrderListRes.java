/*
 * Wraps a list of Order objects. getOrders returns the list as Object, or a new plain Object when
 * the list is null, and never returns null itself.
 */
package com.soldalix.service.retrofitRes;

import com.soldalix.bean.Order;

import java.util.List;

public class OrderListRes {

    List<Order> orders;

    public Object getOrders() {

        return (orders == null)? new Object(): orders;

    }

    @Override
    public String toString() {
        return "OrderListRes{" +
                "orders=" + orders +
                '}';
    }

    public OrderListRes(List<Order> orders) {

        this.orders = orders;

    }
}
