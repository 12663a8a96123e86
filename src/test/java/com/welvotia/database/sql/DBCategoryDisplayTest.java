/*
 * Round-trips category display rows through the store. A helper builds rows with fixed and derived
 * fields, and the test reads one row back column by column. Delete must remove only its target,
 * and an id that was never issued must read as null.
 */
package com.welvotia.database.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.welvotia.database.containers.CategoryDisplay;
import com.welvotia.testutil.DBTest;

public class DBCategoryDisplayTest extends DBTest {

	/**
	 * The client id is fixed at 2 and the alt id is derived as category id plus 100, so category 8
	 * yields alt id 108 in the assertion below.
	 */
	private static CategoryDisplay display(int categoryId, String name, boolean visible) {
		CategoryDisplay cd = new CategoryDisplay();
		cd.setCategoryId(categoryId);
		cd.setCategoryClientId(2);
		cd.setAltId(categoryId + 100);
		cd.setName(name);
		cd.setVisible(visible);
		return cd;
	}

	@Test
	public void createReadAndDeleteDisplayNames() throws Exception {
		int pizza = DBCategoryDisplay.insert(display(7, "Pizza", true));
		int bars = DBCategoryDisplay.insert(display(8, "Bars", false));
		CategoryDisplay cd = DBCategoryDisplay.getCategoryDisplay(bars);
		// All five fields are joined into one pipe-separated string, so a single assertion checks
		// that every column survives the round trip, including visible false.
		assertEquals("8|2|108|Bars|false", cd.getCategoryId() + "|" + cd.getCategoryClientId() + "|"
				+ cd.getAltId() + "|" + cd.getName() + "|" + cd.isVisible());
		assertEquals(true, DBCategoryDisplay.getCategoryDisplay(pizza).isVisible());
		DBCategoryDisplay.delete(pizza);
		assertNull(DBCategoryDisplay.getCategoryDisplay(pizza));
		// Both a deleted id and -1 must read back as null rather than throw.
		assertNull(DBCategoryDisplay.getCategoryDisplay(-1));
		assertEquals("Bars", DBCategoryDisplay.getCategoryDisplay(bars).getName());
	}
}
