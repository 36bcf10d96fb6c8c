/*
 * Parses a data response whose appinfoList wrapper holds AppInfo entries. One entry missing a
 * required child fails the whole parse.
 */
package com.fenmerix.model;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "data")
public class MoreAppList extends BodyBuildingModel {
	@ElementList(name = "appinfoList", required = false)
	public List<AppInfo> appInfoList;
}
