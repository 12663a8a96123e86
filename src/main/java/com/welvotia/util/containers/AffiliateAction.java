package com.welvotia.util.containers;

import java.io.Serializable;

/**
 * An affiliate's call to action for one result: the affiliate and the URL it leads to.
 */
public class AffiliateAction implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Affiliate affiliate;
	private final String callToActionURL;

	public AffiliateAction(Affiliate affiliate, String callToActionURL) {
		this.affiliate = affiliate;
		this.callToActionURL = callToActionURL;
	}

	public Affiliate getAffiliate() {
		return affiliate;
	}

	public String getCallToActionURL() {
		return callToActionURL;
	}
}
