/*
 * County code and brief name pair, empty unless set through the two-argument constructor.
 */
package com.fenmerix.xml.model;

public class County {

	public String countyCode = "";
	public String briefName = "";

	public County() {
	}

	public County(String mCountyCode, String mBriefName) {
		countyCode = mCountyCode;
		briefName = mBriefName;
	}
}
