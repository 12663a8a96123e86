/*
 * Holds a logo id and its media server key, filled from values or from the current row of a
 * CachedRowSet.
 */
package com.welvotia.database.containers;

import com.welvotia.util.exception.DBRTException;

import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;

// container object
public class TnavLogo {

	private String id;													// id
	private String mediaServerKey;										// media_server_key
	
	/**
	 * Leaves mediaServerKey null.
	 */
	public TnavLogo(String id) {
		this.id = id;
	}
	
	public TnavLogo(String id, String mediaServerKey) {
		this.id = id;
		this.mediaServerKey = mediaServerKey;
	}
	
	/**
	 * An SQLException is rethrown wrapped in DBRTException rather than returning a partly filled
	 * object.
	 */
	public TnavLogo(CachedRowSet crs) {
		try {
			id = crs.getString("id");
			mediaServerKey = crs.getString("media_server_key");
		} catch (SQLException e) {
			throw new DBRTException(e);
		}
	}
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getMediaServerKey() {
		return mediaServerKey;
	}

	public void setMediaServerKey(String mediaServerKey) {
		this.mediaServerKey = mediaServerKey;
	}	
	
}
