/*
 * SAX handler that fills a CancelDiscountFeed created in startDocument. A start tag clears the
 * buffer and chooses a state, characters collects text, and endElement stores it by that state.
 * code and error are written both to the subclass fields and to Feed's hidden ones, so readers
 * holding either type see them.
 */
package com.fenmerix.xml.parse;

import com.fenmerix.util.StringUtils;
import com.fenmerix.xml.model.CancelDiscountFeed;
import com.fenmerix.xml.model.Feed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads result, code and error into a CancelDiscountFeed; tag names match case-insensitively.
 */
public class CancelDiscountHandler extends GewaraSAXHandler {

	private CancelDiscountFeed cancelDiscountFeed;
	private StringBuffer sb = new StringBuffer();
	private final int RESULT = 1;
	private int curState = 0;

	@Override
	public Feed getFeed() {
		return cancelDiscountFeed;
	}

	@Override
	public void startDocument() throws SAXException {
		cancelDiscountFeed = new CancelDiscountFeed();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// A child start tag clears both buffer and state, so only leaf text is stored.
		sb = new StringBuffer();
		if ("result".equalsIgnoreCase(localName)) {
			curState = RESULT;
		} else if ("code".equalsIgnoreCase(localName)) {
			curState = DATA_CODE;
		} else if ("error".equalsIgnoreCase(localName)) {
			curState = DATA_ERROR;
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
		// CancelDiscountFeed re-declares code and error, so Feed's own fields are filled too.
		switch (curState) {
		case RESULT:
			// Each value passes through StringUtils.trimAllWhitespace before it is stored.
			cancelDiscountFeed.result = StringUtils.trimAllWhitespace(sb.toString());
			break;
		case DATA_CODE:
			cancelDiscountFeed.code = StringUtils.trimAllWhitespace(sb.toString());
			((Feed) cancelDiscountFeed).code = cancelDiscountFeed.code;
			break;
		case DATA_ERROR:
			cancelDiscountFeed.error = StringUtils.trimAllWhitespace(sb.toString());
			((Feed) cancelDiscountFeed).error = cancelDiscountFeed.error;
			break;
		default:
			break;
		}
		// Reset so the end tag of an enclosing element stores nothing.
		curState = 0;
	}

}
