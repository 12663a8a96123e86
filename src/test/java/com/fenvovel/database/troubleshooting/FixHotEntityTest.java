/*
 * Writes a small review sheet to stateImportance_17q1.xlsx in the working directory, runs
 * FixHotEntity.main with stdout captured, and compares the printed SQL line by line. Entity ids
 * sit in cell 0 and the review flag in cell 11. Blank entity ids split the rows into blocks. A
 * flag of TRUE or true both take effect.
 */
package com.fenvovel.database.troubleshooting;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import com.fenvovel.excel.ExcelFileWriter;

public class FixHotEntityTest {

	private static final File SHEET = new File("stateImportance_17q1.xlsx");

	@After
	public void cleanUp() {
		SHEET.delete();
	}

	/**
	 * Builds a 12-cell row with the entity id in cell 0 and the flag in cell 11. The other cells
	 * stay null because they come from a fresh String array.
	 */
	private static List<String> row(String id, String flag) {
		List<String> row = new ArrayList<>(Arrays.asList(new String[12]));
		row.set(0, id);
		row.set(11, flag);
		return row;
	}

	@Test
	public void printsCloseAndInsertSqlForTheReviewedBlocks() throws Exception {
		ExcelFileWriter writer = new ExcelFileWriter();
		writer.addWorkSheet("stateImportance", 12);
		writer.addRow(row("Entity ID", "Fix"));
		// block 1: 101 replaced by 103 (flag on the row before it); block 2: 104 replaced by 105 past a blank row
		for (List<String> r : Arrays.asList(row("101", ""), row("102", "TRUE"), row("103", null), row("", ""),
				row("104", "true"), row(null, null), row("105", "")))
			writer.addRow(r);
		writer.save(new FileOutputStream(SHEET));

		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Uses an autoflushing PrintStream over a buffer. The original stdout is restored in
		// finally even if main throws.
		System.setOut(new PrintStream(buf, true));
		try {
			FixHotEntity.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String close = "update na_longlive.hot_entity set is_live = false where entity_id=%s and metadata_dictionary_id=41;";
		String work = "insert into na_longlive.hot_entity(entity_id,metadata_dictionary_id,value,add_schema) values (%s, 41, 'true','denali_search_na_17q1_20170602_epl');";
		String poi = "insert into denali_search_na_17q1_20170602_epl.place_attributes(place_id,metadata_dictionary_id,value) values (%s, 41, 'true');";
		// The expected order is: close 101 and add 103; close 104 and 105, then add 105; one empty
		// line; then the place attribute inserts for 103 and 105.
		assertEquals(Arrays.asList(String.format(close, 101), String.format(work, 103), String.format(close, 104),
				String.format(close, 105), String.format(work, 105), "", String.format(poi, 103), String.format(poi, 105)),
				Arrays.asList(buf.toString().split("\\R")));
	}
}
