/*
 * Fills one instance of a class the caller passes in, using reflection. The map turns element
 * names into public field names, and each mapped element's text is set as a String into that field
 * of the object created at the root element's start tag.
 */
package com.fenmerix.xml.parse;

import com.fenmerix.util.StringUtils;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class BaseHandler extends DefaultHandler {
	protected StringBuffer sb;
	protected Object t;
	protected String curProperty;
	protected Class c;
	protected HashMap<String,String> propertyMap;
	protected String rootElement;
	public BaseHandler(Class cla,HashMap<String,String> map,String rootElement){
		this.c=cla;
		this.propertyMap=map;
		this.rootElement=rootElement;

	}
	@Override
	public void startElement(String uri, String localName,
			String qName, Attributes attributes) throws SAXException {
		sb=new StringBuffer();
		if(localName.equals(rootElement)){
			try {
				t=c.newInstance();
			} catch (Exception e) {
			}
		}else{
				curProperty=propertyMap.get(localName);
		}

	}
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String theString=new String(ch,start,length);
		sb.append(theString);
	}
	@Override
	public void endElement(String uri, String localName,
			String qName) throws SAXException {
		try {
			 if(localName.equals(rootElement)){}
			 else if(!StringUtils.isBlank(curProperty)){
				 // getField finds only public fields; a missing field, a null t or a field that
				 // cannot take a String throws, and the catch drops that value.
				 Field item = t.getClass().getField(curProperty);
				 item.set(t, StringUtils.stripEnd(sb.toString(),null));
				 // Clearing the property stops the next closing tag, such as that of an enclosing
				 // element, from setting the field again.
				 curProperty="";
			 }
		} catch (Exception e) {
		}

	}
	public Object getReturnT(){
		return t;
	}
}
