/*
 * Holds one month entry: a value and its text form, both optional strings.
 */
package com.fenmerix.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="month")
public class Month {
	@Element(required = false)
	public String value;
	@Element(required = false)
	public String valueText;
}
