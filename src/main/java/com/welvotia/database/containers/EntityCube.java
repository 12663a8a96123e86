package com.welvotia.database.containers;

import com.welvotia.util.exception.DBRTException;

import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;

/**
 * Row holder for an entity_cube row, as far as callers read it.
 */
public class EntityCube {

	private Integer		locationId;

	/**
	 * The cursor must be on a row. A NULL location_id reads as null. A SQLException is rethrown as
	 * DBRTException.
	 */
	public EntityCube(CachedRowSet crs) {
		try {
			this.locationId = (Integer) crs.getObject("location_id");
		} catch (SQLException e) {
			throw new DBRTException(e);
		}
	}

	public Integer getLocationId() {
		return this.locationId;
	}
}
