/*
 * Feed that collects AreaCare entries in a Vector and keeps a separate running count, which
 * addItem and addStart both increment and return.
 */
package com.fenmerix.xml.model;

import java.util.List;
import java.util.Vector;

public class AreaCareFeed extends Feed {

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 条数
	 */
	private int AreaCount = 0;
	/**
	 * getAllCounty hands out this live list, so items added through it directly do not change
	 * AreaCount.
	 */
	private List<AreaCare> AreaCountList = new Vector<AreaCare>(0);

	public int addItem(final AreaCare areaCare) {
		AreaCountList.add(areaCare);
		AreaCount++;
		return AreaCount;
	}

	/**
	 * 插入到列表开头
	 */
	public int addStart(final AreaCare areaCare) {
		AreaCountList.add(0, areaCare);
		AreaCount++;
		return AreaCount;
	}

	public AreaCare getCounty(int location) {
		return this.AreaCountList.get(location);
	}

	public List<AreaCare> getAllCounty() {
		return this.AreaCountList;
	}

	public int getCountyCount() {
		return this.AreaCount;
	}
}
