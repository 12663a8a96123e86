package com.fenvovel.content.product.model;

/**
 * A product POI's address parts, keyed by the meta dictionary ids of place_address.
 */
public class Address extends FieldValues {
}
