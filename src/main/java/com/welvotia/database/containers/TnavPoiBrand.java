package com.welvotia.database.containers;

import com.welvotia.util.exception.DBRTException;

import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;

// container object for a tnav_poi_brand row
public class TnavPoiBrand {

	private String code;												// code
	private String logoId;												// logo_id
	private String name;												// name

	/**
	 * A read failure is rethrown as DBRTException.
	 */
	public TnavPoiBrand(CachedRowSet crs) {
		try {
			code = crs.getString("code");
			logoId = crs.getString("logo_id");
			name = crs.getString("name");
		} catch (SQLException e) {
			throw new DBRTException(e);
		}
	}

	public String getLogoId() {
		return logoId;
	}

	public String getName() {
		return name;
	}
}
