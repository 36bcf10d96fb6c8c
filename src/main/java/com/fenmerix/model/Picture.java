/*
 * Holds one picture element: a name, full and small image locations, and an id.
 */
package com.fenmerix.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "picture")
public class Picture extends BodyBuildingModel {

	@Element(name = "name", required = false)
	public String picName;

	@Element(name = "pictureUrl", required = false)
	public String picUrl;

	/**
	 * id has no required=false, so a picture element without it makes parsing fail.
	 */
	@Element(name = "id")
	public String picId;

	@Element(name = "smallPictureUrl", required = false)
	public String picSmallPicUrl;
}
