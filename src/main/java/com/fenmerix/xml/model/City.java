/*
 * City record whose four string fields default to empty.
 */
package com.fenmerix.xml.model;

public class City {

	public String citycode = "";
	public String cityname = "";
	public String shortname = "";
	public String provincename = "";

	@Override
	public String toString() {
		// Prints provincename before shortname, e.g. City [citycode=a, cityname=b, provincename=c,
		// shortname=d].
		return "City [citycode=" + citycode + ", cityname=" + cityname
				+ ", provincename=" + provincename + ", shortname=" + shortname
				+ "]";
	}

}
