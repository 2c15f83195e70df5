/*
 * Holds a comment id and two Comment fields, comment and comments. Each Comment is read back as
 * Object, with a bare Object replacing null, and the id reads "null" when it is absent.
 */
package com.soldalix.service.retrofitRes;

import com.soldalix.bean.Comment;

public class CommentRes {
    String commentId;
    Comment comment;
    Comment comments;

    public Object getComment() {
        return comment == null ? new Object() : comment;
    }

    public String getCommentId() {
        return String.valueOf(commentId);
    }

    public Object getComments() {
        return comments == null ? new Object() : comments;
    }

    public CommentRes(String commentId, Comment comment, Comment comments) {
        this.commentId = commentId;
        this.comment = comment;
        this.comments = comments;
    }
}
