package com.welvotia.util;

import com.welvotia.util.containers.NameValue;
import com.welvotia.util.exception.DBRTException;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.rowset.CachedRowSet;

/**
 * Turns row sets into lists and maps.
 */
public class StructureManip {

	/** Every remaining row, each as its columns' labels and string values in column order. */
	public static List<ArrayList<NameValue>> crs2ArrayList(CachedRowSet crs) {
		List<ArrayList<NameValue>> rows = new ArrayList<ArrayList<NameValue>>();
		try {
			ResultSetMetaData md = crs.getMetaData();
			while (crs.next()) {
				ArrayList<NameValue> row = new ArrayList<NameValue>(md.getColumnCount());
				for (int i = 1; i <= md.getColumnCount(); i++) {
					row.add(new NameValue(md.getColumnLabel(i), crs.getString(i)));
				}
				rows.add(row);
			}
		} catch (SQLException e) {
			throw new DBRTException(e);
		}
		return rows;
	}

	/** Maps each row's keyColumn string to its valueColumn integer; a later row wins. */
	public static Map<String, Integer> hashMapSIFromCachedRowSet(CachedRowSet crs, String keyColumn, String valueColumn) {
		Map<String, Integer> map = new HashMap<String, Integer>();
		try {
			while (crs.next()) {
				map.put(crs.getString(keyColumn), crs.getInt(valueColumn));
			}
		} catch (SQLException e) {
			throw new DBRTException(e);
		}
		return map;
	}

	/** The map turned around: each value to its key. */
	public static Map<Integer, String> hashMapISFromHashMapSI(Map<String, Integer> map) {
		Map<Integer, String> reversed = new HashMap<Integer, String>();
		for (Map.Entry<String, Integer> e : map.entrySet()) {
			reversed.put(e.getValue(), e.getKey());
		}
		return reversed;
	}
}
