package com.fenvovel.content.autobahn.model;

import java.util.List;

/**
 * Where the POI is. The "actual" street and zip code are the ones shown at the display
 * coordinate, the others those of the navigation coordinate; DN is the door (house) number.
 */
public class PoiLocation {

	private GeographicalCoordinate displayCoordinate;
	private GeographicalCoordinate navigationCoordinate;
	private String streetAddress;
	private String streetAddressDN;
	private String actualStreetAddress;
	private String actualStreetAddressDN;
	private String zipCode;
	private String actualZipCode;
	private String city;
	private List<Admin> admins;
	private String mapLinkId;

	public GeographicalCoordinate getDisplayCoordinate() {
		return displayCoordinate;
	}

	public GeographicalCoordinate getNavigationCoordinate() {
		return navigationCoordinate;
	}

	public String getStreetAddress() {
		return streetAddress;
	}

	public String getStreetAddressDN() {
		return streetAddressDN;
	}

	public String getActualStreetAddress() {
		return actualStreetAddress;
	}

	public String getActualStreetAddressDN() {
		return actualStreetAddressDN;
	}

	public String getZipCode() {
		return zipCode;
	}

	public String getActualZipCode() {
		return actualZipCode;
	}

	public String getCity() {
		return city;
	}

	public List<Admin> getAdmins() {
		return admins;
	}

	public String getMapLinkId() {
		return mapLinkId;
	}
}
