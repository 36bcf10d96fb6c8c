/*
 * Reads a brandList wrapper whose brandname children become plain strings, in document order. It
 * has no code or error field.
 */
package com.fenmerix.model;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "data")
public class BrandList {

	@ElementList(entry = "brandname", name = "brandList", required = false)
	public List<String> brandList;
}
