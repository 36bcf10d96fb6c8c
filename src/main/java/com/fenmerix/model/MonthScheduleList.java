/*
 * Parses a data response naming one programme and its gym, each by id and name, together with a
 * dateList of Month entries.
 */
package com.fenmerix.model;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="data")
public class MonthScheduleList extends BodyBuildingModel {
	@Element(required = false)
	public String spid;
	@Element(required = false)
	public String gymid;
	@Element(required = false)
	public String spname;
	@Element(required = false)
	public String gymname;
	/**
	 * With no name set, the wrapper element is expected to be called dateList, after the field.
	 */
	@ElementList(required = false)
	public List<Month> dateList;
	

}
