/*
 * Holds a customer id, bookmark id, bookmark list id, a thumbsUp flag and a creation timestamp,
 * with a getter and setter for each.
 */
package com.welvotia.database.containers;

import java.sql.Timestamp;

public class Vote {

	private Integer customerId;

	private Integer bookmarkId;

	private Integer bookmarkListId;
	
	// true means thumbsUp, false is thumbsDown
	private Boolean thumbsUp;
	
	private Timestamp dateCreated;
	
	/**
	 * The ids arrive as int and are boxed, so they start non-null; the setters take Integer and
	 * can later set null. Besides true and false, thumbsUp may also be null.
	 */
	public Vote(int customerId, int bookmarkId, int bookmarkListId,
			Boolean thumbsUp, Timestamp dateCreated) {
		this.customerId = customerId;
		this.bookmarkId = bookmarkId;
		this.bookmarkListId = bookmarkListId;
		this.thumbsUp = thumbsUp;
		this.dateCreated = dateCreated;
	}

	public Integer getCustomerId() {
		return customerId;
	}

	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}

	public Integer getBookmarkId() {
		return bookmarkId;
	}

	public void setBookmarkId(Integer bookmarkId) {
		this.bookmarkId = bookmarkId;
	}

	public Integer getBookmarkListId() {
		return bookmarkListId;
	}

	public void setBookmarkListId(Integer bookmarkListId) {
		this.bookmarkListId = bookmarkListId;
	}

	public Boolean getThumbsUp() {
		return thumbsUp;
	}

	public void setThumbsUp(Boolean thumbsUp) {
		this.thumbsUp = thumbsUp;
	}

	public Timestamp getDateCreated() {
		return dateCreated;
	}

	public void setDateCreated(Timestamp dateCreated) {
		this.dateCreated = dateCreated;
	}

}
