/*
 * Holds a strategy choice for a site review: the review id, the strategy class name as text, and
 * whether it is the default, all changeable through setters.
 */
package com.welvotia.database.containers.merging;

public class MergingStrategySetting {
	private Integer siteReviewId;
	private String strategyClass;
	/**
	 * A primitive boolean, so it is never null, unlike siteReviewId; the accessor pair isDefault
	 * and setDefault follows the JavaBeans boolean naming for a property called default.
	 */
	private boolean isDefault;

	public MergingStrategySetting(Integer siteReviewId, String strategyClass, boolean isDefault) {
		this.siteReviewId = siteReviewId;
		this.strategyClass = strategyClass;
		this.isDefault = isDefault;
	}

	public Integer getSiteReviewId() {
		return siteReviewId;
	}

	public void setSiteReviewId(Integer siteReviewId) {
		this.siteReviewId = siteReviewId;
	}

	public String getStrategyClass() {
		return strategyClass;
	}

	public void setStrategyClass(String strategyClass) {
		this.strategyClass = strategyClass;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}
}
