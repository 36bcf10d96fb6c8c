/*
 * Feed accumulating ReComment entries in an ArrayList with a running count that addItem increments
 * and returns.
 */
package com.fenmerix.xml.model;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: ReCommentFeed
 * @Description: ReComment列表
 * 
 */
public class ReCommentFeed extends Feed {
	private static final long serialVersionUID = 1L;
	/**
	 * ReComment条数
	 */
	private int reCommentCount = 0;
	/**
	 * ReComment列表
	 */
	private List<ReComment> mReCommentList = new ArrayList<ReComment>(0);

	/**
	 * Returns the live list; entries added through it are not counted by getReCommentCount.
	 */
	public List<ReComment> getReCommentList() {
		return mReCommentList;
	}

	public int addItem(final ReComment ReComment) {
		mReCommentList.add(ReComment);
		reCommentCount++;
		return reCommentCount;
	}

	public ReComment getReComment(final int location) {
		return mReCommentList.get(location);
	}

	public int getReCommentCount() {
		return reCommentCount;
	}
}
