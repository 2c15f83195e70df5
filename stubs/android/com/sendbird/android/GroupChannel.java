// Stand-in for SendBird v3's GroupChannel (chat protocol channel on the stand-in server).
package com.sendbird.android;

public class GroupChannel extends BaseChannel {

    public interface GroupChannelGetHandler {
        void onResult(GroupChannel channel, SendBirdException e);
    }

    User inviter;
    UserMessage lastMessage;
    int unreadMessageCount;

    public static void getChannel(String url, GroupChannelGetHandler handler) {
        SendBird.call("GET", SendBird.url("chat", "channels", url).addQueryParameter("userId", SendBird.userId),
                null, GroupChannel.class, handler::onResult);
    }

    public static GroupChannel buildFromSerializedData(byte[] data) {
        return SendBird.GSON.fromJson(new String(data, java.nio.charset.StandardCharsets.UTF_8), GroupChannel.class);
    }

    public static GroupChannelListQuery createMyGroupChannelListQuery() {
        return new GroupChannelListQuery();
    }

    public User getInviter() {
        return inviter;
    }

    /**
     * Always a UserMessage or null in this stub, unlike SendBird, where the last message may also
     * be a FileMessage or AdminMessage.
     */
    public BaseMessage getLastMessage() {
        return lastMessage;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void markAsRead() {
        SendBird.call("POST", SendBird.url("chat", "channels", url, "read"), SendBird.map("userId", SendBird.userId),
                Object.class, (v, e) -> { });
    }

    public PreviousMessageListQuery createPreviousMessageListQuery() {
        return new PreviousMessageListQuery(url);
    }
}
