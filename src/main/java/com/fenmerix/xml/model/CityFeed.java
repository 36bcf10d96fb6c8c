/*
 * Feed accumulating City entries in a Vector with a running count that addItem increments and
 * returns.
 */
package com.fenmerix.xml.model;

import java.util.List;
import java.util.Vector;

public class CityFeed extends Feed {

	private static final long serialVersionUID = 1L;
	private int cityCount = 0;
	private List<City> cityList = new Vector<City>(0);

	public List<City> getCityList() {
		return cityList;
	}

	public int addItem(final City city) {
		cityList.add(city);
		cityCount++;
		return cityCount;
	}

	/**
	 * Throws IndexOutOfBoundsException when location is negative or not below the list size.
	 */
	public City getCity(final int location) {
		return cityList.get(location);
	}

	public int getCityCount() {
		return this.cityCount;
	}
}
