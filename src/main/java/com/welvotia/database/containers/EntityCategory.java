package com.welvotia.database.containers;

import com.welvotia.util.exception.DBRTException;

import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;

/**
 * Row holder for an entity_category row: a category of an entity and how often it was seen.
 */
public class EntityCategory {

	private Integer		categoryId;
	private Integer		categoryCount;

	/**
	 * The cursor must be on a row. A SQLException is rethrown as DBRTException.
	 */
	public EntityCategory(CachedRowSet crs) {
		try {
			this.categoryId = crs.getInt("category_id");
			this.categoryCount = crs.getInt("category_count");
		} catch (SQLException e) {
			throw new DBRTException(e);
		}
	}

	public Integer getCategoryId() {
		return this.categoryId;
	}

	public Integer getCategoryCount() {
		return this.categoryCount;
	}
}
