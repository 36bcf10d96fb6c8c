/*
 * Plain feed of balance payment result fields, all strings and null until assigned.
 */
package com.fenmerix.xml.model;

public class BalancePayFeed extends Feed {

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;
	
	public String status;
	public String due;
	public String tradeNo;
	public String totalAmount;
	public String discountAmount;

}
