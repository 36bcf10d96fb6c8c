/*
 * Holds one result string, empty by default.
 */
package com.fenmerix.xml.model;

public class Statistic {
	public String result ="";
	public Statistic(){}
}
