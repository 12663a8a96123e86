/*
 * Groups the parts of one processed vendor POI that a JSON reader fills by field name: vendor ids,
 * basic data, location, rich attributes, categories and brands. There are no setters and no
 * explicit constructor, so any part absent from the input stays null, and VendorPoiUtil checks
 * each part before reading it.
 */
package com.fenvovel.content.autobahn.model;

/**
 * A vendor POI as the feed processing leaves it: the JSON held in a vendor schema's
 * result_info.details.
 */
public class ProcessedSourcePoi {

	private VendorPoiInformation vendorPoiInformation;
	private BasicPoiInformation basicPoiInformation;
	private PoiLocation vendorLocation;
	private RichAttributes richAttributes;
	private CategoryAssignments categoryAssignments;
	private ProcessedBrandInfos processedBrandInfos;

	public VendorPoiInformation getVendorPoiInformation() {
		return vendorPoiInformation;
	}

	public BasicPoiInformation getBasicPoiInformation() {
		return basicPoiInformation;
	}

	public PoiLocation getVendorLocation() {
		return vendorLocation;
	}

	public RichAttributes getRichAttributes() {
		return richAttributes;
	}

	public CategoryAssignments getCategoryAssignments() {
		return categoryAssignments;
	}

	public ProcessedBrandInfos getProcessedBrandInfos() {
		return processedBrandInfos;
	}
}
