/*
 * Runs caller-supplied SQL against a named data source and turns the rows into a count,
 * table/count pairs or DataIntegrity objects. selectCount and validateAddrByRegionSchema first set
 * search_path on their connection, so unqualified table names in the SQL resolve in schemaName.
 * validateDataIntegrityByRegionSchema binds TypeValue parameters instead. Each method opens its
 * own connection and closes it in finally, and SQL errors are logged rather than thrown, leaving a
 * default or partial result.
 */
package com.fenvovel.database.sql.poidb;

import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;
import com.fenvovel.database.containers.publishmeta.DataIntegrity;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sql.rowset.CachedRowSet;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Usage:
 * This file holds database functions under a postgres databases. These functions might be different from the functions under
 * other database, such as searchdb or naviuserdb. For other databases, create new java file.
 *
 */

public class DBStats {
	private static Logger log = LogManager.getLogger(DBStats.class);
	
	/**
	 * Returns the first column of the first row as an int, or -1 when there is no row or the query
	 * fails.
	 */
	public static int selectCount(String sql, String schemaName, String dsName) {
		Connection conn = DBAccess.getConnection(dsName);
		// search_path is a session setting, so it has to be set on the same connection the select
		// then uses.
		DBAccess.update("set search_path='" + schemaName + "';", conn);

		int count = -1;
		try {
			CachedRowSet crs = DBAccess.select(sql, conn);
			if (crs.next()) {
				count = crs.getInt(1);
			}
		} catch (SQLException e) {
			log.error("ds=" + dsName + ", sql=" + sql, e);
		} finally {
			DBAccess.close(conn);
			conn = null;
		}

		return count;
	}
	
	/**
	 * Each row must have table_name and count columns and becomes a name-to-Double entry; the list
	 * is typed Object because of these entries.
	 */
	public static ArrayList<Object> validateAddrByRegionSchema(String sql, String schemaName, String dsName) {
		ArrayList<Object> countLogs = new ArrayList<Object>();
		Connection conn = DBAccess.getConnection(dsName);
		DBAccess.update("set search_path='" + schemaName + "';", conn);
	    CachedRowSet crs = DBAccess.select(sql, conn);
		try {
			while (crs.next()) {
				String tableName = crs.getString("table_name");
				String countValue = crs.getString("count");
				try {
					countLogs.add(new AbstractMap.SimpleEntry<String, Double>(tableName,
							Double.parseDouble(countValue)));	
				} catch (NumberFormatException e){
					countLogs.add(new AbstractMap.SimpleEntry<String, Double>(tableName, -1.0));
					countLogs.add(new AbstractMap.SimpleEntry<String, Double>(countValue, -1.0));
				}
	            System.out.println("Table: " + tableName + " | Count: " + countValue);
	        }
		} catch (SQLException e) {
			log.error("ds=" + dsName + ", sql=" + sql, e);
		} finally {
			DBAccess.close(conn);
			conn = null;
		}

		return countLogs;
	}

	/**
	 * Each row becomes a DataIntegrity holding unidb_id, indicator and the two SQL array columns,
	 * copied into ArrayLists.
	 */
	public static ArrayList<DataIntegrity> validateDataIntegrityByRegionSchema(String sql, List<TypeValue> tv, String dsName) {
		ArrayList<DataIntegrity> dataIntegrityLogs = new ArrayList<DataIntegrity>();
		Connection conn = DBAccess.getConnection(dsName);
	    CachedRowSet crs = DBAccess.select(sql, tv, conn, null);
		try {
			while (crs.next()) {
				DataIntegrity resultRow = new DataIntegrity();
				resultRow.setUniDb_id(crs.getLong("unidb_id"));
				resultRow.setIndicator(crs.getString("indicator"));
				// getArray returns the column's elements as a Java array, cast here to Object[]
				// before wrapping it in a list.
				Object[] list = (Object[]) crs.getArray("unidb_values").getArray();
		        resultRow.setUniDB_values(new ArrayList(Arrays.asList(list)));
				list = (Object[]) crs.getArray("pipelinedb_values").getArray();
		        resultRow.setPipelineDB_values(new ArrayList(Arrays.asList(list)));
							
				dataIntegrityLogs.add(resultRow);
				System.out.println(resultRow.toString());
			}
		} catch (SQLException e) {
			log.error("ds=" + dsName + ", sql=" + sql, e);
		} finally {
			DBAccess.close(conn);
			conn = null;
		}

		return dataIntegrityLogs;
	}

		
}
