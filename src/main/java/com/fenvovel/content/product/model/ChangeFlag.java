package com.fenvovel.content.product.model;

/**
 * How a POI changed between two product schemas (place_delta.flag).
 */
public enum ChangeFlag {
	ADD, UPDATE, DELETE
}
