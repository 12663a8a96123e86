/*
 * A mutable holder that groups catalog entries, additional info and venue results under one id. It
 * also carries flags for time sensitivity, crawlability, user-generated content and expiry, plus a
 * last-modified string. Each constructor sets only the id or the entries list; every other field
 * keeps its Java default (null or false) until its setter is called.
 */
package com.welvotia.database.containers;

import java.util.List;

public class Entity {
	Long id;
	List<CatalogEntry> entries;
	List<AdditionalInfo> additionalInfo;
	List<Result> venueResults;
	boolean timeSensitive;
	boolean isCrawlable;
	boolean isUG; //indicates whether we have user generated events in here
	/**
	 * A boxed Boolean, so unlike the primitive flags it can stay null; callers that unbox it must
	 * check for null first.
	 */
	Boolean isExpired;
	/**
	 * Kept as plain text; this class neither parses nor checks its format.
	 */
	String lastModified;
	
	/**
	 * Leaves entries null, so getEntries returns null until setEntries is called.
	 */
	public Entity (Long id) {
		this.id = id;
	}
	
	/**
	 * Leaves id null, so getId returns null until setId is called.
	 */
	public Entity (List<CatalogEntry> entries) {
		this.entries = entries;
	}
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public List<CatalogEntry> getEntries() {
		return entries;
	}
	public void setEntries(List<CatalogEntry> entries) {
		this.entries = entries;
	}
	public List<AdditionalInfo> getAdditionalInfo() {
		return additionalInfo;
	}
	public void setAdditionalInfo(List<AdditionalInfo> additionalInfo) {
		this.additionalInfo = additionalInfo;
	}
	public boolean isTimeSensitive() {
		return timeSensitive;
	}
	public void setTimeSensitive(boolean timeSensitive) {
		this.timeSensitive = timeSensitive;
	}
	public boolean isCrawlable() {
		return isCrawlable;
	}
	public void setCrawlable(boolean isCrawlable) {
		this.isCrawlable = isCrawlable;
	}
	
	public boolean isUG() {
		return isUG;
	}
	public void setUG(boolean isUG) {
		this.isUG = isUG;
	}
	
	public List<Result> getVenueResults() {
		return venueResults;
	}
	public void setVenueResults(List<Result> venueResults) {
		this.venueResults = venueResults;
	}
	
	public Boolean getIsExpired() {
		return isExpired;
	}
	public void setIsExpired(Boolean isExpired) {
		this.isExpired = isExpired;
	}
	
	public void setLastModified(String lastModified) {
		this.lastModified = lastModified;
	}
	
	public String getLastModified() {
		return lastModified;
	}
	
	
}
