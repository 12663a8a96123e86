/*
 * Basic POI data bound from JSON: the official name, phone numbers and containment relations to
 * other POIs, with getters only.
 */
package com.fenvovel.content.autobahn.model;

import java.util.List;

public class BasicPoiInformation {

	private String officialName;
	private List<String> phoneNumbers;
	private List<ContainmentInfo> relationships;

	public String getOfficialName() {
		return officialName;
	}

	public List<String> getPhoneNumbers() {
		return phoneNumbers;
	}

	public List<ContainmentInfo> getRelationships() {
		return relationships;
	}
}
