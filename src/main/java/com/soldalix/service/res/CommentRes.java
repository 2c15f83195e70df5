/*
 * Pairs a comment identifier with one Comment1 object, each reached through a plain getter and
 * setter.
 */
package com.soldalix.service.res;

import com.soldalix.bean.Comment1;

public class CommentRes 
{
	String commentId;
	Comment1 comments;
	
	public String getCommentId() {
		return commentId;
	}
	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}
	public Comment1 getComments() {
		return comments;
	}
	public void setComments(Comment1 comments) {
		this.comments = comments;
	}
}
