/*
 * Holds one specialSchedule element: the date, weekday and time span of a session, its quantity
 * and booking figures, the coach, and the ids linking it to a gym, course and programme.
 * BookingData extends it, so any field added here is also parsed from booking responses.
 */
package com.fenmerix.model;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "specialSchedule")
public class SpecialCourseSchedule implements Serializable {
	private static final long serialVersionUID = 5018582384732829321L;
	@Element(required = false)
	public String playdate;
	@Element(required = false)
	public String id;
	@Element(required = false)
	public String bespeakType;
	@Element(required = false)
	public String week;
	@Element(required = false)
	public String specialname;
	@Element(required = false)
	public String starttime;
	@Element(required = false)
	public String endtime;
	/**
	 * quantity, booking, overplus and sales stay text, so callers must convert them before
	 * comparing.
	 */
	@Element(required = false)
	public String quantity;
	@Element(required = false)
	public String booking;
	@Element(required = false)
	public String overplus;
	@Element(required = false)
	public String sales;
	@Element(required = false)
	public String coachename;
	@Element(required = false)
	public String coachid;
	/**
	 * Field names double as element names, so renaming specilaid, coachename or any other field
	 * here changes which element it binds to.
	 */
	@Element(required = false)
	public String specilaid;
	@Element(required = false)
	public String gymid;	
	@Element(required = false)
	public String courseid;	
	@Element(required = false)
	public String programid;
	@Element(required = false)
	public String specialEnglishName;	
	@Element(required = false)
	public String isMyBooking;
}
