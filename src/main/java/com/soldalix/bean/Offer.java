/*
 * Carries an offer's details and selection instructions as two mutable strings, each read and
 * written through its own getter and setter.
 */
package com.soldalix.bean;

public class Offer
{
    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getSelectioninstructions() {
        return selectioninstructions;
    }

    public void setSelectioninstructions(String selectioninstructions) {
        this.selectioninstructions = selectioninstructions;
    }

    String details,selectioninstructions;
}
