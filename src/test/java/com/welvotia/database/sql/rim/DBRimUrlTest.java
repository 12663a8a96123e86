/*
 * Checks that DBRimUrl inserts typed URLs per result, from a list or from values, reads them per
 * result and deletes them per result.
 */
package com.welvotia.database.sql.rim;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import com.welvotia.database.containers.rim.RimUrl;
import com.welvotia.testutil.DBTest;

public class DBRimUrlTest extends DBTest {

	/**
	 * Sorting keeps the compared list independent of the order in which rows are read.
	 */
	private static List<String> urls(int resultId) throws Exception {
		return DBRimUrl.getRimUrlByResultId(resultId).stream().map(u -> u.getUrlTypeId() + "|" + u.getUrlLabel() + "|" + u.getUrl())
				.sorted().collect(Collectors.toList());
	}

	@Test
	public void storesReadsAndDeletesTypedUrlsPerResult() throws Exception {
		// A list insert returns the number of rows stored, and the apostrophe in a label is kept
		// as is.
		assertEquals(Integer.valueOf(2), DBRimUrl.insert(List.of(new RimUrl(null, 1, 1, "Joe's menu", "http://a/m"), new RimUrl(null, 1, 2, null, "http://a/t"))));
		assertEquals(Integer.valueOf(0), DBRimUrl.insert(List.of()));
		DBRimUrl.insert(2, 3, "Site", "http://b");

		assertEquals(List.of("1|Joe's menu|http://a/m", "2|null|http://a/t"), urls(1));
		assertEquals(List.of("3|Site|http://b"), urls(2));
		assertEquals(2, DBRimUrl.delete(1));
		// The second delete finds nothing and returns 0.
		assertEquals(0, DBRimUrl.delete(1));
		assertEquals(List.of(), urls(1));
	}
}
