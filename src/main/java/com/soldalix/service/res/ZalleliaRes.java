/*
 * Reply of the like, unlike and comment-list routes, holding Comment entries.
 */
package com.soldalix.service.res;

import com.soldalix.bean.Comment;
import java.util.List;

public class ZalleliaRes
{
    List<Comment> comments;

    public List<Comment> getComments() {
        return comments;
    }
}
