/*
 * Carries thirteen fields of statistics for a plan, all wrapper types except the two timestamps,
 * in a mutable holder. There is no logic beyond a full constructor and one getter and one setter
 * per field, and nothing is validated.
 */
package com.welvotia.database.containers;

import java.sql.Timestamp;

public class PlanStats {

	/**
	 * Every numeric and flag field is a wrapper type, so each can hold null; a caller that unboxes
	 * a getter result into int, double or boolean throws NullPointerException on a null.
	 */
	private Integer planStatsId;
	private Integer planId;
	private Integer resultCount;
	private Integer httpRequests;
	private Integer dateTimeProblems;
	private Integer locationProblems;
	private Integer facetExceptions;
	private Double avgProps;
	private Integer urlProblems;
	private Boolean includeInAvg;
	private Integer month;
	/**
	 * The timestamps are stored and returned by reference, and java.sql.Timestamp is mutable, so
	 * changing one outside this object changes what the getters return.
	 */
	private Timestamp startDate;
	private Timestamp endDate;
	
	public PlanStats(Integer planStatsId, Integer planId, Integer resultCount,
			Integer httpRequests, Integer dateTimeProblems,
			Integer locationProblems, Integer facetExceptions, Double avgProps,
			Integer urlProblems, Boolean includeInAvg, Integer month,
			Timestamp startDate, Timestamp endDate) {
		// Arguments are stored as given with no null or range checks; month, for example, is not
		// limited to 1..12.
		super();
		this.planStatsId = planStatsId;
		this.planId = planId;
		this.resultCount = resultCount;
		this.httpRequests = httpRequests;
		this.dateTimeProblems = dateTimeProblems;
		this.locationProblems = locationProblems;
		this.facetExceptions = facetExceptions;
		this.avgProps = avgProps;
		this.urlProblems = urlProblems;
		this.month = month;
		this.startDate = startDate;
		this.endDate = endDate;
		// The flag is set through its public setter after every other field, so a subclass
		// overriding setIncludeInAvg would run during construction and already see the rest
		// assigned.
		setIncludeInAvg(includeInAvg);
	}

	public Integer getPlanStatsId() {
		return planStatsId;
	}
	public void setPlanStatsId(Integer planStatsId) {
		this.planStatsId = planStatsId;
	}
	public Integer getPlanId() {
		return planId;
	}
	public void setPlanId(Integer planId) {
		this.planId = planId;
	}
	public Integer getResultCount() {
		return resultCount;
	}
	public void setResultCount(Integer resultCount) {
		this.resultCount = resultCount;
	}
	public Integer getHttpRequests() {
		return httpRequests;
	}
	public void setHttpRequests(Integer httpRequests) {
		this.httpRequests = httpRequests;
	}
	public Integer getDateTimeProblems() {
		return dateTimeProblems;
	}
	public void setDateTimeProblems(Integer dateTimeProblems) {
		this.dateTimeProblems = dateTimeProblems;
	}
	public Integer getLocationProblems() {
		return locationProblems;
	}
	public void setLocationProblems(Integer locationProblems) {
		this.locationProblems = locationProblems;
	}
	public Integer getFacetExceptions() {
		return facetExceptions;
	}
	public void setFacetExceptions(Integer facetExceptions) {
		this.facetExceptions = facetExceptions;
	}
	public Double getAvgProps() {
		return avgProps;
	}
	public void setAvgProps(Double avgProps) {
		this.avgProps = avgProps;
	}
	public Integer getUrlProblems() {
		return urlProblems;
	}
	public void setUrlProblems(Integer urlProblems) {
		this.urlProblems = urlProblems;
	}
	public Integer getMonth() {
		return month;
	}
	public void setMonth(Integer month) {
		this.month = month;
	}
	public Timestamp getStartDate() {
		return startDate;
	}
	public void setStartDate(Timestamp startDate) {
		this.startDate = startDate;
	}
	public Timestamp getEndDate() {
		return endDate;
	}
	public void setEndDate(Timestamp endDate) {
		this.endDate = endDate;
	}
	public Boolean getIncludeInAvg() {
		return includeInAvg;
	}
	public void setIncludeInAvg(Boolean includeInAvg) {
		this.includeInAvg = includeInAvg;
	}
}
