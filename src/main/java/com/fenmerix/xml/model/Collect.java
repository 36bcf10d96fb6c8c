/*
 * Collected member entry; logo and memberid start null, while area and nickname start empty.
 */
package com.fenmerix.xml.model;

public class Collect {

	public String area = "";
	public String nickname = "";
	public String logo ;
	public String memberid ;
}
