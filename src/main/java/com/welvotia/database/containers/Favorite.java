/*
 * Holds one saved favorite as plain fields with a getter and setter each: its id, owner, source
 * flag, list id, creation date, the gobyId and tnPOIId ids, a summary view and a product page
 * string. It has no logic.
 */
package com.welvotia.database.containers;

import java.util.Date;

public class Favorite {

	/**
	 * Every id is a boxed Long, so it stays null until set.
	 */
	private Long favoriteId;

	
	private String sourceFlag;
	
	private Long userId;
	
	private Long gobyId;
	
	private Long tnPOIId;
	
	private Long favoriteListId;
	
	public Long getFavoriteListId() {
		return favoriteListId;
	}

	public void setFavoriteListId(Long favoriteListId) {
		this.favoriteListId = favoriteListId;
	}

	/**
	 * The setter stores the Date object it is given, so later changes to that Date show through
	 * here.
	 */
	private Date dateCreated;
	
	/**
	 * A summary view kept next to the favorite, returned as the same object that was stored.
	 */
	private BookmarkSummaryView entitySummary;
			
	private String gobyProductPage;

	public Long getFavoriteId() {
		return favoriteId;
	}

	public void setFavoriteId(Long favoriteId) {
		this.favoriteId = favoriteId;
	}

	public String getSourceFlag() {
		return sourceFlag;
	}

	public void setSourceFlag(String sourceFlag) {
		this.sourceFlag = sourceFlag;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public Long getGobyId() {
		return gobyId;
	}

	public void setGobyId(Long gobyId) {
		this.gobyId = gobyId;
	}

	public Long getTnPOIId() {
		return tnPOIId;
	}

	public void setTnPOIId(Long tnPOIId) {
		this.tnPOIId = tnPOIId;
	}
	
	public BookmarkSummaryView getEntitySummary() {
		return entitySummary;
	}

	public void setEntitySummary(BookmarkSummaryView entitySummary) {
		this.entitySummary = entitySummary;
	}

	
	public String getGobyProductPage() {
		return gobyProductPage;
	}

	public void setGobyProductPage(String gobyProductPage) {
		this.gobyProductPage = gobyProductPage;
	}

	public Date getDateCreated() {
		return dateCreated;
	}

	public void setDateCreated(Date dateCreated) {
		this.dateCreated = dateCreated;
	}
}
