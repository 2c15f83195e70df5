// Stand-in for SendBird v3's User (chat protocol user: userId, nickname, profileUrl).
package com.sendbird.android;

public class User {

    String userId;
    String nickname;
    String profileUrl;

    public String getNickname() {
        return nickname;
    }

    public String getProfileUrl() {
        return profileUrl;
    }
}
