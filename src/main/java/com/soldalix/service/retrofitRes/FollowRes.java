/*
 * Pairs a user id with a FollowRelation. getUser_id passes the id through String.valueOf, so a
 * null id reads as "null"; getFollowRelation returns a bare Object when the relation is absent.
 */
package com.soldalix.service.retrofitRes;

import com.soldalix.bean.FollowRelation;

public class FollowRes {
    String user_id;
    FollowRelation followRelation;


    public String getUser_id() {
        return String.valueOf(user_id);
    }

    public Object getFollowRelation() {
        return followRelation == null ? new Object() : followRelation;
    }

    @Override
    public String toString() {
        return "FollowRes{" +
                "user_id='" + user_id + '\'' +
                ", followRelation=" + followRelation +
                '}';
    }

    public FollowRes(String user_id, FollowRelation followRelation) {
        this.user_id = user_id;
        this.followRelation = followRelation;
    }
}
