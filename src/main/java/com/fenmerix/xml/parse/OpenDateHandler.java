/*
 * Collects the text of each opendate element into an OpenDateFeed, with one OpenDate per opendate
 * element. Start tags set a state and clear the buffer, characters appends text, and end tags
 * store it. Element names are matched case-sensitively, and startDocument must run before any
 * elements arrive.
 */
package com.fenmerix.xml.parse;

import com.fenmerix.xml.model.Feed;
import com.fenmerix.xml.model.OpenDate;
import com.fenmerix.xml.model.OpenDateFeed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class OpenDateHandler extends GewaraSAXHandler {
	private int curState = 0;
	private final int OPENDATE = 1;
	private OpenDateFeed mOpenDateFeed;
	private OpenDate mOpenDate;
	private StringBuffer sb;
	
	@Override
	public Feed getFeed() {
		return mOpenDateFeed;
	}

	@Override
	public void startDocument() throws SAXException {
		mOpenDate = new OpenDate();
		mOpenDateFeed = new OpenDateFeed();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		sb = new StringBuffer();
		if ("openDateList".equals(localName)) {
			// An openDateList start tag replaces the feed, dropping any items that were added
			// before it.
			mOpenDateFeed = new OpenDateFeed();
			curState = 0;
		} else if ("opendate".equals(localName)) {
			mOpenDate = new OpenDate();
			curState = OPENDATE;
		} else {
			curState = 0;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String s = new String(ch, start, length);
		sb.append(s);

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		switch (curState) {
		case OPENDATE:
			// The text is stored before the item is added below, so the OpenDate already holds its
			// trimmed text when it is added.
			mOpenDate.opendate = sb.toString().trim();
			break;
		default:
			curState = 0;
			break;
		}
		if ("opendate".equals(localName)) {
			mOpenDateFeed.addItem(mOpenDate);
		}
	}
}
