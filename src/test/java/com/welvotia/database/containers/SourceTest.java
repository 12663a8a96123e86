/*
 * Checks that Source equality and hashing collapse duplicates in a HashSet, both for sources built
 * from two URLs and for sources built from an id alone.
 */
package com.welvotia.database.containers;

import static org.junit.Assert.assertEquals;

import java.util.HashSet;
import java.util.List;

import org.junit.Test;

public class SourceTest {

	@Test
	public void equalSourcesCollapseInAHashSet() {
		// The first two sources match in both URLs and collapse into one. The third differs in its
		// first URL and stays separate.
		assertEquals(2, new HashSet<Source>(List.of(new Source("http://a.example/", "http://a.example/buy"),
				new Source("http://a.example/", "http://a.example/buy"), new Source("http://b.example/", "http://a.example/buy"))).size());
		// sources known by id alone, as DBEntity.setSourceIds collects them
		assertEquals(2, new HashSet<Source>(List.of(new Source(1), new Source(2))).size());
		assertEquals(1, new HashSet<Source>(List.of(new Source(1), new Source(1))).size());
	}
}
