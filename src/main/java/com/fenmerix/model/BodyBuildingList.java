/*
 * Maps a data response whose optional gymList wrapper holds gym entries, each parsed into a
 * GymDetailModel.
 */
package com.fenmerix.model;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "data")
public class BodyBuildingList extends BodyBuildingModel {

	@ElementList(name = "gymList", required = false)
	public List<GymDetailModel> bodyBuildingList;

}
