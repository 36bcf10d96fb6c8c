package com.fenmerix.location;

/**
 * 一次定位请求
 */
public class DLocation {
}
