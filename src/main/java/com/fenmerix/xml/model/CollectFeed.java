/*
 * Feed accumulating Collect entries in a Vector; addItem appends and returns the updated count.
 */
package com.fenmerix.xml.model;

import java.util.List;
import java.util.Vector;

public class CollectFeed extends Feed {

	private static final long serialVersionUID = 1L;
	private int collectCount = 0;
	private List<Collect> collectList = new Vector<Collect>(0);

	/**
	 * Returns the live list, so appends made through it bypass collectCount and getCollectCount.
	 */
	public List<Collect> getCollectList() {
		return collectList;
	}

	public int addItem(final Collect collect) {
		collectList.add(collect);
		collectCount++;
		return collectCount;
	}

	public Collect getCollect(final int location) {
		return collectList.get(location);
	}

	public int getCollectCount() {
		return this.collectCount;
	}
}
