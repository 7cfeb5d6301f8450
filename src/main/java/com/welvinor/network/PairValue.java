/*
 * A serializable name and value pair with public fields; either may be null.
 */
package com.welvinor.network;

import java.io.Serializable;

public class PairValue implements Serializable {
	public String name;
	public String value;

	public PairValue(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
