/*
 * Reads a statistic reply into a StatisticFeed. The trimmed text of the result element becomes a
 * Statistic attached to the feed, and the code and error texts are passed through
 * StringUtils.trimForFront and stored on the feed. Start tags set the state and clear the buffer,
 * and end tags store the text according to the state.
 */
package com.fenmerix.xml.parse;

import com.fenmerix.util.StringUtils;
import com.fenmerix.xml.model.Feed;
import com.fenmerix.xml.model.Statistic;
import com.fenmerix.xml.model.StatisticFeed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StatisticHandler extends GewaraSAXHandler {
	
	private Statistic mStatistic;
	private StatisticFeed mStatisticFeed;
	
	private int curState=0;
	private final int STATISTIC_RESULT=1;
	/**
	 * The buffer is initialized here as well as in startElement, so characters never finds it
	 * null.
	 */
	private StringBuffer sb =new StringBuffer();
	@Override
	public void startDocument() throws SAXException {
		mStatistic = new Statistic();
		mStatisticFeed = new StatisticFeed();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		sb = new StringBuffer();
		if ("result".equals(localName)) {
			// A new Statistic is created for each result element, and closing that element passes
			// this Statistic to setStatistic.
			mStatistic = new Statistic();
			curState = STATISTIC_RESULT;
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
		String s = new String(ch, start, length);
		sb.append(s);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		switch (curState) {
		case STATISTIC_RESULT:
			mStatistic.result = sb.toString().trim();
			break;
		case DATA_ERROR:
			mStatisticFeed.error = StringUtils.trimForFront(sb.toString());
			curState = 0;
			break;
		case DATA_CODE:
			mStatisticFeed.code = StringUtils.trimForFront(sb.toString());
			curState = 0;
			break;
		default:
			curState = 0;
			break;
		}
		// The Statistic is attached after the switch, so it already carries its result text when
		// attached.
		if ("result".equals(localName)) {
			mStatisticFeed.setStatistic(mStatistic);
		}
	}

	@Override
	public Feed getFeed() {
		return mStatisticFeed;
	}

}
