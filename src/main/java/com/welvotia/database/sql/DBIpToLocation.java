/*
 * Rebuilds the IP-to-location lookup through a staging table, ip_to_location_temp, before
 * replacing the contents of ip_to_location. The table must exist (createTempTable) before rows are
 * bulk-inserted (insertIPEntries), manual overrides are applied (forceSetIPs) and location ids are
 * resolved (setLocationIds). loadSuccessful compares the staging and live row counts. swapTables
 * copies only ip_from, ip_to and location_id into the live table and then drops the staging table,
 * so location ids must be set before the swap.
 */
package com.welvotia.database.sql;

import com.welvotia.util.database.DBAccess;
import com.welvotia.util.exception.DBRTException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import javax.sql.rowset.CachedRowSet;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class DBIpToLocation {

	/**
	 * Minimum staging row count that loadSuccessful accepts as a complete load.
	 */
	private static final Integer MIN_NUMBER_OF_ENTRIES = 2700000;
	private static Logger log = LogManager.getLogger(DBIpToLocation.class
			.getName());

	/**
	 * Requires the staging table, since it first adds the manually_updated flag column that the
	 * following statements write.
	 */
	public static void forceSetIPs() {
		String update = "ALTER TABLE ip_to_location_temp ADD COLUMN manually_updated boolean default false";
		DBAccess.update(update);
		// forces a few known ip ranges to resolve to fixed locations
		String insert = "INSERT INTO ip_to_location_temp (ip_from, ip_to, country_code, country_name, region, city, latitude, longitude, zipcode, manually_updated) VALUES(3514124881, 3514124894, 'US' ,'UNITED STATES', 'MASSACHUSETTS', 'BOSTON', 42.35843, -71.05977, '02108', true)";
		DBAccess.insert(insert);
		// Each UPDATE shortens an existing row's ip_to so that it ends just before the ip_from of
		// a row inserted here, which keeps the ranges from overlapping.
		update = "UPDATE ip_to_location_temp set  ip_to =3514124880, manually_updated = 't' where ip_to_location_id = 4607978";
		DBAccess.update(update);
		insert = "INSERT INTO ip_to_location_temp (ip_from, ip_to, country_code, country_name, region, city, latitude, longitude, zipcode, manually_updated) VALUES(3514124895, 3514126335, 'US' ,'UNITED STATES', 'VIRGINIA', 'HERNDON', 38.96955, -77.3861, '20171', true)";
		DBAccess.insert(insert);
		insert = "INSERT INTO ip_to_location_temp (ip_from, ip_to, country_code, country_name, region, city, latitude, longitude, zipcode, manually_updated) VALUES(1066891776, 1066892031, 'US' ,'UNITED STATES', 'CALIFORNIA', 'SUNNYVALE', 37.36883, -122.03635, '94085', true)";
		DBAccess.insert(insert);
		update = "UPDATE ip_to_location_temp set  ip_to =1066891775, manually_updated = 't' where ip_to_location_id = 1460071";
		DBAccess.update(update);
		insert = "INSERT INTO ip_to_location_temp (ip_from, ip_to, country_code, country_name, region, city, latitude, longitude, zipcode, manually_updated) VALUES(1066892032, 1066892287, 'US' ,'UNITED STATES', 'VIRGINIA', 'CHANTILLY', 38.89428, -77.4311, '20151', true)";
		DBAccess.insert(insert);
		insert = "INSERT INTO ip_to_location_temp (ip_from, ip_to, country_code, country_name, region, city, latitude, longitude, zipcode, manually_updated) VALUES(1815891968, 1815892223, 'US' ,'UNITED STATES', 'CALIFORNIA', 'SUNNYVALE', 37.36883, -122.03635, '94085', true)";
		DBAccess.insert(insert);
		update = "UPDATE ip_to_location_temp set  ip_to =1815891967, manually_updated = 't' where ip_to_location_id = 3293685";
		DBAccess.update(update);
		insert = "INSERT INTO ip_to_location_temp (ip_from, ip_to, country_code, country_name, region, city, latitude, longitude, zipcode, manually_updated) VALUES(1815892224, 1815896063, 'US' ,'UNITED STATES', 'NEW JERSEY', 'NEWARK', 40.73566, -74.17237, '07102', true)";
		DBAccess.insert(insert);

	}

	public static void createTempTable() {
		String qry = "CREATE TABLE ip_to_location_temp (ip_to_location_id serial primary key, ip_from bigint NOT NULL, ip_to bigint NOT NULL, country_code text, country_name text,  region text, city text, latitude double precision, longitude double precision, zipcode text,  location_id integer)";
		DBAccess.update(qry);
	}

	/**
	 * Each entry must be a line of double-quoted, comma-separated fields with at least nine
	 * fields, in table column order, and all entries go into one multi-row INSERT.
	 */
	public static void insertIPEntries(List<String> entries) {
		String insert = "INSERT INTO ip_to_location_temp (ip_from, ip_to, country_code, country_name, region, city, latitude, longitude, zipcode) VALUES ";
		for (String entry : entries) {
			// Splitting on the quote-comma-quote separator leaves a stray quote only on the first
			// and last fields, which the next steps strip.
			String[] toksUn = entry.split("\",\"");
			String[] toks = new String[toksUn.length];
			for (int i = 0; i < toksUn.length; i++) {
				// Single quotes are doubled so they stay inside the quoted SQL text literals built
				// below.
				String normTok = toksUn[i].replaceAll("\'", "\'\'");
				normTok = normTok.replaceAll("\"", "");
				toks[i] = normTok;
			}
			// Fields 0, 1, 6 and 7 are written unquoted as numbers; the other fields are quoted as
			// text.
			insert += "(" + toks[0] + "," + toks[1] + "," + "'" + toks[2]
					+ "','" + toks[3] + "','" + toks[4] + "','" + toks[5]
					+ "'," + toks[6] + "," + toks[7] + ",'" + toks[8] + "'),";
		}
		// Drops the trailing comma left after the last row tuple.
		insert = insert.substring(0, (insert.length() - 1));
		DBAccess.insert(insert);
	}

	public static boolean loadSuccessful() {
		Integer countOfTempTable = 0;
		String qry = "SELECT count(*) from ip_to_location_temp";
		CachedRowSet crs = DBAccess.select(qry);
		try {
			if (crs.next()) {
				countOfTempTable = crs.getInt(1);
			}
		} catch (SQLException e) {
			throw new DBRTException(e.getMessage());
		}
		Integer countOfProdTable = 0;
		qry = "SELECT count(*) from ip_to_location";
		crs = DBAccess.select(qry);
		try {
			if (crs.next()) {
				countOfProdTable = crs.getInt(1);
			}
		} catch (SQLException e) {
			throw new DBRTException(e.getMessage());
		}
		// True only when the staging table holds more than 2,700,000 rows and more than 90% of the
		// live table's count. For example, 2,800,000 against 3,000,000 gives 0.93 and passes,
		// while 2,600,000 fails the minimum. An empty live table makes the ratio infinite, so only
		// the minimum applies.
		return (countOfTempTable > MIN_NUMBER_OF_ENTRIES) && (((double)countOfTempTable / (double)countOfProdTable) > .9);

	}

	/**
	 * Runs the delete, copy and drop on one masterdb connection. On any exception it attempts a
	 * rollback and logs the error without rethrowing, and the connection is committed and closed
	 * in every case.
	 */
	public static void swapTables() {
		Connection conn = null;
		try {
			conn = DBAccess.getConnection("masterdb");
			String qry = "DELETE FROM ip_to_location";
			conn.createStatement().execute(qry);
			qry = "INSERT INTO ip_to_location" +
					"  (ip_from, ip_to, location_id)" +
					" (SELECT ip_from, ip_to, location_id FROM ip_to_location_temp)";
			conn.createStatement().execute(qry);
			qry = "DROP TABLE ip_to_location_temp";
			conn.createStatement().execute(qry);
		} catch (Exception e) {
			try {
				if (conn != null) {
					conn.rollback();
				}
			} catch (SQLException e1) {
				log.error("Rollback failed: " + e1.getMessage(), e1);
			} finally {
				log.error("Failed to transactionally swap ip_to_location tables"
						+ e.getMessage(), e);
			}
		} finally {
			DBAccess.commit(conn);
			DBAccess.close(conn);
		}
	}

	/**
	 * Runs three passes. The first sets every row from the city/town parent of the row's zipcode
	 * location. The second gives one fixed id to rows at one fixed coordinate pair that are still
	 * null. The third matches remaining US rows by case-insensitive city name and region against
	 * state_alias.
	 */
	public static void setLocationIds() {
		String qry = "UPDATE ip_to_location_temp itlt SET location_id = "
				+ "(SELECT location_id FROM locations WHERE "
				+ "location_id in (SELECT location_id FROM location_rel lr JOIN locations l on l.location_id = lr.parent "
				+ "WHERE child=(select location_id FROM locations WHERE type='zipcode' AND name = itlt.zipcode) AND (type='usps city/town' OR type='city/town') LIMIT 1))";
		DBAccess.update(qry);
		qry = "UPDATE ip_to_location_temp SET "
				+ "location_id=59827 WHERE latitude=40.71427 AND longitude=-74.00597 AND location_id IS NULL";
		DBAccess.update(qry);
		qry = 
				"UPDATE ip_to_location_temp itlt SET location_id = " +
						"(SELECT location_id from locations where (type='city/town' OR type ='usps city/town') and lower(name) = lower(itlt.city) " +
						"and lower(itlt.region) = lower(state_alias) limit 1) " +
				    "WHERE location_id is null and country_code='US'";
		DBAccess.update(qry);
	}

}
