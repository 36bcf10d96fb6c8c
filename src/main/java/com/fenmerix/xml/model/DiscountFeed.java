/*
 * Feed of Discount entries; addItem appends and increments a count.
 */
package com.fenmerix.xml.model;

import java.util.List;
import java.util.Vector;

public class DiscountFeed extends Feed {

	private static final long serialVersionUID = 1L;

	private int discountCount = 0;
	/**
	 * Public, so code adding here directly changes the list but not discountCount or
	 * getDiscountCount.
	 */
	public List<Discount> discountList = new Vector<Discount>();

	public void addItem(final Discount d) {
		discountList.add(d);
		discountCount++;
	}

	public List<Discount> getDiscountList() {
		return discountList;
	}

	/**
	 * 优惠券数量
	 */
	public int getDiscountCount() {
		return this.discountCount;
	}
}
