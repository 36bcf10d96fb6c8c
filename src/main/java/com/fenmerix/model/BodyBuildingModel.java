/*
 * Base for most response models, carrying the optional code and error elements that each subclass
 * inherits alongside its own fields.
 */
package com.fenmerix.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "data")
public class BodyBuildingModel {
	@Element(required = false)
	public String code;
	@Element(required = false)
	public String error;

}
