/*
 * Mutable bean with one getter and one setter per field and no logic of its own. Every field is a
 * reference type, so anything not set stays null rather than 0 or false. The fields ending in B
 * repeat the location block from locationId to geocoder for a second geocoded location, one to
 * one. Setters keep the caller's object itself, so later changes to a passed list show through the
 * getters.
 */
package com.welvotia.database.containers;

import com.welvotia.util.containers.TimeRange;

import java.util.List;

/**
 * The flattened form of an entity that DBRiEntity writes to ri_entity: its primary and secondary
 * ("B") geocoded location, ratings, venue, images, urls, categories, times and descriptions.
 */
public class RiEntity {

	private Long entityId;
	private String title;
	/**
	 * locationId through geocoder form the primary location block, which the B fields copy in
	 * shape.
	 */
	private Integer locationId;
	private String streetAddress;
	/**
	 * Longitude comes before latitude in both blocks; keep the setter pairs matched, since both
	 * are Double and a swap still compiles.
	 */
	private Double longitude;
	private Double latitude;
	private String city;
	private String zip;
	private String state;
	private String geocoder;
	/**
	 * Start of the B block; its eight fields line up with locationId through geocoder, and each
	 * may be null on its own.
	 */
	private Integer locationIdB;
	private String streetAddressB;
	private Double longitudeB;
	private Double latitudeB;
	private String cityB;
	private String zipB;
	private String stateB;
	private String geocoderB;
	/**
	 * OverallRating is a separate object, while priceRating is a bare Double.
	 */
	private OverallRating overallRating;
	private Double priceRating;
	/**
	 * Set separately, so either price can be null while the other holds a value.
	 */
	private Double loPrice;
	private Double hiPrice;
	private String phone;
	/**
	 * Boolean wrapper, so null is a third state besides true and false; its getter is named
	 * getIsCrawlable.
	 */
	private Boolean isCrawlable;
	private Boolean timeSensitive;
	private Venue venue;
	/**
	 * images and callToActionUrls share the type List<EntityUrl>; only the field tells them apart,
	 * so pass the right list to each setter.
	 */
	private List<EntityUrl> images;
	private List<EntityUrl> callToActionUrls;
	/**
	 * Each EntityCategory is a category id with its count.
	 */
	private List<EntityCategory> entityCategories;
	/**
	 * timeRanges and entityDescriptions are plain lists; this class keeps no order or uniqueness
	 * for them.
	 */
	private List<TimeRange> timeRanges;
	private List<EntityDescription> entityDescriptions;
	/**
	 * Free-form String; this class accepts any value, including null.
	 */
	private String status;

	public Long getEntityId() {
		return entityId;
	}

	public void setEntityId(Long entityId) {
		this.entityId = entityId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Integer getLocationId() {
		return locationId;
	}

	public void setLocationId(Integer locationId) {
		this.locationId = locationId;
	}

	public String getStreetAddress() {
		return streetAddress;
	}

	public void setStreetAddress(String streetAddress) {
		this.streetAddress = streetAddress;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getGeocoder() {
		return geocoder;
	}

	public void setGeocoder(String geocoder) {
		this.geocoder = geocoder;
	}

	public Integer getLocationIdB() {
		return locationIdB;
	}

	public void setLocationIdB(Integer locationIdB) {
		this.locationIdB = locationIdB;
	}

	public String getStreetAddressB() {
		return streetAddressB;
	}

	public void setStreetAddressB(String streetAddressB) {
		this.streetAddressB = streetAddressB;
	}

	public Double getLongitudeB() {
		return longitudeB;
	}

	public void setLongitudeB(Double longitudeB) {
		this.longitudeB = longitudeB;
	}

	public Double getLatitudeB() {
		return latitudeB;
	}

	public void setLatitudeB(Double latitudeB) {
		this.latitudeB = latitudeB;
	}

	public String getCityB() {
		return cityB;
	}

	public void setCityB(String cityB) {
		this.cityB = cityB;
	}

	public String getZipB() {
		return zipB;
	}

	public void setZipB(String zipB) {
		this.zipB = zipB;
	}

	public String getStateB() {
		return stateB;
	}

	public void setStateB(String stateB) {
		this.stateB = stateB;
	}

	public String getGeocoderB() {
		return geocoderB;
	}

	public void setGeocoderB(String geocoderB) {
		this.geocoderB = geocoderB;
	}

	public OverallRating getOverallRating() {
		return overallRating;
	}

	public void setOverallRating(OverallRating overallRating) {
		this.overallRating = overallRating;
	}

	public Double getPriceRating() {
		return priceRating;
	}

	public void setPriceRating(Double priceRating) {
		this.priceRating = priceRating;
	}

	public Double getLoPrice() {
		return loPrice;
	}

	public void setLoPrice(Double loPrice) {
		this.loPrice = loPrice;
	}

	public Double getHiPrice() {
		return hiPrice;
	}

	public void setHiPrice(Double hiPrice) {
		this.hiPrice = hiPrice;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public Boolean getIsCrawlable() {
		return isCrawlable;
	}

	public void setIsCrawlable(Boolean isCrawlable) {
		this.isCrawlable = isCrawlable;
	}

	public Boolean getTimeSensitive() {
		return timeSensitive;
	}

	public void setTimeSensitive(Boolean timeSensitive) {
		this.timeSensitive = timeSensitive;
	}

	public Venue getVenue() {
		return venue;
	}

	public void setVenue(Venue venue) {
		this.venue = venue;
	}

	public List<EntityUrl> getImages() {
		return images;
	}

	public void setImages(List<EntityUrl> images) {
		this.images = images;
	}

	public List<EntityUrl> getCallToActionUrls() {
		return callToActionUrls;
	}

	public void setCallToActionUrls(List<EntityUrl> callToActionUrls) {
		this.callToActionUrls = callToActionUrls;
	}

	public List<EntityCategory> getEntityCategories() {
		return entityCategories;
	}

	/**
	 * Stores the list reference itself; a null list is kept as null, not replaced by an empty one.
	 */
	public void setEntityCategories(List<EntityCategory> entityCategories) {
		this.entityCategories = entityCategories;
	}

	public List<TimeRange> getTimeRanges() {
		return timeRanges;
	}

	public void setTimeRanges(List<TimeRange> timeRanges) {
		this.timeRanges = timeRanges;
	}

	public List<EntityDescription> getEntityDescriptions() {
		return entityDescriptions;
	}

	public void setEntityDescriptions(List<EntityDescription> entityDescriptions) {
		this.entityDescriptions = entityDescriptions;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * No check on the value; whatever is set here is exactly what getStatus returns.
	 */
	public void setStatus(String status) {
		this.status = status;
	}
}
