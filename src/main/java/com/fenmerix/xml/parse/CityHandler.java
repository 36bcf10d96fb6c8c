/*
 * Builds a CityFeed of City objects from SAX events. startElement chooses a state from the element
 * name, characters gathers text, and endElement stores the cleaned text into the current City, or
 * adds that City to the feed when a city element closes. The province name is held apart from any
 * City and copied onto each City as it closes.
 */
package com.fenmerix.xml.parse;

import com.fenmerix.util.StringUtils;
import com.fenmerix.xml.model.City;
import com.fenmerix.xml.model.CityFeed;
import com.fenmerix.xml.model.Feed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CityHandler extends GewaraSAXHandler {
    private City mCity;
    private CityFeed mCityFeed;
    private StringBuffer sb;
    private int curState = 0;
    private final int CITY_PROVINCENAME = 3;
    private final int CITY_CITYCODE = 4;
    private final int CITY_CITYNAME = 5;
    private final int CITY_SHORTNAME = 6;
    /**
     * Holds the last provincename read; every city that closes after it gets this value until
     * another provincename closes.
     */
    private String provincename;

    @Override
    public Feed getFeed() {
        return mCityFeed;
    }

    @Override
    public void startDocument() throws SAXException {
        // Creating a City here gives leaf elements that come before the first <city> an object to
        // write into.
        mCity = new City();
        mCityFeed = new CityFeed();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        sb = new StringBuffer();
        if ("provincename".equals(localName)) {
            curState = CITY_PROVINCENAME;
        } else if ("city".equals(localName)) {
            mCity = new City();
        } else if ("cityname".equals(localName)) {
            curState = CITY_CITYNAME;
        } else if ("citycode".equals(localName)) {
            curState = CITY_CITYCODE;
        } else if ("shortname".equals(localName)) {
            curState = CITY_SHORTNAME;
        } else {
            curState = 0;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        String theString = new String(ch, start, length);
        sb.append(theString);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // For <provincename>P</provincename><city>...</city><city>...</city>, both cities get P,
        // since provincename is replaced only when the next provincename closes.
        if ("city".equals(localName)) {
            mCity.provincename = provincename;
            mCityFeed.addItem(mCity);
        } else {
            // curState is not cleared after a store, so it stays set until the next startElement.
            switch (curState) {
                case CITY_PROVINCENAME:
                    provincename = StringUtils.trimAllWhitespace(sb.toString());
                    break;
                case CITY_CITYCODE:
                    mCity.citycode = StringUtils.trimAllWhitespace(sb.toString());
                    break;
                case CITY_CITYNAME:
                    mCity.cityname = StringUtils.trimAllWhitespace(sb.toString());
                    break;
                case CITY_SHORTNAME:
                    mCity.shortname = StringUtils.trimAllWhitespace(sb.toString());
                    break;
                default:
                    curState = 0;
                    break;
            }
        }
    }
}
