/*
 * Builds a CountyFeed from SAX events: each county element starts a County, countycode and
 * briefname fill it, and the closing county tag adds it to the feed created in startDocument.
 */
package com.fenmerix.xml.parse;

import com.fenmerix.util.StringUtils;
import com.fenmerix.xml.model.County;
import com.fenmerix.xml.model.CountyFeed;
import com.fenmerix.xml.model.Feed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CountyHandler extends GewaraSAXHandler {
	private CountyFeed countyFeed;
	private County county;
	private final int COUNTY_COUNTYCODE=1;
	private final int COUNTY_BRIEFNAME=2;
	private int currentstate=0;
	private StringBuffer sb=new StringBuffer();
	
	@Override
	public Feed getFeed() {
		return countyFeed;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String theString=new String(ch,start,length);
		sb.append(theString);
	}

	@Override
	public void endDocument() throws SAXException {
	}

	//当遇到标签关闭的 时候调用的方法
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// For <county><countycode>310101</countycode><briefname>X</briefname></county>, the two
		// leaf closing tags set countyCode and briefName, then </county> adds the County.
		if(localName.equals("county")){
			countyFeed.addItem(county);
		}else{
			switch(currentstate){
			case COUNTY_COUNTYCODE:
				county.countyCode=StringUtils.replaceWhiteSpace(sb.toString());
				// Resetting after each store keeps the closing tag of an enclosing element from
				// writing its buffer into the field again.
				currentstate=0;
				break;
			case COUNTY_BRIEFNAME:
				county.briefName=StringUtils.replaceWhiteSpace(sb.toString());
				currentstate=0;
				break;
			default:
				currentstate=0;
				break;
			}
		}

	}

	@Override
	public void startDocument() throws SAXException {
		countyFeed=new CountyFeed();
		// A County exists from the start, so leaf elements before the first <county> still have an
		// object to write into.
		county=new County();
	}

	// 当遇到标签开始的时候调用的方法
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		sb=new StringBuffer();
		if(localName.equals("data")){
			currentstate=0;
		}else
		if(localName.equals("county")){
			county=new County();
		}else if(localName.equals("countycode")){
			currentstate=COUNTY_COUNTYCODE;
		}else if(localName.equals("briefname")){
			currentstate=COUNTY_BRIEFNAME;
		}else{
			currentstate=0;
		}

	}

}
