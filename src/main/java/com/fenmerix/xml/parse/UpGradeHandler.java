/*
 * Fills a single UpGrade from the versionCode, versionName and upgradeUrl elements, and getFeed
 * returns it as the Feed. Each start tag clears the buffer and picks a state by exact name, with
 * other names setting state 0. Each end tag stores the trimmed text in the field that matches the
 * current state.
 */
package com.fenmerix.xml.parse;

import com.fenmerix.xml.model.Feed;
import com.fenmerix.xml.model.UpGrade;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class UpGradeHandler extends GewaraSAXHandler {
	
	private UpGrade upGrade;
	
	private StringBuffer sb;
	private final int VERSION_CODE=1;
	private final int VERSION_NAME=2;
	private final int UPGRADE_URL=3;
	/**
	 * The state starts at 0 through default field initialization.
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
		// startDocument must run before the first element, because it creates the UpGrade that
		// every end tag writes to.
		super.startDocument();
		upGrade=new UpGrade();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		
		sb=new StringBuffer();
		if (localName.equals("versionCode")) {
			curState=VERSION_CODE;
		} else if (localName.equals("versionName")) {
			curState=VERSION_NAME;
		} else if (localName.equals("upgradeUrl")) {
			curState=UPGRADE_URL;
		} else {
			curState=0;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		switch (curState) {
		case VERSION_CODE:
			upGrade.versionCode=sb.toString().trim();
			break;
		case VERSION_NAME:
			upGrade.versionName=sb.toString().trim();
			break;
		case UPGRADE_URL:
			upGrade.upGradeUrl=sb.toString().trim();
			break;
		default:
			curState=0;
			break;
		}
		
	}

}
