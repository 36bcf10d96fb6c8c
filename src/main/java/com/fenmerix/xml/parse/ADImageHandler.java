/*
 * SAX handler that rebuilds its feed in startDocument on every parse. Each start tag clears the
 * text buffer and picks a state by local name, characters collects text, and endElement stores it
 * by that state. getFeed therefore returns null before the first parse and the latest result after
 * it.
 */
package com.fenmerix.xml.parse;

import com.fenmerix.util.StringUtils;
import com.fenmerix.xml.model.ADImage;
import com.fenmerix.xml.model.ADImageFeed;
import com.fenmerix.xml.model.Feed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads the start-up advert, <data><imgsrc>URL</imgsrc></data>, plus the response code
 * and error, into an ADImageFeed. A reply without imgsrc leaves it empty: no advert.
 */
public class ADImageHandler extends GewaraSAXHandler {

	private ADImage mADImage;
	private ADImageFeed mADImageFeed;

	private final int ADIMAGE_IMGSRC = 1;
	private int curState = 0;
	private StringBuffer sb = new StringBuffer();

	@Override
	public Feed getFeed() {
		return mADImageFeed;
	}

	@Override
	public void startDocument() throws SAXException {
		mADImageFeed = new ADImageFeed();
		mADImage = new ADImage();
		// Attached at once, so the feed always holds an ADImage even when no imgsrc arrives.
		mADImageFeed.setADImage(mADImage);
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// A new buffer per start tag keeps text from earlier elements out of the value.
		sb = new StringBuffer();
		if ("imgsrc".equals(localName)) {
			curState = ADIMAGE_IMGSRC;
		} else if ("code".equals(localName)) {
			curState = DATA_CODE;
		} else if ("error".equals(localName)) {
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
		switch (curState) {
		case ADIMAGE_IMGSRC:
			// Only the ends are trimmed, so the URL's inner text is kept as sent.
			mADImage.imgsrc = sb.toString().trim();
			break;
		case DATA_CODE:
			mADImageFeed.code = StringUtils.replaceWhiteSpace(sb.toString());
			break;
		case DATA_ERROR:
			mADImageFeed.error = StringUtils.replaceWhiteSpace(sb.toString());
			break;
		default:
			break;
		}
		// Reset so text after this end tag, and any enclosing element's end tag, store nothing.
		curState = 0;
	}

}
