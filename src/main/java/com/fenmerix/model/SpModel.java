/*
 * Holds one sp entry with an id and a name. GymDetailModel collects these in monthSchedule.
 */
package com.fenmerix.model;

import org.simpleframework.xml.Element;

@Element(name = "sp")
public class SpModel extends BodyBuildingModel {
	@Element(required = false)
	public String spId;
	@Element(required = false)
	public String name;
	
}
