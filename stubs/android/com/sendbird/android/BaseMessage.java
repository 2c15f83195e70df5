// Stand-in for SendBird v3's BaseMessage.
package com.sendbird.android;

public abstract class BaseMessage {

    String channelUrl;
    long createdAt;

    public long getCreatedAt() {
        return createdAt;
    }
}
