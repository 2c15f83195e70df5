/*
 * Pairs a credit card id with its CreditCard. getCreditCardID passes the id through
 * String.valueOf, so a null id reads as "null"; getCreditCard returns a bare Object when the card
 * is absent.
 */
package com.soldalix.service.retrofitRes;

import com.soldalix.bean.CreditCard;

public class CreditCardRes {
    String creditCardID;
    CreditCard creditCard;

    public Object getCreditCard() {
        return creditCard == null ? new Object() : creditCard;
    }

    public String getCreditCardID() {
        return String.valueOf(creditCardID);
    }

    @Override
    public String toString() {
        return "CreditCardRes{" +
                "creditCardID='" + creditCardID + '\'' +
                ", creditCard=" + creditCard +
                '}';
    }

    public CreditCardRes(String creditCardID, CreditCard creditCard) {
        this.creditCardID = creditCardID;
        this.creditCard = creditCard;
    }
}
