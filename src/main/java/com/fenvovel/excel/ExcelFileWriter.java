package com.fenvovel.excel;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Builds an xlsx workbook row by row: rows go to the sheet added last, one string cell for each
 * value (none for a null value).
 */
public class ExcelFileWriter {

	private final Workbook workbook = new XSSFWorkbook();
	private Sheet sheet;

	/**
	 * Adds a sheet and makes it the one rows go to. The rows the caller adds are columnSize wide.
	 */
	public void addWorkSheet(String name, int columnSize) {
		sheet = workbook.createSheet(name);
	}

	public void addRow(List<String> values) {
		Row row = sheet.createRow(sheet.getPhysicalNumberOfRows());
		for (int i = 0; i < values.size(); i++) {
			if (values.get(i) != null)
				row.createCell(i).setCellValue(values.get(i));
		}
	}

	/**
	 * Writes the workbook to out and closes both.
	 */
	public void save(OutputStream out) throws IOException {
		try (OutputStream o = out) {
			workbook.write(o);
		} finally {
			workbook.close();
		}
	}
}
