/*
 * Known facet tag names; FacetManager matches facets against the CATEGORY name.
 */
package com.welvotia.database.containers;

public enum KnownFacets {
	CATEGORY,
	LOC1;
}
