/*
 * Checks that category links are stored, read and deleted per result id; delete reports how many
 * rows it removed.
 */
package com.welvotia.database.sql.rim;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import com.welvotia.database.containers.rim.RimCategory;
import com.welvotia.testutil.DBTest;

public class DBRimCategoryTest extends DBTest {

	/**
	 * Sorts the category ids so lists compare directly, since read order is not asserted.
	 */
	private static List<Integer> categories(int resultId) throws Exception {
		return DBRimCategory.getRimCategoryByResultId(resultId).stream().map(RimCategory::getCategoryId).sorted().collect(Collectors.toList());
	}

	@Test
	public void storesReadsAndDeletesCategoryLinksPerResult() throws Exception {
		// The list insert returns 2, the number of links written for result 5.
		assertEquals(Integer.valueOf(2), DBRimCategory.insert(List.of(new RimCategory(null, 5, 20), new RimCategory(null, 5, 10))));
		// A single link can also be inserted from a result id and a category id.
		DBRimCategory.insert(6, 30);

		assertEquals(List.of(10, 20), categories(5));
		assertEquals(List.of(30), categories(6));
		// delete takes a result id and returns the count removed; result 7 has none.
		assertEquals(2, DBRimCategory.delete(5));
		assertEquals(0, DBRimCategory.delete(7));
		// After the delete, the result reads as an empty list, not null.
		assertEquals(List.of(), categories(5));
	}
}
