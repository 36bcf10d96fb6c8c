package com.fenmerix.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "subcourse")
public class Subcourse {
	
	@Element(required = false)
	public String id;

	@Element(required = false)
	public String name;
}
