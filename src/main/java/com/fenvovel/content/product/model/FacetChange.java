package com.fenvovel.content.product.model;

/**
 * One changed field of a POI (a place_delta_detail row): old and new value, and what both share.
 */
public class FacetChange {

	private int id;
	private String field;
	private String oldV;
	private String newV;
	private String common;

	public FacetChange(int id, String field, String oldV, String newV, String common) {
		this.id = id;
		this.field = field;
		this.oldV = oldV;
		this.newV = newV;
		this.common = common;
	}

	public int getId() {
		return id;
	}

	public String getField() {
		return field;
	}

	public String getOldV() {
		return oldV;
	}

	public String getNewV() {
		return newV;
	}

	public String getCommon() {
		return common;
	}
}
