/*
 * Checks that DBDigestException.save stores the same ids and description with or without a
 * Throwable, and that with one the stored exception text begins with the exception's toString.
 */
package com.welvotia.database.sql;

import static org.junit.Assert.assertEquals;

import javax.sql.rowset.CachedRowSet;

import org.junit.Test;

import com.welvotia.testutil.DBTest;
import com.welvotia.util.database.DBAccess;

public class DBDigestExceptionTest extends DBTest {

	@Test
	public void recordDigestExceptionsWithAndWithoutTheException() throws Exception {
		DBDigestException.save(1, 2, 3, 4, 5, 6, 7, 8L, "bad date");
		DBDigestException.save(1, 2, null, 4, 5, 6, 9, null, "no title", new IllegalStateException("title missing"));
		// concat_ws skips nulls, so the second row has no field for its step-inv id or entity id.
		// split_part keeps only the first line of the stored exception, and the rows join ordered
		// by result id, 7 then 9.
		CachedRowSet crs = DBAccess.select("SELECT string_agg(concat_ws('|', plan_id, plan_step_id, plan_step_inv_id, wrapper_id, "
				+ "site_review_id, v_wrapper_id, result_id, entity_id, description, split_part(exception, E'\\n', 1)), ',' ORDER BY result_id) "
				+ "FROM digest_exception");
		crs.next();
		assertEquals("1|2|3|4|5|6|7|8|bad date,1|2|4|5|6|9|no title|java.lang.IllegalStateException: title missing", crs.getString(1));
	}
}
