package com.fenvovel.content.autobahn.model;

/**
 * Who delivered the POI: the vendor's name (a VendorKey name) and the vendor's own id for it.
 */
public class VendorPoiInformation {

	private String vendorName;
	private String vendorPoiId;

	public String getVendorName() {
		return vendorName;
	}

	public String getVendorPoiId() {
		return vendorPoiId;
	}
}
