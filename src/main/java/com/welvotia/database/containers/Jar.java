/*
 * Plain holder for a jar record: its id, the review id it belongs to, a file name and a status
 * code. It has one constructor and a getter and setter per field.
 */
package com.welvotia.database.containers;

public class Jar {
	
	private Integer jarId;
	
	private Integer siteReviewId;
	
	private String jarFileName;
	
	private String statusCode;
	
	/**
	 * Stores all four values as given, with no checks, so any of them may be null.
	 */
	public Jar(Integer jarId, Integer siteReviewId, String jarFileName, String statusCode) {
		super();
		this.jarId = jarId;
		this.siteReviewId = siteReviewId;
		this.jarFileName = jarFileName;
		this.statusCode = statusCode;
	}

	public Integer getJarId() {
		return jarId;
	}

	public void setJarId(Integer jarId) {
		this.jarId = jarId;
	}

	public Integer getSiteReviewId() {
		return siteReviewId;
	}

	public void setSiteReviewId(Integer siteReviewId) {
		this.siteReviewId = siteReviewId;
	}

	public String getJarFileName() {
		return jarFileName;
	}

	public void setJarFileName(String jarFileName) {
		this.jarFileName = jarFileName;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

}
