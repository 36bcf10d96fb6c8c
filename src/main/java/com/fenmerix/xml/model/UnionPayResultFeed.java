/*
 * Feed holding a response code and description, both null until assigned.
 */
package com.fenmerix.xml.model;

public class UnionPayResultFeed extends Feed {

	private static final long serialVersionUID = 6441007703229381461L;
	/**
	 * 应答码
	 */
	public String respCode;
	/**
	 * 应答描述
	 */
	public String respDesc;

}
