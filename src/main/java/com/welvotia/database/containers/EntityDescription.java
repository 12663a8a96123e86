/*
 * Carries a description text for an entity, the id of the site review it is tied to, and a
 * separately stored length. It can be built from values or from the current row of a CachedRowSet.
 * Its equals and hashCode cover the four content fields but not entityDescriptionId.
 */
package com.welvotia.database.containers;

import com.welvotia.util.exception.DBRTException;

import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;

public class EntityDescription {

	private Integer		entityDescriptionId;
	private Long		entityId;
	private Integer		siteReviewId;
	private Integer		descLen;
	private String		description;

	public EntityDescription(Integer entityDescriptionId) {
		this.entityDescriptionId = entityDescriptionId;
	}

	public EntityDescription(Integer entityDescriptionId, Long entityId, Integer siteReviewId,
			Integer descLen, String description) {
		this.entityDescriptionId = entityDescriptionId;
		this.entityId = entityId;
		this.siteReviewId = siteReviewId;
		this.descLen = descLen;
		this.description = description;
	}

	/**
	 * Same as the full constructor, but entityDescriptionId stays null.
	 */
	public EntityDescription(Long entityId, Integer siteReviewId, Integer descLen,
			String description) {
		this.entityId = entityId;
		this.siteReviewId = siteReviewId;
		this.descLen = descLen;
		this.description = description;
	}

	/**
	 * Reads the cursor's current row and rethrows any SQLException as DBRTException. A SQL NULL id
	 * or length arrives as 0, not null, because getInt and getLong return 0 for NULL.
	 */
	public EntityDescription(CachedRowSet crs) {
		try {
			this.entityDescriptionId = crs.getInt("entity_description_id");
			this.entityId = crs.getLong("entity_id");
			this.siteReviewId = crs.getInt("site_review_id");
			// descLen is taken from its own column and not computed from description, so the two
			// can differ.
			this.descLen = crs.getInt("desc_len");
			this.description = crs.getString("description");
		} catch (SQLException e) {
			throw new DBRTException(e);
		}
	}

	public Integer getEntityDescriptionId() {
		return this.entityDescriptionId;
	}

	public void setEntityDescriptionId(Integer entityDescriptionId) {
		this.entityDescriptionId = entityDescriptionId;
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

	public Integer getDescLen() {
		return this.descLen;
	}

	public void setDescLen(Integer descLen) {
		this.descLen = descLen;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public int hashCode() {
		// Hashes the same fields that equals compares, so equal objects always get equal hashes.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.descLen == null) ? 0 : this.descLen.hashCode());
		result = prime * result + ((this.description == null) ? 0 : this.description.hashCode());
		result = prime * result + ((this.entityId == null) ? 0 : this.entityId.hashCode());
		result = prime * result + ((this.siteReviewId == null) ? 0 : this.siteReviewId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		EntityDescription other = (EntityDescription) obj;
		// Fields are compared in turn and the first mismatch returns false; null matches only
		// null.
		if (this.descLen == null) {
			if (other.descLen != null)
				return false;
		} else if (!this.descLen.equals(other.descLen))
			return false;
		if (this.description == null) {
			if (other.description != null)
				return false;
		} else if (!this.description.equals(other.description))
			return false;
		if (this.entityId == null) {
			if (other.entityId != null)
				return false;
		} else if (!this.entityId.equals(other.entityId))
			return false;
		if (this.siteReviewId == null) {
			if (other.siteReviewId != null)
				return false;
		} else if (!this.siteReviewId.equals(other.siteReviewId))
			return false;
		return true;
	}
}
