/*
 * Parses a data response listing card elements. With no name given, the wrapper element is
 * expected to be called cardList, after the field.
 */
package com.fenmerix.model;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "data")
public class CardList extends BodyBuildingModel {
	@ElementList(required = false)
	public List<Card> cardList;
}
