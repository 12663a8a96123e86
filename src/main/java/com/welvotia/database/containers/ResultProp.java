package com.welvotia.database.containers;

/**
 * One value of a named property of a result.
 */
public class ResultProp {

	private Integer	resultId;
	private String	name;
	private String	value;

	public ResultProp(Integer resultId, String name, String value) {
		this.resultId = resultId;
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return this.name;
	}

	public String getValue() {
		return this.value;
	}
}
