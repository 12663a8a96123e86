package com.fenvovel.content.product.model;

/**
 * A chain a product POI belongs to: chain id and name.
 */
public class Chain extends FieldValues {
}
