/*
 * Verifies that insertOrUpdateEntityLogo keeps one logo row per entity: the second call for entity
 * 1 overwrites "logo-a" with "logo-c", and entity 2's row is left alone.
 */
package com.welvotia.database.sql;

import static org.junit.Assert.assertEquals;

import java.sql.Types;
import java.util.List;

import javax.sql.rowset.CachedRowSet;

import org.junit.Test;

import com.welvotia.testutil.DBTest;
import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;

public class DBEntityLogoTest extends DBTest {

	@Test
	public void setLogoInsertsOnceThenUpdates() throws Exception {
		DBEntityLogo.insertOrUpdateEntityLogo(1L, "logo-a");
		DBEntityLogo.insertOrUpdateEntityLogo(2L, "logo-b");
		DBEntityLogo.insertOrUpdateEntityLogo(1L, "logo-c");

		// The ids are bound as BIGINT parameters, and the ORDER BY puts entity 1 first for the two
		// next() calls below.
		CachedRowSet crs = DBAccess.select("SELECT entity_id, logo_id FROM entity_logo WHERE entity_id IN (?, ?) ORDER BY entity_id",
				List.of(new TypeValue(Types.BIGINT, 1L), new TypeValue(Types.BIGINT, 2L)));
		crs.next();
		assertEquals("logo-c", crs.getString("logo_id"));
		crs.next();
		assertEquals("logo-b", crs.getString("logo_id"));
		// Exactly two rows means the repeat call for entity 1 updated its row instead of inserting
		// another.
		assertEquals(2, crs.size());
	}
}
