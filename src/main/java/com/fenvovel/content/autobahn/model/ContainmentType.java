/*
 * Side of a containment relation; VendorPoiUtil keeps only a PARENT relation's id.
 */
package com.fenvovel.content.autobahn.model;

public enum ContainmentType {
	PARENT, CHILD
}
