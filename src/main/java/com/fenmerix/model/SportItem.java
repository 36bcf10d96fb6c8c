/*
 * Holds one item element, mapping itemid and itemname onto spt-prefixed fields. SportDetail
 * collects these in itemList.
 */
package com.fenmerix.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "item")
public class SportItem extends BodyBuildingModel {
	@Element(name = "itemid", required = false)
	public String sptItemId; // 项目id

	@Element(name = "itemname", required = false)
	public String sptItemName; // 项目名称
}
