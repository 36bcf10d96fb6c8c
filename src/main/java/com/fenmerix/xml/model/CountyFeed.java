/*
 * Feed accumulating County entries in a Vector with a running count that addItem and addStart both
 * increment and return.
 */
package com.fenmerix.xml.model;

import java.util.List;
import java.util.Vector;

public class CountyFeed extends Feed {

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 条数
	 */
	private int countyCount = 0;
	private List<County> countyList = new Vector<County>(0);

	public int addItem(final County county) {
		countyList.add(county);
		countyCount++;
		return countyCount;
	}

	/**
	 * 插入到列表开头
	 */
	public int addStart(final County county) {
		// Inserting at index 0 shifts existing entries right, so an entry formerly read at index 0
		// is then read at index 1.
		countyList.add(0, county);
		countyCount++;
		return countyCount;
	}

	public County getCounty(final int location) {
		return this.countyList.get(location);
	}

	public List<County> getAllCounty() {
		return this.countyList;
	}

	public int getCountyCount() {
		return this.countyCount;
	}
}
