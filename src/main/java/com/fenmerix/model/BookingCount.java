/*
 * Parses a data response whose one extra value is the bookingCount text, next to the inherited
 * code and error.
 */
package com.fenmerix.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "data")
public class BookingCount extends BodyBuildingModel {
	@Element(required = false)
	public String bookingCount;
}
