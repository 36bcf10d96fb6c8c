/*
 * Reads a courseList wrapper of Course entries from a data root. Unlike most models, it has no
 * code or error field.
 */
package com.fenmerix.model;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "data")
public class CourseList {

	@ElementList(name = "courseList", required = false)
	public List<Course> courseList;
}
