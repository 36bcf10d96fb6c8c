/*
 * Maps a data response carrying an optional advertList wrapper whose entries parse into Advertise
 * items. The list stays null when the wrapper is absent.
 */
package com.fenmerix.model;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "data")
public class AdvertList extends BodyBuildingModel {
	@ElementList(name = "advertList", required = false)
	public List<Advertise> advertList;
}
