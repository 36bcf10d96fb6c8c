/*
 * Parses a login reply into a LoginFeed that holds one Login plus code and error strings.
 * startElement maps the element name, matched case-sensitively, to a state and clears the buffer,
 * and characters appends text. endElement passes the buffered text through
 * StringUtils.replaceWhiteSpace, writes it to the matching field and resets the state. The Login
 * is attached to the feed only when the data element closes, and startDocument must run first
 * because it creates both objects.
 */
package com.fenmerix.xml.parse;

import com.fenmerix.util.StringUtils;
import com.fenmerix.xml.model.Login;
import com.fenmerix.xml.model.LoginFeed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LoginHandler extends GewaraSAXHandler {

	private Login login;
	private LoginFeed loginFeed;
	/**
	 * Positive states name Login fields. The code and error elements use the inherited negative
	 * DATA_CODE and DATA_ERROR, so their states cannot collide with these.
	 */
	private final int LOGIN_MEMBERENCODE = 1;
	private final int LOGIN_MEMBERID = 2;
	private final int LOGIN_MOBILE = 3;
	private final int LOGIN_NICKNAME = 4;
	private final int LOGIN_EMAIL = 5;

	private int currentstate = 0;
	/**
	 * The buffer is created here as well as in startElement, so characters arriving before any
	 * start tag still find a buffer.
	 */
	private StringBuffer sb = new StringBuffer();
	@Override
	public LoginFeed getFeed() {
		return loginFeed;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String theString = new String(ch, start, length);
		sb.append(theString);
	}

	@Override
	public void endDocument() throws SAXException {
		
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Closing the data element only attaches the Login and skips the switch, so the text
		// directly inside data is never stored.
		if ("data".equals(localName)) {
			loginFeed.setLogin(login);
		} else {
			switch (currentstate) {
			case LOGIN_MEMBERENCODE:
				login.memberEncode=StringUtils.replaceWhiteSpace(sb.toString());
				currentstate = 0;
				break;
			case LOGIN_MEMBERID:
				login.memberID=StringUtils.replaceWhiteSpace(sb.toString());
				currentstate = 0;
				break;
			case LOGIN_MOBILE:
				login.mobile=StringUtils.replaceWhiteSpace(sb.toString());
				currentstate = 0;
				break;
			case LOGIN_NICKNAME:
				login.nickName=StringUtils.replaceWhiteSpace(sb.toString());
				currentstate = 0;
				break;
			case LOGIN_EMAIL:
				login.email=StringUtils.replaceWhiteSpace(sb.toString());
				currentstate = 0;
				break;
			case DATA_CODE:
				loginFeed.code=StringUtils.replaceWhiteSpace(sb.toString());
				currentstate=0;
				break;
			case DATA_ERROR:
				loginFeed.error=StringUtils.replaceWhiteSpace(sb.toString());
				currentstate=0;
				break;
			default:
				currentstate = 0;
				break;
			}
		}
		
	}

	@Override
	public void startDocument() throws SAXException {
		loginFeed = new LoginFeed();
		login = new Login();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// A fresh buffer per start tag means each field receives only the text that follows its
		// own opening tag.
		sb = new StringBuffer();
		if (localName.equals("data")) {
			currentstate = 0;
		} else if (localName.equals("memberEncode")) {
			currentstate = LOGIN_MEMBERENCODE;
		} else if (localName.equals("memberid")) {
			currentstate = LOGIN_MEMBERID;
		} else if (localName.equals("mobile")) {
			currentstate = LOGIN_MOBILE;
		} else if (localName.equals("nickname")) {
			currentstate = LOGIN_NICKNAME;
		} else if (localName.equals("email")) {
			currentstate = LOGIN_EMAIL;
		} else if ("code".equals(localName)) {
			// The code and error values are stored on the feed itself, not on the Login.
			currentstate = DATA_CODE;
		} else if("error".equals(localName)){
			currentstate=DATA_ERROR;
		} else {
			currentstate = 0;
		}
	}

}
