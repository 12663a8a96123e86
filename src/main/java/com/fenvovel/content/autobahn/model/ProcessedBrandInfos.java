/*
 * Brand entries of a processed POI, held in their own list.
 */
package com.fenvovel.content.autobahn.model;

import java.util.ArrayList;
import java.util.List;

public class ProcessedBrandInfos {

	private List<BrandInformation> brandInfos;

	public ProcessedBrandInfos(List<BrandInformation> brandInfos) {
		// The list is copied, so later changes to the caller's list do not show here; null throws
		// NullPointerException.
		this.brandInfos = new ArrayList<BrandInformation>(brandInfos);
	}

	public List<BrandInformation> getBrandInfos() {
		return brandInfos;
	}
}
