/*
 * Holds one POI category: its id, logo id, name and parent id, filled from values or from the
 * current row of a CachedRowSet.
 */
package com.welvotia.database.containers;

import com.welvotia.util.exception.DBRTException;

import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;

public class TnavPoiCategory {
	
	private Integer tnavPoiCategoryId;
	private Integer logoId;
	private String name;
	private Integer parentId;
	
	/**
	 * Sets only the id; logo id, name and parent id stay null.
	 */
	public TnavPoiCategory(Integer tnavPoiCategoryId) {
		this.tnavPoiCategoryId = tnavPoiCategoryId;
	}
	
	public TnavPoiCategory(Integer tnavPoiCategoryId, Integer logoId, String name, Integer parentId) {
		this.tnavPoiCategoryId = tnavPoiCategoryId;
		this.logoId = logoId;
		this.name = name;
		this.parentId = parentId;
	}
	
	/**
	 * getInt returns 0 for SQL NULL, so a category with no parent or logo gets 0 here rather than
	 * the null the id-only constructor leaves. An SQLException is rethrown wrapped in
	 * DBRTException.
	 */
	public TnavPoiCategory(CachedRowSet crs) {
		try {
			tnavPoiCategoryId = crs.getInt("tnav_poi_category_id");
			logoId = crs.getInt("logo_id");
			name = crs.getString("name");
			parentId = crs.getInt("parent_id");
		} catch (SQLException e) {
			throw new DBRTException(e);
		}
	}
	
	public Integer getTnavPoiCategoryId() {
		return tnavPoiCategoryId;
	}
	
	public void setTnavPoiCategoryId(Integer tnavPoiCategoryId) {
		this.tnavPoiCategoryId = tnavPoiCategoryId;
	}
	
	public Integer getLogoId() {
		return logoId;
	}
	
	public void setLogoId(Integer logoId) {
		this.logoId = logoId;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public Integer getParentId() {
		return parentId;
	}
	
	public void setParentId(Integer parentId) {
		this.parentId = parentId;
	}

}
