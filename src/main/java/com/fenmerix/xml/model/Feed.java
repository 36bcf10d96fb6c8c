/*
 * Base reply model whose static map pairs XML tag names with field names, here code and error with
 * themselves. The one map instance is shared and mutable, so a change made by any caller affects
 * all of them.
 */
package com.fenmerix.xml.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Base of every parsed reply. code and error stay null unless the reply carries them; they are
 * public because BaseHandler sets them by reflection.
 */
public class Feed implements Serializable {

	private static final long serialVersionUID = 1L;

	private static HashMap<String, String> propertyMap = new HashMap<String, String>();
	static {
		propertyMap.put("code", "code");
		propertyMap.put("error", "error");
	}

	public static HashMap<String, String> getParserPropertyMap() {
		return propertyMap;
	}

	public String code;
	public String error;

	public Feed() {
	}
}
