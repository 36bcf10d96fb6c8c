/*
 * SAX handler with one current SubWay. A subway start tag replaces it, the subwayid and subwayname
 * end tags fill its fields, and the subway end tag appends it to the SubWayFeed made in
 * startDocument. Every subway element adds one item, duplicates included.
 */
package com.fenmerix.xml.parse;

import com.fenmerix.util.StringUtils;
import com.fenmerix.xml.model.Feed;
import com.fenmerix.xml.model.SubWay;
import com.fenmerix.xml.model.SubWayFeed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Builds a SubWayFeed with one SubWay (a line) per subway element:
 * <data><subwayList><subway><subwayid>1</subwayid><subwayname>1号线</subwayname></subway>...
 * Names match case-sensitively; the list wrapper is not needed.
 */
public class SubWayHandler extends GewaraSAXHandler {
	private SubWayFeed subWayFeed;
	private SubWay subWay;
	private final int SUBWAY_ID = 1;
	private final int SUBWAY_NAME = 2;
	private int currentstate = 0;
	private StringBuffer sb = new StringBuffer();

	@Override
	public Feed getFeed() {
		return subWayFeed;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		sb.append(new String(ch, start, length));
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Each subway start creates a new object, so items never share fields; a subway end
		// without a start would append the previous object again.
		if (localName.equals("subway")) {
			subWayFeed.addItem(subWay);
		} else {
			switch (currentstate) {
			case SUBWAY_ID:
				subWay.subWayId = StringUtils.replaceWhiteSpace(sb.toString());
				break;
			case SUBWAY_NAME:
				subWay.subWayName = StringUtils.replaceWhiteSpace(sb.toString());
				break;
			default:
				break;
			}
		}
		// Cleared after every end tag so a parent's end tag stores nothing.
		currentstate = 0;
	}

	@Override
	public void startDocument() throws SAXException {
		subWayFeed = new SubWayFeed();
		// Placeholder, so id or name tags outside any subway element have an object to fill; it
		// joins the feed only if a subway end tag follows without a start.
		subWay = new SubWay();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// A new buffer for every start tag, so each value holds only its own element's text.
		sb = new StringBuffer();
		if (localName.equals("subway")) {
			subWay = new SubWay();
			currentstate = 0;
		} else if (localName.equals("subwayid")) {
			currentstate = SUBWAY_ID;
		} else if (localName.equals("subwayname")) {
			currentstate = SUBWAY_NAME;
		} else {
			currentstate = 0;
		}
	}

}
