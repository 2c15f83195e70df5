/*
 * Holds an id and a data list of StripeCard entries; getCardList and createCard return it.
 */
package com.soldalix.service.res;

import com.soldalix.bean.StripeCard;
import java.util.List;

public class StripeRes
{
    String id;
    List<StripeCard> data;

    public String getId() {
        return id;
    }

    public List<StripeCard> getData() {
        return data;
    }
}
