/*
 * Feed holding SubWay entries in a Vector without a separate count; callers read the size from
 * getSubWayList, which returns the live list.
 */
package com.fenmerix.xml.model;

import java.util.List;
import java.util.Vector;

public class SubWayFeed extends Feed {

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;


	private List<SubWay> subWayList = new Vector<SubWay>(0);

	/**
	 * getSubWayList:(地铁站列表)
	 */
	public List<SubWay> getSubWayList() {
		return subWayList;
	}

	/**
	 * addItem:(增加一个地铁站)
	 * 
	 * @param SubWay
	 *            地铁站
	 */
	public void addItem(final SubWay SubWay) {
		subWayList.add(SubWay);
	}

}
