/*
 * Collects indexvalue elements that sit directly under data, with no wrapping list element, into a
 * list of strings.
 */
package com.fenmerix.model;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "data")
public class History_AutoHint_List extends BodyBuildingModel {
	@ElementList(entry="indexvalue", inline=true, required = false)
	public List<String> haList;
	
}
