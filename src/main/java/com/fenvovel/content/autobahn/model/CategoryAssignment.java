/*
 * Holds one category tag id of a POI, given to the constructor.
 */
package com.fenvovel.content.autobahn.model;

public class CategoryAssignment {

	private Integer categoryTagId;

	public CategoryAssignment(Integer categoryTagId) {
		this.categoryTagId = categoryTagId;
	}

	public Integer getCategoryTagId() {
		return categoryTagId;
	}
}
