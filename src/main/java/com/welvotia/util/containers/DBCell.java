package com.welvotia.util.containers;

/**
 * One value a facet flattens into a column of a table (e.g. result_facets.LOC1_city).
 */
public class DBCell {

	private final String table;
	private final String column;
	private final Object value;

	public DBCell(String table, String column, Object value) {
		this.table = table;
		this.column = column;
		this.value = value;
	}

	public String getTable() {
		return table;
	}

	public String getColumn() {
		return column;
	}

	public Object getValue() {
		return value;
	}
}
