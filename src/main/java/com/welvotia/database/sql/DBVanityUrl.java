/*
 * Looks up, lists, adds and deletes vanity URL records in the vanity_url table, mapping each row
 * to a VanityURL. Lookups match the URL case-insensitively within one client id, and row-set read
 * errors are logged rather than thrown. Writes go through the four-argument DBAccess.update with
 * the same named target.
 */
package com.welvotia.database.sql;

import com.welvotia.database.containers.VanityURL;
import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.sql.rowset.CachedRowSet;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class DBVanityUrl {

	private static final Logger LOGGER = LogManager.getLogger(DBVanityUrl.class);

	/**
	 * Lowercases the input and compares it with lower(url), so both Foo and foo match a stored
	 * FOO. Only the first matching row is used. Null means either no match or a read error; a null
	 * url throws before any query runs.
	 */
	public static VanityURL getVanityUrl(String url, String clientId) {
		String select = "SELECT vanity_url_id, url, client_id, vanity_type, destination FROM vanity_url WHERE lower(url) = ? AND client_id = ?";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.VARCHAR, url.toLowerCase()));
		tv.add(new TypeValue(Types.VARCHAR, clientId));
		CachedRowSet crs = DBAccess.select(select, tv);
		try {
			if (!crs.next()) {
				return null;
			} else {
				int vanityUrlId = crs.getInt("vanity_url_id");
				String vurl = crs.getString("url");
				String vclientId = crs.getString("client_id");
				String vanityType = crs.getString("vanity_type");
				String destination = crs.getString("destination");
				VanityURL vanityUrl = new VanityURL(vanityUrlId, vurl, vclientId, vanityType, destination);
				return vanityUrl;
			}
		} catch (SQLException e) {
			LOGGER.error("Error while reading from row set.", e);
			return null;
		}
	}

	/**
	 * On a read error the rows read so far are returned instead of an exception.
	 */
	public static List<VanityURL> getAllVanityUrls() {
		List<VanityURL> vanityUrls = new ArrayList<VanityURL>();
		String select = "SELECT vanity_url_id, url, client_id, vanity_type, destination FROM vanity_url";
		CachedRowSet crs = DBAccess.select(select);
		try {
			while (crs.next()) {
				int vanityUrlId = crs.getInt("vanity_url_id");
				String vurl = crs.getString("url");
				String vclientId = crs.getString("client_id");
				String vanityType = crs.getString("vanity_type");
				String destination = crs.getString("destination");
				VanityURL vanityUrl = new VanityURL(vanityUrlId, vurl, vclientId, vanityType, destination);
				vanityUrls.add(vanityUrl);
			}
		} catch (SQLException e) {
			LOGGER.error("Error while reading from row set.", e);
		}
		return vanityUrls;
	}

	public static void deleteVanityUrl(Integer vanityUrlId) {
		String delete = "DELETE FROM vanity_url WHERE vanity_url_id = ?";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, vanityUrlId));
		DBAccess.update(delete, tv, null, "dbmasterwrite");
	}

	/**
	 * Client id and vanity type are stored as their toString() values, and the URL is stored in
	 * the case given, since lookups lowercase both sides.
	 */
	public static void addVanityUrl(String url, VanityURL.ClientId clientId, VanityURL.VanityType vanityType,
			String destination) {
		String insert = "INSERT INTO vanity_url (url, client_id, vanity_type, destination) VALUES (?,?,?,?)";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.VARCHAR, url));
		tv.add(new TypeValue(Types.VARCHAR, clientId.toString()));
		tv.add(new TypeValue(Types.VARCHAR, vanityType.toString()));
		tv.add(new TypeValue(Types.VARCHAR, destination));
		DBAccess.update(insert, tv, null, "dbmasterwrite");

	}
}
