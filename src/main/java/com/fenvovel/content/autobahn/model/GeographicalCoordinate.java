package com.fenvovel.content.autobahn.model;

/**
 * A latitude/longitude pair; type tells how it was found (e.g. a geocoder's location type).
 */
public class GeographicalCoordinate {

	private Double latitude;
	private Double longitude;
	private String type;

	public GeographicalCoordinate(Double latitude, Double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public Double getLatitude() {
		return latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
