/*
 * Carries a vendor POI as six JSON parts plus six transient row fields that Gson leaves out when
 * serializing. Most accessors read or replace one part directly. The rest translate between simple
 * values and the nested parts: category ids to and from CategoryAssignments, a single
 * BrandInformation into the brand infos, and the official name, display coordinate and admins read
 * out of the basic information and the location with null guards.
 */
package com.fenvovel.content.vendor.model;

import com.fenvovel.content.autobahn.model.Admin;
import com.fenvovel.content.autobahn.model.BasicPoiInformation;
import com.fenvovel.content.autobahn.model.BrandInformation;
import com.fenvovel.content.autobahn.model.CategoryAssignment;
import com.fenvovel.content.autobahn.model.CategoryAssignments;
import com.fenvovel.content.autobahn.model.GeographicalCoordinate;
import com.fenvovel.content.autobahn.model.PoiLocation;
import com.fenvovel.content.autobahn.model.ProcessedBrandInfos;
import com.fenvovel.content.autobahn.model.RichAttributes;
import com.fenvovel.content.autobahn.model.VendorPoiInformation;
import com.fenvovel.content.dns.GlobalNaming.VendorKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * A vendor POI read from a vendor schema. Its JSON has the shape of ProcessedSourcePoi, so what
 * DBVendorPoi.insert stores in result_info.details reads back through DBVendorPoi.convert. The
 * transient fields come from the row or are derived from the details, and are not stored there.
 */
public class VendorPoi {

	/**
	 * Gson skips transient fields by default, so dropping the keyword from any of these six would
	 * put that field into the serialized details.
	 */
	private transient int resultId;
	private transient VendorKey vendor;
	private transient String schema;
	private transient String brandCode;
	/**
	 * Generation and MD5 have setters but no getters in this class.
	 */
	private transient int generation;
	private transient String MD5;

	private VendorPoiInformation vendorPoiInformation;
	private BasicPoiInformation basicPoiInformation;
	/**
	 * The JSON key is vendorLocation, not poiLocation; renaming the Java field is harmless, but
	 * changing this annotation stops stored details from filling it.
	 */
	@SerializedName("vendorLocation")
	private PoiLocation poiLocation;
	private RichAttributes richAttributes;
	private CategoryAssignments categoryAssignments;
	private ProcessedBrandInfos processedBrandInfos;

	public int getResultId() {
		return resultId;
	}

	public void setResultId(int resultId) {
		this.resultId = resultId;
	}

	public VendorKey getVendor() {
		return vendor;
	}

	public void setVendor(VendorKey vendor) {
		this.vendor = vendor;
	}

	public String getSchema() {
		return schema;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	public String getBrandCode() {
		return brandCode;
	}

	public void setBrandCode(String brandCode) {
		this.brandCode = brandCode;
	}

	public void setGeneration(int generation) {
		this.generation = generation;
	}

	public void setMD5(String MD5) {
		this.MD5 = MD5;
	}

	/**
	 * The category tag ids in assignment order, or null when the POI has no assignments.
	 */
	public List<Integer> getCategoryIds() {
		// Null at either level gives null, while an empty assignment list gives an empty list, so
		// callers can tell "no assignments" from "zero assignments".
		if (categoryAssignments == null || categoryAssignments.getCategoryAssignments() == null)
			return null;
		List<Integer> ids = new ArrayList<Integer>();
		// Keeps assignment order: tag ids 7 then 3 give [7, 3].
		for (CategoryAssignment ca : categoryAssignments.getCategoryAssignments()) {
			ids.add(ca.getCategoryTagId());
		}
		return ids;
	}

	public void setCategoryIds(List<Integer> categoryIds) {
		// A null list clears the assignments, so getCategoryIds returns null again.
		categoryAssignments = categoryIds == null ? null : new CategoryAssignments(categoryIds);
	}

	/**
	 * Stored as the only entry of the brand infos.
	 */
	public void setBrandInformation(BrandInformation brandInformation) {
		// Any earlier brand infos are replaced, not added to; the wrapping list is immutable, and
		// null clears the field.
		processedBrandInfos = brandInformation == null ? null
				: new ProcessedBrandInfos(Collections.singletonList(brandInformation));
	}

	public VendorPoiInformation getVendorPoiInformation() {
		return vendorPoiInformation;
	}

	public void setVendorPoiInformation(VendorPoiInformation vendorPoiInformation) {
		this.vendorPoiInformation = vendorPoiInformation;
	}

	public BasicPoiInformation getBasicPoiInformation() {
		return basicPoiInformation;
	}

	public void setBasicPoiInformation(BasicPoiInformation basicPoiInformation) {
		this.basicPoiInformation = basicPoiInformation;
	}

	public PoiLocation getPoiLocation() {
		return poiLocation;
	}

	public void setPoiLocation(PoiLocation poiLocation) {
		this.poiLocation = poiLocation;
	}

	public RichAttributes getRichAttributes() {
		return richAttributes;
	}

	public void setRichAttributes(RichAttributes richAttributes) {
		this.richAttributes = richAttributes;
	}

	/**
	 * A missing basic information gives null instead of throwing a NullPointerException; the two
	 * accessors below guard a missing location the same way.
	 */
	public String getOfficialName() {
		return basicPoiInformation == null ? null : basicPoiInformation.getOfficialName();
	}

	public GeographicalCoordinate getDisplayCoordinate() {
		return poiLocation == null ? null : poiLocation.getDisplayCoordinate();
	}

	public List<Admin> getAdmins() {
		return poiLocation == null ? null : poiLocation.getAdmins();
	}
}
