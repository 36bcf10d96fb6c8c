/*
 * Parses a data response whose commentList wrapper holds comment entries. The list is null when
 * the wrapper is absent.
 */
package com.fenmerix.model;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "data")
public class CommentList extends BodyBuildingModel {
	@ElementList(required = false)
	public List<Comment> commentList;
}
