/*
 * Reply entry; commentid, commentbody and recommentid start null, the other fields empty.
 */
package com.fenmerix.xml.model;

public class ReComment {
	public String body = "";
	public String commentid;
	public String commentbody;
	public String recommentid;
	public String memberid = "";
	public String nickname = "";
	public String logo = "";
	public String addtime="";
	public String comefrom="";
}
