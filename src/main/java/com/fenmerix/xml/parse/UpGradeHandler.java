package com.fenmerix.xml.parse;

import com.fenmerix.xml.model.Feed;
import com.fenmerix.xml.model.UpGrade;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * UpGrade is itself the Feed returned, filled from three child elements matched case-sensitively.
 */
public class UpGradeHandler extends GewaraSAXHandler {
	
	private UpGrade upGrade;
	
	private StringBuffer sb;
	/**
	 * These have lower-case names but are still final constants, because the switch uses them as
	 * case labels.
	 */
	private final int versionCode=1;
	private final int versionName=2;
	private final int upgradeUrl=3;
	/**
	 * This starts at 0 by field default, so nothing is stored before a matching tag.
	 */
	private int curState;
	@Override
	public Feed getFeed() {
		return upGrade;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String str=new String(ch, start, length);
		sb.append(str);
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		upGrade=new UpGrade();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		
		sb=new StringBuffer();
		if (localName.equals("versionCode")) {
			curState=versionCode;
		} else if (localName.equals("versionName")) {
			curState=versionName;
		} else if (localName.equals("upgradeUrl")) {
			curState=upgradeUrl;
		} else {
			curState=0;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		switch (curState) {
		case versionCode:
			upGrade.versionCode=sb.toString().trim();
			break;
		case versionName:
			upGrade.versionName=sb.toString().trim();
			break;
		case upgradeUrl:
			upGrade.upGradeUrl=sb.toString().trim();
			break;
		default:
			curState=0;
			break;
		}
		
	}

}
