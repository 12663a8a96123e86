/*
 * Seeds a small category tree once: node types, nodes, parent-child links, keywords, a fun-feed
 * node and wrapper field mappings. The tests then check DBDomain's lookups against it: category
 * maps and flags, navigation of the hierarchy, and mapping of wrappers and free text to
 * categories.
 */
package com.welvotia.database.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.sql.rowset.CachedRowSet;

import org.junit.BeforeClass;
import org.junit.Test;

import com.welvotia.testutil.DBTest;
import com.welvotia.util.containers.Category;
import com.welvotia.util.database.DBAccess;

public class DBDomainTest extends DBTest {

	/**
	 * Runs once before all tests, so every test shares these rows and none may change them.
	 */
	@BeforeClass
	public static void tree() {
		// Pizza (2) is hidden and time sensitive, and Loose (9) has no links. Bars and Pubs are
		// backend nodes linked only to each other. Field 1's inputs 'pub', 'Pub' and 'PUB' map to
		// nodes 4, 5 and 5.
		DBAccess.update("INSERT INTO node_types VALUES (1, 'domain'), (2, 'backend');"
				+ "INSERT INTO nodes(node_id, node_value, node_type_id, visible, time_sensitive) VALUES "
				+ "(62000, 'Root', 1, true, false), (1, 'Eat', 1, true, false), (2, 'Pizza', 1, false, true), "
				+ "(3, 'Concerts', 1, true, true), (9, 'Loose', 1, true, false), (4, 'Bars', 2, true, false), (5, 'Pubs', 2, true, false);"
				+ "INSERT INTO node_rel VALUES (62000, 1, 1), (1, 2, 1), (62000, 3, 2), (4, 5, 1);"
				+ "INSERT INTO node_keywords VALUES (2, 'pie'), (3, 'music'), (3, 'live music');"
				+ "INSERT INTO funfeed_nodes(node_id, node_value, type, display_order, \"default\") VALUES (100, 'Tonight', 'ff', 1, true);"
				+ "INSERT INTO funfeed_node_rel VALUES (100, 2, 'Pizza tonight', 'ff', 1, true), (100, 3, 'Shows', 'ff', 2, false), "
				+ "(100, 9, 'Other', 'other', 3, false);"
				+ "INSERT INTO v_wrapper_static_classification(v_wrapper_id, domain_id) VALUES (50, 2), (51, 2), (51, 3);"
				+ "INSERT INTO wrapper_fields(field_id) VALUES (1), (2);"
				+ "INSERT INTO v_wrapper_fields(v_wrapper_id, wrapper_field_id, use_map) VALUES (60, 1, true), (60, 2, false);"
				+ "INSERT INTO wrapper_field_inputs(wrapper_field_input_id, wrapper_field_id, input_friendly_name) VALUES "
				+ "(1, 1, 'pub'), (2, 1, 'Pub'), (3, 1, 'PUB'), (4, 2, 'x');"
				+ "INSERT INTO wrapper_field_input_mapping(wrapper_field_input_id, node_id) VALUES (1, 4), (2, 5), (3, 5), (4, 2)");
	}

	/**
	 * Keys the names by id in a TreeMap, so toString has a stable order, and marks time-sensitive
	 * categories with "*"; a Category with no name prints as "null".
	 */
	private static Map<Integer, String> names(Map<Integer, Category> map) {
		Map<Integer, String> out = new TreeMap<>();
		for (Category c : map.values()) {
			out.put(c.getId(), c.getName() + (c.isTimeSensitive() ? "*" : ""));
		}
		return out;
	}

	@Test
	public void lookUpCategoriesAndTheirFlags() throws Exception {
		// The map holds every domain node, including hidden Pizza and link-less Loose, but no
		// backend node.
		assertEquals("{1=Eat, 2=Pizza*, 3=Concerts*, 9=Loose, 62000=Root}", names(DBDomain.getCategoryMap()).toString());
		CachedRowSet crs = DBDomain.selectAllCategories("backend");
		StringBuilder sb = new StringBuilder();
		while (crs.next()) {
			sb.append(crs.getString("node_value")).append(crs.getBoolean("visible")).append(' ');
		}
		// Only nodes of the named type come back, here Bars and Pubs.
		assertEquals("Barstrue Pubstrue ", sb.toString());
		assertEquals(Set.of(2, 3), DBDomain.getTimeSensitiveSet("domain"));
		assertTrue(DBDomain.getTimeSensitiveSet("nosuchtype").isEmpty());
		// 62251 is not a seeded node, yet the test expects it in the hyper-local set.
		assertTrue(DBDomain.getHyperLocalCategories().contains(62251));
	}

	@Test
	public void navigateTheCategoryHierarchy() throws Exception {
		try (Connection conn = DBAccess.getConnection()) {
			// Only links between domain nodes appear: the backend link 4 to 5 is missing, and so
			// is Loose, which has no links.
			assertEquals(Map.of(1, Set.of(2), 62000, Set.of(1, 3)), DBDomain.getNodeHierarchyMap(conn, "domain"));
		}
		// a parent without children adds key 0
		assertEquals("{0=null, 1=Eat, 2=Pizza*, 3=Concerts*, 9=Loose, 62000=Root}", names(DBDomain.getParentChildCategoryMap()).toString());
		// The result holds the given parent and its descendants; a leaf such as 5 gives just
		// itself.
		assertEquals(Set.of(1, 2), DBDomain.selectHierarchyFromParentId(1));
		assertEquals(Set.of(5), DBDomain.selectHierarchyFromParentId(5));
		// Loose, which has no links, is left out, while hidden Pizza is kept.
		assertEquals(Set.of(1, 2, 3, 62000), DBDomain.getFrontendDisplayableCategories());
		CachedRowSet crs = DBDomain.selectFunFeedDomains("ff");
		Set<String> rows = new TreeSet<>();
		while (crs.next()) {
			rows.add(crs.getInt("parent") + ">" + crs.getInt("child") + " " + crs.getString("child_name") + " " + crs.getBoolean("parent_default"));
		}
		// The 'other' link to node 9 is filtered out by type. parent_default is true on both rows,
		// including Shows, whose own link flag is false.
		assertEquals("[100>2 Pizza tonight true, 100>3 Shows true]", rows.toString());
	}

	@Test
	public void mapWrappersAndTextToCategories() {
		assertEquals("Pizza", DBDomain.getStaticCategory(50).getName());
		// two static categories, or none, give no answer
		assertNull(DBDomain.getStaticCategory(51));
		assertNull(DBDomain.getStaticCategory(52));
		// Wrapper 60's field 1 uses the map and gives nodes 4 and 5; field 2 has use_map false, so
		// its mapping to node 2 adds nothing.
		assertEquals(new HashSet<>(Arrays.asList(new Category(4), new Category(5))), new HashSet<>(DBDomain.selectMappableCategories(60)));
		// 'PUBS' matches no input name, yet the test expects Pubs, the node whose value it equals
		// when case is ignored.
		assertEquals("Pubs", DBDomain.getNaiveBestMatch("PUBS").getName());
		assertNull(DBDomain.getNaiveBestMatch("nothing"));
		// The argument acts as a pattern: '%music%' matches both 'music' and 'live music', which
		// collapse to the one node 3. 'PIE' matches 'pie' regardless of case, and 'Bars', a node
		// name but no keyword, matches nothing.
		assertEquals("{3=Concerts}", DBDomain.getAlternativeHierarchyCategory("%music%").toString());
		assertEquals("{2=Pizza}", DBDomain.getAlternativeHierarchyCategory("PIE").toString());
		assertTrue(DBDomain.getAlternativeHierarchyCategory("Bars").isEmpty());
	}

	/**
	 * Bars has one mapping and Pubs two, so the node mapped most often wins.
	 */
	@Test
	public void naiveBestMatchFallsBackToTheMostMappedNode() {
		// "pub" is mapped once to Bars and twice to Pubs
		assertEquals("Pubs", DBDomain.getNaiveBestMatch("Pub").getName());
	}
}
