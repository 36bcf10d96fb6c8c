/*
 * Parses a member profile reply into a single MemberInfoFeed whose fields are plain strings. Each
 * start tag clears the buffer and chooses a state from the element name, matched ignoring case,
 * and characters accumulates text. Each end tag whose state names a field passes the text through
 * StringUtils.trimAllWhitespace, stores it in that field, and then resets both the state and the
 * buffer. Each callback first calls its DefaultHandler version, and startDocument must run first
 * because it creates the feed.
 */
package com.fenmerix.xml.parse;

import com.fenmerix.util.StringUtils;
import com.fenmerix.util.Utils;
import com.fenmerix.xml.model.Feed;
import com.fenmerix.xml.model.MemberInfoFeed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MemberInfoHandler extends GewaraSAXHandler {
	
	private MemberInfoFeed memberInfoFeed;
	private StringBuffer sb;
	/**
	 * There is one state per stored field, and 0 means the element's text is ignored. ERROR is 99
	 * here rather than the inherited DATA_ERROR.
	 */
	private final int MEMBERID=1;
	private final int NICKNAME=2;
	private final int EMAIL=3;
	private final int MOBILE=4;
	private final int BALANCE=5;
	private final int CODE=6;
	private final int SEX=7;
	private final int TREASURECOUNT=8;
	private final int FANSCOUNT=9;
	private final int ACTIVITYCOUNT=10;
	private final int INTERESTBARCOUNT=11;
	private final int PROVINCECODE=12;
	private final int CITYCODE=13;
	private final int COUNTYCODE=14;
	private final int ERROR=99;
	private int curState=0;
	@Override
	public Feed getFeed() {
		return memberInfoFeed;
	}

	@Override
	public void startDocument() throws SAXException {
		// DefaultHandler's own callbacks are empty and GewaraSAXHandler adds none, so these super
		// calls do not change the result.
		super.startDocument();
		memberInfoFeed=new MemberInfoFeed();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		sb=new StringBuffer();
		if ("memberid".equalsIgnoreCase(localName)) {
			curState=MEMBERID;
		} else if ("nickname".equalsIgnoreCase(localName)) {
			curState=NICKNAME;
		} else if ("email".equalsIgnoreCase(localName)) {
			curState=EMAIL;
		} else if ("mobile".equalsIgnoreCase(localName)) {
			curState=MOBILE;
		} else if ("banlance".equalsIgnoreCase(localName)) {
			curState=BALANCE;
		} else if ("code".equalsIgnoreCase(localName)) {
			curState=CODE;
		} else if ("sex".equalsIgnoreCase(localName)) {
			curState=SEX;
		} else if ("treasurecount".equalsIgnoreCase(localName)) {
			curState=TREASURECOUNT;
		} else if ("fanscount".equalsIgnoreCase(localName)) {
			curState=FANSCOUNT;
		} else if ("activitycount".equalsIgnoreCase(localName)) {
			curState=ACTIVITYCOUNT;
		} else if ("interestbarcount".equalsIgnoreCase(localName)) {
			curState=INTERESTBARCOUNT;
		} else if ("provincecode".equalsIgnoreCase(localName)) {
			curState=PROVINCECODE;
		} else if ("citycode".equalsIgnoreCase(localName)) {
			curState=CITYCODE;
		} else if ("countycode".equalsIgnoreCase(localName)) {
			curState=COUNTYCODE;
		} else if ("error".equalsIgnoreCase(localName)) {
			curState=ERROR;
		}else {
			curState=0;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		String s=new String(ch, start, length);
		sb.append(s);
		
		// Each raw chunk is also passed to Utils.SysPrintOut before any trimming. The text of a
		// single element may arrive in several chunks.
		Utils.SysPrintOut(s);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// The element name is not checked here, because curState alone decides the target field,
		// and it was set by the most recent start tag.
		super.endElement(uri, localName, qName);
		switch (curState) {
		case MEMBERID:
			memberInfoFeed.memberId=StringUtils.trimAllWhitespace(sb.toString());
			// Clearing both the state and the buffer means an enclosing element's closing tag
			// finds state 0 and writes nothing. For example, <memberid>12</memberid></data> sets
			// memberId from "12", and then </data> falls to the default case.
			curState=0;
			sb=new StringBuffer();
			break;
		case NICKNAME:
			memberInfoFeed.nickName=StringUtils.trimAllWhitespace(sb.toString());
			curState=0;
			sb=new StringBuffer();
			break;
		case EMAIL:
			memberInfoFeed.email=StringUtils.trimAllWhitespace(sb.toString());
			curState=0;
			sb=new StringBuffer();
			break;
		case MOBILE:
			memberInfoFeed.mobile=StringUtils.trimAllWhitespace(sb.toString());
			curState=0;
			sb=new StringBuffer();
			break;
		case BALANCE:
			memberInfoFeed.balance=StringUtils.trimAllWhitespace(sb.toString());
			curState=0;
			sb=new StringBuffer();
			break;
		case CODE:
			memberInfoFeed.code=StringUtils.trimAllWhitespace(sb.toString());
			curState=0;
			sb=new StringBuffer();
			break;
		case SEX:
			memberInfoFeed.sex=StringUtils.trimAllWhitespace(sb.toString());
			curState=0;
			sb=new StringBuffer();
			break;
		case TREASURECOUNT:
			memberInfoFeed.treasureCount=StringUtils.trimAllWhitespace(sb.toString());
			curState=0;
			sb=new StringBuffer();
			break;
		case FANSCOUNT:
			memberInfoFeed.fansCount=StringUtils.trimAllWhitespace(sb.toString());
			curState=0;
			sb=new StringBuffer();
			break;
		case ACTIVITYCOUNT:
			memberInfoFeed.activityCount=StringUtils.trimAllWhitespace(sb.toString());
			curState=0;
			sb=new StringBuffer();
			break;
		case INTERESTBARCOUNT:
			memberInfoFeed.interestBarCount=StringUtils.trimAllWhitespace(sb.toString());
			curState=0;
			sb=new StringBuffer();
			break;
		case PROVINCECODE:
			memberInfoFeed.provinceCode=StringUtils.trimAllWhitespace(sb.toString());
			curState=0;
			sb=new StringBuffer();
			break;
		case CITYCODE:
			memberInfoFeed.cityCode=StringUtils.trimAllWhitespace(sb.toString());
			curState=0;
			sb=new StringBuffer();
			break;
		case COUNTYCODE:
			memberInfoFeed.countyCode=StringUtils.trimAllWhitespace(sb.toString());
			curState=0;
			sb=new StringBuffer();
			break;
		case ERROR:
			memberInfoFeed.error=StringUtils.trimAllWhitespace(sb.toString());
			curState=0;
			sb=new StringBuffer();
			break;
		// Unknown elements and enclosing elements reach this case and leave every field unchanged.
		default:
			break;
		}
	}
	
}
