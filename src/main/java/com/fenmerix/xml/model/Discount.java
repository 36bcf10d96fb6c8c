/*
 * Plain holder for a coupon, filled only through setters and with no getters. usedDiscountId,
 * unlike the rest, is public and set directly.
 */
package com.fenmerix.xml.model;

/**
 * 优惠券
 */
public class Discount {

	private String id;
	private String title;
	private String description;
	private String isenable;
	public String usedDiscountId;

	public Discount() {
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setIsenable(String isenable) {
		this.isenable = isenable;
	}
}
