package com.fenvovel.excel;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Reads the rows of one sheet of a workbook, after its title row. types holds one POI cell-type
 * code per column (1 = string, 0 = numeric, 4 = boolean) and gives the Java type of its values:
 * String (the text the cell shows), Double or Boolean. A missing cell reads as null.
 */
public class ExcelFileReader {

	private final Sheet sheet;
	private final int[] types;
	private final DataFormatter formatter = new DataFormatter();
	private int rowIndex = 1;

	public ExcelFileReader(String file, String sheetName, int[] types) {
		this.types = types;
		try (InputStream in = new FileInputStream(file)) {
			sheet = WorkbookFactory.create(in).getSheet(sheetName);
		} catch (IOException e) {
			throw new RuntimeException("Unable to read sheet " + sheetName + " of " + file, e);
		}
	}

	/**
	 * The next row's values, one for each column, or null after the last row.
	 */
	public Object[] nextRow(EmptyRowPolicy policy) {
		if (rowIndex > sheet.getLastRowNum())
			return null;
		// RETURN_ARRAY_WITH_NULL: a row the sheet lacks gives an array of nulls
		Row row = sheet.getRow(rowIndex++);
		Object[] values = new Object[types.length];
		for (int i = 0; row != null && i < types.length; i++) {
			Cell cell = row.getCell(i);
			if (cell != null)
				values[i] = read(cell, types[i]);
		}
		return values;
	}

	private Object read(Cell cell, int type) {
		switch (CellType.forInt(type)) {
		case NUMERIC:
			return cell.getNumericCellValue();
		case BOOLEAN:
			return cell.getBooleanCellValue();
		default:
			return formatter.formatCellValue(cell);
		}
	}
}
