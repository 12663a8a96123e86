/*
 * Carries one row of wrapper settings: its own id, a friendly name, the id of a linked wrapper, a
 * status code, a creation date, a site review id and two Boolean switches. The single constructor
 * takes every field positionally, and each field can later be replaced through its setter; nothing
 * is validated.
 */
package com.welvotia.database.containers;

import java.util.Date;

public class VirtualWrapper {
		
	private Integer vWrapperId;
	private String friendlyName;
	private Integer wrapperId;
	private String statusCode;
	/**
	 * The Date is stored and returned by reference, so changing it through the constructor
	 * argument or through getCreatedDate alters this object.
	 */
	private Date createdDate;
	private Integer siteReviewId;
	/**
	 * Boxed Booleans may hold null, and unboxing a null one, as in an if test, throws
	 * NullPointerException.
	 */
	private Boolean ignoreInputCategory;
	private Boolean enableBrandParsing;
	
	public VirtualWrapper(Integer vWrapperId, String friendlyName,
			Integer wrapperId, String statusCode, Date createdDate,
			Integer siteReviewId, Boolean ignoreInputCategory, Boolean enableBrandParsing) {
		
		this.vWrapperId = vWrapperId;
		this.friendlyName = friendlyName;
		this.wrapperId = wrapperId;
		this.statusCode = statusCode;
		this.createdDate = createdDate;
		this.siteReviewId = siteReviewId;
		this.ignoreInputCategory = ignoreInputCategory;
		this.enableBrandParsing = enableBrandParsing;
	}
	
	public Integer getvWrapperId() {
		return vWrapperId;
	}
	public void setvWrapperId(Integer vWrapperId) {
		this.vWrapperId = vWrapperId;
	}
	public String getFriendlyName() {
		return friendlyName;
	}
	public void setFriendlyName(String friendlyName) {
		this.friendlyName = friendlyName;
	}
	public Integer getWrapperId() {
		return wrapperId;
	}
	public void setWrapperId(Integer wrapperId) {
		this.wrapperId = wrapperId;
	}
	public String getStatusCode() {
		return statusCode;
	}
	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}
	public Date getCreatedDate() {
		return createdDate;
	}
	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}
	public Integer getSiteReviewId() {
		return siteReviewId;
	}
	public void setSiteReviewId(Integer siteReviewId) {
		this.siteReviewId = siteReviewId;
	}

	public Boolean getIgnoreInputCategory() {
		return ignoreInputCategory;
	}

	public void setIgnoreInputCategory(Boolean ignoreInputCategory) {
		this.ignoreInputCategory = ignoreInputCategory;
	}

	public Boolean getEnableBrandParsing() {
		return enableBrandParsing;
	}

	public void setEnableBrandParsing(Boolean enableBrandParsing) {
		this.enableBrandParsing = enableBrandParsing;
	}
	
}
