package com.welvotia.database.containers;

import com.welvotia.database.util.AuthType;
import com.welvotia.util.exception.DBRTException;

import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;

/**
 * Row holder for a ri_metadata row, as far as the authority ranking (AuthType, RimUtil) reads it.
 * The authType is not stored; AuthType.setAuth decides it.
 */
public class RiMetadataBean {

	private Integer		riMetadataId;
	private Integer		resultId;
	private Integer		siteReviewId;
	private String		brandCode;
	private String		vendorCode;
	private AuthType	authType;

	/**
	 * The cursor must be on a row. SQL NULL in the integer columns reads as 0. A SQLException is
	 * rethrown as DBRTException.
	 */
	public RiMetadataBean(CachedRowSet crs) {
		try {
			this.riMetadataId = crs.getInt("ri_metadata_id");
			this.resultId = crs.getInt("result_id");
			this.siteReviewId = crs.getInt("site_review_id");
			this.brandCode = crs.getString("brand_code");
			this.vendorCode = crs.getString("vendor_code");
		} catch (SQLException e) {
			throw new DBRTException(e);
		}
	}

	public Integer getRiMetadataId() {
		return this.riMetadataId;
	}

	public Integer getResultId() {
		return this.resultId;
	}

	public Integer getSiteReviewId() {
		return this.siteReviewId;
	}

	public String getBrandCode() {
		return this.brandCode;
	}

	public String getVendorCode() {
		return this.vendorCode;
	}

	public AuthType getAuthType() {
		return this.authType;
	}

	public void setAuthType(AuthType authType) {
		this.authType = authType;
	}
}
