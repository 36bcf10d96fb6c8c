/*
 * Login result strings plus an error flag and message, all empty or false by default.
 */
package com.fenmerix.xml.model;

public class Login {
	
	public String memberEncode = "";
	public String memberID = "";
	public String mobile = "";
	public String nickName = "";
	public String email = "";
	public boolean isError = false;
	public String errorMsg = "";
}
