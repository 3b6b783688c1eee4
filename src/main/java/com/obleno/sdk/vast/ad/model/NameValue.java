/*
 * Pairs a name with a value; note the constructor takes the name first.
 */
package com.obleno.sdk.vast.ad.model;

public final class NameValue {
	public String 	value;
	public String	name;
	
	public NameValue(String name, String value) {
		this.value = value;
		this.name = name;
	}

}
