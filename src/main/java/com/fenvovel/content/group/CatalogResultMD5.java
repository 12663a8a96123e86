package com.fenvovel.content.group;

import java.util.TreeMap;

/**
 * Fingerprint of a result's content, to tell whether a vendor POI changed between feeds. The
 * result id and the schema it sits in are left out.
 */
public class CatalogResultMD5 {

	public static String getMD5(CatalogResult r) {
		StringBuilder sb = new StringBuilder();
		Object[] values = { r.getPPID(), r.getTitle(), r.getCategoryIds(), r.getPhone(), r.getBrandCode(),
				r.getStreetAddress(), r.getStreetAddressDN(), r.getActualStreetAddress(), r.getActualStreetAddressDN(),
				r.getZipcode(), r.getActualZipCode(), r.getCity(), r.getState(), r.getCountry(), r.getLatitude(),
				r.getLongitude(), r.getVendorCode(), r.getVendorPoiId(),
				r.getExtender() == null ? null : new TreeMap<CatalogResult.ExtendedAttributeKey, String>(r.getExtender()) };
		for (Object value : values) {
			sb.append(value).append('|');
		}
		return MD5.md5HashToCharacters(sb.toString()).toLowerCase();
	}
}
