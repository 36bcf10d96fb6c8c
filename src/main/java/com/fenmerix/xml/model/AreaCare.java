/*
 * Holds no fields; its only member is the public no-argument constructor.
 */
package com.fenmerix.xml.model;

/**
 * One entry of AreaCountList.countyCountList and AreaCareFeed (区县及活动数量); nothing reads its
 * members.
 */
public class AreaCare {

	public AreaCare() {
	}
}
