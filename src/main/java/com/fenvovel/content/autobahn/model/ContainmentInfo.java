package com.fenvovel.content.autobahn.model;

/**
 * A relation of this POI to another one of the same vendor, e.g. a shop inside a mall.
 */
public class ContainmentInfo {

	private ContainmentType containmentType;
	private String containingPoiId;

	public ContainmentType getContainmentType() {
		return containmentType;
	}

	public String getContainingPoiId() {
		return containingPoiId;
	}
}
