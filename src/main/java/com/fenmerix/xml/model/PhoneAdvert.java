/*
 * Advert entry of five string fields, set empty by the constructor, with a static map whose five
 * keys each map to the identically named field.
 */
package com.fenmerix.xml.model;

import java.util.HashMap;

public class PhoneAdvert{
	private static final  HashMap<String,String> propertyMap = new HashMap<String,String>();
	static{
		  propertyMap.put("id", "id");
		  propertyMap.put("title", "title");
		  propertyMap.put("logo", "logo");
		  propertyMap.put("link", "link");
		  propertyMap.put("relatedid", "relatedid");
	}
	public PhoneAdvert(){
		id = "";
		title="";
		link="";
		relatedid="";
		logo="";
	}
	/**
	 * Returns the shared final map itself; the reference is fixed, but its contents stay mutable.
	 */
	public static HashMap<String,String> getParserPropertyMap(){
		return propertyMap;
	}
	public String id;
	public String title;
	public String link;
	public String relatedid;
	public String logo;
}
