package com.welvotia.database.containers;

import java.io.Serializable;

/**
 * Serializable holder for a rating count and its average; both fields are boxed and may be null.
 */
public class OverallRating implements Serializable {

	private static final long serialVersionUID = -8022599459904799999L;
	
	// The total number of ratings of what this object is rating
	private Integer totalNumberOfRatings;
	// The overall average rating of what this object is rating
	private Double averageRating;
	
	public OverallRating(Integer totalNumberOfRatings, Double averageRating) {
		this.totalNumberOfRatings = totalNumberOfRatings;
		this.averageRating = averageRating;
	}

	public Integer getTotalNumberOfRatings() {
		return totalNumberOfRatings;
	}

	public void setTotalNumberOfRatings(Integer totalNumberOfRatings) {
		this.totalNumberOfRatings = totalNumberOfRatings;
	}

	public Double getAverageRating() {
		return averageRating;
	}

	public void setAverageRating(Double averageRating) {
		this.averageRating = averageRating;
	}
}
