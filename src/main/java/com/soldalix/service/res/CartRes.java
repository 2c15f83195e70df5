/*
 * Reply of the cart list and remove routes: a message and the Product2 rows in the cart.
 */
package com.soldalix.service.res;

import com.soldalix.bean.Product2;
import java.util.List;

public class CartRes
{
    String message;
    List<Product2> products;

    public String getMessage() {
        return message;
    }

    public List<Product2> getProducts() {
        return products;
    }
}
