/*
 * Holds one param element as a name and value pair, exposed through getters that return the raw
 * fields, possibly null. Java serialisation keeps only these two fields, not the inherited code
 * and error.
 */
package com.fenmerix.model;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "param")
public class PayParam extends BodyBuildingModel implements Serializable {

	private static final long serialVersionUID = 8461719667099787132L;

	@Element(required = false)
	public String paramname;

	@Element(required = false)
	public String paramvalue;

	public String getParamName() {
		return paramname;
	}

	public String getParamValue() {

		return paramvalue;
	}

}
