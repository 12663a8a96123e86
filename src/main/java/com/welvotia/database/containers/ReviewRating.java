/*
 * Serializable review holder: the two-argument constructor sets text and rating, the six-argument
 * one adds the author details and customer id, and only the customer id can change afterwards.
 */
package com.welvotia.database.containers;

import java.io.Serializable;

/**
 * A review text with its rating, author and reviewing customer. ReviewRatingFacet marshals the
 * fields.
 */
public class ReviewRating implements Serializable {

	/**
	 * Kept fixed so reviews serialized earlier still read back.
	 */
	private static final long serialVersionUID = 4120349620514617217L;

	private String review;
	private int rating;
	private String author;
	private String authorUrl;
	private String authorPhoto;
	private String customerId;

	/**
	 * author, authorUrl, authorPhoto and customerId stay null on this path.
	 */
	public ReviewRating(String review, int rating) {
		this.review = review;
		this.rating = rating;
	}

	public ReviewRating(String review, int rating, String author, String authorUrl, String authorPhoto,
			String customerId) {
		this(review, rating);
		this.author = author;
		this.authorUrl = authorUrl;
		this.authorPhoto = authorPhoto;
		this.customerId = customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}
}
