/*
 * Finds the first facet whose tag name is CATEGORY and returns it cast to DomainFacet, or null if
 * none matches.
 */
package com.welvotia.database.containers;

import java.util.List;

public class FacetManager {

	public static DomainFacet getDomainFacet(List<Facet> facets) {
		assert (facets != null);
		for (Facet f:facets) {
			if (KnownFacets.CATEGORY.toString().equals(f.getTagName()))
				return ((DomainFacet)f);
		}
		
		return null;
	}

}
