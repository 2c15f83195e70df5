// Stand-in for SendBird v3's GroupChannelListQuery: the connected user's channels, newest message first.
package com.sendbird.android;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class GroupChannelListQuery {

    public interface GroupChannelListQueryResultHandler {
        void onResult(List<GroupChannel> list, SendBirdException e);
    }

    private boolean includeEmpty = true;

    public void setIncludeEmpty(boolean includeEmpty) {
        this.includeEmpty = includeEmpty;
    }

    /**
     * Fetches the whole list on every call, whereas SendBird's query returns the next page on each
     * call.
     */
    public void next(GroupChannelListQueryResultHandler handler) {
        SendBird.call("GET", SendBird.url("chat", "channels").addQueryParameter("userId", SendBird.userId), null,
                new TypeToken<List<GroupChannel>>() { }.getType(), (List<GroupChannel> list, SendBirdException e) -> {
                    if (list != null && !includeEmpty) {
                        list = new ArrayList<>(list);
                        list.removeIf(c -> c.lastMessage == null);
                    }
                    handler.onResult(list, e);
                });
    }
}
