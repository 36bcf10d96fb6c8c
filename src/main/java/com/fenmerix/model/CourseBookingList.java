/*
 * Parses a data response whose courseBookingList wrapper holds CourseBooking entries, alongside
 * the inherited code and error. It is Serializable like its entries.
 */
package com.fenmerix.model;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "data")
public class CourseBookingList extends BodyBuildingModel implements Serializable {
	private static final long serialVersionUID = -4321557876441108455L;
	@ElementList(required = false)
	public List<CourseBooking> courseBookingList;
}
