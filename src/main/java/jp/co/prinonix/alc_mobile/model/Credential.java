package jp.co.prinonix.alc_mobile.model;

import java.io.Serializable;

/**
 * Serializable menu row: a label, an optional value shown after it, and whether the row is enabled;
 * enabled defaults to true unless passed explicitly.
 */
public class Credential implements Serializable {
	public String label;
	public String value;
	public boolean enabled;
	
	/**
	 * Empty strings rather than nulls, and enabled is on by default.
	 */
	public Credential() {
		this.label = "";
		this.value = "";
		this.enabled = true;
	}
	
	public Credential(String label, String value) {
		this.label = label;
		this.value = value;
		this.enabled = true;
	}

	public Credential(String label, String value, boolean enabled) {
		this.label = label;
		this.value = value;
		this.enabled = enabled;
	}
}
