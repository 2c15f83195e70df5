// Stand-in for SendBird v3's PreviousMessageListQuery: a channel's last messages.
package com.sendbird.android;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PreviousMessageListQuery {

    public interface MessageListQueryResult {
        void onResult(List<BaseMessage> list, SendBirdException e);
    }

    private final String channelUrl;

    PreviousMessageListQuery(String channelUrl) {
        this.channelUrl = channelUrl;
    }

    // reverse = true gives the newest message first; the server sends oldest first.
    public void load(int limit, boolean reverse, MessageListQueryResult handler) {
        // Each call fetches the same latest messages again, whereas SendBird's query moves further
        // back on each load.
        SendBird.call("GET", SendBird.url("chat", "channels", channelUrl, "messages")
                        .addQueryParameter("userId", SendBird.userId).addQueryParameter("limit", String.valueOf(limit)), null,
                new TypeToken<List<UserMessage>>() { }.getType(), (List<UserMessage> list, SendBirdException e) -> {
                    List<BaseMessage> out = list == null ? null : new ArrayList<>(list);
                    if (out != null && reverse) {
                        Collections.reverse(out);
                    }
                    handler.onResult(out, e);
                });
    }
}
