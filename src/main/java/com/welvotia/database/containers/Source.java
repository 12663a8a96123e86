package com.welvotia.database.containers;

import java.io.Serializable;
import java.util.Objects;

public class Source implements Serializable {
	
	public Source(String sourceURL, String callToActionURL) {
		super();
		this.callToActionURL = callToActionURL;
		this.sourceURL = sourceURL;
	}
	
	/**
	 * Only the id is set, and both URLs stay null.
	 */
	public Source (Integer i) {
		this.id = i;
		
	}
	
	/**
	 * Equality compares the two URLs and ignores id, except that Sources without a source URL
	 * are also compared by id, to agree with hashCode.
	 */
	public boolean equals(Object aThat){
		if ( this == aThat ) return true;
		if ( !(aThat instanceof Source) ) return false;
		Source that = (Source)aThat;
		return (Objects.equals(this.sourceURL, that.sourceURL) && Objects.equals(this.callToActionURL, that.callToActionURL)
				&& (this.sourceURL != null || Objects.equals(this.id, that.id))) ;
	}

	/**
	 * Agrees with equals. A Source built from an id alone hashes by its id, so Sources with other ids
	 * stay apart in a set without reaching equals.
	 */
	public int hashCode() {
		return sourceURL == null ? Objects.hashCode(id) : Objects.hash(sourceURL, callToActionURL);
	}
	
	public String getSourceURL() {
		return sourceURL;
	}
	public void setSourceURL(String sourceURL) {
		this.sourceURL = sourceURL;
	}
	public String getCallToActionURL() {
		return callToActionURL;
	}
	public void setCallToActionURL(String callToActionURL) {
		this.callToActionURL = callToActionURL;
	}
 	/** Gets source ID for use as FK */
	public Integer getId(){return id;}
	public void setId(Integer i){ id=i;}

	private String sourceURL;
	private String callToActionURL;
	private Integer id;
	
	private static final long serialVersionUID = 9007976425463453272L;
}
