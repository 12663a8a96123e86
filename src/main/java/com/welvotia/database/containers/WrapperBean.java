/*
 * Holds the eleven columns of one wrapper record: ids, a code, a url and host, a loaded flag kept
 * as a String, a description, a creation date and three Integer type codes plus a metadata id.
 * Values are set all at once through the constructor and individually through setters, with no
 * checks, and the class defines no equals or hashCode, so instances compare by identity.
 */
package com.welvotia.database.containers;

import java.util.Date;

public class WrapperBean {
	
	private Integer wrapperId;
	private String wrapperCode;
	private String url;
	private String host;
	private String dbLoadedFlag;
	private String description;
	/**
	 * Stored and returned by reference, so callers that mutate the Date change this bean too.
	 */
	private Date dateCreated;
	private Integer inputDtype;
	private Integer outputDtype;
	private Integer commonDtype;
	private Integer wrapperMetadataId;

	/**
	 * Arguments are positional and neighbouring ones share a type, such as the five Strings after
	 * wrapperId or the four trailing Integers, so swapping two still compiles and stores values in
	 * the wrong fields.
	 */
	public WrapperBean(Integer wrapperId, String wrapperCode, String url,
			String host, String dbLoadedFlag, String description,
			Date dateCreated, Integer inputDtype, Integer outputDtype,
			Integer commonDtype, Integer wrapperMetadataId) {
		
		this.wrapperId = wrapperId;
		this.wrapperCode = wrapperCode;
		this.url = url;
		this.host = host;
		this.dbLoadedFlag = dbLoadedFlag;
		this.description = description;
		this.dateCreated = dateCreated;
		this.inputDtype = inputDtype;
		this.outputDtype = outputDtype;
		this.commonDtype = commonDtype;
		this.wrapperMetadataId = wrapperMetadataId;
	}


	public Integer getWrapperId() {
		return wrapperId;
	}

	public void setWrapperId(Integer wrapperId) {
		this.wrapperId = wrapperId;
	}

	public String getWrapperCode() {
		return wrapperCode;
	}

	public void setWrapperCode(String wrapperCode) {
		this.wrapperCode = wrapperCode;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getDbLoadedFlag() {
		return dbLoadedFlag;
	}

	public void setDbLoadedFlag(String dbLoadedFlag) {
		this.dbLoadedFlag = dbLoadedFlag;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Date getDateCreated() {
		return dateCreated;
	}

	public void setDateCreated(Date dateCreated) {
		this.dateCreated = dateCreated;
	}

	public Integer getInputDtype() {
		return inputDtype;
	}

	public void setInputDtype(Integer inputDtype) {
		this.inputDtype = inputDtype;
	}

	public Integer getOutputDtype() {
		return outputDtype;
	}

	public void setOutputDtype(Integer outputDtype) {
		this.outputDtype = outputDtype;
	}

	public Integer getCommonDtype() {
		return commonDtype;
	}

	public void setCommonDtype(Integer commonDtype) {
		this.commonDtype = commonDtype;
	}

	public Integer getWrapperMetadataId() {
		return wrapperMetadataId;
	}

	public void setWrapperMetadataId(Integer wrapperMetadataId) {
		this.wrapperMetadataId = wrapperMetadataId;
	}


}
