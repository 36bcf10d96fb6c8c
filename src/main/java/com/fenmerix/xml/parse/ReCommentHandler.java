/*
 * Parses a list of replies into a ReCommentFeed, with one ReComment per recomment element. Start
 * tags clear the buffer and, for field elements, set a state, while characters appends text. End
 * tags other than recomment copy the buffer into the field named by the state, trimmed on both
 * sides for every field except body. Element names are matched case-sensitively, and startDocument
 * must run first because it creates the feed and a first ReComment.
 */
package com.fenmerix.xml.parse;

import com.fenmerix.util.StringUtils;
import com.fenmerix.xml.model.Feed;
import com.fenmerix.xml.model.ReComment;
import com.fenmerix.xml.model.ReCommentFeed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ReCommentHandler extends GewaraSAXHandler {
	
	private ReCommentFeed mReCommentFeed;
	private ReComment mReComment;
	private StringBuffer sb;
	
	private int curState=0;
	private final int RECOMMENT_BODY=1;
	private final int RECOMMENT_MEMBERID=2;
	private final int RECOMMENT_NICKNAME=3;
	private final int RECOMMENT_LOGO=4;
	private final int RECOMMENT_ADDTIME=5;
	private final int RECOMMENT_COMEFROM=6;
	private final int RECOMMENT_COMMENTID=7;
	private final int RECOMMENT_COMMENTBODY=8;
	private final int RECOMMENT_ID=9;
	
	@Override
	public Feed getFeed() {
		return mReCommentFeed;
	}

	@Override
	public void startDocument() throws SAXException {
		mReComment=new ReComment();
		mReCommentFeed = new ReCommentFeed();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		sb = new StringBuffer();
		// The list and item start tags create new objects but leave curState as it was, unlike the
		// final else branch, which sets it to 0.
		if ("reCommentList".equals(localName)) {
			mReCommentFeed=new ReCommentFeed();
		} else if ("recomment".equals(localName)) {
			mReComment=new ReComment();
		} else if ("body".equals(localName)) {
			curState=RECOMMENT_BODY;
		} else if ("memberid".equals(localName)) {
			curState=RECOMMENT_MEMBERID;
		} else if ("nickname".equals(localName)) {
			curState=RECOMMENT_NICKNAME;
		} else if ("logo".equals(localName)) {
			curState=RECOMMENT_LOGO;
		} else if ("addtime".equals(localName)) {
			curState=RECOMMENT_ADDTIME;
		} else if ("comefrom".equals(localName)) {
			curState=RECOMMENT_COMEFROM;
		} else if ("commentid".equals(localName)) {
			curState=RECOMMENT_COMMENTID;
		} else if ("commentbody".equals(localName)) {
			curState=RECOMMENT_COMMENTBODY;
		} else if ("recommentid".equals(localName)) {
			curState=RECOMMENT_ID;
		}else {
			curState=0;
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
		if ("recomment".equals(localName)) {
			// Closing a recomment adds the item and skips the switch, so its fields must already
			// have been set by the end tags of its children.
			mReCommentFeed.addItem(mReComment);
		}else {
			switch (curState) {
			case RECOMMENT_BODY:
				// Only body goes through StringUtils.stripEnd, with a null second argument. Every
				// other field uses String.trim, which strips characters up to U+0020 from both
				// ends.
				mReComment.body = StringUtils.stripEnd(sb.toString(), null);
				break;

			case RECOMMENT_MEMBERID:
				mReComment.memberid = sb.toString().trim();
				break;

			case RECOMMENT_NICKNAME:
				mReComment.nickname = sb.toString().trim();
				break;
			case RECOMMENT_COMMENTBODY:
				mReComment.commentbody=sb.toString().trim();
				break;
			case RECOMMENT_COMMENTID:
				mReComment.commentid=sb.toString().trim();
				break;
			case RECOMMENT_ADDTIME:
				mReComment.addtime=sb.toString().trim();
				break;
			case RECOMMENT_COMEFROM:
				mReComment.comefrom=sb.toString().trim();
				break;
			case RECOMMENT_LOGO:
				mReComment.logo=sb.toString().trim();
				break;
			case RECOMMENT_ID:
				mReComment.recommentid=sb.toString().trim();
				break;
			// This case is reached only with state 0, because states 1 through 9 each have a case
			// above and those cases do not clear the state.
			default:
				curState = 0;
				break;
			}
		}
	}

}
