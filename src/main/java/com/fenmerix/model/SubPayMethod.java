/*
 * Holds one subpaymethod element as an alias and a name, mapped from subpayalias and subpayname.
 * It is Serializable and has no inherited fields.
 */
package com.fenmerix.model;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "subpaymethod")
public class SubPayMethod implements Serializable {

	private static final long serialVersionUID = 8145570768978033022L;

	@Element(name = "subpayalias", required = false)
	public String subPayalias;

	@Element(name = "subpayname", required = false)
	public String subPayname;

}
