/*
 * Holds a brand id from JSON; null when the member is absent.
 */
package com.fenvovel.content.autobahn.model;

public class BrandInformation {

	private Integer brandId;

	public Integer getBrandId() {
		return brandId;
	}
}
