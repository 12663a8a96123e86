package com.fenvovel.content.product.model;

/**
 * A value and the source it came from.
 */
public class ValueSourceTriple {

	private String value;
	private String source;

	public ValueSourceTriple() {
	}

	public ValueSourceTriple(String value, String source) {
		this.value = value;
		this.source = source;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
