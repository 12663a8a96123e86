/*
 * Reads the wrappers and v_wrappers tables: finds wrapper ids by URL substring, loads one wrapper
 * row into a WrapperBean, and lists the v_wrapper ids tied to a wrapper. Each method binds its
 * parameters through DBAccess, and any SQLException while reading rows is rethrown as an unchecked
 * DBRTException.
 */
package com.welvotia.database.sql;

import com.welvotia.database.containers.WrapperBean;
import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;
import com.welvotia.util.exception.DBRTException;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.sql.rowset.CachedRowSet;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class DBWrapper {
	private static Logger log = LogManager.getLogger(DBWrapper.class);
	/**
	 * The url is wrapped in % on both sides, so the match is a case-insensitive substring; the
	 * list is empty when nothing matches.
	 */
	public static List<Integer> searchWrappersByUrl(String url) {
		List<Integer> wrapperIds = new ArrayList<Integer>();
		String qry="SELECT wrapper_id FROM wrappers WHERE url ilike ?";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.VARCHAR, "%"+url+"%"));
		CachedRowSet crs = DBAccess.select(qry,tv);
		try {
			while (crs.next()) {
				wrapperIds.add(crs.getInt("wrapper_id"));
			}
		} catch (SQLException e) {
			throw new DBRTException(e);
		}
		return wrapperIds;
	}
	/**
	 * Only the first matching row is mapped, and null is returned when there is none. date_created
	 * is converted to a java.util.Date from its timestamp milliseconds, and NULL integer columns
	 * read as 0.
	 */
	public static WrapperBean selectWrapperById(Integer wrapperId) {
		String qry="SELECT wrapper_id, wrapper_code, url, host, db_loaded_flag, description, date_created, input_dtype, output_dtype, common_dtype, wrapper_metadata_id " +
				"FROM wrappers WHERE wrapper_id=?";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, wrapperId));
		CachedRowSet crs = DBAccess.select(qry,tv);
		try {
			if (crs.next()) {
				WrapperBean wb = new WrapperBean(
						crs.getInt("wrapper_id"),
						crs.getString("wrapper_code"),
						crs.getString("url"),
						crs.getString("host"),
						crs.getString("db_loaded_flag"),
						crs.getString("description"),
						new Date(crs.getTimestamp("date_created").getTime()),
						crs.getInt("input_dtype"),
						crs.getInt("output_dtype"),
						crs.getInt("common_dtype"),
						crs.getInt("wrapper_metadata_id"));
				return wb;
			}
		} catch (SQLException e) {
			throw new DBRTException(e);
		}
		return null;
	}
	/**
	 * Returns every v_wrapper id recorded for the wrapper, or an empty list.
	 */
	public static List<Integer> getVWrappersForWrapper(Integer wrapperId) {
		List<Integer> vwrappers = new ArrayList<Integer>();
		String qry="SELECT v_wrapper_id FROM v_wrappers WHERE wrapper_id = ?";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, wrapperId));
		CachedRowSet crs = DBAccess.select(qry,tv);
		try {
			while (crs.next()) {
				vwrappers.add(crs.getInt("v_wrapper_id"));
			}
		} catch (SQLException e) {
			throw new DBRTException(e);
		}
		return vwrappers;
	}
}
