/*
 * Feed of member profile values as strings, all null until assigned; unlike Member, it has no key
 * map and no defaults.
 */
package com.fenmerix.xml.model;

public class MemberInfoFeed extends Feed {
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 6337287588561767068L;
	public String memberId;
	public String mobile;
	public String nickName;
	public String email;
	public String sex;
	public String balance;
	public String activityCount;
	public String fansCount;
	public String treasureCount;
	public String cityCode;
	public String countyCode;
	public String provinceCode;
	public String interestBarCount;

}
