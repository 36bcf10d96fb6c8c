/*
 * Wraps one search text, set by the constructor and changeable through the setter. It has no XML
 * mapping of its own.
 */
package com.fenmerix.model;

public class Search_History_AutoHint extends BodyBuildingModel {
	private String search_name;
	
	public Search_History_AutoHint(String search_name) {
		this.search_name = search_name;
	}

	public String getSearch_name() {
		return search_name;
	}

	public void setSearch_name(String search_name) {
		this.search_name = search_name;
	}
}
