/*
 * Holds an access token, a user id and a list of SocialMedia; unlike the other holders here, its
 * getters return the fields as stored, nulls included.
 */
package com.soldalix.service.retrofitRes;

import com.soldalix.bean.SocialMedia;

import java.util.List;

public class InstagramRes {

    String access_token;
    String user_id;
    List<SocialMedia> data;

    public String getAccess_token() {
        return access_token;
    }

    public String getUser_id() {
        return user_id;
    }

    public List<SocialMedia> getData() {
        return data;
    }
}
