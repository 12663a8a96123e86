/*
 * Tests DBProductPoi reads, id listings, bulk loading and deletion across product schemas. Class
 * setup builds schema S, loaded with POIs 1 and 2 from the loader's tab-separated rows, and a base
 * schema that holds ids 1, 5 and 6. The test that needs writes builds its own schema, so S stays
 * as it was loaded for the read tests.
 */
package com.fenvovel.database.sql.poidb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import javax.sql.rowset.CachedRowSet;

import org.junit.BeforeClass;
import org.junit.Test;

import com.fenvovel.content.product.model.Address;
import com.fenvovel.content.product.model.Brand;
import com.fenvovel.content.product.model.Chain;
import com.fenvovel.content.product.model.EntityField;
import com.fenvovel.content.product.model.LangTriple;
import com.fenvovel.content.product.model.ProductPoi;
import com.fenvovel.content.product.model.Relation;
import com.welvotia.testutil.DBTest;
import com.welvotia.util.database.DBAccess;

public class DBProductPoiTest extends DBTest {

	private static final String S = "denali_search_na_17q2_20170701_epl";
	private static final String BASE = "denali_search_na_17q1_20170602_epl";

	/**
	 * Every given line goes into one array, and the list holds that single array.
	 */
	private static List<String[]> rows(String... lines) {
		return Collections.singletonList(lines);
	}

	private static void schema(String schema) throws Exception {
		ProductSchema.create(schema);
		ProductSchema.run(schema, "full_view.sql");
		ProductSchema.run(schema, "embeded_ids_view.sql");
	}

	/** POI 1 with its parts and POI 2, related as the given row says, as the loader's tab-separated rows. */
	private static void load(String schema, String relation) {
		// Empty tab fields stand for missing values. The relationship row is passed in as a
		// parameter, so a test can feed an invalid one.
		DBProductPoi.batchInsertProduct(rows("1\t3\tNOCO\t37.1\t-122.1\t37.2\t-122.2\tUSA\t991\tR\t9535", "2\t\tNOCO\t\t\t40.5\t-74.5\tUSA\t\t\t"),
				rows("1\t25\tCA\ten\tNOCO\t", "1\t24\tSan Jose\ten\t\t", "1\t20\t12\t\t\t"),
				rows("1\t1\tab-1\t\tNOCO", "1\t2\t9q9abc\t\t", "1\t40\ttrue\t\t", "2\t1\tab-2\t\t"),
				rows("1\t9535", "1\t7001"), rows("1\t77"),
				rows("1_1\t1\tCafe\ten\t\tKafe\tde\t\t28\t{NOCO,NOFT}", "2_1\t2\tShop\ten\t\t\t\t\t28\t"),
				rows("1_1\tkafe\ten\t\t\t\t"), rows("1\tR100\tNOCO"), rows(relation), schema, null);
	}

	/**
	 * Assumes a count query always returns one row, and reads it.
	 */
	private static int count(String schema, String table) throws Exception {
		CachedRowSet crs = DBAccess.select("SELECT count(*) FROM " + schema + "." + table);
		crs.next();
		return crs.getInt(1);
	}

	@BeforeClass
	public static void productSchemas() throws Exception {
		schema(S);
		// The relationship row places POI 2 under POI 1 with associate type 3.
		load(S, "2\t1\t3");
		schema(BASE);
		// Ids 5 and 6 exist only in the base schema. Only 5 has a 'true' value for metadata 41.
		ProductSchema.exec("INSERT INTO " + BASE + ".place_main (id) VALUES (1), (5), (6);"
				+ "INSERT INTO " + BASE + ".place_attributes VALUES (5, 41, 'true'), (6, 41, 'false')");
	}

	@Test
	public void readsPoisWithTheirGatheredParts() {
		ProductPoi poi = DBProductPoi.select(1, S, null);
		assertEquals("1|9q9abc|ab-1|NOCO|USA|true", poi.get(EntityField.poiId, String.class) + "|" + poi.get(EntityField.ppid, String.class)
				+ "|" + poi.get(EntityField.vendorPoiId, String.class) + "|" + poi.get(EntityField.vendorCode, String.class) + "|"
				+ poi.get(EntityField.country, String.class) + "|" + poi.get(EntityField.nationalImportance, String.class));
		// The categories are expected in ascending order, the reverse of the order they were
		// loaded in.
		assertArrayEquals(new int[] { 7001, 9535 }, poi.get(EntityField.catIds, int[].class));
		Address addr = poi.get(EntityField.address_gather, Address.class);
		LangTriple state = addr.get(EntityField.state, LangTriple[].class)[0];
		// The address latitude is 37.2, the second pair in POI 1's main row.
		assertEquals("CA|en|San Jose|12|37.2", state.getValue() + "|" + state.getLang() + "|" + addr.get(EntityField.city, LangTriple[].class)[0].getValue()
				+ "|" + addr.get(EntityField.dis_door, String.class) + "|" + addr.get(EntityField.lat, Double.class));
		Brand brand = poi.get(EntityField.brand_gather, Brand[].class)[0];
		assertEquals("Cafe|Kafe|de|28", brand.get(EntityField.brand_orig, LangTriple.class).getValue() + "|"
				+ brand.get(EntityField.brand_tran, LangTriple.class).getValue() + "|" + brand.get(EntityField.brand_tran, LangTriple.class).getLang()
				+ "|" + brand.get(EntityField.metaDictId, String.class));
		assertEquals("77", poi.get(EntityField.chain_gather, Chain[].class)[0].get(EntityField.chain_id, String.class));
		Relation child = poi.get(EntityField.childPoiId_gather, Relation[].class)[0];
		assertEquals("2@3", child.get(EntityField.poiId, String.class) + "@" + child.get(EntityField.associate_type, String.class));

		assertEquals(1, (int) DBProductPoi.selectByPPID("9q9abc", S, null).get(EntityField.poiId, Integer.class));
		// An unknown PPID and an unknown id both give null.
		assertNull(DBProductPoi.selectByPPID("unknown", S, null));
		assertNull(DBProductPoi.select(99, S, null));
		// POI 1 has a 'true' value for metadata 40, and POI 2 has none.
		assertTrue(DBProductPoi.isEmbeded(1, S, null));
		assertFalse(DBProductPoi.isEmbeded(2, S, null));
	}

	@Test
	public void geocodingReadsAddressAndCountryByIdsOrCondition() {
		TreeSet<Integer> ids = new TreeSet<>();
		// The missing id 99 is skipped, and every POI returned carries its country.
		for (ProductPoi poi : DBProductPoi.selectForGeocoding(new Integer[] { 1, 2, 99 }, S, null)) {
			ids.add(poi.get(EntityField.poiId, Integer.class));
			assertEquals("USA", poi.get(EntityField.country, String.class));
		}
		assertEquals(new TreeSet<>(Arrays.asList(1, 2)), ids);
		// An empty id array gives an empty result.
		assertTrue(DBProductPoi.selectForGeocoding(new Integer[0], S, null).isEmpty());

		// The condition text refers to the alias static and selects POI 2 alone.
		ProductPoi only = DBProductPoi.selectForGeocodingWithSql("where static.poi_id > 1", S, null).iterator().next();
		assertEquals(2, (int) only.get(EntityField.poiId, Integer.class));
	}

	@Test
	public void listsAndCountsPoiIdsAndBaseOnlyIds() {
		// Limit 5 at offset 1 skips POI 1. The count covers both POIs.
		assertArrayEquals(new int[] { 2 }, DBProductPoi.selectPoiIdsByLimit(S, null, 5, 1));
		assertEquals(2, DBProductPoi.selectPoiCountInSchema(S, null));
		// Id 1 is in both schemas, so only 5 and 6 are base-only. They are sorted before
		// comparing.
		assertArrayEquals(new int[] { 5, 6 }, Arrays.stream(DBProductPoi.selectPoiIdsOnlyInBaseSchema(BASE, S, null)).sorted().toArray());
		assertArrayEquals(new int[] { 5 }, DBProductPoi.selectEmbededPoiIdsByLimit(BASE, null, 10, 0));
		// S has only one embedded POI, so offset 1 returns nothing.
		assertEquals(0, DBProductPoi.selectEmbededPoiIdsByLimit(S, null, 10, 1).length);
	}

	@Test
	public void bulkInsertIsAllOrNothingAndDeleteRemovesEveryPart() throws Exception {
		String w = "denali_search_na_17q3_20171001_epl";
		schema(w);
		// "parent" is not a valid relation type, and the whole load fails. place_main staying
		// empty shows that the rows inserted before the failure were not kept.
		assertThrows(RuntimeException.class, () -> load(w, "2\t1\tparent"));
		assertEquals(0, count(w, "place_main"));

		load(w, "2\t1\t3");
		assertEquals(2, count(w, "place_main"));
		assertEquals(1, count(w, "place_relationship"));
		DBProductPoi.batchDeleteProduct(new int[] { 1 }, w, null);
		// Deleting with an empty id array leaves everything in place.
		DBProductPoi.batchDeleteProduct(new int[0], w, null);
		// POI 2's own rows remain in these tables.
		for (String table : new String[] { "place_main", "place_attributes", "place_name" }) {
			assertEquals(table, 1, count(w, table));
		}
		// These tables held only POI 1's rows, so deleting it empties them.
		for (String table : new String[] { "place_address", "place_category", "place_chain", "place_phoneme", "place_raw_category" }) {
			assertEquals(table, 0, count(w, table));
		}
	}
}
