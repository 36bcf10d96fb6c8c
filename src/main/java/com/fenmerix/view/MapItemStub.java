/*
 * Plain data for one map marker; the overlays read title, message and id from it by list index.
 */
package com.fenmerix.view;

public class MapItemStub {
	String logo;
	String title;
	String message;
	String id;
	int flag;
	
	public MapItemStub(String logo, String title, String message, String id, int flag) {
		this.logo = logo;
		this.title = title;
		this.message = message;
		this.flag = flag;
		this.id = id;
	}
}
