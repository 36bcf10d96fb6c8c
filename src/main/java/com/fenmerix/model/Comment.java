/*
 * Holds one comment element, including repost data in the transfer fields and a position. It is
 * Serializable, but code and error come from a non-Serializable superclass, so they come back null
 * after deserialisation.
 */
package com.fenmerix.model;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "comment")
public class Comment extends BodyBuildingModel implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Fields that start as an empty string stay empty, not null, when their element is missing.
	 * memberid, commentid, transferid, relateid, relatedid, transfermemberid and
	 * transfersmallpicture have no initialiser and stay null instead.
	 */
	@Element(required = false)
	public String body = "";
	@Element(required = false)
	public String nickname = "";
	@Element(required = false)
	public String memberid;
	@Element(required = false)
	public String tag = "";
	@Element(required = false)
	public String logo = "";
	@Element(required = false)
	public String picture = "";
	@Element(required = false)
	public String smallpicture = "";
	@Element(required = false)
	public String middlepicture = "";
	/**
	 * tansfersmallpicture and transfersmallpicture are separate fields, and each binds only to the
	 * element with its own exact name.
	 */
	@Element(required = false)
	public String tansfersmallpicture = "";
	@Element(required = false)
	public String transfermiddlepicture = "";
	@Element(required = false)
	public String replycount = "";
	@Element(required = false)
	public String transfercount = "";
	@Element(required = false)
	public String addtime = "";
    @Element(required = false)
    public String address = "";
	@Element(required = false)
	public String commentid;
	@Element(required = false)
	public String transferid;
	@Element(required = false)
	public String relateid;
	@Element(required = false)
	public String relatedid;
	@Element(required = false)
	public String isbuy = "";
	@Element(required = false)
	public String transfermemberid;
	@Element(required = false)
	public String transfersmallpicture;
	@Element(required = false)
	public String transfernickname = "";
	@Element(required = false)
	public String transferbody = "";
	@Element(required = false)
	public String transferpicture = "";
	@Element(required = false)
	public String transferlogo = "";
	@Element(required = false)
	public String pointx = "";
	@Element(required = false)
	public String pointy = "";
}
