/*
 * Feed accumulating OpenDate entries in a Vector with a running count that addItem increments and
 * returns.
 */
package com.fenmerix.xml.model;

import java.util.List;
import java.util.Vector;

public class OpenDateFeed extends Feed {

	private static final long serialVersionUID = 1L;
	/**
	 * 开场日期条目计数
	 */
	private int opendateCount;
	/**
	 * 开场日期列表
	 */
	private List<OpenDate> opendateList = new Vector<OpenDate>(0);

	public List<OpenDate> getOpenDateList() {
		return opendateList;
	}

	public int addItem(final OpenDate opendate) {
		opendateList.add(opendate);
		opendateCount++;
		return opendateCount;
	}

	/**
	 * Throws IndexOutOfBoundsException when location is negative or at least the list size.
	 */
	public OpenDate getOpenDate(final int location) {
		return opendateList.get(location);
	}

	public int getOpenDateCount() {
		return opendateCount;
	}
}
