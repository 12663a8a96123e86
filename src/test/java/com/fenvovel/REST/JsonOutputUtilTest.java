/*
 * Checks that a ValidationReport holding nested log pairs round-trips through JsonOutputUtil: the
 * read-back copy must serialize to identical JSON, keep its logs in order and keep their double
 * values.
 */
package com.fenvovel.REST;

import static org.junit.Assert.assertEquals;

import com.fenvovel.content.dns.GlobalNaming;
import com.fenvovel.database.containers.publishmeta.ValidationReport;

import java.util.AbstractMap.SimpleEntry;

import org.junit.Test;

public class JsonOutputUtilTest {

	@Test
	public void validationReportLogsSurviveJson() {
		ValidationReport report = new ValidationReport();
		report.setRegion(GlobalNaming.SpaceKey.NA);
		// Each log is a name mapped to a (label, number) pair; the second log's key and the first
		// log's number are checked after reading back, so list order has to be preserved.
		report.addLogs(new SimpleEntry<String, SimpleEntry<String, Double>>("UniqueId_Address", new SimpleEntry<String, Double>("duplicates", 0.25)));
		report.addLogs(new SimpleEntry<String, SimpleEntry<String, Double>>("SplitLink_Address", new SimpleEntry<String, Double>("split", 3.0)));

		String json = JsonOutputUtil.toString(report, ValidationReport.class);
		ValidationReport back = JsonOutputUtil.fromJson(json, ValidationReport.class);

		assertEquals(json, JsonOutputUtil.toString(back, ValidationReport.class));
		assertEquals("SplitLink_Address", back.getLogs().get(1).getKey());
		assertEquals(0.25, back.getLogs().get(0).getValue().getValue(), 0);
	}
}
