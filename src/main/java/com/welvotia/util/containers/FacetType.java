package com.welvotia.util.containers;

/**
 * The kind of a facet, one per Facet subclass.
 */
public enum FacetType {
	AFFILIATE_ACTION,
	ARTIST,
	CATEGORY,
	DTIME,
	LOCATION,
	NV,
	PRICE,
	PRICE_RATING,
	RATING,
	REVIEW_RATING,
	SOCIAL_MEDIA_LINK,
	STRING,
	VENUE;
}
