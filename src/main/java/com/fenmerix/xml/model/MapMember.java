/*
 * Member position entry with six string fields, empty by default, and a static map whose six keys
 * each map to the identically named field.
 */
package com.fenmerix.xml.model;

import java.util.HashMap;

public class MapMember {

	private static HashMap<String, String> propertyMap = new HashMap<String, String>();

	static {
		propertyMap.put("memberid", "memberid");
		propertyMap.put("nickname", "nickname");
		propertyMap.put("pointx", "pointx");
		propertyMap.put("pointy", "pointy");
		propertyMap.put("logo", "logo");
		propertyMap.put("body", "body");
	}

	/**
	 * Returns the shared static map itself, not a copy, so callers' changes affect every later
	 * lookup.
	 */
	public static HashMap<String, String> getParserPropertyMap() {
		return propertyMap;
	}

	public MapMember() {
		this.memberid = "";
		this.nickname = "";
		this.pointx = "";
		this.logo = "";
		this.pointy = "";
		this.body = "";
	}

	
public String memberid="";
public String nickname="";
public String pointx="";
public String logo="";
public String body="";
public String pointy="";
}
