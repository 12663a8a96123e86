/*
 * Flattens a VendorPoi into the CatalogResult record that grouping compares. Each nested part is
 * checked for null and skipped when missing, which leaves the matching result fields null;
 * categoryIds is the exception and keeps its empty list. Only the first phone number and the first
 * PARENT relation are taken, while admin levels are scanned in full, so the last match wins.
 */
package com.fenvovel.content.group.util;

import com.fenvovel.content.autobahn.model.Admin;
import com.fenvovel.content.autobahn.model.BasicPoiInformation;
import com.fenvovel.content.autobahn.model.ContainmentInfo;
import com.fenvovel.content.autobahn.model.ContainmentType;
import com.fenvovel.content.autobahn.model.GeographicalCoordinate;
import com.fenvovel.content.autobahn.model.PoiLocation;
import com.fenvovel.content.group.CatalogResult;
import com.fenvovel.content.group.CatalogResult.ExtendedAttributeKey;
import com.fenvovel.content.vendor.model.VendorPoi;

import java.util.List;

public class VendorPoiUtil {

	/**
	 * Flattens a vendor POI into its result_basic record. Country and state come from the
	 * admins, by the same levels DBVendorPoi.insert reads them; lat/lon from the display
	 * coordinate.
	 */
	public static CatalogResult from(VendorPoi poi) {
		CatalogResult r = new CatalogResult();
		r.setResultId(poi.getResultId());
		r.setVendorSchema(poi.getSchema());
		// A null vendor leaves vendorCode null instead of throwing.
		r.setVendorCode(poi.getVendor() == null ? null : poi.getVendor().name());
		if (poi.getVendorPoiInformation() != null)
			r.setVendorPoiId(poi.getVendorPoiInformation().getVendorPoiId());
		if (poi.getRichAttributes() != null && poi.getRichAttributes().getExtraAttributes() != null)
			r.setPPID((String) poi.getRichAttributes().getExtraAttributes().get("PPID"));
		r.setTitle(poi.getOfficialName());
		if (poi.getCategoryIds() != null)
			r.setCategoryIds(poi.getCategoryIds());
		r.setBrandCode(poi.getBrandCode());

		BasicPoiInformation basic = poi.getBasicPoiInformation();
		if (basic != null) {
			if (basic.getPhoneNumbers() != null && !basic.getPhoneNumbers().isEmpty())
				r.setPhone(basic.getPhoneNumbers().get(0));
			if (basic.getRelationships() != null) {
				for (ContainmentInfo relation : basic.getRelationships()) {
					// CHILD relations are passed over, and the break keeps the first PARENT only.
					if (relation.getContainmentType() == ContainmentType.PARENT) {
						r.putAttributeToExtender(ExtendedAttributeKey.CONTAINING_POI_ID, relation.getContainingPoiId());
						break;
					}
				}
			}
		}

		PoiLocation location = poi.getPoiLocation();
		if (location != null) {
			r.setStreetAddress(location.getStreetAddress());
			r.setStreetAddressDN(location.getStreetAddressDN());
			r.setActualStreetAddress(location.getActualStreetAddress());
			r.setActualStreetAddressDN(location.getActualStreetAddressDN());
			r.setZipcode(location.getZipCode());
			r.setActualZipCode(location.getActualZipCode());
			r.setCity(location.getCity());
			r.setCountry(adminName(location.getAdmins(), "Country"));
			// Any of four level names counts as the state, and the last one found wins; e.g.
			// admins [State "CA", RDF2 "X"] give "X".
			r.setState(adminName(location.getAdmins(), "State", "PlaceLevel2", "2", "RDF2"));
			if (location.getMapLinkId() != null)
				r.putAttributeToExtender(ExtendedAttributeKey.MAP_LINK, location.getMapLinkId());
			// Only the display coordinate is copied; the navigation coordinate is not used here.
			GeographicalCoordinate display = location.getDisplayCoordinate();
			if (display != null) {
				r.setLatitude(display.getLatitude());
				r.setLongitude(display.getLongitude());
			}
		}
		return r;
	}

	// the name of the last admin whose level is one of levels (any case)
	private static String adminName(List<Admin> admins, String... levels) {
		String name = null;
		// No admin list, or no matching level, gives null.
		if (admins != null) {
			for (Admin admin : admins) {
				for (String level : levels) {
					// Called on the constant level, so an admin with a null level simply does not
					// match.
					if (level.equalsIgnoreCase(admin.getAdminLevel()))
						name = admin.getAdminName();
				}
			}
		}
		return name;
	}
}
