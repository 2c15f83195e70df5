// Stand-in for SendBird v3's BaseChannel.
package com.sendbird.android;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseChannel {

    public interface SendUserMessageHandler {
        void onSent(UserMessage message, SendBirdException e);
    }

    String url;
    String name;
    String coverUrl;

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public byte[] serialize() {
        return SendBird.GSON.toJson(this).getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    /**
     * This stub returns nothing, unlike SendBird, which returns the pending UserMessage at once.
     */
    public void sendUserMessage(UserMessageParams params, SendUserMessageHandler handler) {
        Map<String, Object> body = new HashMap<>();
        body.put("userId", SendBird.userId);
        body.put("message", params.message);
        SendBird.call("POST", SendBird.url("chat", "channels", url, "messages"), body, UserMessage.class, handler::onSent);
    }
}
