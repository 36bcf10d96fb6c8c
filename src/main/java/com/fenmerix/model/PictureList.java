/*
 * Parses a data response whose pictureList wrapper holds Picture entries. The list is null when
 * the wrapper is missing.
 */
package com.fenmerix.model;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "data")
public class PictureList extends BodyBuildingModel {

	@ElementList(name = "pictureList", required = false)
	public List<Picture> picList;
}
