/*
 * Exercises DBVendorPoi over three vendor schemas and a longlive schema, all built once per class.
 * The setup inserts two vendor places, results 1 and 2, into the main schema. Tests cover storing
 * and reading place JSON, flattening details into result_basic and querying it, result-id and
 * relation lookups, converting stored details and refreshing MD5s, and creating the rejected
 * table. The schemas are built only once, so rows written by one test stay visible to the others.
 */
package com.fenvovel.database.sql.poidb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.sql.rowset.CachedRowSet;

import org.junit.BeforeClass;
import org.junit.Test;

import com.fenvovel.REST.JsonOutputUtil;
import com.fenvovel.content.dns.GlobalNaming.SpaceKey;
import com.fenvovel.content.dns.GlobalNaming.VendorKey;
import com.fenvovel.content.group.CatalogResult;
import com.fenvovel.content.group.CatalogResultMD5;
import com.fenvovel.content.group.util.VendorPoiUtil;
import com.fenvovel.content.vendor.model.VendorPoi;
import com.welvotia.testutil.DBTest;
import com.welvotia.util.database.DBAccess;

public class DBVendorPoiTest extends DBTest {

	private static final String V = "noco_na_17q1";
	private static final String FT = "noft_na_17q1";
	private static final String EL = "noel_na_17q1";

	/**
	 * Backticks stand in for double quotes and are replaced before parsing, which avoids escaping.
	 * The id becomes the vendorPoiId and is appended to a fixed prefix for the PPID. stateLevel
	 * only changes the second admin's level label, and both values used are expected to store
	 * state code CA. Every place gets parent ab-7 and categories 9535 then 7001.
	 */
	private static VendorPoi poi(String id, String name, String stateLevel) {
		VendorPoi poi = JsonOutputUtil.fromJson(("{`vendorPoiInformation`:{`vendorName`:`NOCO`,`vendorPoiId`:`" + id + "`},"
				+ "`basicPoiInformation`:{`officialName`:`" + name + "`,`relationships`:[{`containmentType`:`PARENT`,`containingPoiId`:`ab-7`}]},"
				+ "`vendorLocation`:{`displayCoordinate`:{`latitude`:37.5,`longitude`:-122.5},`city`:`SF`,"
				+ "`admins`:[{`adminLevel`:`Country`,`adminName`:`US`},{`adminLevel`:`" + stateLevel + "`,`adminName`:`CA`}]},"
				+ "`richAttributes`:{`extraAttributes`:{`PPID`:`9q8y" + id + "`}}}").replace('`', '"'), VendorPoi.class);
		poi.setVendor(VendorKey.NOCO);
		poi.setCategoryIds(Arrays.asList(9535, 7001));
		return poi;
	}

	private static String column(String sql) throws Exception {
		CachedRowSet crs = DBAccess.select("SELECT string_agg(v::text, ',' ORDER BY v) FROM (" + sql + ") t(v)");
		crs.next();
		return crs.getString(1);
	}

	/**
	 * Sorted so that comparisons ignore the order in which results are returned.
	 */
	private static List<Integer> ids(List<CatalogResult> results) {
		List<Integer> ids = new ArrayList<>();
		for (CatalogResult r : results) {
			ids.add(r.getResultId());
		}
		Collections.sort(ids);
		return ids;
	}

	@BeforeClass
	public static void vendorSchemas() throws Exception {
		// insert must succeed for both places, and ids 1 and 2 follow the order of insertion.
		for (String schema : new String[] { V, FT, EL }) {
			ProductSchema.regression(schema, "vendor_schema_tables.sql");
		}
		ProductSchema.regression("na_longlive", "longlive_tables.sql");
		assertTrue(DBVendorPoi.insert(poi("ab-1", "Joe's Cafe", "State"), V, null));
		assertTrue(DBVendorPoi.insert(poi("ab-2", "Shop", "PlaceLevel2"), V, null));
	}

	@Test
	public void insertStoresCodesNameCategoryAndParent() throws Exception {
		// The expected record text shows the PPID as prefix plus id and 9535, the first category,
		// as the primary category. "Joe's Cafe" is quoted because record output quotes values
		// containing spaces.
		assertEquals("(1,9q8yab-1,NOCO,ab-1,US,CA,37.5,-122.5,\"Joe's Cafe\",9535,ab-7),(2,9q8yab-2,NOCO,ab-2,US,CA,37.5,-122.5,Shop,9535,ab-7)",
				column("SELECT (result_id, ppid, vendor_code, vendor_poi_id, country_code, state_code, lat, lon, official_name, "
						+ "primary_category_id, parent_id) FROM " + V + ".result_info"));
	}

	@Test
	public void readsVendorPoisFromTheirDetails() {
		// The schema comes from the argument, and categories keep their order. A missing id gives
		// null, and in the map form id 3 is simply skipped, leaving 2 results. In selectByLimit
		// the 5 and 1 act as limit and offset, returning result 2.
		VendorPoi poi = DBVendorPoi.select(1, V, null);
		assertEquals("1|NOCO|" + V + "|Joe's Cafe|[9535, 7001]", poi.getResultId() + "|" + poi.getVendor() + "|" + poi.getSchema() + "|"
				+ poi.getOfficialName() + "|" + poi.getCategoryIds());
		assertNull(DBVendorPoi.select(99, V, null));
		assertEquals("ab-2", DBVendorPoi.selectWithSchema(2, SpaceKey.NA, null, V).getVendorPoiInformation().getVendorPoiId());
		VendorPoi[] page = DBVendorPoi.selectByLimit(V, null, 5, 1);
		assertEquals("1:2", page.length + ":" + page[0].getResultId());
		assertEquals(2, DBVendorPoi.selectAll(V, null, 10, 0).size());
		assertEquals(2, DBVendorPoi.select(Collections.singletonMap(V, new Integer[] { 1, 2, 3 }), null).size());

		// The detail map carries the id, the schema and the raw JSON text. A missing id gives an
		// empty map, not null.
		Map<String, Object> detail = DBVendorPoi.selectDetail(2, V, null);
		assertEquals("2|" + V + "|true", detail.get("result_id") + "|" + detail.get("schema") + "|" + ((String) detail.get("details")).contains("\"ab-2\""));
		assertTrue(DBVendorPoi.selectDetail(99, V, null).isEmpty());
	}

	@Test
	public void flattensUpdatesAndSelectsBasicRows() throws Exception {
		// Running the same range twice still reports 2 and leaves one row per id, so repeating the
		// flattening does not duplicate rows.
		assertEquals(2, DBVendorPoi.selectDetailIntoBasicByLimit(V, null, 0, 10));
		assertEquals(2, DBVendorPoi.selectDetailIntoBasicByLimit(V, null, 0, 10));
		assertEquals("1,2", column("SELECT result_id FROM " + V + ".result_basic"));

		// The parent id comes back in the extender under CONTAINING_POI_ID. The String overload
		// looks results up by vendor poi id.
		CatalogResult basic = DBVendorPoi.selectBasic(1, V, null);
		assertEquals("Joe's Cafe|US|CA|[9535, 7001]|ab-7", basic.getTitle() + "|" + basic.getCountry() + "|" + basic.getState() + "|"
				+ basic.getCategoryIds() + "|" + basic.getExtender().get(CatalogResult.ExtendedAttributeKey.CONTAINING_POI_ID));
		assertEquals(2, DBVendorPoi.selectBasic("ab-2", V, null).getResultId());

		// Both update forms write only the named columns; result 1 keeps city SF.
		DBVendorPoi.updateBasic(1, "title", "Joe's", V, null);
		Map<String, String> updates = new LinkedHashMap<>();
		updates.put("city", "Oakland");
		updates.put("phone", "555");
		DBVendorPoi.updateBasic(2, updates, V, null);
		assertEquals("Joe's|SF", DBVendorPoi.selectBasic(1, V, null).getTitle() + "|" + DBVendorPoi.selectBasic(1, V, null).getCity());
		// Each key is a column and its array holds the values that may match; result 2 matches
		// both columns. An empty array leaves the results unchanged, and null criteria return
		// every row.
		Map<String, String[]> criteria = new HashMap<>();
		criteria.put("city", new String[] { "Oakland" });
		criteria.put("phone", new String[] { "555", "556" });
		assertEquals(Arrays.asList(2), ids(DBVendorPoi.selectBasic(criteria, V, null)));
		criteria.put("title", new String[0]);
		assertEquals(Arrays.asList(2), ids(DBVendorPoi.selectBasic(criteria, V, null)));
		assertEquals(Arrays.asList(1, 2), ids(DBVendorPoi.selectBasic((Map<String, String[]>) null, V, null)));

		// "9q8yab-1" matches result 1's PPID while "zzz" matches nothing; calling with no geohash
		// at all throws IllegalArgumentException.
		assertEquals(Arrays.asList(1), ids(DBVendorPoi.selectBasicByGeohash(V, null, "9q8yab-1", "zzz")));
		try {
			DBVendorPoi.selectBasicByGeohash(V, null);
			fail();
		} catch (IllegalArgumentException expected) {
		}

		// Result 5 goes into EL only. The group lookup joins schemas and skips id 6, which exists
		// nowhere. The cast picks the String overload of insertBasic.
		CatalogResult other = new CatalogResult();
		other.setResultId(5);
		DBVendorPoi.insertBasic(Collections.singletonList(other), EL, (String) null);
		Map<String, Integer[]> group = new HashMap<>();
		group.put(V, new Integer[] { 2 });
		group.put(EL, new Integer[] { 5, 6 });
		assertEquals(Arrays.asList(2, 5), ids(DBVendorPoi.selectGroupBasic(group, null)));
	}

	@Test
	public void looksUpResultIdsAndRelations() throws Exception {
		// FT holds results 3, 4 and 8. Result 3 relates to ft-8, that is result 8 and entity 800,
		// while result 4's relation fields are null. In longlive only result 3 has entity 900.
		ProductSchema.exec("INSERT INTO " + FT + ".result_basic (result_id, vendor_code, vendor_poi_id) VALUES (3, 'NOFT', 'ft-3'), (4, 'NOFT', 'ft-4'), (8, 'NOFT', 'ft-8');"
				+ "INSERT INTO " + FT + ".result_relation VALUES (3, 'NOFT', 'ft-3', 100, 'ft-8', 8, 800), (4, 'NOFT', 'ft-4', 101, null, null, null);"
				+ "INSERT INTO na_longlive.entity_result (result_id, entity_id) VALUES (3, 900)");
		// The range is {min, max}, {3, 8}. With 5 and 1 the first id, 3, is skipped, and the call
		// with 2, 1 and true narrows the result to {8}.
		assertArrayEquals(new int[] { 3, 8 }, DBVendorPoi.getResultIdRange(FT, null));
		assertArrayEquals(new int[] { 4, 8 }, DBVendorPoi.selectResultIdsBylimit(FT, null, 5, 1, 0, 0, false));
		assertArrayEquals(new int[] { 8 }, DBVendorPoi.selectResultIdsBylimit(FT, null, 5, 1, 2, 1, true));

		// SQL nulls stay Java nulls rather than the text "null". selectRelation with 1 and 1
		// returns the second relation row, every column as a string.
		List<String[]> relations = DBVendorPoi.selectEntityIdRelation(FT, null, 10, 0);
		assertArrayEquals(new String[] { "100", "800" }, relations.get(0));
		assertArrayEquals(new String[] { "101", null }, relations.get(1));
		assertArrayEquals(new String[] { "4", "NOFT", "ft-4", "101", null, null, null }, DBVendorPoi.selectRelation(FT, null, 1, 1).get(0));

		// Vendor code and poi id give {result id, entity id}. Result 4 has no entity row, so its
		// second value is null, and a wrong vendor code gives two nulls.
		assertArrayEquals(new String[] { "3", "900" }, DBVendorPoi.queryResultIdAndEntityId("NOFT", "ft-3", FT, "na", null));
		assertArrayEquals(new String[] { "4", null }, DBVendorPoi.queryResultIdAndEntityId("NOFT", "ft-4", FT, "na", null));
		assertArrayEquals(new String[] { null, null }, DBVendorPoi.queryResultIdAndEntityId("NOCO", "ft-3", FT, "na", null));
	}

	@Test
	public void convertsResultInfoAndRefreshesMd5s() throws Exception {
		// EL gets a second details row by raw SQL, holding only a vanityCity, so results 1 and 2
		// both exist. Rows 1 and 2 in na_longlive.result will receive the MD5s.
		assertTrue(DBVendorPoi.insert(poi("el-1", "Inn", "State"), EL, null));
		ProductSchema.exec("INSERT INTO " + EL + ".result_info (details) VALUES "
				+ "('{\"vendorPoiInformation\":{\"vendorName\":\"NOEL\",\"vendorPoiId\":\"el-2\"},\"richAttributes\":{\"vanityCity\":\"SoMa\"}}');"
				+ "INSERT INTO na_longlive.result (id) VALUES (1), (2)");
		// The converter is chosen by name. On result 2 it should turn the single vanityCity into a
		// one-element vanityCities array and drop the old key; an unknown name throws.
		assertEquals(2, DBVendorPoi.updateResultInfoByLimit(EL, SpaceKey.NA, null, 0, 10, "VanityCityConverter"));
		assertEquals("[\"SoMa\"]|null", column("SELECT (details->'richAttributes'->'vanityCities')::text || '|' || "
				+ "coalesce(details->'richAttributes'->>'vanityCity', 'null') FROM " + EL + ".result_info WHERE result_id = 2"));
		try {
			DBVendorPoi.updateResultInfoByLimit(EL, SpaceKey.NA, null, 0, 10, "NoSuchConverter");
			fail();
		} catch (RuntimeException expected) {
		}

		// An offset of 10 lies past both rows, so 0 are updated. The expected MD5s are computed
		// here from each re-read place and must equal the stored ones.
		assertEquals(2, DBVendorPoi.updateMd5FromBasicByLimit(EL, SpaceKey.NA, null, 0, 10));
		assertEquals(0, DBVendorPoi.updateMd5FromBasicByLimit(EL, SpaceKey.NA, null, 10, 10));
		List<String> md5s = new ArrayList<>();
		for (int id = 1; id <= 2; id++) {
			md5s.add(CatalogResultMD5.getMD5(VendorPoiUtil.from(DBVendorPoi.select(id, EL, null))));
		}
		Collections.sort(md5s);
		assertEquals(String.join(",", md5s), column("SELECT md5 FROM na_longlive.result"));
	}

	@Test
	public void createsTheRejectedTableWithItsIndexesOnce() throws Exception {
		// The first call is expected to create the table with a primary key and three indexes. The
		// row survives the second call, so repeating it neither recreates nor empties the table.
		DBVendorPoi.createEntityResultRejectedTableInVendorSchema(null, EL);
		assertEquals("entity_result_rejected_pkey,entity_result_rejected_result_id_idx,entity_result_rejected_source_id_idx,"
				+ "entity_result_rejected_vendor_schema_idx", column("SELECT indexname::text FROM pg_indexes WHERE schemaname = '" + EL + "'"
						+ " AND tablename = 'entity_result_rejected'"));
		ProductSchema.exec("INSERT INTO " + EL + ".entity_result_rejected (source_id, result_id, reject_rules) VALUES ('el-1', 1, '[\"title\"]')");
		DBVendorPoi.createEntityResultRejectedTableInVendorSchema(null, EL);
		assertEquals("1", column("SELECT result_id FROM " + EL + ".entity_result_rejected"));
	}
}
