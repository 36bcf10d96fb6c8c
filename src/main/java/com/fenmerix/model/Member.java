/*
 * Plain member profile with no XML annotations. A static table maps incoming property keys to the
 * names of the fields that hold them, for a parser to look up.
 */
package com.fenmerix.model;

import java.util.HashMap;

public class Member {

	/**
	 * Keys are incoming names and values are field names. For example, iscollect maps to
	 * isTreasure, while mobile maps to itself.
	 */
	private static HashMap<String, String> propertyMap;

	static {
		propertyMap = new HashMap<String, String>();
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
	}

	public static HashMap<String, String> getParserPropertyMap() {
		// Returns the shared static map itself, not a copy, so a change made by any caller affects
		// every later lookup.
		return propertyMap;
	}

	/** 默认为空 */
	public String memberId = "";

	/** 默认为空 */
	public String nickName = "";

	/** 默认为空 */
	public String pointValue = "";

	/** 默认为空 */
	public String mobile = "";

	/** 默认为空 */
	public String email = "";

	/** 默认为空 */
	public String sex = "";

	/** 默认为空 */
	public String position = "";

	/** 默认为空 */
	public String logo = "";

	public String banlance = "";

	public String isTreasure = "";

	/**
	 * Unlike the other fields, cityname starts with a fixed non-empty city instead of an empty
	 * string.
	 */
	public String cityname = "上海";
	public String treasurecount = "";
	public String fanscount = "";

}
