/*
 * Checks the IN-list builders: numbers are joined, strings are single-quoted with an inner quote
 * doubled, parameters get one ? per element, and a count of 0 gives ().
 */
package com.welvotia.database.util;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

public class SQLStringUtilTest {

	@Test
	public void buildsInListsOfValuesQuotedStringsAndPlaceholders() {
		assertEquals("(1,2,3)", SQLStringUtil.CollectionToSQLInValues(List.of(1, 2, 3)));
		assertEquals("('cafe','O''Brien')", SQLStringUtil.CollectionToSQLInStringValues(List.of("cafe", "O'Brien")));
		assertEquals("(?,?,?)", SQLStringUtil.CollectionToSQLInParameters(List.of(4L, 5L, 6L)));
		assertEquals("()", SQLStringUtil.CollectionToSQLInParameters(0));
	}
}
