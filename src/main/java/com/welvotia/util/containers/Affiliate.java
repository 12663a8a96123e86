package com.welvotia.util.containers;

import java.io.Serializable;

/**
 * A partner site and the label of its call to action (e.g. "Buy tickets").
 */
public class Affiliate implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int affiliateId;
	private final String affiliateName;
	private final String callToActionLabel;

	public Affiliate(int affiliateId, String affiliateName, String callToActionLabel) {
		this.affiliateId = affiliateId;
		this.affiliateName = affiliateName;
		this.callToActionLabel = callToActionLabel;
	}

	public int getAffiliateId() {
		return affiliateId;
	}

	public String getAffiliateName() {
		return affiliateName;
	}

	public String getCallToActionLabel() {
		return callToActionLabel;
	}
}
