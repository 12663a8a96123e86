/*
 * Holds one vendor POI flattened to the fields grouping works on. VendorPoiUtil.from fills it from
 * a VendorPoi. CatalogResultMD5 hashes every field except resultId, titles and vendorSchema, so a
 * field added here changes no fingerprint until it is added there too. Grouping inputs without a
 * column of their own go into the extender map, which is created on the first put.
 */
package com.fenvovel.content.group;

import com.fenvovel.content.product.model.TitleTriple;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The flat form of a vendor POI: one row of a vendor schema's result_basic, the record grouping
 * works on.
 */
public class CatalogResult {

	/**
	 * Grouping inputs without a column of their own, kept in result_basic.extender.
	 */
	public enum ExtendedAttributeKey {
		/**
		 * MAP_LINK holds the location's map link id, and CONTAINING_POI_ID the id from the POI's
		 * first PARENT relation.
		 */
		MAP_LINK, CONTAINING_POI_ID
	}

	/**
	 * A primitive int, so it reads 0 until set.
	 */
	private int resultId;
	/**
	 * Copied from the POI's "PPID" extra attribute when it has one.
	 */
	private String PPID;
	private String title;
	/**
	 * Has a setter but no getter and is not part of the CatalogResultMD5 fingerprint.
	 */
	private TitleTriple[] titles;
	/**
	 * Starts as an empty list rather than null; setCategoryIds stores the given list itself, not a
	 * copy.
	 */
	private List<Integer> categoryIds = new ArrayList<Integer>();
	/**
	 * Only the first of the POI's phone numbers.
	 */
	private String phone;
	private String brandCode;
	private String streetAddress;
	private String actualStreetAddress;
	private String streetAddressDN;
	private String actualStreetAddressDN;
	private String zipcode;
	private String actualZipCode;
	private String city;
	private String state;
	private String country;
	/**
	 * Latitude and longitude come from the display coordinate and stay null when there is none.
	 */
	private Double latitude;
	private Double longitude;
	/**
	 * The name of a VendorKey constant, e.g. "NOCO".
	 */
	private String vendorCode;
	private String vendorPoiId;
	/**
	 * Has a setter only, and like resultId it is not hashed by CatalogResultMD5.
	 */
	private String vendorSchema;
	/**
	 * A HashMap has no fixed iteration order, so CatalogResultMD5 copies it into a TreeMap to hash
	 * the entries in enum order.
	 */
	private HashMap<ExtendedAttributeKey, String> extender;

	public int getResultId() {
		return resultId;
	}

	public void setResultId(int resultId) {
		this.resultId = resultId;
	}

	public String getPPID() {
		return PPID;
	}

	public void setPPID(String PPID) {
		this.PPID = PPID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitles(TitleTriple[] titles) {
		this.titles = titles;
	}

	public List<Integer> getCategoryIds() {
		return categoryIds;
	}

	public void setCategoryIds(List<Integer> categoryIds) {
		this.categoryIds = categoryIds;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getBrandCode() {
		return brandCode;
	}

	public void setBrandCode(String brandCode) {
		this.brandCode = brandCode;
	}

	public String getStreetAddress() {
		return streetAddress;
	}

	public void setStreetAddress(String streetAddress) {
		this.streetAddress = streetAddress;
	}

	public String getActualStreetAddress() {
		return actualStreetAddress;
	}

	public void setActualStreetAddress(String actualStreetAddress) {
		this.actualStreetAddress = actualStreetAddress;
	}

	public String getStreetAddressDN() {
		return streetAddressDN;
	}

	public void setStreetAddressDN(String streetAddressDN) {
		this.streetAddressDN = streetAddressDN;
	}

	public String getActualStreetAddressDN() {
		return actualStreetAddressDN;
	}

	public void setActualStreetAddressDN(String actualStreetAddressDN) {
		this.actualStreetAddressDN = actualStreetAddressDN;
	}

	public String getZipcode() {
		return zipcode;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	public String getActualZipCode() {
		return actualZipCode;
	}

	public void setActualZipCode(String actualZipCode) {
		this.actualZipCode = actualZipCode;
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

	public String getVendorCode() {
		return vendorCode;
	}

	public void setVendorCode(String vendorCode) {
		this.vendorCode = vendorCode;
	}

	public String getVendorPoiId() {
		return vendorPoiId;
	}

	public void setVendorPoiId(String vendorPoiId) {
		this.vendorPoiId = vendorPoiId;
	}

	public void setVendorSchema(String vendorSchema) {
		this.vendorSchema = vendorSchema;
	}

	/**
	 * Null until an attribute is put.
	 */
	public HashMap<ExtendedAttributeKey, String> getExtender() {
		return extender;
	}

	public void putAttributeToExtender(ExtendedAttributeKey key, String value) {
		// Creating the map on the first put lets POIs without extra attributes keep a null
		// extender.
		if (extender == null)
			extender = new HashMap<ExtendedAttributeKey, String>();
		// A second put under the same key replaces the value; a null value is stored as a mapping.
		extender.put(key, value);
	}
}
