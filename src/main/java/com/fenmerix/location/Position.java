package com.fenmerix.location;

/**
 * 定位结果
 */
public class Position {
}
