package com.welvotia.util.containers;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * A place: an address, a point, or an area (city, county, state, ...), with the geocoding
 * details it came with.
 */
public class Location implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Kinds of place, from the most precise to the widest. */
	public enum LocationType {
		POINT, ZIPCODE, NEIGHBORHOOD, CITY, COUNTY, REGION, STATE, COUNTRY, BOUNDING_BOX;

		/** The code a precision is stored as: 1 for POINT upwards, 0 for none. */
		public static int getLocationTypeInt(LocationType type) {
			return type == null ? 0 : type.ordinal() + 1;
		}
	}

	/** Who geocoded the location. */
	public enum Resolver {
		TA
	}

	public enum LocationConfidence {
		LOW, MEDIUM, HIGH
	}

	private Integer locationId;
	private LocationType precision;
	private Double latitude;
	private Double longitude;
	private String city;
	private String state;
	private String zipcode;
	private String addressLine1;
	private LocationConfidence locConf;
	private String addressLine2;
	private String streetAddress;
	private String name;
	private LocationType type;
	private String county;
	private Integer countyId;
	private String country;
	private Resolver resolver;
	private double bottomLeftLatitude;
	private double bottomLeftLongitude;
	private double topRightLatitude;
	private double topRightLongitude;
	private List<Location> parents;
	private String buildingName;
	private String doorNumber;
	private String streetDirection;
	private String streetName;
	private String streetBody;
	private String streetType;
	private String subLocality;
	private String subStreet;
	private String suite;
	private String locale;
	private String locality;
	private String olsonTimezone;
	private String geocodeStatus;
	private String geocodeSubstatus;
	private Double geocodeRating;
	private String geocodeSource;

	public Integer getLocationId() {
		return locationId;
	}

	public void setLocationId(Integer locationId) {
		this.locationId = locationId;
	}

	public LocationType getPrecision() {
		return precision;
	}

	public void setPrecision(LocationType precision) {
		this.precision = precision;
	}

	/**
	 * Sets the precision from the finest part present: a street address gives POINT, then
	 * zipcode, city, county, state and country; bare coordinates give POINT.
	 */
	public void setPrecision() {
		if (streetAddress != null || addressLine1 != null) {
			precision = LocationType.POINT;
		} else if (zipcode != null) {
			precision = LocationType.ZIPCODE;
		} else if (city != null) {
			precision = LocationType.CITY;
		} else if (county != null) {
			precision = LocationType.COUNTY;
		} else if (state != null) {
			precision = LocationType.STATE;
		} else if (country != null) {
			precision = LocationType.COUNTRY;
		} else if (latitude != null && longitude != null) {
			precision = LocationType.POINT;
		}
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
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

	public String getZipcode() {
		return zipcode;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	public String getAddressLine1() {
		return addressLine1;
	}

	public void setAddressLine1(String addressLine1) {
		this.addressLine1 = addressLine1;
	}

	/** Sets address line 1, a zero-length address counting as none. */
	public void setAddressLineZeroLen(String address) {
		this.addressLine1 = address == null || address.isEmpty() ? null : address;
	}

	public void setAddressLine2(String addressLine2) {
		this.addressLine2 = addressLine2;
	}

	public void setLocConf(LocationConfidence locConf) {
		this.locConf = locConf;
	}

	public String getStreetAddress() {
		return streetAddress;
	}

	public void setStreetAddress(String streetAddress) {
		this.streetAddress = streetAddress;
	}

	public String getName() {
		return name;
	}

	public LocationType getType() {
		return type;
	}

	public void setType(LocationType type) {
		this.type = type;
	}

	public String getCounty() {
		return county;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	public Integer getCountyId() {
		return countyId;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public Resolver getResolver() {
		return resolver;
	}

	public void setResolver(Resolver resolver) {
		this.resolver = resolver;
	}

	public double getBottomLeftLatitude() {
		return bottomLeftLatitude;
	}

	public double getBottomLeftLongitude() {
		return bottomLeftLongitude;
	}

	public double getTopRightLatitude() {
		return topRightLatitude;
	}

	public double getTopRightLongitude() {
		return topRightLongitude;
	}

	public void setParents(List<Location> parents) {
		this.parents = parents;
	}

	public void setBuildingName(String buildingName) {
		this.buildingName = buildingName;
	}

	public void setDoorNumber(String doorNumber) {
		this.doorNumber = doorNumber;
	}

	public void setStreetDirection(String streetDirection) {
		this.streetDirection = streetDirection;
	}

	public void setStreetName(String streetName) {
		this.streetName = streetName;
	}

	public void setStreetBody(String streetBody) {
		this.streetBody = streetBody;
	}

	public void setStreetType(String streetType) {
		this.streetType = streetType;
	}

	public void setSubLocality(String subLocality) {
		this.subLocality = subLocality;
	}

	public void setSubStreet(String subStreet) {
		this.subStreet = subStreet;
	}

	public void setSuite(String suite) {
		this.suite = suite;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public void setLocality(String locality) {
		this.locality = locality;
	}

	public void setOlsonTimezone(String olsonTimezone) {
		this.olsonTimezone = olsonTimezone;
	}

	public void setGeocodeStatus(String geocodeStatus) {
		this.geocodeStatus = geocodeStatus;
	}

	public void setGeocodeSubstatus(String geocodeSubstatus) {
		this.geocodeSubstatus = geocodeSubstatus;
	}

	public void setGeocodeRating(Double geocodeRating) {
		this.geocodeRating = geocodeRating;
	}

	public void setGeocodeSource(String geocodeSource) {
		this.geocodeSource = geocodeSource;
	}

	/** Same place: same id, coordinates and address parts. */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Location)) {
			return false;
		}
		Location l = (Location) o;
		return Objects.equals(locationId, l.locationId) && Objects.equals(latitude, l.latitude)
				&& Objects.equals(longitude, l.longitude) && Objects.equals(addressLine1, l.addressLine1)
				&& Objects.equals(streetAddress, l.streetAddress) && Objects.equals(city, l.city)
				&& Objects.equals(state, l.state) && Objects.equals(zipcode, l.zipcode)
				&& Objects.equals(country, l.country);
	}

	@Override
	public int hashCode() {
		return Objects.hash(locationId, latitude, longitude, addressLine1, streetAddress, city, state, zipcode, country);
	}

	@Override
	public String toString() {
		return "[" + locationId + "] " + (streetAddress != null ? streetAddress : addressLine1) + ", " + city + ", "
				+ state + " " + zipcode + " (" + latitude + "," + longitude + ") " + precision;
	}
}
