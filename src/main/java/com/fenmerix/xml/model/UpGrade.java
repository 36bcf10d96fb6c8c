/*
 * Upgrade check feed made of string fields plus a static map from source keys to field names.
 */
package com.fenmerix.xml.model;

import java.util.HashMap;

public class UpGrade extends Feed {

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;
	private static HashMap<String, String> propertyMap = new HashMap<String, String>();
	static {
		propertyMap.put("versionCode", "versionCode");
		propertyMap.put("versionName", "versionName");
		// The one entry whose key differs from its field name: upgradeUrl fills upGradeUrl.
		propertyMap.put("upgradeUrl", "upGradeUrl");
		propertyMap.put("foceversion", "foceversion");
		propertyMap.put("specificversion", "specificversion");
		propertyMap.put("code", "code");
		propertyMap.put("error", "error");
	}

	public static HashMap<String, String> getParserPropertyMap() {
		return propertyMap;
	}

	/**
	 * 版本号
	 */
	public String versionCode = "0";
	/**
	 * 版本名
	 */
	public String versionName;
	/**
	 * 更新链接
	 */
	public String upGradeUrl;
	/**
	 * 强制更新版本
	 */
	public String foceversion;

	/**
	 * 需要单独升级的版本
	 */
	public String specificversion;
}
