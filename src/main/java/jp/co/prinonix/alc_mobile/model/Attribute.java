/*
 * Serializable name and value with an enabled flag, empty and disabled by default. The
 * four-argument constructor does not store its title.
 */
package jp.co.prinonix.alc_mobile.model;

import java.io.Serializable;

public class Attribute implements Serializable {
	public String name;
	public String value;
	public boolean enabled;
	
	public Attribute() {
		this.name = "";
		this.value = "";
		this.enabled = false;
	}
	
	public Attribute(String title, String name, String value, boolean enabled) {
		this.name = name;
		this.value = value;
		this.enabled = enabled;
	}
}
