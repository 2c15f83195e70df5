/*
 * Wraps a list of UserRes. getUsers returns it as Object, or a new plain Object when the list is
 * null.
 */
package com.soldalix.service.retrofitRes;

import java.util.List;

public class UserListRes {

    List<UserRes> users;

    public Object getUsers() {

        return (users == null)? new Object(): users;

    }

    @Override
    public String toString() {
        return "UserListRes{" +
                "users=" + users +
                '}';
    }

    public UserListRes(List<UserRes> users) {


        this.users = users;

    }
}
