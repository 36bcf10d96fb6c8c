/*
 * Holds one sport element: a venue with its score, logo, coordinates, contact and description
 * texts, booking and collection status, and an itemList of SportItem entries. Each XML name is
 * mapped explicitly onto a spt-prefixed field. Renaming a field therefore leaves its binding
 * unchanged, while editing a name value changes it. Under Java serialisation, the inherited code
 * and error are not written and come back null.
 */
package com.fenmerix.model;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

@Element(name = "sport")
public class SportDetail extends BodyBuildingModel implements Serializable {

	private static final long serialVersionUID = 3166201604081624649L;

	@Element(name = "name", required = false)
	public String sptName; // 体育项目名称

	@Element(name = "id", required = false)
	public String sptId; // 体育项目id

	@Element(name = "generalmark", required = false)
	public String sptGeneralMark;

	@Element(name = "logo", required = false)
	public String sptLogo; // 体育项目logo图片地址

	@Element(name = "pointx", required = false)
	public String sptPointX; // 体育馆坐标

	@Element(name = "pointy", required = false)
	public String sptPointY; // 体育馆坐标

	@Element(name = "address", required = false)
	public String sptAddress; // 体育馆地址

	@Element(name = "contactphone", required = false)
	public String sptTelephone; // 体育馆电话

	@Element(name = "content", required = false)
	public String sptContent; // 体育馆简介

	/**
	 * Booking and collection status are kept as raw text, with no conversion here.
	 */
	@Element(name = "bookstatus", required = false)
	public String sptBookStatus;

	@Element(name = "opentime", required = false)
	public String sptOpenTimes; // 开放时间

	@Element(name = "transport", required = false)
	public String sptTransport; // 交通

	@Element(name = "price", required = false)
	public String sptPriceInfo; // 体育馆价格信息

	@Element(name = "otherinfo", required = false)
	public String sptOtherInfo; // 其他信息

	@Element(name = "collectstatus", required = false)
	public String sptCollectstatus;

	@ElementList(required = false)
	public List<SportItem> itemList; // 体育项目的所含项目

}
