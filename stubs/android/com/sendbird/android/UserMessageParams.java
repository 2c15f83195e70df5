// Stand-in for SendBird v3's UserMessageParams.
package com.sendbird.android;

public class UserMessageParams {

    String message;

    public UserMessageParams setMessage(String message) {
        this.message = message;
        return this;
    }
}
