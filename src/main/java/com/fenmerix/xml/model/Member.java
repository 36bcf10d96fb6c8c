/*
 * Member profile of string fields plus a static table that maps lower-case source keys to the
 * field names that receive them. The constructor runs after the field initializers, so its
 * assignments win; every field ends empty except cityname.
 */
package com.fenmerix.xml.model;

import java.util.HashMap;

public class Member {

	/**
	 * Nineteen entries, one per field; most differ from the field name only in case, but iscollect
	 * fills isTreasure.
	 */
	private static HashMap<String, String> propertyMap = new HashMap<String, String>();

	static {
		propertyMap.put("memberid", "memberId");
		propertyMap.put("nickname", "nickName");
		propertyMap.put("pointvalue", "pointValue");
		propertyMap.put("mobile", "mobile");
		propertyMap.put("email", "email");
		propertyMap.put("sex", "sex");
		propertyMap.put("position", "position");
		propertyMap.put("logo", "logo");
		propertyMap.put("banlance", "banlance");
		propertyMap.put("iscollect", "isTreasure");
		propertyMap.put("cityname", "cityname");
		propertyMap.put("treasurecount", "treasurecount");
		propertyMap.put("fanscount", "fanscount");
		propertyMap.put("birthday", "birthday");
		propertyMap.put("provincecode", "provincecode");
		propertyMap.put("citycode", "citycode");
		propertyMap.put("countycode", "countycode");
		propertyMap.put("interestbarcount", "interestbarcount");
		propertyMap.put("activitycount", "activitycount");

	}

	/**
	 * Returns the shared map itself; changes by a caller persist for all users.
	 */
	public static HashMap<String, String> getParserPropertyMap() {
		return propertyMap;
	}

	public Member() {
		this.memberId = "";
		this.nickName = "";
		this.pointValue = "";
		this.mobile = "";
		this.email = "";
		this.sex = "";
		this.position = "";
		this.logo = "";
		this.banlance = "";
		this.isTreasure = "";
		// Replaces the empty initializer with a fixed city name, so an unfilled Member still
		// reports a city.
		this.cityname = "上海";
		this.treasurecount = "";
		this.fanscount = "";
		this.birthday = "";
		this.provincecode = "";
		this.citycode = "";
		this.countycode = "";
		this.interestbarcount = "";
		this.activitycount = "";
	}

	/**
	 * True only for the exact male marker string; other values, including padded ones, give false,
	 * and a null argument throws NullPointerException.
	 */
	public static boolean isBoy(String sex) {
		return sex.equals("男");
	}

	public String memberId = "";
	public String nickName = "";
	public String pointValue = "";
	public String mobile = "";
	public String email = "";
	public String sex = "";
	public String position = "";
	public String logo = "";
	public String banlance = "";
	public String isTreasure = "";
	public String cityname = "";
	public String treasurecount = "";
	public String fanscount = "";
	public String birthday = "";

	public String provincecode = "";
	public String citycode = "";
	public String countycode = "";
	public String interestbarcount = "";
	public String activitycount = "";
}
