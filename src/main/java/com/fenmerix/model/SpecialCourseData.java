/*
 * Groups schedules under one week and datatime value. Its scheduleList holds SpecialCourseSchedule
 * entries, and it has no code or error field.
 */
package com.fenmerix.model;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "data")
public class SpecialCourseData {
	@Element(required = false)
	public String week;

	@Element(required = false)
	public String datatime;

	@ElementList(required = false)
	public List<SpecialCourseSchedule> scheduleList;
}
