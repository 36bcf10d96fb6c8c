// Stand-in for Tencent's login SDK (com.tencent.tauth.bean.OpenId): the user's open id.
package com.tencent.tauth.bean;

public class OpenId {
	private final String openId;

	public OpenId(String openId) {
		this.openId = openId;
	}

	public String getOpenId() {
		return openId;
	}
}
