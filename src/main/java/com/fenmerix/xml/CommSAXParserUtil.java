/*
 * Parses an XML response into a Feed, choosing the SAX handler from an integer type code. A caller
 * passes one of the code constants, with either a byte stream or a string, to getFeed. getFeed
 * stores the code in handlerType, and getSAXHandler reads that field to build a fresh handler. The
 * single parser made in the constructor then runs that handler, and the handler's Feed is
 * returned. The parser, the current handler and the current code are instance fields that each
 * call overwrites, so one instance serves one parse at a time.
 */
package com.fenmerix.xml;

import com.fenmerix.xml.model.Feed;
import com.fenmerix.xml.parse.ADImageHandler;
import com.fenmerix.xml.parse.BalancePayHandler;
import com.fenmerix.xml.parse.CancelDiscountHandler;
import com.fenmerix.xml.parse.CityHandler;
import com.fenmerix.xml.parse.CollectHandler;
import com.fenmerix.xml.parse.CommentListHandler;
import com.fenmerix.xml.parse.CountyHandler;
import com.fenmerix.xml.parse.DiscountHandler;
import com.fenmerix.xml.parse.GewaraSAXHandler;
import com.fenmerix.xml.parse.LoginHandler;
import com.fenmerix.xml.parse.MemberInfoHandler;
import com.fenmerix.xml.parse.OpenDateHandler;
import com.fenmerix.xml.parse.ReCommentHandler;
import com.fenmerix.xml.parse.StatisticHandler;
import com.fenmerix.xml.parse.SubWayHandler;
import com.fenmerix.xml.parse.UnionPayResultHandler;
import com.fenmerix.xml.parse.UpGradeHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Each instance owns one SAXParser and reuses it for every getFeed call. Parses that may run at
 * the same time need separate instances.
 */
public class CommSAXParserUtil {
	
	/**
	 * Type codes passed to getFeed. Only codes that have a case in getSAXHandler produce a
	 * handler; the rest are accepted but get none there.
	 */
	public static final int HOTMOVIEHANDLER = 1;
	
	public static final int MOVIEDETAILHANDLER = 2;
	
	public static final int ADIMAGEHANDLER = 3;
	
	public static final int STATISTICHANDLER = 4;
	
	public static final int CITYHANDLER = 5;
	
	public static final int COMMENTLISTHANDLER = 6;
	
	public static final int CINEMAHANDLER = 7;
	
	public static final int COUNTYHANDLER = 8;
	
	public static final int FUTUREMOVIEHANDLER = 9;
	
	public static final int LOGINHANDLER = 10;
	
	public static final int CINEMADETAILHANDLER = 11;
	
	public static final int PLAYHANDLER = 12;
	
	public static final int OPENDATEHANDLER = 13;
	
	public static final int SEATINFOHANDLER = 14;
	
	public static final int RECOMMENTHANDLER = 15;
	
	public static final int TICKETORDERHANDLER = 16;
	
	public static final int MOVIEHANDLER = 17;
	
	public static final int COLLECTHANDLER = 18;
	
	public static final int FANSHANDLER = 19;

	public static final int EXPRESS_HANDLER = 1;
	//优酷视频
	public static final int YOUKUVIDEOHANDLER = 20;
	//升级
	public static final int UPGRADE = 21;
	public static final int PAYMETHODHANDLER = 22;
	public static final int DISCOUNTHANDLER = 23;
	public static final int PAYHANDLER = 24;
	public static final int PAYCARDHANDLER = 25;
	public static final int USECARDHANDLER = 26;
	public static final int CANCELPAYCARDHANDLER = 27;
	public static final int BALANCEPAYHANDLER = 28;
	public static final int MEMBERINFOHANDLER = 29;
	public static final int UNIONPAYRESULTHANDLER = 30;
	public static final int SUBWAYHANDLER = 31;
	public static final int CANCELDISCOUNTHANDLER = 32;
	public static final int AREACOUNTHANDLER = 33;
	
	
	private SAXParserFactory factory;
	/**
	 * Built once in the constructor. It stays null if creation failed, because the constructor
	 * only prints the error.
	 */
	private SAXParser parser;
	
	/**
	 * Handler of the most recent call, replaced on every call. Its Feed is read right after its
	 * own parse returns.
	 */
	private GewaraSAXHandler handler;
	
	/**
	 * Code of the most recent call. getSAXHandler reads this field instead of taking a parameter,
	 * so the field must be set before getSAXHandler runs.
	 */
	private int handlerType;
	
	public CommSAXParserUtil(){
		try {
			factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			// 禁止解析外部实体；不支持这些特性的解析器保持原样
			try {
				// Features are set before newSAXParser because a parser takes the factory's
				// settings when it is created. The inner catch lets parser creation go ahead when
				// a feature is unsupported.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			parser = factory.newSAXParser();
		} catch (FactoryConfigurationError e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Parses a byte stream and lets the parser work out the character encoding from the XML
	 * itself. Returns null on SAXException or IOException; otherwise it returns whatever Feed the
	 * handler built.
	 */
	public Feed getFeed(int type, InputStream in){
		handlerType = type;
		handler = getSAXHandler();
		
		try {
			parser.parse(in, handler);
		} catch (SAXException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return handler.getFeed();
	}
	
	/**
	 * Same flow as the stream version, but for text already decoded into a String, so no encoding
	 * detection applies. The StringReader is wrapped in an InputSource because that is how the
	 * parser accepts character input.
	 */
	public Feed getFeed(int type, String xml){
		handlerType = type;
		handler = getSAXHandler();
	    StringReader reader = new StringReader(xml);
	    InputSource source = new InputSource(reader);
	    
		try {
			parser.parse(source, handler);
		} catch (SAXException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return handler.getFeed();
	}
	
	/**
	 * Builds a new handler object for handlerType on each call, so no parse state carries over
	 * between calls. Codes without a case, such as HOTMOVIEHANDLER, fall to default and return
	 * null.
	 */
	private GewaraSAXHandler getSAXHandler(){
		GewaraSAXHandler handler = null;
		switch (handlerType) {
		case ADIMAGEHANDLER:
			handler = new ADImageHandler();
			break;
		case STATISTICHANDLER:
			handler = new StatisticHandler();
			break;
		case CITYHANDLER:
			handler = new CityHandler();
			break;
		case COMMENTLISTHANDLER:
			handler = new CommentListHandler();
			break;
		case COUNTYHANDLER:
			handler = new CountyHandler();
			break;
		case LOGINHANDLER:
			handler = new LoginHandler();
			break;
		case OPENDATEHANDLER:
			handler = new OpenDateHandler();
			break;
		case RECOMMENTHANDLER:
			handler = new ReCommentHandler();
			break;
		case COLLECTHANDLER:
			handler = new CollectHandler();
			break;
		case UPGRADE:
			handler = new UpGradeHandler();
			break;
		case DISCOUNTHANDLER:
			handler = new DiscountHandler();
			break;
		case CANCELDISCOUNTHANDLER:
			handler = new CancelDiscountHandler();
			break;
		case BALANCEPAYHANDLER:
			handler = new BalancePayHandler();
			break;
		case MEMBERINFOHANDLER:
			handler = new MemberInfoHandler();
			break;
		case UNIONPAYRESULTHANDLER:
			handler = new UnionPayResultHandler();
			break;
		case SUBWAYHANDLER:
			handler = new SubWayHandler();
			break;

		default:
			break;
		}
		return handler;
	}
	
}
