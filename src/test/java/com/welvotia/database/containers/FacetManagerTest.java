/*
 * Checks that FacetManager.getDomainFacet returns the first facet in list order named CATEGORY,
 * passing over a DomainFacet named CAT2, and returns null when no facet has that name.
 */
package com.welvotia.database.containers;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.List;

import org.junit.Test;

import com.welvotia.util.containers.Category;

public class FacetManagerTest {

	@Test
	public void picksTheFirstCategoryFacet() {
		DomainFacet music = new DomainFacet("out", "CATEGORY", new Category(7, "Music"));
		DomainFacet other = new DomainFacet("out", "CAT2", new Category(8, "Other"));
		Facet title = new StringValueFacet("out", "TITLE", "Jazz night");
		// The later CATEGORY facet with id 9 is ignored, and assertSame shows the very same
		// instance comes back.
		assertSame(music, FacetManager.getDomainFacet(List.of(title, other, music, new DomainFacet("out", "CATEGORY", new Category(9)))));
		assertNull(FacetManager.getDomainFacet(List.of(title, other)));
	}
}
