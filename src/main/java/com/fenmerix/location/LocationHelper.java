package com.fenmerix.location;

/**
 * 定位请求的辅助对象，交给 LocationHandler
 */
public class LocationHelper {
}
