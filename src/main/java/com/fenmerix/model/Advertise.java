/*
 * Holds one advert element: title, logo and link text, each left null when the element omits it,
 * plus the inherited code and error.
 */
package com.fenmerix.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "advert")
public class Advertise extends BodyBuildingModel {

	@Element(required = false)
	public String title;
	@Element(required = false)
	public String advlogo;
	@Element(required = false)
	public String link;
}
