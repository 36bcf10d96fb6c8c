/*
 * Parses a discount list from SAX events into a DiscountFeed, with one Discount for each discount
 * element. startElement picks a state from the element name, matched ignoring case, and clears the
 * text buffer. characters appends text to the buffer, and endElement stores the buffered text in
 * the field that the state names. startDocument must run before any element event, because it
 * creates the feed that the other callbacks write to.
 */
package com.fenmerix.xml.parse;

import com.fenmerix.util.StringUtils;
import com.fenmerix.xml.model.Discount;
import com.fenmerix.xml.model.DiscountFeed;
import com.fenmerix.xml.model.Feed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DiscountHandler extends GewaraSAXHandler {
	
	private Discount discount;
	private DiscountFeed discountFeed;
	
	private StringBuffer sb;
	
	/**
	 * These are the state codes chosen in startElement, and 0 means the text is ignored. DISCOUNT
	 * matches no case in endElement, so it stores nothing.
	 */
	private final int ID=1;
	private final int DESCRIPTION=2;
	private final int ISENABLE=3;
	private final int DISCOUNT=5;
	private final int TITLE=6;
	private final int USEDDISCOUNTID=7;
	private int curState=0;
	
	@Override
	public Feed getFeed() {
		return discountFeed;
	}

	@Override
	public void startDocument() throws SAXException {
		discount=new Discount();
		discountFeed=new DiscountFeed();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		 // The buffer is reset on every start tag, so it holds only the text after the most recent
		 // opening tag. Any text a parent has before its first child is dropped.
		 sb = new StringBuffer();
		if ("discount".equalsIgnoreCase(localName)) {
			discount=new Discount();
			curState=DISCOUNT;
		} else if ("id".equalsIgnoreCase(localName)) {
			curState=ID;
		} else if ("description".equalsIgnoreCase(localName)) {
			curState=DESCRIPTION;
		} else if ("isenable".equalsIgnoreCase(localName)) {
			curState=ISENABLE;
		} else if ("title".equalsIgnoreCase(localName)) {
			curState=TITLE;
		} else if ("usedDiscountId".equalsIgnoreCase(localName)) {
			curState=USEDDISCOUNTID;
		}else {
			curState=0;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String s=new String(ch, start, length);
		sb.append(s);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// The current discount is added before the switch runs, and its fields were already filled
		// when its child elements closed.
		if ("discount".equalsIgnoreCase(localName)) {
			discountFeed.addItem(discount);
		}
		switch (curState) {
		case ID:
			discount.setId(StringUtils.trimAllWhitespace(sb.toString()));
			// Resetting the state to 0 means the parent's closing tag reaches the default case and
			// does not write this buffer into the same field again.
			curState=0;
			break;
		case DESCRIPTION:
			discount.setDescription(sb.toString().trim());
			curState=0;
			break;
		case ISENABLE:
			discount.setIsenable(StringUtils.trimAllWhitespace(sb.toString()));
			curState=0;
			break;
		case TITLE:
			discount.setTitle(StringUtils.trimAllWhitespace(sb.toString()));
			curState=0;
			break;
		case USEDDISCOUNTID:
			discount.usedDiscountId=StringUtils.trimAllWhitespace(sb.toString());
			curState=0;
			break;
		default:
			break;
		}
	}

	@Override
	public void endDocument() throws SAXException {
		
	}

}
