/*
 * Holds one card element: identity, owning gym, status with its text, validity window and usage
 * counts, all as optional strings.
 */
package com.fenmerix.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "card")
public class Card {
	@Element(required = false)
	public String cardid;
	@Element(required = false)
	public String cardno;
	@Element(required = false)
	public String cardname;
	@Element(required = false)
	public String gymname;
	@Element(required = false)
	public String status;
	@Element(required = false)
	public String statustext;
	@Element(required = false)
	public String remark;
	/**
	 * begintime and validtime stay raw text, and no date parsing happens here.
	 */
	@Element(required = false)
	public String begintime;
	@Element(required = false)
	public String validtime;
	@Element(required = false)
	public String cardType;
	/**
	 * The usage fields use the same element names as in BookingData, so both models read the same
	 * values.
	 */
	@Element(required = false)
	public String useTimes;//可用次数
    @Element(required = false)
    public String enableDay;//可用天数
    @Element(required = false)
    public String validDay;//有效期天数
    @Element(required = false)
    public String allTimes;//总次数 
}
