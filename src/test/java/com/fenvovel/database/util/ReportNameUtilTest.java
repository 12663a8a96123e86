/*
 * Checks the report file names ReportNameUtil derives from underscore-separated schema names,
 * along with the quarter tag and region it extracts. It also checks that a name with an unexpected
 * group count is refused, and that main prints exactly two names.
 */
package com.fenvovel.database.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ReportNameUtilTest {

	private static final String WORK = "denali_search_eu_17q2_20170731_epl";
	private static final String REF = "denali_search_eu_16q4_20170432_epl";

	@Test
	public void namesReportsFromSchemaNames() {
		// The single report name keeps product, region and quarter in lowercase and drops search
		// and the trailing epl. The comparison and id-shift names capitalize those groups and join
		// the two schemas' quarter and date groups with _vs_.
		assertEquals("Report_denali_eu_17q2_20170731.xlsx", ReportNameUtil.getSingleReportFileName(WORK));
		assertEquals("TestReport_Denali_EU_17Q2_20170731_vs_16Q4_20170432.xlsx", ReportNameUtil.getComparisionReportFileName(WORK, REF));
		assertEquals("IdShift_Denali_EU_17Q2_20170731_vs_16Q4_20170432.xlsx", ReportNameUtil.getIdShiftReportFileName(WORK, REF));
		assertEquals("17Q2", ReportNameUtil.getSchemaQuarterTag(WORK));
		// five groups carry no type group
		assertEquals("NA", ReportNameUtil.getRegion("gen3_na_17q1_20170602_epl"));
	}

	@Test(expected = IllegalArgumentException.class)
	public void schemaNameWithOtherGroupCountIsRefused() {
		// na_longlive splits into two groups, which is neither the six of WORK nor five, so it
		// throws.
		ReportNameUtil.getRegion("na_longlive");
	}

	@Test
	public void programPrintsTheSampleNames() {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			ReportNameUtil.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// main prints only the single and comparison names, in that order.
		assertArrayEquals(new String[] { "Report_denali_eu_17q2_20170731.xlsx", "TestReport_Denali_EU_17Q2_20170731_vs_16Q4_20170432.xlsx" },
				buf.toString().trim().split("\\R"));
	}
}
