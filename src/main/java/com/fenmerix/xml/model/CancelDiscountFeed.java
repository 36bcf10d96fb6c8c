/*
 * Feed holding result, code and error strings, each null until assigned.
 */
package com.fenmerix.xml.model;

public class CancelDiscountFeed extends Feed {

	private static final long serialVersionUID = -7840312711920870979L;

	public String result;
	public String code;
	public String error;
}
