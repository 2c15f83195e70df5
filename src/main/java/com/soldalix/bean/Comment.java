/*
 * A comment on a post: its id and text, plus the author's id, name and picture, all read-only.
 * Comment1 extends it and adds nothing, so the same getters work for both.
 */
package com.soldalix.bean;

public class Comment
{
    String commentID;
    String comment;
    String userID;
    String username;
    String profilePic;

    public String getCommentID() {
        return commentID;
    }

    public String getComment() {
        return comment;
    }

    public String getUserID() {
        return userID;
    }

    public String getUsername() {
        return username;
    }

    public String getProfilePic() {
        return profilePic;
    }
}
