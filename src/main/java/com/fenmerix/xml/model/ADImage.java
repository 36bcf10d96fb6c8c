/*
 * Holds one advertisement image source string, empty by default rather than null.
 */
package com.fenmerix.xml.model;

public class ADImage {
	public String imgsrc ="";
}
