/*
 * Holds one review text for an entity, together with the id of the site review it comes from.
 * Besides plain value constructors, it can load itself from the current row of a CachedRowSet. Two
 * instances are equal when entityId, review and siteReviewId match, whatever their entityReviewId.
 */
package com.welvotia.database.containers;

import com.welvotia.util.exception.DBRTException;

import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;

public class EntityReview {

	private Integer		entityReviewId;
	private Long		entityId;
	private Integer		siteReviewId;
	private String		review;

	public EntityReview(Integer entityReviewId) {
		this.entityReviewId = entityReviewId;
	}

	public EntityReview(Integer entityReviewId, Long entityId, Integer siteReviewId, String review) {
		this.entityReviewId = entityReviewId;
		this.entityId = entityId;
		this.siteReviewId = siteReviewId;
		this.review = review;
	}

	/**
	 * Content-only form: entityReviewId stays null until setEntityReviewId is called.
	 */
	public EntityReview(Long entityId, Integer siteReviewId, String review) {
		this.entityId = entityId;
		this.siteReviewId = siteReviewId;
		this.review = review;
	}

	/**
	 * Column values are read by name from the current row. NULL integer columns become 0 through
	 * getInt and getLong. A failed read is rethrown as DBRTException, which needs no throws
	 * clause.
	 */
	public EntityReview(CachedRowSet crs) {
		try {
			this.entityReviewId = crs.getInt("entity_review_id");
			this.entityId = crs.getLong("entity_id");
			this.siteReviewId = crs.getInt("site_review_id");
			this.review = crs.getString("review");
		} catch (SQLException e) {
			throw new DBRTException(e);
		}
	}

	public Integer getEntityReviewId() {
		return this.entityReviewId;
	}

	public void setEntityReviewId(Integer entityReviewId) {
		this.entityReviewId = entityReviewId;
	}

	public Long getEntityId() {
		return this.entityId;
	}

	public void setEntityId(Long entityId) {
		this.entityId = entityId;
	}

	public Integer getSiteReviewId() {
		return this.siteReviewId;
	}

	public void setSiteReviewId(Integer siteReviewId) {
		this.siteReviewId = siteReviewId;
	}

	public String getReview() {
		return this.review;
	}

	public void setReview(String review) {
		this.review = review;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// Built from the same three fields that equals checks, which keeps equal objects on equal
		// hashes in hash-based collections.
		int result = 1;
		result = prime * result + ((this.entityId == null) ? 0 : this.entityId.hashCode());
		result = prime * result + ((this.review == null) ? 0 : this.review.hashCode());
		result = prime * result + ((this.siteReviewId == null) ? 0 : this.siteReviewId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Uses getClass rather than instanceof, so a subclass instance is never equal to a plain
		// one.
		if (getClass() != obj.getClass())
			return false;
		EntityReview other = (EntityReview) obj;
		if (this.entityId == null) {
			if (other.entityId != null)
				return false;
		} else if (!this.entityId.equals(other.entityId))
			return false;
		if (this.review == null) {
			if (other.review != null)
				return false;
		} else if (!this.review.equals(other.review))
			return false;
		if (this.siteReviewId == null) {
			if (other.siteReviewId != null)
				return false;
		} else if (!this.siteReviewId.equals(other.siteReviewId))
			return false;
		return true;
	}
}
