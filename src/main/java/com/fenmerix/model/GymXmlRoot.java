/*
 * Parses a data response carrying one gym element into a single GymDetailModel, which is null when
 * the element is absent.
 */
package com.fenmerix.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "data")
public class GymXmlRoot extends BodyBuildingModel {	
	@Element(name = "gym", required = false)
	public GymDetailModel gdm;
	

}
