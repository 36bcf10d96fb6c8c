/*
 * Feed holding header values and a Vector of SeatInfo rows with a running count that addItem
 * increments and returns.
 */
package com.fenmerix.xml.model;

import java.util.List;
import java.util.Vector;

public class SeatInfoFeed extends Feed {

	private static final long serialVersionUID = 1L;
	/**
	 * mpId, costPrice and gewaPrice start null, unlike lineNum and rankNum, so unboxing them
	 * before assignment throws NullPointerException.
	 */
	public Long mpId;
	public Integer lineNum = 0;
	/**
	 * 列
	 */
	public Integer rankNum = 0;
	public String cardType = "";
	/**
	 * 描述
	 */
	public String remark = "";
	/**
	 * 语言
	 */
	public String language = "";
	/**
	 * 版本
	 */
	public String edition = "";
	/**
	 * 座位条目计数
	 */
	private int opiSeatInfoCount = 0;
	/**
	 * 座位列表
	 */
	private List<SeatInfo> opiSeatInfoList = new Vector<SeatInfo>(0);
	public String goodsname = "";
	public String shortname = "";
	public String description = "";
	public String roomname = "";
	public String playtime = "";
	/**
	 * 单价
	 */
	public String unitprice = "";
	/**
	 * 费率
	 */
	public String rateinfo = "";
	/**
	 * 原始价格
	 */
	public Integer costPrice;
	public Integer gewaPrice;

	public int addItem(final SeatInfo seatInfo) {
		opiSeatInfoList.add(seatInfo);
		opiSeatInfoCount++;
		return opiSeatInfoCount;
	}

	public SeatInfo getOpiSeatInfo(final int location) {
		return opiSeatInfoList.get(location);
	}

	/**
	 * Returns the live list; rows added through it do not change opiSeatInfoCount.
	 */
	public List<SeatInfo> getAllOpiSeatInfo() {
		return opiSeatInfoList;
	}

	public int getOpiSeatInfoCount() {
		return opiSeatInfoCount;
	}
}
