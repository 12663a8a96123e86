package com.fenvovel.excel;

/**
 * What ExcelFileReader.nextRow gives for a row without values.
 */
public enum EmptyRowPolicy {
	/** an array of nulls, one for each column */
	RETURN_ARRAY_WITH_NULL
}
