/*
 * Builds a CollectFeed from SAX events: a collect element starts a new Collect, memberid,
 * nickname, logo and area fill it, and the closing collect tag adds it to the feed. startDocument
 * must run first, since it creates both the feed and a starting Collect that leaf elements can
 * write into.
 */
package com.fenmerix.xml.parse;

import com.fenmerix.xml.model.Collect;
import com.fenmerix.xml.model.CollectFeed;
import com.fenmerix.xml.model.Feed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CollectHandler extends GewaraSAXHandler {
    private Collect mCollect;
    private CollectFeed mCollectFeed;

    private StringBuffer sb;

    /**
     * Names the field being read; it keeps its value until the next start tag.
     */
    private int curState = 0;

    private final int COLLECT_MEMBERID = 1;
    private final int COLLECT_NICKNAME = 2;
    private final int COLLECT_LOGO = 3;
    private final int COLLECT_AREA = 4;

    @Override
    public Feed getFeed() {
        return mCollectFeed;
    }

    @Override
    public void startDocument() throws SAXException {
        mCollect = new Collect();
        mCollectFeed = new CollectFeed();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        sb = new StringBuffer();
        // A collectList start tag replaces the feed, so only collects that close after the last
        // collectList start appear in getFeed.
        if ("collectList".equals(localName)) {
            mCollectFeed = new CollectFeed();
        } else if ("collect".equals(localName)) {
            mCollect = new Collect();
        } else if ("memberid".equals(localName)) {
            curState = COLLECT_MEMBERID;
        } else if ("nickname".equals(localName)) {
            curState = COLLECT_NICKNAME;
        } else if ("logo".equals(localName)) {
            curState = COLLECT_LOGO;
        } else if ("area".equals(localName)) {
            curState = COLLECT_AREA;
        }  else {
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
        // The closing collect tag is checked before the state, so the state left by the last leaf
        // inside it is not applied to its buffer.
        if ("collect".equals(localName)) {
            mCollectFeed.addItem(mCollect);
        } else {
            switch (curState) {
                case COLLECT_MEMBERID:
                    // String.trim removes leading and trailing characters up to the space
                    // character, so " 42\n" is stored as "42".
                    mCollect.memberid = sb.toString().trim();
                    break;
                case COLLECT_NICKNAME:
                    mCollect.nickname = sb.toString().trim();
                    break;
                case COLLECT_LOGO:
                    mCollect.logo = sb.toString().trim();
                    break;
                case COLLECT_AREA:
                    mCollect.area = sb.toString().trim();
                    break;
                default:
                    curState = 0;
                    break;
            }
        }
    }
}
