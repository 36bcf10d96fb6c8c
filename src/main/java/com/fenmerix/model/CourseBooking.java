/*
 * Holds one courseBooking element: the date, weekday and time span of a booked session, its
 * quantity and status, and the gym, address and coach attached to it.
 */
package com.fenmerix.model;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "courseBooking")
public class CourseBooking implements Serializable {
	private static final long serialVersionUID = -6329026375288210960L;
	/**
	 * All values, dates and times included, stay as received text, and nothing is converted here.
	 */
	@Element(required = false)
	public String playdate;
	@Element(required = false)
	public String id;
	@Element(required = false)
	public String week;
	@Element(required = false)
	public String specialname;
	@Element(required = false)
	public String starttime;
	@Element(required = false)
	public String endtime;
	@Element(required = false)
	public String quantity;
	@Element(required = false)
	public String status;
	@Element(required = false)
	public String gymname;
	@Element(required = false)
	public String gymid;
	@Element(required = false)
	public String address;
	@Element(required = false)
	public String coachname;
}
