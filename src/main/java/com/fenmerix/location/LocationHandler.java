/*
 * Abstract request step that keeps the LocationHelper passed to its constructor in a public field
 * and leaves doRequest on a DLocation to subclasses.
 */
package com.fenmerix.location;

/**
 * 取得信息接口
 */
public abstract class LocationHandler {
    public LocationHelper lh = null;

    public LocationHandler(LocationHelper _lh) {
        lh = _lh;
    }

    public abstract void doRequest(DLocation _location);
}
