/*
 * Collects many mapped objects instead of one: it reuses BaseHandler's element-to-field mapping
 * and adds the current instance to a list, created at startDocument, each time a root element
 * closes.
 */
package com.fenmerix.xml.parse;

import com.fenmerix.util.StringUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.SAXException;

public class BaseListHandler extends BaseHandler {
    private ArrayList list;
	public BaseListHandler(Class cla, HashMap<String, String> map, String rootElement) {
		super(cla, map, rootElement);
	}
	@Override
	 public void startDocument()throws SAXException{
		 list=new ArrayList();
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		try{
		 // With rootElement "item", three <item> blocks give a list of three objects, each created
		 // at its own start tag.
		 if(localName.equals(rootElement))
			 list.add(t);
		 else if(!StringUtils.isBlank(curProperty)){
			 Field item = t.getClass().getField(curProperty);
			 item.set(t, StringUtils.stripEnd(sb.toString(),null));
			 curProperty="";
		 }
		}
		catch(Exception ex){
			ex.printStackTrace();
		}

	}
	
	public List getReturnListT(){
		return list;
	}
}
