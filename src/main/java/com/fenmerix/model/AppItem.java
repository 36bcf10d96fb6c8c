/*
 * Plain holder for one entry of the more-apps list. Icon, name, size and link are all kept as
 * strings, with no checks, and every field starts as null.
 */
package com.fenmerix.model;

/**
 * 更多应用列表中的一项
 */
public class AppItem {
	private String appIcon;
	private String appName;
	private String appSize;
	private String appURL;

	public String getAppIcon() {
		return appIcon;
	}

	public void setAppIcon(String appIcon) {
		this.appIcon = appIcon;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppSize() {
		return appSize;
	}

	public void setAppSize(String appSize) {
		this.appSize = appSize;
	}

	public String getAppURL() {
		return appURL;
	}

	public void setAppURL(String appURL) {
		this.appURL = appURL;
	}
}
