package com.fenvovel.content.autobahn.model;

/**
 * One administrative area of a POI's location, e.g. level "Country" with name "US".
 */
public class Admin {

	private String adminLevel;
	private String adminName;

	public String getAdminLevel() {
		return adminLevel;
	}

	public String getAdminName() {
		return adminName;
	}
}
