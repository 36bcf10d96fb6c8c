/*
 * Parses a data response whose dataList wrapper holds dated SpecialCourseData groups.
 */
package com.fenmerix.model;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "data")
public class SpecialCourse extends BodyBuildingModel {
	@ElementList(required = false)
	public List<SpecialCourseData> dataList;
}
