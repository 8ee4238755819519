package jp.co.prinonix.alc_mobile.model;

import java.io.Serializable;

/**
 * Serializable holder for login details; remember defaults to true unless passed explicitly.
 */
public class Credential implements Serializable {
	public String user;
	public String password;
	public boolean remember;
	
	/**
	 * Empty strings rather than nulls, and remember is on by default.
	 */
	public Credential() {
		this.user = "";
		this.password = "";
		this.remember = true;
	}
	
	public Credential(String user, String password) {
		this.user = user;
		this.password = password;
		this.remember = true;
	}

	public Credential(String user, String password, boolean remember) {
		this.user = user;
		this.password = password;
		this.remember = remember;
	}
}
