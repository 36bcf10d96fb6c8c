/*
 * Login reply model that adds one Login object to Feed's code and error; setLogin replaces the
 * default object.
 */
package com.fenmerix.xml.model;

public class LoginFeed extends Feed {

	private static final long serialVersionUID = 1L;
	/**
	 * Created up front, so getLogin is non-null even when no data end tag attached one.
	 */
	private Login login = new Login();

	public Login getLogin() {
		return login;
	}

	public void setLogin(Login login) {
		this.login = login;
	}
}
