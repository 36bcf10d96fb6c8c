/*
 * Member account record of five strings, empty by default, and a static map whose five keys each
 * map to the identically named field.
 */
package com.fenmerix.xml.model;

import java.util.HashMap;

public class TDMember {
	private static HashMap<String, String> propertyMap = new HashMap<String, String>();

	static {
		propertyMap.put("memberEncode", "memberEncode");
		propertyMap.put("memberid", "memberid");
		propertyMap.put("mobile", "mobile");
		propertyMap.put("nickname", "nickname");
		propertyMap.put("email", "email");
	}
	
	
	/**
	 * Returns the shared static map itself, so a caller's changes affect every later user.
	 */
	public static HashMap<String, String> getParserPropertyMap() {
		return propertyMap;
	}
	/**
	 * 会员账户唯一标识
	 */
	public String memberEncode="";
	
	/**
	 * 会员id
	 */
	public String memberid="";
	/**
	 * 手机号码
	 */
	public String mobile="";
	/**
	 * 昵称
	 */
	public String nickname="";
	/**
	 * 邮箱
	 */
	public String email="";
	
}
