/*
 * Holds one subcourse element, an id and a name, listed under a Course's childList. It is
 * Serializable, so it can travel inside its Course.
 */
package com.fenmerix.model;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "subcourse")
public class Subcourse implements Serializable {
	
	@Element(required = false)
	public String id;

	@Element(required = false)
	public String name;
}
