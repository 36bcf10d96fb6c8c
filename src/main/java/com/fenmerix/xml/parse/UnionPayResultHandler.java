/*
 * SAX handler that builds a UnionPayResultFeed on each parse. It stores the text of respCode and
 * respDesc by the state chosen at their start tags. Any other element resets the state and is
 * ignored.
 */
package com.fenmerix.xml.parse;

import com.fenmerix.util.StringUtils;
import com.fenmerix.xml.model.Feed;
import com.fenmerix.xml.model.UnionPayResultFeed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads respCode and respDesc into a UnionPayResultFeed; tag names match case-insensitively.
 */
public class UnionPayResultHandler extends GewaraSAXHandler {

	private UnionPayResultFeed unionPayResultFeed;
	private StringBuffer sb = new StringBuffer();
	private final int RESP_CODE = 1;
	private final int RESP_DESC = 2;
	private int curState = 0;

	@Override
	public Feed getFeed() {
		return unionPayResultFeed;
	}

	@Override
	public void startDocument() throws SAXException {
		unionPayResultFeed = new UnionPayResultFeed();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		sb = new StringBuffer();
		if ("respCode".equalsIgnoreCase(localName)) {
			curState = RESP_CODE;
		} else if ("respDesc".equalsIgnoreCase(localName)) {
			curState = RESP_DESC;
		} else {
			curState = 0;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		sb.append(new String(ch, start, length));
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		switch (curState) {
		case RESP_CODE:
			// The code passes through trimAllWhitespace, while the description below is only
			// trimmed at both ends and keeps its inner spaces.
			unionPayResultFeed.respCode = StringUtils.trimAllWhitespace(sb.toString());
			break;
		case RESP_DESC:
			unionPayResultFeed.respDesc = sb.toString().trim();
			break;
		default:
			break;
		}
		// Reset so an enclosing element's end tag stores nothing.
		curState = 0;
	}

}
