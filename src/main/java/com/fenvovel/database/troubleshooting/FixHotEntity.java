/*
 * Reads the sheet of a reviewed importance report and prints SQL to apply the review. Rows come in
 * groups separated by rows with a blank entity id. The first row of each group gets an update that
 * sets is_live to false in hot_entity. A row whose last column contains "true" makes the following
 * row's entity get inserts into hot_entity and place_attributes. Working-database statements are
 * printed first, then a blank line, then the place-database ones.
 */
package com.fenvovel.database.troubleshooting;

import com.fenvovel.excel.EmptyRowPolicy;
import com.fenvovel.excel.ExcelFileReader;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class FixHotEntity {
	public static void main(String[] args) {
		String file = "stateImportance_17q1.xlsx";
		String sheetName = "stateImportance";
		// The entity id is read from the first column and the review flag from the last (index
		// 11).
		int colSize = 12;
		int metaDicId = 41;

		int[] types = new int[colSize];
		for (int i = 0; i < colSize; i++) {
			types[i] = 1;
		}

		List<String> workingDBSqls = new ArrayList<>();
		List<String> poiDBSqls = new ArrayList<>();

		ExcelFileReader reader = new ExcelFileReader(file, sheetName, types);
		Object[] buf = null;

		boolean first = true;
		boolean fetchNext = false;
		boolean closeNext = false;
		while ((buf = reader.nextRow(EmptyRowPolicy.RETURN_ARRAY_WITH_NULL)) != null) {
			String flag = (String) buf[colSize - 1];
			String entityId = (String) buf[0];

			// The very first row counts as the start of a group, so it is closed.
			if (first) {
				first = false;
				closeNext = true;
			}

			if (closeNext) {
				addCloseSql(entityId, metaDicId, workingDBSqls);
			}

			// A blank id only marks a boundary; addCloseSql above skips it. fetchNext is not
			// cleared here, so a flag set just before a blank row carries over to the next group's
			// first row.
			if (StringUtils.isBlank(entityId)) {
				closeNext = true;
				continue;
			} else {
				closeNext = false;
			}

			// The match ignores case, so "True" also counts. The flag row itself gets no insert.
			if (StringUtils.isNotBlank(flag)
					&& flag.toUpperCase().contains("TRUE")) {
				fetchNext = true;
				continue;
			}

			if (fetchNext) {
				addSql(entityId, metaDicId, workingDBSqls, poiDBSqls);
			}
			fetchNext = false;
		}

		printSqls(workingDBSqls, poiDBSqls);
	}

	private static void printSqls(List<String> workingDBSqls,
			List<String> poiDBSqls) {
		for (String sql : workingDBSqls) {
			System.out.println(sql);
		}

		System.out.println("");
		for (String sql : poiDBSqls) {
			System.out.println(sql);
		}
	}

	private static void addCloseSql(String entityId, int metaDicId,
			List<String> container) {
		if (StringUtils.isNotBlank(entityId)) {
			String closeSql = "update na_longlive.hot_entity set is_live = false where entity_id="
					+ entityId
					+ " and metadata_dictionary_id="
					+ metaDicId
					+ ";";

			container.add(closeSql);
		}
	}

	/**
	 * Builds one insert for each target with the value 'true' and the fixed new schema name. The
	 * two lists are printed separately.
	 */
	private static void addSql(String entityId, int metaDicId,
			List<String> workdingDbSqls, List<String> poiDbSqls) {
		String schema = "denali_search_na_17q1_20170602_epl";
		String insertPoiDBSql = "insert into "
				+ schema
				+ ".place_attributes(place_id,metadata_dictionary_id,value) "
				+ "values (" + entityId + ", " + metaDicId + ", 'true');";
		String insertWorkingDBSql = "insert into na_longlive.hot_entity(entity_id,metadata_dictionary_id,value,add_schema) "
				+ "values (" + entityId + ", " + metaDicId + ", 'true','"
				+ schema + "');";

		workdingDbSqls.add(insertWorkingDBSql);
		poiDbSqls.add(insertPoiDBSql);
	}

}
