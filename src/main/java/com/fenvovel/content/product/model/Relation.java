package com.fenvovel.content.product.model;

/**
 * A related product POI: its poi id and the type of the association.
 */
public class Relation extends FieldValues {
}
