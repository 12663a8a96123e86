/*
 * Tests DBPlaceDelta on one work schema, built once for the class together with the embedded-ids
 * view. Delta rows are made from ProductPoi objects that carry an id, a space id, a change flag,
 * the country USA and an English state. The tests cover delta and detail inserts and deletes,
 * space-id checks, the common-column migration and embedded-id listing. Results come back as
 * pipe-joined strings.
 */
package com.fenvovel.database.sql.poidb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.sql.rowset.CachedRowSet;

import org.junit.BeforeClass;
import org.junit.Test;

import com.fenvovel.content.product.model.Address;
import com.fenvovel.content.product.model.ChangeFlag;
import com.fenvovel.content.product.model.EntityField;
import com.fenvovel.content.product.model.FacetChange;
import com.fenvovel.content.product.model.LangTriple;
import com.fenvovel.content.product.model.ProductPoi;
import com.welvotia.testutil.DBTest;
import com.welvotia.util.database.DBAccess;

public class DBPlaceDeltaTest extends DBTest {

	private static final String S = "denali_search_na_17q2_20170701_work";

	@BeforeClass
	public static void workSchema() throws Exception {
		ProductSchema.create(S);
		ProductSchema.run(S, "embeded_ids_view.sql");
	}

	/**
	 * The space id is "s" followed by the id, and the state is given as a single English
	 * LangTriple inside the address.
	 */
	private static ProductPoi poi(int id, ChangeFlag flag, String state) {
		ProductPoi poi = new ProductPoi();
		poi.set(EntityField.poiId, id);
		poi.set(EntityField.spaceId, "s" + id);
		poi.set(EntityField.changeFlag, flag);
		poi.set(EntityField.country, "USA");
		Address addr = new Address();
		addr.set(EntityField.state, new LangTriple[] { new LangTriple(state, "en") });
		poi.set(EntityField.address_gather, addr);
		return poi;
	}

	/**
	 * Reads column 1 of every row as a string.
	 */
	private static List<String> rows(String sql) throws Exception {
		CachedRowSet crs = DBAccess.select(sql);
		List<String> rows = new ArrayList<>();
		while (crs.next()) {
			rows.add(crs.getString(1));
		}
		return rows;
	}

	@Test
	public void recordsDeltasWithDetailsAndDeletesThemByPlace() throws Exception {
		DBPlaceDelta.insertPlaceDelta(S, poi(1, ChangeFlag.ADD, "CA"), null);
		DBPlaceDelta.insertBatchPlaceDelta(S, new ArrayList<>(Arrays.asList(poi(2, ChangeFlag.UPDATE, "NY"), poi(3, ChangeFlag.DELETE, "TX"))), null);
		// Place 1 already has a delta, so this call leaves it as ADD. Place 4 has none and is
		// added.
		DBPlaceDelta.insertOnNotExistPlaceDelta(S, poi(1, ChangeFlag.UPDATE, "CA"), null);
		DBPlaceDelta.insertOnNotExistPlaceDelta(S, poi(4, ChangeFlag.ADD, "WA"), null);
		// The values are place, field, old, new and common. The phone change has null new and
		// common values, which concat_ws drops, giving "3|phone|1".
		DBPlaceDelta.insertPlaceDeltaDetail(S, Arrays.asList(new FacetChange(2, "title", "Cafe", "Cafe Uno", "Cafe"),
				new FacetChange(3, "phone", "1", null, null)), null);
		assertEquals(Arrays.asList("1|s1|ADD|CA|en|USA", "2|s2|UPDATE|NY|en|USA", "3|s3|DELETE|TX|en|USA", "4|s4|ADD|WA|en|USA"),
				rows("SELECT concat_ws('|', place_id, space_id, flag, state, statelang, country) FROM " + S + ".place_delta ORDER BY place_id"));
		assertEquals(Arrays.asList("2|title|Cafe|Cafe Uno|Cafe", "3|phone|1"),
				rows("SELECT concat_ws('|', place_id, field, old_value, new_value, common_value) FROM " + S + ".place_delta_detail ORDER BY place_id"));

		// Deleting places 2, 3 and 4 leaves only place 1 and no details. An unknown schema makes
		// the call return false instead of throwing.
		assertTrue(DBPlaceDelta.deletePlaceDeltaAndDetail(S, new int[] { 2, 3, 4 }, null));
		assertEquals(Arrays.asList("1"), rows("SELECT place_id FROM " + S + ".place_delta"));
		assertEquals(0, rows("SELECT place_id FROM " + S + ".place_delta_detail").size());
		assertFalse(DBPlaceDelta.deletePlaceDeltaAndDetail("no_such_schema", new int[] { 1 }, null));
	}

	@Test
	public void findsEmptySpaceIdsAndMigratesOldDetailTables() throws Exception {
		ProductSchema.exec("INSERT INTO " + S + ".place_main (id, space_id) VALUES (1, 'a'), (2, 'b')");
		// This is false while every row has a space id, and true once place 3 is added without
		// one.
		assertFalse(DBPlaceDelta.hasEmptySpaceId(S, null));
		ProductSchema.exec("INSERT INTO " + S + ".place_main (id) VALUES (3)");
		assertTrue(DBPlaceDelta.hasEmptySpaceId(S, null));

		// The work schema's detail table already has the common column. The old_work table lacks
		// it: the first add returns true, and a second add returns false.
		assertTrue(DBPlaceDelta.hasCommonColumn(S, null));
		ProductSchema.exec("CREATE SCHEMA old_work; CREATE TABLE old_work.place_delta_detail (place_id integer, field varchar, "
				+ "old_value varchar, new_value varchar, update_time timestamp DEFAULT now())");
		assertFalse(DBPlaceDelta.hasCommonColumn("old_work", null));
		assertTrue(DBPlaceDelta.addCommonColumn("old_work", null));
		assertTrue(DBPlaceDelta.hasCommonColumn("old_work", null));
		assertFalse(DBPlaceDelta.addCommonColumn("old_work", null));
	}

	@Test
	public void listsEmbeddedPlaceIds() throws Exception {
		// Only ids with a 'true' value count. Place 8 appears once despite two rows, and place 9
		// with 'false' is left out. The ids come back as strings.
		ProductSchema.exec("INSERT INTO " + S + ".place_attributes VALUES (7, 40, 'true'), (8, 42, 'true'), (8, 41, 'true'), (9, 40, 'false')");
		assertEquals(new HashSet<>(Arrays.asList("7", "8")), DBPlaceDelta.selectPlaceEmbededIds(S));
		ProductSchema.exec("INSERT INTO " + S + ".place_attributes SELECT id, 40, 'true' FROM generate_series(10, 20) id");
		// The 11 ids from 10 to 20 join 7 and 8, making 13.
		assertEquals(13, DBPlaceDelta.selectPlaceEmbededIds(S).size());
	}
}
