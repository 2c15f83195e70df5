// Stand-in for the Gson that SendBird v3 shades: delegates to com.google.gson.Gson.
package com.sendbird.android.shadow.com.google.gson;

public class Gson {

    private final com.google.gson.Gson gson = new com.google.gson.Gson();

    public <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }
}
