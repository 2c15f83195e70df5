/*
 * Carries one ID string. The no-argument constructor sets it to "", while getID turns a null ID,
 * passed through the other constructor, into the text "null".
 */
package com.soldalix.service.retrofitRes;

public class ProfileImageRes {

    String ID;

    public ProfileImageRes(String ID) {
        this.ID = ID;
    }

    public ProfileImageRes() {
        this.ID = "";
    }

    public String getID() {

        return String.valueOf(ID);

    }

    @Override
    public String toString() {
        return "ProfileImageRes{" +
                "ID='" + ID + '\'' +
                '}';
    }
}
