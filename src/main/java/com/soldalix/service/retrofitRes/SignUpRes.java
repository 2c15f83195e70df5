/*
 * Holds the user id from a sign-up reply. getUser_id returns it as text, and a null id reads as
 * "null".
 */
package com.soldalix.service.retrofitRes;

public class SignUpRes {


    String user_id;

    public SignUpRes(String message, String user_id) {
        this.user_id = user_id;
    }


    public String getUser_id() {

        return String.valueOf(user_id);

    }

    @Override
    public String toString() {
        return "SignUpRes{" +
                "user_id='" + user_id + '\'' +
                '}';
    }
}
