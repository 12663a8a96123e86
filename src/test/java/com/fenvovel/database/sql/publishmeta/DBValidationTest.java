/*
 * Stores ADDR-layer validation reports through DBValidation as JSON whose single log records a
 * duplicates count. The reports are then listed by tag, one is read back by source name, and that
 * one is deleted. A second test runs main with a tag and expects no report under that tag.
 */
package com.fenvovel.database.sql.publishmeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import com.fenvovel.content.dns.GlobalNaming.AnalyticSrcKey;
import com.fenvovel.content.dns.GlobalNaming.EnvKey;
import com.fenvovel.content.dns.GlobalNaming.LayerKey;
import com.fenvovel.content.dns.GlobalNaming.SpaceKey;
import com.fenvovel.database.containers.publishmeta.ValidationReport;
import com.welvotia.testutil.DBTest;

public class DBValidationTest extends DBTest {

	/**
	 * The duplicates number is appended as a double, so 2 becomes 2.0 in the JSON. Region and
	 * source key are fixed to NA and PRODUCT.
	 */
	private static String report(String srcName, double duplicates) {
		return "{\"region\":\"NA\",\"layer\":\"ADDR\",\"source\":{\"key\":\"PRODUCT\",\"value\":\"" + srcName + "\"},"
				+ "\"logs\":[{\"key\":\"UniqueId_Address\",\"value\":{\"key\":\"duplicates\",\"value\":" + duplicates + "}}]}";
	}

	/**
	 * Lists the source names of PRODUCT reports for NA and ADDR under the given tag, in the order
	 * they are returned.
	 */
	private static List<String> names(String tag) {
		return DBValidation.selectValidationReports(AnalyticSrcKey.PRODUCT, SpaceKey.NA, LayerKey.ADDR, tag, EnvKey.PROD)
				.stream().map(r -> r.getSource().getName()).collect(Collectors.toList());
	}

	@Test
	public void storesReadsAndDeletesValidationReports() {
		String older = report("denali_na's_17q2", 2);
		assertTrue(DBValidation.createValidationReport("17Q2", older, EnvKey.PROD));
		assertTrue(DBValidation.createValidationReport("17Q2", report("denali_na_17q2_1", 0), EnvKey.PROD));
		// JSON without a region or a source is refused with false.
		assertFalse(DBValidation.createValidationReport("17Q2", "{\"layer\":\"ADDR\"}", EnvKey.PROD));

		// The names come back with denali_na_17q2_1 before the quoted name, which is the reverse
		// of creation order.
		assertEquals(List.of("denali_na_17q2_1", "denali_na's_17q2"), names("17Q2"));
		ValidationReport read = DBValidation.selectValidationReport(SpaceKey.NA, LayerKey.ADDR, "denali_na's_17q2", EnvKey.TEST);
		assertEquals("UniqueId_Address", read.getLogs().get(0).getKey());
		// The comparison uses zero tolerance because 2.0 is held exactly in a double.
		assertEquals(2.0, read.getLogs().get(0).getValue().getValue(), 0);

		assertTrue(DBValidation.deleteValidationReport("17Q2", older, EnvKey.PROD));
		assertNull(DBValidation.selectValidationReport(SpaceKey.NA, LayerKey.ADDR, "denali_na's_17q2", EnvKey.PROD));
		assertEquals(List.of("denali_na_17q2_1"), names("17Q2"));
	}

	@Test
	public void mainIsEmpty() throws Exception {
		DBValidation.main(new String[] { "17Q3" });
		assertEquals(List.of(), names("17Q3"));
	}
}
