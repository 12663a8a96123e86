/*
 * Holds one URL recorded for an entity, with a label, a URL type id and the site review it came
 * from. Objects are built from values or from the current row of a CachedRowSet. equals and
 * hashCode compare the five content fields and ignore entityUrlId, so two objects with the same
 * content are equal whatever their ids.
 */
package com.welvotia.database.containers;

import com.welvotia.util.exception.DBRTException;

import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;

public class EntityUrl {

	private Integer		entityUrlId;
	private Long		entityId;
	private Integer		siteReviewId;
	private Integer		urlTypeId;
	private String		urlLabel;
	private String		url;

	public EntityUrl(Integer entityUrlId) {
		this.entityUrlId = entityUrlId;
	}

	public EntityUrl(Integer entityUrlId, Long entityId, Integer siteReviewId, Integer urlTypeId,
			String urlLabel, String url) {
		this.entityUrlId = entityUrlId;
		this.entityId = entityId;
		this.siteReviewId = siteReviewId;
		this.urlTypeId = urlTypeId;
		this.urlLabel = urlLabel;
		this.url = url;
	}

	/**
	 * Value form without an id; entityUrlId stays null.
	 */
	public EntityUrl(Long entityId, Integer siteReviewId, Integer urlTypeId, String urlLabel,
			String url) {
		this.entityId = entityId;
		this.siteReviewId = siteReviewId;
		this.urlTypeId = urlTypeId;
		this.urlLabel = urlLabel;
		this.url = url;
	}

	/**
	 * Reads by column name from the current row. getInt and getLong give 0 for SQL NULL, so a
	 * missing siteReviewId or urlTypeId loads as 0. equals treats that 0 as different from a null
	 * set through a constructor.
	 */
	public EntityUrl(CachedRowSet crs) {
		try {
			this.entityUrlId = crs.getInt("entity_url_id");
			this.entityId = crs.getLong("entity_id");
			this.siteReviewId = crs.getInt("site_review_id");
			this.urlTypeId = crs.getInt("url_type_id");
			this.urlLabel = crs.getString("url_label");
			this.url = crs.getString("url");
		} catch (SQLException e) {
			throw new DBRTException(e);
		}
	}

	public Integer getEntityUrlId() {
		return this.entityUrlId;
	}

	public void setEntityUrlId(Integer entityUrlId) {
		this.entityUrlId = entityUrlId;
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

	public Integer getUrlTypeId() {
		return this.urlTypeId;
	}

	public void setUrlTypeId(Integer urlTypeId) {
		this.urlTypeId = urlTypeId;
	}

	public String getUrlLabel() {
		return this.urlLabel;
	}

	public void setUrlLabel(String urlLabel) {
		this.urlLabel = urlLabel;
	}

	public String getUrl() {
		return this.url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public int hashCode() {
		// Each null field adds 0 before the next multiplication by 31. For example, with all five
		// fields null the result is 31 to the fifth power, 28629151.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.entityId == null) ? 0 : this.entityId.hashCode());
		result = prime * result + ((this.siteReviewId == null) ? 0 : this.siteReviewId.hashCode());
		result = prime * result + ((this.url == null) ? 0 : this.url.hashCode());
		result = prime * result + ((this.urlLabel == null) ? 0 : this.urlLabel.hashCode());
		result = prime * result + ((this.urlTypeId == null) ? 0 : this.urlTypeId.hashCode());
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
		// Stops at the first field that differs; a null field matches only a null one.
		EntityUrl other = (EntityUrl) obj;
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
		if (this.url == null) {
			if (other.url != null)
				return false;
		} else if (!this.url.equals(other.url))
			return false;
		if (this.urlLabel == null) {
			if (other.urlLabel != null)
				return false;
		} else if (!this.urlLabel.equals(other.urlLabel))
			return false;
		if (this.urlTypeId == null) {
			if (other.urlTypeId != null)
				return false;
		} else if (!this.urlTypeId.equals(other.urlTypeId))
			return false;
		return true;
	}
}
