/*
 * Checks that the details JSON written for a VendorPoi reads back both as a ProcessedSourcePoi and
 * as a VendorPoi. The first read must find the flat VendorPoi data in nested structures: category
 * ids as category assignments, the brand as brand infos, the location as vendor location. The
 * second read must re-serialize to the same text and give the same CatalogResultMD5 once converted
 * by VendorPoiUtil. The fields set by setRowFields are reapplied to the read-back copy before
 * comparing, so the check does not depend on whether the JSON carries them.
 */
package com.fenvovel.content.vendor.model;

import static org.junit.Assert.assertEquals;

import com.fenvovel.REST.JsonOutputUtil;
import com.fenvovel.content.autobahn.model.BasicPoiInformation;
import com.fenvovel.content.autobahn.model.BrandInformation;
import com.fenvovel.content.autobahn.model.ContainmentType;
import com.fenvovel.content.autobahn.model.PoiLocation;
import com.fenvovel.content.autobahn.model.ProcessedSourcePoi;
import com.fenvovel.content.autobahn.model.RichAttributes;
import com.fenvovel.content.autobahn.model.VendorPoiInformation;
import com.fenvovel.content.dns.GlobalNaming.VendorKey;
import com.fenvovel.content.group.CatalogResultMD5;
import com.fenvovel.content.group.util.VendorPoiUtil;

import java.util.Arrays;

import org.junit.Test;

public class VendorPoiJsonTest {

	/**
	 * Lets fixtures use single quotes inside Java strings; every apostrophe becomes a double
	 * quote, so no fixture value can contain one.
	 */
	private static <T> T json(String text, Class<T> c) {
		return JsonOutputUtil.fromJson(text.replace('\'', '"'), c);
	}

	/**
	 * Sets the result id, vendor, schema and brand code; called when building the fixture and
	 * again on the read-back copy.
	 */
	private static void setRowFields(VendorPoi poi) {
		poi.setResultId(17);
		poi.setVendor(VendorKey.NOCO);
		poi.setSchema("noco_na_17q1");
		poi.setBrandCode("88");
	}

	private static VendorPoi poi() {
		VendorPoi poi = new VendorPoi();
		setRowFields(poi);
		poi.setCategoryIds(Arrays.asList(9535, 7001));
		// brandId 88 matches the brand code "88" set in setRowFields, and it is the value later
		// expected in the processed brand infos.
		poi.setBrandInformation(json("{'brandId':88}", BrandInformation.class));
		poi.setVendorPoiInformation(json("{'vendorName':'NOCO','vendorPoiId':'ab-42'}", VendorPoiInformation.class));
		poi.setBasicPoiInformation(json("{'officialName':'Cafe Uno','phoneNumbers':['+1 555 0100','+1 555 0101'],"
				+ "'relationships':[{'containmentType':'PARENT','containingPoiId':'ab-7'}]}", BasicPoiInformation.class));
		poi.setPoiLocation(json("{'displayCoordinate':{'latitude':37.77,'longitude':-122.41},"
				+ "'actualStreetAddress':'Main St','actualStreetAddressDN':'12','zipCode':'94103','city':'San Francisco',"
				+ "'admins':[{'adminLevel':'Country','adminName':'US'},{'adminLevel':'State','adminName':'CA'}],"
				+ "'mapLinkId':'991'}", PoiLocation.class));
		poi.setRichAttributes(json("{'extraAttributes':{'PPID':'9q8yyk1'},'vanityCities':['SoMa']}", RichAttributes.class));
		return poi;
	}

	@Test
	public void storedDetailsReadBackAsTheVendorPoiTheyCameFrom() {
		VendorPoi poi = poi();
		String details = JsonOutputUtil.toString(poi, VendorPoi.class);

		// DBVendorPoi.convert reads the stored details as a ProcessedSourcePoi
		ProcessedSourcePoi read = JsonOutputUtil.fromJson(details, ProcessedSourcePoi.class);
		assertEquals("NOCO", read.getVendorPoiInformation().getVendorName());
		// Category ids come back as category assignments in list order, 9535 first and then 7001.
		assertEquals(9535, (int) read.getCategoryAssignments().getCategoryAssignments().get(0).getCategoryTagId());
		assertEquals(7001, (int) read.getCategoryAssignments().getCategoryAssignments().get(1).getCategoryTagId());
		assertEquals(88, (int) read.getProcessedBrandInfos().getBrandInfos().get(0).getBrandId());
		assertEquals(ContainmentType.PARENT, read.getBasicPoiInformation().getRelationships().get(0).getContainmentType());
		assertEquals(37.77, read.getVendorLocation().getDisplayCoordinate().getLatitude(), 0);
		assertEquals("9q8yyk1", read.getRichAttributes().getExtraAttributes().get("PPID"));

		VendorPoi back = JsonOutputUtil.fromJson(details, VendorPoi.class);
		setRowFields(back);
		assertEquals(details, JsonOutputUtil.toString(back, VendorPoi.class));
		assertEquals(Arrays.asList(9535, 7001), back.getCategoryIds());
		// Admins keep their order, so the Country entry, US, comes first.
		assertEquals("US", back.getAdmins().get(0).getAdminName());
		// Both objects are converted to CatalogResult and hashed, so any field lost between
		// VendorPoi and its JSON shows up as a different digest.
		assertEquals(CatalogResultMD5.getMD5(VendorPoiUtil.from(poi)), CatalogResultMD5.getMD5(VendorPoiUtil.from(back)));
	}
}
