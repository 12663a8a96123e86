package com.fenvovel.content.product.model;

/**
 * A text value and its language code.
 */
public class LangTriple {

	private String value;
	private String lang;

	public LangTriple(String value, String lang) {
		this.value = value;
		this.lang = lang;
	}

	public String getValue() {
		return value;
	}

	public String getLang() {
		return lang;
	}
}
