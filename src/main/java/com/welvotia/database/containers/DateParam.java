package com.welvotia.database.containers;

import com.welvotia.util.containers.TimeRange;

/**
 * A named date choice of the fun feed ("today", "this weekend", ...) with its label and range.
 */
public class DateParam {

	private String		name;
	private String		label;
	private TimeRange	timeRange;

	public DateParam(String name, String label, TimeRange timeRange) {
		this.name = name;
		this.label = label;
		this.timeRange = timeRange;
	}

	public String getName() {
		return name;
	}

	public String getLabel() {
		return label;
	}

	public TimeRange getTimeRange() {
		return timeRange;
	}
}
