// Stand-in for SendBird v3's UserMessage (chat protocol message).
package com.sendbird.android;

public class UserMessage extends BaseMessage {

    String message;
    User sender;

    public String getMessage() {
        return message;
    }

    public User getSender() {
        return sender;
    }
}
