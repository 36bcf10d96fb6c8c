/*
 * Simple XML binding for a root element named data; both members are optional, so absent elements
 * leave them null.
 */
package com.fenmerix.xml.model;

import com.fenmerix.model.BodyBuildingModel;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "data")
public class AreaCountList extends BodyBuildingModel {
	@ElementList(required = false)
	public List<AreaCare> countyCountList;
	@Element(required = false)
	public String mineCount;
}
