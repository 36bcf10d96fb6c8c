/*
 * Base class for SAX handlers that fill a Feed while parsing and expose it through getFeed.
 */
package com.fenmerix.xml.parse;

import com.fenmerix.xml.model.Feed;

import org.xml.sax.helpers.DefaultHandler;

public abstract class GewaraSAXHandler extends DefaultHandler {
	public static final int DATA_CODE = -1;
	public static final int DATA_ERROR = -2;
	public abstract Feed getFeed();
}
