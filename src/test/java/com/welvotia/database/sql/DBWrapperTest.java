/*
 * Checks wrapper lookups: a URL search returns wrapper ids, one wrapper is read back by id with
 * its stored fields, and v-wrappers are listed for each wrapper.
 */
package com.welvotia.database.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import com.welvotia.database.containers.WrapperBean;
import com.welvotia.testutil.DBTest;
import com.welvotia.util.database.DBAccess;

public class DBWrapperTest extends DBTest {

	@Test
	public void findsWrappersAndTheirVWrappers() {
		// The URL of wrapper 1 is in mixed case, while the host column is lower case.
		DBAccess.update("INSERT INTO wrappers (wrapper_id, wrapper_code, url, host, db_loaded_flag, date_created, input_dtype, wrapper_metadata_id) VALUES "
				+ "(1, 'com.x.ClubWrapper', 'http://www.Clubs.example/events', 'www.clubs.example', 'Y', now(), 4, 9), "
				+ "(2, 'com.x.ArtWrapper', 'http://art.example/shows', 'art.example', 'N', now(), 5, 10)");
		DBAccess.update("INSERT INTO v_wrappers (v_wrapper_id, wrapper_id) VALUES (11, 1), (12, 1), (13, 2)");

		// A mixed-case fragment finds wrapper 1 only, so matching ignores case; the result is a
		// list of integer ids.
		assertEquals(List.of(1), DBWrapper.searchWrappersByUrl("clubs.EXAMPLE"));
		// ".example/" occurs in both url values, so both wrappers are returned.
		assertEquals(2, DBWrapper.searchWrappersByUrl(".example/").size());
		WrapperBean wrapper = DBWrapper.selectWrapperById(2);
		assertEquals("com.x.ArtWrapper", wrapper.getWrapperCode());
		assertEquals(Integer.valueOf(5), wrapper.getInputDtype());
		// An unknown id gives null here, while the v-wrapper lookup below gives an empty list
		// instead.
		assertNull(DBWrapper.selectWrapperById(3));
		// Wrapper 1 owns v-wrappers 11 and 12.
		assertEquals(2, DBWrapper.getVWrappersForWrapper(1).size());
		assertTrue(DBWrapper.getVWrappersForWrapper(3).isEmpty());
	}
}
