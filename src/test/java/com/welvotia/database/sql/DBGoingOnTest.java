/*
 * Exercises DBGoingOn's persona and user category trees, its user rows and its user locations. A
 * class-level fixture defines three personas with their top-level and low-level categories. The
 * tests copy those trees to users, archive and restore them, reorder them and hide entries. Each
 * tree is read back through a helper that prints it as a string. Each test uses its own user ids,
 * so rows written by one test do not match another test's queries.
 */
package com.welvotia.database.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.sql.rowset.CachedRowSet;

import org.junit.BeforeClass;
import org.junit.Test;

import com.welvotia.database.containers.GOCategory;
import com.welvotia.database.containers.Persona;
import com.welvotia.testutil.DBTest;
import com.welvotia.util.database.DBAccess;

public class DBGoingOnTest extends DBTest {

	@BeforeClass
	public static void personas() {
		// Persona 1 holds Food with Tacos and Music with Rock and Jazz; persona 2 holds only Music
		// with Jazz; persona 3 is not visible. The last column of each link row sets the order, so
		// Food comes before Music and Jazz before Rock.
		DBAccess.update("INSERT INTO node_types (node_type_id, node_type_code) VALUES (9, 'goingon');"
				+ "INSERT INTO nodes (node_id, node_value, node_type_id) VALUES (1, 'Music', 9), (2, 'Food', 9), (11, 'Jazz', 9), (12, 'Rock', 9), (21, 'Tacos', 9);"
				+ "INSERT INTO go_persona (go_persona_id, title, visible, ordinal) VALUES (1, 'Foodie', true, 2), (2, 'Rocker', true, 1), (3, 'Hidden', false, 0);"
				+ "INSERT INTO go_persona_top_level VALUES (1, 2, true, 1), (1, 1, true, 2), (2, 1, true, 1);"
				+ "INSERT INTO go_persona_low_level VALUES (1, 1, 12, true, 2), (1, 1, 11, true, 1), (1, 2, 21, true, 1), (2, 1, 11, true, 1)");
	}

	/** "Name(Child,Child-)": a hidden category ends in '-'. */
	private static String tree(List<GOCategory> cats) {
		List<String> out = new ArrayList<String>();
		for (GOCategory c : cats) {
			List<String> kids = new ArrayList<String>();
			for (GOCategory k : c.getChildren()) {
				kids.add(k.getName() + (k.isVisible() ? "" : "-"));
			}
			// List.toString prints [a, b], and removing the space after each comma gives the
			// compact form the assertions use.
			out.add(c.getName() + (c.isVisible() ? "" : "-") + kids.toString().replace(", ", ","));
		}
		return String.join(" ", out);
	}

	@Test
	public void readsPersonaTreesAndVisiblePersonas() {
		assertEquals("Food[Tacos] Music[Jazz,Rock]", tree(DBGoingOn.selectPersonaGoCategories(1)));
		assertEquals("Music[Jazz]", tree(DBGoingOn.selectPersonaGoCategories(2)));
		assertEquals("", tree(DBGoingOn.selectPersonaGoCategories(99)));
		List<String> personas = new ArrayList<String>();
		// Hidden persona 3 is left out, and the rest are ordered by their ordinal column, so
		// Rocker (1) comes before Foodie (2). The argument caps the count, as the call with 1
		// shows.
		for (Persona p : DBGoingOn.getDisplayPersonas(5)) {
			personas.add(p.getPersonaId() + ":" + p.getTitle());
		}
		assertEquals(Arrays.asList("2:Rocker", "1:Foodie"), personas);
		assertEquals(1, DBGoingOn.getDisplayPersonas(1).size());
	}

	@Test
	public void setsUpArchivesAndRestoresUserCategories() {
		DBGoingOn.insertGoUserCategories(7, 1);
		assertEquals("Food[Tacos] Music[Jazz,Rock]", tree(DBGoingOn.selectUserGoCategories(7)));
		DBGoingOn.insertGoUserArchiveCategories(7);
		// The archive is taken before the delete, so user 7's tree can be restored below.
		DBGoingOn.deleteGoUserCategories(7);
		assertEquals("", tree(DBGoingOn.selectUserGoCategories(7)));
		assertTrue(DBGoingOn.isExistingArchiveUser(7));
		// Without a persona id, this call brings back the tree archived for user 7.
		DBGoingOn.insertGoUserCategories(7);
		assertEquals("Food[Tacos] Music[Jazz,Rock]", tree(DBGoingOn.selectUserGoCategories(7)));

		List<GOCategory> own = Arrays.asList(new GOCategory(8, 0, 1, true, 2, null), new GOCategory(8, 0, 2, false, 1, null));
		// Each insert returns how many categories it wrote: 2 here, 1 for the single low-level
		// category, and null for an empty list. The printed tree then shows Food hidden with no
		// children and Music with Rock.
		assertEquals(Integer.valueOf(2), DBGoingOn.insertGoUserTLC(8, own));
		assertEquals(Integer.valueOf(1), DBGoingOn.insertGoUserLLC(8, Arrays.asList(new GOCategory(8, 1, 12, true, 1, null))));
		assertEquals("Food-[] Music[Rock]", tree(DBGoingOn.selectUserGoCategories(8)));
		assertNull(DBGoingOn.insertGoUserTLC(8, new ArrayList<GOCategory>()));
	}

	@Test
	public void managesUsersAndNotifications() throws Exception {
		// A new user yields its customer id, and a customer id that already exists yields null.
		assertEquals(Integer.valueOf(5), DBGoingOn.insertGoUser(5, 50, null));
		assertEquals(Integer.valueOf(6), DBGoingOn.insertGoUser(6, null, 60));
		assertNull(DBGoingOn.insertGoUser(5, 51, null));
		assertTrue(DBGoingOn.isExistingUser(6));
		assertFalse(DBGoingOn.isExistingUser(4));
		DBGoingOn.updateNotificationState(5, true);
		DBGoingOn.updateNotificationDay(5, 3);
		// concat_ws drops nulls, so user 5 prints customer, tn id, flag and day, while user 6
		// prints only its customer and fb ids.
		CachedRowSet crs = DBAccess.select("SELECT concat_ws('|', customer_id, tn_id, fb_id, notificationenabled, notificationday) FROM go_user ORDER BY 1");
		List<String> rows = new ArrayList<String>();
		while (crs.next()) {
			rows.add(crs.getString(1));
		}
		assertEquals(Arrays.asList("5|50|t|3", "6|60"), rows);
	}

	@Test
	public void reordersCategoriesAndSetsVisibility() {
		DBGoingOn.insertGoUserCategories(9, 1);
		// Each call returns OK, and the arrays list ids in their new order: Music then Food, and
		// Rock then Jazz.
		assertEquals("OK", DBGoingOn.reorderTLC(9, new int[] {1, 2}));
		assertEquals("OK", DBGoingOn.reorderLLC(9, 1, new int[] {12, 11}));
		DBGoingOn.updateVisibility(9, 12, false);
		// Visibility applies to low-level Rock and to top-level Food alike, and both print with a
		// trailing '-'.
		DBGoingOn.updateVisibility(9, 2, false);
		assertEquals("Music[Rock-,Jazz] Food-[Tacos]", tree(DBGoingOn.selectUserGoCategories(9)));
	}

	@Test
	public void managesUserLocations() {
		DBGoingOn.insertGoUserLocation(10, 100, true);
		DBGoingOn.insertGoUserLocation(10, 200, true);
		DBGoingOn.insertGoUserLocation(11, 100, true);
		// Only location 200 is turned off here. disableGoUserLocations then turns off all of user
		// 10's locations and leaves user 11 untouched, and a user with no locations gets an empty
		// map.
		DBGoingOn.updateGoUserLocation(10, 200, false);
		assertEquals(Map.of(100, true, 200, false), DBGoingOn.selectGoUserLocations(10));
		DBGoingOn.disableGoUserLocations(10);
		assertEquals(Map.of(100, false, 200, false), DBGoingOn.selectGoUserLocations(10));
		assertEquals(Map.of(100, true), DBGoingOn.selectGoUserLocations(11));
		assertEquals(Map.of(), DBGoingOn.selectGoUserLocations(12));
	}
}
