package com.fenvovel.content.product.model;

/**
 * A name of a result: its text, language and type (official, alternative, ...). Read from the
 * titles JSON of result_basic.
 */
public class TitleTriple {

	private String value;
	private String lang;
	private String type;
}
