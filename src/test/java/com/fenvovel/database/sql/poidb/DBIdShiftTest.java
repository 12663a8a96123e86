/*
 * Tests DBIdShift on two product schemas built once for the class. Metadata id 1 in
 * place_attributes maps a source id to a POI id. A POI counts as shifted when its source id
 * belongs to a different POI id in the reference schema.
 */
package com.fenvovel.database.sql.poidb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

import com.welvotia.testutil.DBTest;

public class DBIdShiftTest extends DBTest {

	private static final String WORK = "denali_search_na_17q2_20170801_epl";
	private static final String REF = "denali_search_na_17q1_20170602_epl";

	@BeforeClass
	public static void twoProductSchemas() throws Exception {
		ProductSchema.create(WORK);
		ProductSchema.create(REF);
		// metadata 1 is the source id; s4 is new in the work schema, s5 is no source id at all
		ProductSchema.exec("INSERT INTO " + WORK + ".place_attributes VALUES (1, 1, 's1'), (2, 1, 's2'), (3, 1, 's3'), "
				+ "(4, 1, 's4'), (5, 2, 's5');"
				+ "INSERT INTO " + REF + ".place_attributes VALUES (1, 1, 's1'), (20, 1, 's2'), (30, 1, 's3'), (50, 2, 's5')");
		ProductSchema.run(WORK, "source_id_create.sql");
		ProductSchema.run(REF, "source_id_create.sql");
	}

	@Test
	public void findsPoisWhoseSourceIdMovedToAnotherId() {
		// s2 moved from 20 to 2 and s3 from 30 to 3, so the count is 2. s1 kept its id, s4 is
		// absent from REF and s5 is not metadata 1.
		assertEquals(2, DBIdShift.selectIdShiftCount(WORK, REF, null));

		int[] ids = DBIdShift.selectIdShiftPoiByLimit(WORK, REF, null, 10, 10, 0);
		// The ids are sorted before comparing, so the order they come back in does not matter.
		Arrays.sort(ids);
		assertArrayEquals(new int[] { 2, 3 }, ids);
		assertEquals(Collections.singletonList("s3"), DBIdShift.getIdShiftSourceIdByPoiId(3, null, WORK, REF));
		// POI 1's source id s1 has the same POI id in both schemas, so no shifted source id is
		// reported.
		assertEquals(Collections.emptyList(), DBIdShift.getIdShiftSourceIdByPoiId(1, null, WORK, REF));
	}

	@Test
	public void pickTakesItsWindowInPoiIdOrder() {
		// The last argument works as an offset into the shifted ids [2, 3]. Offset 1 leaves only
		// 3, and offset 2 leaves nothing.
		assertArrayEquals(new int[] { 3 }, DBIdShift.selectIdShiftPoiByLimit(WORK, REF, null, 1, 5, 1));
		assertArrayEquals(new int[0], DBIdShift.selectIdShiftPoiByLimit(WORK, REF, null, 5, 5, 2));
	}

	@Test(expected = IllegalArgumentException.class)
	public void schemaNameThatIsNoIdentifierIsRefused() {
		DBIdShift.selectIdShiftCount(WORK, "x; drop schema " + REF, null);
	}
}
