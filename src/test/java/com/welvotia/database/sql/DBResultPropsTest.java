/*
 * Checks that DBResultProps keeps all props of a result in one JSON row of result_props_json. It
 * covers appending versus replacing values, tag ids, first writes made through update, and
 * distinct values across a wrapper's results.
 */
package com.welvotia.database.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.TreeSet;

import javax.sql.rowset.CachedRowSet;

import org.junit.Test;

import com.welvotia.testutil.DBTest;
import com.welvotia.util.containers.ResultProps;
import com.welvotia.util.database.DBAccess;

public class DBResultPropsTest extends DBTest {

	@Test
	public void propsAreOneJsonDocumentPerResult() throws Exception {
		DBResultProps.insertResultProp(1, "hours", "9-5");
		DBResultProps.insertResultProp(1, "menu", "soup", 4, true);
		// With addToExisting true the value is appended, so menu holds soup and then salad.
		DBResultProps.insertResultProp(1, "menu", "salad", null, true);
		DBResultProps.updateResultProp("hours", "10-6", 1);
		DBResultProps.updateResultProp("title", "Cafe", 1, 26);
		ResultProps props = DBResultProps.getResultProps(1);
		assertEquals("[hours, menu, title]", props.getNames().toString());
		assertEquals(List.of("10-6"), props.getValue("hours"));
		assertEquals(List.of("soup", "salad"), props.getValue("menu"));
		// insert without addToExisting replaces the value
		DBResultProps.insertResultProp(1, "menu", "stew");
		assertEquals(List.of("stew"), DBResultProps.getResultProps(1).getValue("menu"));
		// A single row holds result 1. Menu keeps tag 4 through the null-tag append and the
		// replacing insert, while title carries the 26 given to update.
		CachedRowSet crs = DBAccess.select("SELECT count(*), min(props->'menu'->>'tagId') || '|' || min(props->'title'->>'tagId') FROM result_props_json WHERE result_id = 1");
		crs.next();
		assertEquals("1 4|26", crs.getInt(1) + " " + crs.getString(2));
		// An id with no stored props gives null rather than an empty ResultProps.
		assertNull(DBResultProps.getResultProps(99));
		// updating a result without props stores its first prop
		DBResultProps.updateResultProp("hours", "9-5", 50);
		DBResultProps.updateResultProp("title", "Inn", 51, 26);
		assertEquals(List.of("9-5"), DBResultProps.getResultProps(50).getValue("hours"));
		assertEquals(List.of("Inn"), DBResultProps.getResultProps(51).getValue("title"));
		assertNull(DBResultProps.getResultProps(null));
	}

	@Test
	public void distinctValuesSpanTheWrappersResults() {
		ResultProps a = new ResultProps();
		a.addProp("genre", "rock");
		a.addProp("genre", "jazz");
		ResultProps b = new ResultProps();
		b.addProp("genre", "rock");
		// Saving a ResultProps with values returns a number above zero.
		assertTrue(DBResultProps.saveResultProps(11, a) > 0);
		DBResultProps.saveResultProps(12, b);
		// Result 13 is linked to wrapper 6 below, so its "folk" must not appear for wrapper 5.
		DBResultProps.insertResultProp(13, "genre", "folk");
		// a result saved with no props gets its first prop in the same row
		DBResultProps.saveResultProps(14, new ResultProps());
		DBResultProps.insertResultProp(14, "genre", "blues");
		DBAccess.update("INSERT INTO wrapper_result (wrapper_id, result_id) VALUES (5, 11), (5, 12), (6, 13), (5, 14)");
		// "rock" from results 11 and 12 appears once. The TreeSet makes the check independent of
		// row order.
		assertEquals("[blues, jazz, rock]", new TreeSet<>(DBResultProps.selectDistinctValues(5, "genre")).toString());
		// A wrapper with no linked results gives an empty list.
		assertEquals(0, DBResultProps.selectDistinctValues(7, "genre").size());
	}
}
