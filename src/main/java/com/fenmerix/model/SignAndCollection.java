/*
 * Parses a data response with a single result text next to the inherited code and error.
 */
package com.fenmerix.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "data")
public class SignAndCollection extends BodyBuildingModel {	
	@Element(required = false)
	public String result;
}
