package com.fenvovel.content.product.model;

/**
 * A POI of a product schema, as read from its place_full_view.
 */
public class ProductPoi extends FieldValues {
}
