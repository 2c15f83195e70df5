/*
 * Pairs a like id with its Like. getLikeId turns a null id into the text "null" through
 * String.valueOf, and getLike returns a bare Object when the like is absent.
 */
package com.soldalix.service.retrofitRes;

import com.soldalix.bean.Like;

public class LikeRes {
    String likeId;

    Like like;


    public String getLikeId() {
        return String.valueOf(likeId);
    }

    public Object getLike() {
        return like == null ? new Object() : like;
    }

    @Override
    public String toString() {
        return "LikeRes{" +
                "likeId='" + likeId + '\'' +
                ", like=" + like +
                '}';
    }

    public LikeRes(String likeId, Like like) {
        this.likeId = likeId;
        this.like = like;
    }
}
