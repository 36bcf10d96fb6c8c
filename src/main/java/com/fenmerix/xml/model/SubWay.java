/*
 * Name and identifier pair, both null until assigned.
 */
package com.fenmerix.xml.model;

public class SubWay {

	/**
	 * 站台名称
	 */
	public String subWayName;
	/**
	 * 站台ID
	 */
	public String subWayId;
}
