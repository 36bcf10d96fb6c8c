/*
 * Holds one appinfo element listing another app's name, logo, version, download location and size.
 */
package com.fenmerix.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "appinfo")
public class AppInfo extends BodyBuildingModel {

	/**
	 * Unlike most models here, all five elements are required, so an appinfo lacking any of them
	 * makes parsing fail.
	 */
	@Element(name = "name")
	public String appName;

	@Element(name = "logo")
	public String appLogo;

	@Element(name = "appversion")
	public String appVersion;

	@Element(name = "appurl")
	public String appUrl;

	@Element(name = "appsize")
	public String appSize;
}
