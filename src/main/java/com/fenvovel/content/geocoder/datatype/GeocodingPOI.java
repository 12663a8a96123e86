/*
 * Carries one place's address into geocoding and its coordinates back out. The address parts are
 * set first, and the geocoder's display and navigation coordinates and the original one are stored
 * beside them. toMD5 fingerprints only the four address parts, so a changed coordinate leaves the
 * hash as it was.
 */
package com.fenvovel.content.geocoder.datatype;

import com.fenvovel.content.autobahn.model.GeographicalCoordinate;
import com.fenvovel.content.group.MD5;

/**
 * A place to geocode: its address, and the coordinates the geocoder found for it.
 */
public class GeocodingPOI {

	/**
	 * A primitive int, so it reads 0 until set.
	 */
	private int place_id;
	private String street_address;
	private String city;
	private String state;
	private String country;
	private GeographicalCoordinate displayCoordinate;
	private GeographicalCoordinate navigationCoordinate;
	private GeographicalCoordinate originalCoordinate;

	public int getPlace_id() {
		return place_id;
	}

	public void setPlace_id(int place_id) {
		this.place_id = place_id;
	}

	public String getStreet_address() {
		return street_address;
	}

	public void setStreet_address(String street_address) {
		this.street_address = street_address;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public GeographicalCoordinate getDisplayCoordinate() {
		return displayCoordinate;
	}

	public void setDisplayCoordinate(GeographicalCoordinate displayCoordinate) {
		this.displayCoordinate = displayCoordinate;
	}

	public GeographicalCoordinate getNavigationCoordinate() {
		return navigationCoordinate;
	}

	public void setNavigationCoordinate(GeographicalCoordinate navigationCoordinate) {
		this.navigationCoordinate = navigationCoordinate;
	}

	public GeographicalCoordinate getOriginalCoordinate() {
		return originalCoordinate;
	}

	public void setOriginalCoordinate(GeographicalCoordinate originalCoordinate) {
		this.originalCoordinate = originalCoordinate;
	}

	/**
	 * Hash of the address the geocoder works from, so an unchanged address is not geocoded again.
	 */
	public String toMD5() {
		// The '|' separators keep "ab","c" apart from "a","bc", and a null part becomes the text
		// "null"; e.g. "1 Main St", "Springfield", null, "US" is hashed as "1 Main
		// St|Springfield|null|US". The hex is lower-cased because md5HashToCharacters returns
		// upper case.
		return MD5.md5HashToCharacters(street_address + "|" + city + "|" + state + "|" + country).toLowerCase();
	}
}
