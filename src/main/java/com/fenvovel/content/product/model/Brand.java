package com.fenvovel.content.product.model;

/**
 * A brand of a product POI: original and translated name, and its meta dictionary id.
 */
public class Brand extends FieldValues {
}
