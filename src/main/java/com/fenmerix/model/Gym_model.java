/*
 * Reads a gyms wrapper whose gymname children become plain strings. It has no code or error field.
 */
package com.fenmerix.model;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "data")
public class Gym_model {


	@ElementList(entry = "gymname", name = "gyms", required = false)
	public List<String> gymname;
	
}
