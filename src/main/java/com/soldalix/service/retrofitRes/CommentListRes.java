/*
 * Wraps a list of CommentRes. getComments returns it as Object, with a fresh plain Object standing
 * in for a null list.
 */
package com.soldalix.service.retrofitRes;

import java.util.List;

public class CommentListRes {
    List<CommentRes> comments;

    public Object getComments() {
        return comments == null ? new Object() : comments;
    }

    @Override
    public String toString() {
        return "CommentListRes{" +
                "comments=" + comments +
                '}';
    }

    public CommentListRes(List<CommentRes> comments) {
        this.comments = comments;
    }
}
