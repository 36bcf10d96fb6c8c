/*
 * Builds a CommentFeed from SAX events. startElement opens a new text buffer and maps a known
 * element name to a state code, and a comment element starts a fresh Comment. characters appends
 * text to the buffer, and endElement writes that text into the Comment field for the state, or
 * adds the Comment to the feed when a comment closes. code and error elements are stored on the
 * feed itself. startDocument must run before any element, since it creates the feed that
 * endElement writes into.
 */
package com.fenmerix.xml.parse;

import com.fenmerix.util.StringUtils;
import com.fenmerix.xml.model.Comment;
import com.fenmerix.xml.model.CommentFeed;
import com.fenmerix.xml.model.Feed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CommentListHandler extends GewaraSAXHandler {

	private CommentFeed commentFeed;
	private Comment comment;
	/**
	 * State codes for currentstate, where 0 means the element is not stored; they only need to
	 * differ, so COMMENT_TRANSFERPICTURE being 19 between 11 and 12 changes nothing.
	 */
	private final int COMMENT_COMMENTID = 1;  
	private final int COMMENT_BODY = 2; 
    private final int COMMENT_MEMBERID = 3; 
    private final int COMMENT_NICKNAME = 4; 
    private final int COMMENT_TAG = 5; 
    private final int COMMENT_RELATEDID = 6; 
    private final int COMMENT_TRANSFERID = 7; 
    private final int COMMENT_TRANSFERNICKNAME = 8; 
    private final int COMMENT_TRANSFERMEMBERID = 9; 
    private final int COMMENT_TRANSFERBODY = 10; 
    private final int COMMENT_TRANSFERLOGO = 11; 
    private final int COMMENT_TRANSFERPICTURE = 19; 
    private final int COMMENT_LOGO = 12; 
    private final int COMMENT_ADDRESS = 13; 
    private final int COMMENT_ISBUY = 14; 
    private final int COMMENT_ADDTIME = 15; 
    private final int COMMENT_REPLYCOUNT = 16; 
    private final int COMMENT_TRANSFERCOUNT = 17; 
    private final int COMMENT_PICTURE = 18; 
    private final int COMMENT_POINTX = 20; 
    private final int COMMENT_POINTY = 21; 
    private final int COMMENT_SMALLPICTURE = 22; 
    private final int COMMENT_TANSFERSMALLPICTURE = 23; 
    private final int COMMENT_MIDDLEPICTURE = 24; 
    private final int COMMENT_TRANSFERMIDDLEPICTURE = 25; 

    private final int COMMENT_CODE = 26; 
    private final int COMMENT_ERROR = 27; 
	
    /**
     * Set at each start tag and cleared to 0 only when a comment closes or an unmatched element
     * starts, so otherwise it stays set until the next start tag.
     */
    private int currentstate = 0;
    private StringBuffer sb = new StringBuffer();
	@Override
	public Feed getFeed() {
		return commentFeed;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String string = new String(ch, start, length);
		sb.append(string);
	}

	/**
	 * Nothing is done here; each comment was already added when its own tag closed.
	 */
	@Override
	public void endDocument() throws SAXException {
	}

	//当遇到标签关闭的 时候调用的方法
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Example: <comment><commentid>7</commentid><body>hi</body></comment> sets commentid from
		// "7" and body from "hi" at their closing tags, then adds the Comment at </comment>.
		if(localName.equals("comment")){
			// Adding at the closing tag means a comment whose end tag never arrives is not added
			// to the feed.
			commentFeed.addComment(comment);
			// The last leaf's state ends with the comment, so a closing container sets nothing.
			currentstate = 0;
		}else{
			switch(currentstate){
			case COMMENT_COMMENTID:
				// Ids, names, tags and counts go through replaceWhiteSpace, body and transferbody
				// go through stripEnd, addtime is kept as read, and the picture and point fields
				// use trim, so changing one field's cleaning leaves the others unchanged.
				comment.commentid = StringUtils.replaceWhiteSpace(sb.toString());
				break;
			case COMMENT_BODY:
				comment.body = StringUtils.stripEnd(sb.toString(),null);
				break;
			case COMMENT_MEMBERID:
				comment.memberid = StringUtils.replaceWhiteSpace(sb.toString());
				break;
			case COMMENT_NICKNAME:
				comment.nickname = StringUtils.replaceWhiteSpace(sb.toString());
				break;
			case COMMENT_TAG:
				comment.tag = StringUtils.replaceWhiteSpace(sb.toString());
				break;
			case COMMENT_RELATEDID:
				comment.relateid = StringUtils.replaceWhiteSpace(sb.toString());
				break;
			case COMMENT_TRANSFERID:
				comment.transferid = StringUtils.replaceWhiteSpace(sb.toString());
				break;
			case COMMENT_TRANSFERNICKNAME:
				comment.transfernickname = StringUtils.replaceWhiteSpace(sb.toString());
				break;
			case COMMENT_TRANSFERMEMBERID :
				comment.transfermemberid = StringUtils.replaceWhiteSpace(sb.toString());
				break;
			case COMMENT_TRANSFERBODY :
				comment.transferbody = StringUtils.stripEnd(sb.toString(),null);
				break;
			case COMMENT_TRANSFERLOGO:
				comment.transferlogo = StringUtils.replaceWhiteSpace(sb.toString());
				break;
			case COMMENT_LOGO :
				comment.logo = StringUtils.replaceWhiteSpace(sb.toString());
				break;
			case COMMENT_ADDRESS:
				comment.address = StringUtils.replaceWhiteSpace(sb.toString());
				break;
			case COMMENT_ISBUY :
				comment.isbuy = StringUtils.replaceWhiteSpace(sb.toString());
				break;
			case COMMENT_ADDTIME :
				// addtime is stored exactly as read, including any whitespace around the element's
				// text.
				comment.addtime = sb.toString();
				break;
			case COMMENT_REPLYCOUNT:
				comment.replycount = StringUtils.replaceWhiteSpace(sb.toString());
				break;
			case COMMENT_TRANSFERCOUNT:
				comment.transfercount = StringUtils.replaceWhiteSpace(sb.toString());
				break;
			case COMMENT_PICTURE:
				comment.picture = StringUtils.replaceWhiteSpace(sb.toString());
				break;
			case COMMENT_TRANSFERPICTURE:
				comment.transferpicture = StringUtils.replaceWhiteSpace(sb.toString());
				break;
			case COMMENT_POINTX:
				// String.trim drops leading and trailing characters up to the space character, so
				// " 121.5 " becomes "121.5".
				comment.pointx = sb.toString().trim();
				break;
			case COMMENT_POINTY:
				comment.pointy = sb.toString().trim();
				break;
			case COMMENT_SMALLPICTURE :
				comment.smallpicture = sb.toString().trim();
				break;
			case COMMENT_TANSFERSMALLPICTURE:
				comment.tansfersmallpicture = sb.toString().trim();
				break;
			case COMMENT_MIDDLEPICTURE:
				comment.middlepicture = sb.toString().trim();
				break;
			case COMMENT_TRANSFERMIDDLEPICTURE:
				comment.transfermiddlepicture = sb.toString().trim();
				break;
			// code and error of an error reply go to the feed, not into the comment.
			case COMMENT_CODE:
				commentFeed.code = StringUtils.replaceWhiteSpace(sb.toString());
				break;
			case COMMENT_ERROR:
				commentFeed.error = StringUtils.replaceWhiteSpace(sb.toString());
				break;
			default:
				currentstate = 0;
				break;
			}
		}
	}

	@Override
	public void startDocument() throws SAXException {
		// A Comment exists from the start, so leaf elements before the first <comment> have an
		// object to write into; those values are lost when the next comment start tag replaces the
		// object.
		comment = new Comment();
		commentFeed = new CommentFeed();
	}

	// 当遇到标签开始的时候调用的方法
	@Override
	public void startElement(String s, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Each start tag begins a fresh buffer, so a value holds only the text since its own start
		// tag.
		sb = new StringBuffer();
		// Names match exactly, including case, and data only resets the state.
		if ("data".equals(localName)) {
			currentstate = 0;
		} else if ("comment".equals(localName)) {
			// A comment start replaces the Comment object but does not change currentstate.
			comment = new Comment();
		} else if ("commentid".equals(localName)) {
			currentstate = COMMENT_COMMENTID;
		} else if ("body".equals(localName)) {
			currentstate = COMMENT_BODY;
		} else if ("memberid".equals(localName)) {
			currentstate = COMMENT_MEMBERID;
		} else if ("nickname".equals(localName)) {
			currentstate = COMMENT_NICKNAME;
		} else if ("tag".equals(localName)) {
			currentstate = COMMENT_TAG;
		} else if ("relatedid".equals(localName)) {
			currentstate = COMMENT_RELATEDID;
		} else if ("transferid".equals(localName)) {
			currentstate = COMMENT_TRANSFERID;
		} else if ("transfermemberid".equals(localName)) {
			currentstate = COMMENT_TRANSFERMEMBERID;
		} else if ("transferbody".equals(localName)) {
			currentstate = COMMENT_TRANSFERBODY;
		}else if ("transfernickname".equals(localName)) {
			currentstate = COMMENT_TRANSFERNICKNAME;
		}else if("transferlogo".equals(localName)){
			currentstate = COMMENT_TRANSFERLOGO;
		}else if("transferpicture".equals(localName)){
			currentstate = COMMENT_TRANSFERPICTURE;
		}else if("logo".equals(localName)){
			currentstate = COMMENT_LOGO;
		}else if("address".equals(localName)){
			currentstate = COMMENT_ADDRESS;
		}else if("isbuy".equals(localName)){
			currentstate = COMMENT_ISBUY;
		}else if("addtime".equals(localName)){
			currentstate = COMMENT_ADDTIME;
		}else if("picture".equals(localName)){
			currentstate = COMMENT_PICTURE;
		}else if("replycount".equals(localName)){
			currentstate = COMMENT_REPLYCOUNT;
		}else if("transfercount".equals(localName)){
			currentstate = COMMENT_TRANSFERCOUNT;
		}else if("pointx".equals(localName)){
			currentstate = COMMENT_POINTX;
		}else if("pointy".equals(localName)){
			currentstate = COMMENT_POINTY;
		}else if("smallpicture".equals(localName)){
			currentstate = COMMENT_SMALLPICTURE;
		}else if("tansfersmallpicture".equals(localName)){
			currentstate = COMMENT_TANSFERSMALLPICTURE;
		}else if("middlepicture".equals(localName)){
			currentstate = COMMENT_MIDDLEPICTURE;
		}else if("transfermiddlepicture".equals(localName)){
			currentstate = COMMENT_TRANSFERMIDDLEPICTURE;
		}else if("code".equals(localName)){
			currentstate = COMMENT_CODE;
		}else if("error".equals(localName)){
			currentstate = COMMENT_ERROR;
		}
		else {
			currentstate = 0;
		}
	}

}
