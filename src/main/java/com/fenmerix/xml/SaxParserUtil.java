/*
 * Parses an XML stream into one object, or a list of objects, of a given class. It does this
 * through BaseHandler or BaseListHandler, each built from the class, a string map and a root
 * element name. A single SAXParser, created in a static block with external entities disabled
 * where the parser supports it, serves every call.
 */
package com.fenmerix.xml;

import com.fenmerix.xml.parse.BaseHandler;
import com.fenmerix.xml.parse.BaseListHandler;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class SaxParserUtil {
	
	/**
	 * Shared by all calls. It stays null if creation in the static block failed.
	 */
	private static SAXParser parser;
	
	static{
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			// 禁止解析外部实体；不支持这些特性的解析器保持原样
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			parser = factory.newSAXParser();
		} catch (ParserConfigurationException e) {
			
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <T> T getParseObject(Class cla ,HashMap<String, String> map,String rootElement,InputStream in){
		BaseHandler baseHandler = new BaseHandler(cla, map,  rootElement);
		try {
			parser.parse(in, baseHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (T) baseHandler.getReturnT();
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <T> ArrayList<T> getParseListObject(Class cla ,HashMap<String, String> map,String rootElement,InputStream in){
		BaseListHandler baseListHandler = new BaseListHandler(cla, map,  rootElement);
		try {
			parser.parse(in, baseListHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (ArrayList<T>) baseListHandler.getReturnListT();
	}
	
}
