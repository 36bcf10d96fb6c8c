/*
 * Holds one course element with its id, name and courseId, plus an optional childList of Subcourse
 * entries, forming a two-level course tree.
 */
package com.fenmerix.model;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "course")
public class Course implements Serializable {

	@Element(required = false)
	public String id;

	@Element(required = false)
	public String name;

    @Element(required = false)
    public String courseId;
    
	/**
	 * GymDetailModel writes its courseList into a Parcel with writeList, which stores each entry
	 * as a Serializable value. That is why this class and Subcourse implement Serializable.
	 */
	@ElementList(name = "childList", required = false)
	public List<Subcourse> subCourseList;

}
