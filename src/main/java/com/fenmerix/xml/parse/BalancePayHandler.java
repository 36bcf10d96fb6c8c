/*
 * Parses a balance-payment reply with SAX into one BalancePayFeed. startDocument creates the feed.
 * startElement picks a state from the element name and opens a fresh text buffer, characters
 * collects text into that buffer, and endElement copies the cleaned text into the feed field that
 * the state selects. startDocument must run before any element, since endElement writes into the
 * feed it creates, and getFeed returns that same object.
 */
package com.fenmerix.xml.parse;

import com.fenmerix.util.StringUtils;
import com.fenmerix.xml.model.BalancePayFeed;
import com.fenmerix.xml.model.Feed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class BalancePayHandler extends GewaraSAXHandler{
	private BalancePayFeed balancePayFeed;
	private StringBuffer sb;
	/**
	 * State codes for curState; 0 means the current element is not one that gets stored.
	 */
	private final int TRADENO =1;
	private final int STATUS = 2;
	private final int DISCOUNT_AMOUNT = 3;
	private final int TOTAL_AMOUNT = 4;
	private final int DUE = 5;
	private final int CODE=6;
	private final int ERROR=7;

	private int curState =0;
	
	@Override
	public Feed getFeed() {
		return balancePayFeed;
	}
	
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		balancePayFeed = new BalancePayFeed();
	}
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// Each start tag replaces the buffer, so a stored value holds only the text seen since its
		// own start tag.
		sb = new StringBuffer();
		// Names match ignoring case, so <TradeNo> and <tradeno> both select TRADENO.
		if("tradeno".equalsIgnoreCase(localName)){
			curState = TRADENO;
		}else if("status".equalsIgnoreCase(localName)){
			curState = STATUS;
		}else if("discountAmount".equalsIgnoreCase(localName)){
			curState = DISCOUNT_AMOUNT;
		}else if("totalAmount".equalsIgnoreCase(localName)){
			curState = TOTAL_AMOUNT;
		}else if("due".equalsIgnoreCase(localName)){
			curState = DUE;
		}else if("code".equalsIgnoreCase(localName)){
			curState = CODE;
		}else if("error".equalsIgnoreCase(localName)){
			curState = ERROR;
		}else{
			curState = 0;
		}
		
	}
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		String theString = new String(ch, start, length);
		sb.append(theString);
	}
@Override
public void endElement(String uri, String localName, String qName)
throws SAXException {
	super.endElement(uri, localName, qName);
	switch (curState) {
	case TRADENO:
		balancePayFeed.tradeNo = StringUtils.trimAllWhitespace(sb.toString());
		// Clearing the state after each store sends the closing tag of an enclosing element to
		// default, so it cannot overwrite the field with its own buffer.
		curState = 0;
		break;
	case STATUS:
		balancePayFeed.status = StringUtils.trimAllWhitespace(sb.toString());
		curState = 0;
		break;
	case DISCOUNT_AMOUNT:
		balancePayFeed.discountAmount = StringUtils.trimAllWhitespace(sb.toString());
		curState = 0;
		break;
	case TOTAL_AMOUNT:
		balancePayFeed.totalAmount = StringUtils.trimAllWhitespace(sb.toString());
		curState = 0;
		break;
	case DUE:
		balancePayFeed.due = StringUtils.trimAllWhitespace(sb.toString());
		curState = 0;
		break;
	case CODE:
		balancePayFeed.code = StringUtils.trimAllWhitespace(sb.toString());
		curState = 0;
		break;
	case ERROR:
		balancePayFeed.error = StringUtils.trimAllWhitespace(sb.toString());
		curState = 0;
		break;
	default:
		break;
	}
	
}
}
