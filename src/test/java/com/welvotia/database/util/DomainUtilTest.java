/*
 * Checks DomainUtil's category families. Places to eat, places to stay and sports events are found
 * through the parent and child links in node_rel, and time sensitivity comes from the nodes table.
 */
package com.welvotia.database.util;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.welvotia.testutil.DBTest;
import com.welvotia.util.containers.Category;
import com.welvotia.util.database.DBAccess;

public class DomainUtilTest extends DBTest {

	/** The caches are reloaded here in case another test class filled them first. */
	@BeforeClass
	public static void loadCategories() {
		// DBTest's class setup runs before this one and reloads the schema, so these rows go into
		// empty tables. The init calls come after the insert so the caches are built from these
		// rows.
		DBAccess.update("INSERT INTO node_types (node_type_id, node_type_code) VALUES (1, 'domain');"
				+ "INSERT INTO nodes (node_id, node_value, node_type_id, time_sensitive) VALUES (62070, 'Eat', 1, false), (100, 'Restaurants', 1, false), "
				+ "(101, 'Pizza', 1, false), (62087, 'Sports', 1, false), (200, 'Games', 1, true), (62120, 'Stay', 1, false), (300, 'Inns', 1, false);"
				+ "INSERT INTO node_rel (parent, child) VALUES (62070, 100), (100, 101), (62087, 200), (62120, 300)");
		DomainUtil.initPlacesToEatSet();
		DomainUtil.initPlacesToStaySet();
		DomainUtil.initSportsEventSet();
		DomainUtil.initParentChildCatMap();
	}

	@Test
	public void testsCategoryFamiliesThroughTheHierarchy() {
		// Pizza (101) sits two levels under Eat (62070), and one matching id is enough even beside
		// an unknown 5. Inns (300) is under Stay, not Eat. A null id list gives false.
		assertEquals(List.of(true, true, false, true, false, true, false), List.of(
				DomainUtil.isPlaceToEatByCategoryId(List.of(5, 101)),
				DomainUtil.isPlaceToEatByCategoryId(List.of(250)),
				DomainUtil.isPlaceToEatByCategoryId(List.of(300)),
				DomainUtil.isPlaceToStayByCategory(List.of(new Category(300, "Inns"))),
				DomainUtil.isPlaceToStayByCategoryId(null),
				DomainUtil.isSportsEventByCategoryId(List.of(200)),
				DomainUtil.isSportsEventByCategory(List.of(new Category(101, "Pizza")))));
		assertEquals(List.of(true, false), List.of(
				DomainUtil.hasTimeSensitiveCategory(List.of(new Category(101, "Pizza"), new Category(200, "Games"))),
				DomainUtil.hasTimeSensitiveCategory(List.of(new Category(101, "Pizza"), new Category(999, "Unknown")))));
	}
}
