/*
 * Exercises DBUserList by creating two lists, renaming one, adding two entities to the other, and
 * reading the lists one at a time and all together.
 */
package com.welvotia.database.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.welvotia.database.containers.Result;
import com.welvotia.database.containers.UserList;
import com.welvotia.testutil.DBTest;
import com.welvotia.util.database.DBAccess;

public class DBUserListTest extends DBTest {

	@Test
	public void createsEditsAndReadsListsWithTheirEntities() {
		DBAccess.update("INSERT INTO entity_cube (entity_id, title) VALUES (101, 'Cafe'), (102, 'Hall')");
		DBAccess.update("INSERT INTO entity_url (entity_id, site_review_id, url_type_id, url_label, url) VALUES "
				+ "(102, 5, 1, 'img', '/googleImageAPI/q/2')");
		Integer first = DBUserList.insertUserList("Brunch", "Best brunch", "/brunch");
		// Description and path may be null.
		Integer second = DBUserList.insertUserList("Bars", null, null);
		DBUserList.setTitleForUserList(second, "Dive bars");
		DBUserList.insertToUserListEntity(first, 101L);
		DBUserList.insertToUserListEntity(first, 102L);

		UserList list = DBUserList.getUserListById(first);
		List<String> results = new ArrayList<String>();
		for (Result r : list.getListResults()) {
			// Each entity becomes a Result whose ordinal is its position in insertion order and
			// whose first facet is TITLE.
			results.add(r.getGroupId() + ":" + r.ordinal + ":" + r.getFacets().get(0).getTagName());
		}
		assertEquals("[101:0:TITLE, 102:1:TITLE]", results.toString());
		// The list image comes from the entity_url path of entity 102, prefixed with a local host
		// and port.
		assertEquals("http://localhost:8090/googleImageAPI/q/2", list.getImage());
		// An unknown list id yields null.
		assertNull(DBUserList.getUserListById(999));

		List<String> titles = new ArrayList<String>();
		for (UserList ul : DBUserList.getAllUserLists()) {
			titles.add(ul.getTitle() + " " + ul.getListResults().size());
		}
		// getAllUserLists returns lists without their entities: Brunch reports 0 results though it
		// holds two.
		assertEquals("[Brunch 0, Dive bars 0]", titles.toString());
	}
}
