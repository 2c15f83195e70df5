/*
 * Wraps a list of CreditCardRes. getCreditCards returns it as Object and substitutes a fresh plain
 * Object for a null list, so type-check before casting.
 */
package com.soldalix.service.retrofitRes;

import java.util.List;

public class CreditCardListRes {
    List<CreditCardRes> creditCards;

    public Object getCreditCards() {
        return creditCards == null ? new Object() : creditCards;
    }

    @Override
    public String toString() {
        return "CreditCardListRes{" +
                "creditCards=" + creditCards +
                '}';
    }

    public CreditCardListRes(List<CreditCardRes> creditCards) {
        this.creditCards = creditCards;
    }
}
