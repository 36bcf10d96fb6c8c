/*
 * Feed holding Comment objects in an ArrayList with a separate count.
 */
package com.fenmerix.xml.model;

import java.util.ArrayList;
import java.util.List;

public class CommentFeed extends Feed {

	private static final long serialVersionUID = 1L;

	private int commentCount = 0;
	private List<Comment> commentList = new ArrayList<Comment>();

	public void addComment(final Comment comment) {
		commentList.add(comment);
		commentCount++;
	}

	public List<Comment> getCommentList() {
		return commentList;
	}

	/**
	 * 评论数量
	 */
	public int getCommentCount() {
		return this.commentCount;
	}
	/**
	 * Replaces the list but leaves commentCount as is, so getCommentCount still reports only
	 * addComment calls, not the new list's size.
	 */
	public void setCommentList(List<Comment> commentList) {
		this.commentList = commentList;
	}
}
