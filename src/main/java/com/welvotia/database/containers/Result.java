/*
 * Holds one search hit: an id plus facet and property lists, and the scores, distances, location,
 * grouping and status values that search code sets on it through plain accessors. Identity is the
 * resultID alone, so equals and hashCode let collections treat two hits with the same id as one,
 * whatever their other fields hold. DATE_ORDER sorts hits by the start of their time range. The
 * static INACTIVE_STATUSES set decides, through isActiveStatus, whether a status code counts as
 * active. XStream annotations name the element result and write ordinal as an attribute.
 */
package com.welvotia.database.containers;

import com.welvotia.util.StringManip;
import com.welvotia.util.containers.TimeRange;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@XStreamAlias("result")
public class Result implements Serializable{
	
    /**
     * Sorts ascending by time range start in milliseconds; Long.compareTo avoids the overflow a
     * subtraction could hit, so a start of 1000 against 2000 yields a negative result and the
     * earlier hit comes first. Every compared Result needs a non-null time range with a start.
     */
    public static final Comparator<Result> DATE_ORDER =
        new Comparator<Result>() {
	
    	public int compare(Result e1, Result e2) {
    		Long de1 = e1.getTimeRange().getStart().getTimeInMillis();
    		Long de2 = e2.getTimeRange().getStart().getTimeInMillis();
        	return de1.compareTo(de2);
    	}
    };
	
	/**
	 * Stores the given lists as they are, with no copy, so later changes by the caller show
	 * through getFacets and getProperties.
	 */
	public Result(int entityId, List<Facet> f, List<Property> p) {
		resultID = entityId;
		facets = f;
		properties = p;
	}
	/**
	 * Leaves facets and properties null; facets can be set later with setFacets, but properties
	 * only come from the three-argument constructor.
	 */
	public Result(int entityId) {
		this(entityId, null, null);
	}
	public List<Facet> getFacets(){return facets;}
	public List<Property> getProperties(){return properties;}	
	
	/** Gets result ID */
	public Integer getResultID(){return resultID;}
	
	/** Gets calculated distance from the location where the user searched for this result */
	public Double getDistanceFromQueryLocation() {
		return distanceFromQueryLocation;
	}
	/** Sets calculated distance from the location where the user searched for this result */
	public void setDistanceFromQueryLocation(Double distanceFromQueryLocation) {
		this.distanceFromQueryLocation = distanceFromQueryLocation;
	}
	
	public Float getScore(){
		return score;
	}
	
	public void setScore(Float s){
		this.score = s;
	}
	
	public boolean isSponsored() {
		return isSponsored;
	}
	public void setSponsored(boolean isSponsored) {
		this.isSponsored = isSponsored;
	}
	
	public void setFacets(List<Facet> facets) {
		this.facets = facets;
		
	}
	
	/**
	 * This is the number of entries when this entity was grouped for search results
	 */
	public int getCount() {
		return count;
	}
	
	/**
	 * This is the number of entries when this entity was grouped for search results
	 */
	public void setCount(int count) {
		this.count = count;
	}

	public long getGroupId() {
		return this.groupId;
	}
	
	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}
	 
	public Double getEditDistanceFromQueryLocation() {
		return editDistanceFromQueryLocation;
	}
	 
	public void setEditDistanceFromQueryLocation(Double editDistance) {
		this.editDistanceFromQueryLocation = editDistance;
	}
	
	public TimeRange getTimeRange() {
		return timeRange;
	}
	
	public void setTimeRange(TimeRange timeRange) {
		this.timeRange = timeRange;
	}
	
	public int getDescriptionLength() {
		return this.descriptionLength;
	}
	
	public void setDescriptionLength(int descriptionLength) {
		this.descriptionLength = descriptionLength;
	}
	
	public Double getRandom() {
		return random;
	}
	
	public void setRandom(Double random) {
		this.random = random;
	}
	
	public String getEntityTitle() {
		return entityTitle;
	}
	
	/**
	 * A null title is stored as null; any other title passes through
	 * StringManip.stripNonValidXMLCharacters before it is kept, so getEntityTitle returns the
	 * stripped text.
	 */
	public void setEntityTitle(String entityTitle) {
		
		String cleanEntityTitle = entityTitle;
		if (entityTitle != null){
			cleanEntityTitle = StringManip.stripNonValidXMLCharacters(cleanEntityTitle);
		}
		
		this.entityTitle = cleanEntityTitle;
	}
	
	public String getEntityLocName() {
		return entityLocName;
	}
	
	public void setEntityLocName(String entityLocName) {
		this.entityLocName = entityLocName;
	}
	
	public String getEntityLocState() {
		return entityLocState;
	}
	
	public void setEntityLocState(String entityLocState) {
		this.entityLocState = entityLocState;
	}
	
	public String getEntityLocType() {
		return entityLocType;
	}
	
	public void setEntityLocType(String entityLocType) {
		this.entityLocType = entityLocType;
	}
	
	/**
	 * Two Results are equal when their ids have the same int value, so hits with id 7 but
	 * different scores or titles compare equal; both ids must be set.
	 */
	public boolean equals(Object aThat){
		if (this == aThat) return true;
		if ( !(aThat instanceof Result) ) return false;
		Result that = (Result)aThat;
		return this.getResultID().intValue() == that.getResultID().intValue();
	}

	/**
	 * Consistent with equals: based on resultID alone.
	 */
	public int hashCode(){
		return resultID == null ? 0 : resultID.intValue();
	}

	public Double getDistanceFromPinLocation() {
		return distanceFromPinLocation;
	}
	public void setDistanceFromPinLocation(Double distanceFromPinLocation) {
		this.distanceFromPinLocation = distanceFromPinLocation;
	}
	public boolean isEntityIsCrawlable() {
		return entityIsCrawlable;
	}
	public void setEntityIsCrawlable(boolean entityCrawlable) {
		this.entityIsCrawlable = entityCrawlable;
	}

	public void setResultID(Integer resultID) {
		this.resultID = resultID;
	}
	public double getLongitude() {
		return longitude;
	}
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	
	public int getSiteReviewId() {
		return siteReviewId;
	}
	public void setSiteReviewId(int siteReviewId) {
		this.siteReviewId = siteReviewId;
	}
	
	/**
	 * Reads the current status and defers to isActiveStatus, so a null status counts as active.
	 */
	public boolean hasActiveStatus(){
		String status = this.getStatus();
	
		return isActiveStatus(status);
	}
	
	/**
	 * Any code outside INACTIVE_STATUSES is active, including null, since the set holds no null.
	 */
	public static boolean isActiveStatus(String status){
		return ! (INACTIVE_STATUSES.contains(status));
	}
	public Date getDateCreated() {
		return this.dateCreated;
	}
	public void setDateCreated(Date d) {
		this.dateCreated= d;
		
	}
	public String getStatus() {
		return this.status;
	}
	public void setStatus(String status) {
		this.status = status;
	}

	/** Builds the set of status codes that count as inactive */
	private static Set<String> getActiveStatuses(){
		HashSet<String> statuses = new HashSet<String>(5);
		
		statuses.add("x");
		statuses.add("ax");
		statuses.add("qa");
		statuses.add("h");
		statuses.add("tpx");
			
		// Wrapped as unmodifiable, so the shared static set cannot be changed through
		// INACTIVE_STATUSES.
		return Collections.unmodifiableSet(statuses);
	}
	/**
	 * Built once at class initialization from the five codes above; isActiveStatus reads it on
	 * every call.
	 */
	public final static Set<String> INACTIVE_STATUSES = getActiveStatuses();
	
	/**
	 * Written by XStream as an attribute of the result element rather than as a child node.
	 */
	@XStreamAsAttribute
	public int ordinal;

	/** A list of facets the tagged result falls into */
	private List<Facet> facets;
	
	/** A list of properties the result can have */
	private List<Property> properties;
	
	private Integer resultID;
	
	private Double distanceFromQueryLocation;
    
   /**
    * Distance from the search pin 
    */
    private Double distanceFromPinLocation;

 	private Float score;
 	
 	private int count;

 	/**
 	 * Latitude and Longitude
 	 */
 	private Double latitude;
 	private Double longitude;
 	
 	private long groupId;
 	private int descriptionLength;
	private TimeRange timeRange;
	private Double editDistanceFromQueryLocation;
	private Double random;
	private String entityTitle;
	private String entityLocName;
	private String entityLocState;
	private String entityLocType;
	private boolean entityIsCrawlable;
 	private boolean isSponsored;
 	private int siteReviewId;
	private String status;	
	private Date dateCreated;
    private static final long serialVersionUID = 1L; 
}
