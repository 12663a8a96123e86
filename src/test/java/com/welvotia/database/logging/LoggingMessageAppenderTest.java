/*
 * Configures log4j so that this test's logger sends INFO and above only to LoggingMessageAppender,
 * then checks the rows that reach the reporting database. Two identical events share one
 * logging_message row, each event stored gets its own logging_message_instance row, and the event
 * logged with an exception also gets a logging_message_trace row.
 */
package com.welvotia.database.logging;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.sql.rowset.CachedRowSet;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.junit.Test;

import com.welvotia.testutil.DBTest;
import com.welvotia.util.database.DBAccess;

public class LoggingMessageAppenderTest extends DBTest {

	private static List<String> rows(String sql) throws Exception {
		List<String> rows = new ArrayList<String>();
		// Reads from the data source named reporting, where the appender's tables are.
		CachedRowSet crs = DBAccess.select(sql, "reporting");
		while (crs.next()) {
			rows.add(crs.getString(1));
		}
		return rows;
	}

	@Test
	public void storesLoggedEventsInTheReportingTables() throws Exception {
		String name = LoggingMessageAppenderTest.class.getName();
		Properties config = new Properties();
		config.setProperty("log4j.logger." + name, "INFO, db");
		// With additivity false the events do not also go to the root logger's appenders, so db is
		// the only appender that receives them.
		config.setProperty("log4j.additivity." + name, "false");
		config.setProperty("log4j.appender.db", LoggingMessageAppender.class.getName());
		PropertyConfigurator.configure(config);

		Logger log = Logger.getLogger(name);
		// Identical level and text from the same method produce one logging_message row but two
		// instance rows.
		log.info("first");
		log.info("first");
		// This is below INFO for this logger, so it reaches no table.
		log.debug("below the level");
		log.warn("second", new IllegalStateException("boom"));
		// The appender is closed before the wait, and the event logged after that is expected in
		// no table, so three instance rows are awaited, not four.
		log.getAppender("db").close();
		log.info("after close");

		// the appender writes on its own thread, in batches
		for (int i = 0; i < 100 && rows("SELECT id FROM logging_message_instance").size() < 3; i++) {
			// The loop waits at most 100 times 100 ms, about ten seconds, for the three instance
			// rows.
			Thread.sleep(100);
		}
		// Removing the appenders stops later tests from writing into these tables through this
		// logger.
		log.removeAllAppenders();

		String caller = name + "|storesLoggedEventsInTheReportingTables|";
		assertEquals(List.of(caller + "INFO|first", caller + "WARN|second"),
				rows("SELECT concat_ws('|', class, method, logging_level, message) FROM logging_message ORDER BY id"));
		// Each instance records the name of the thread that logged it, and application_name holds
		// db, the name given to the appender in the configuration.
		String thread = Thread.currentThread().getName();
		assertEquals(List.of("first|db|" + thread + "|f", "first|db|" + thread + "|f", "second|db|" + thread + "|t"),
				rows("SELECT concat_ws('|', m.message, i.application_name, i.thread_name, coalesce(i.raw_stack_trace LIKE '%boom%', false)) "
						+ "FROM logging_message_instance i JOIN logging_message m ON m.id = i.logging_message_id ORDER BY i.id"));
		assertEquals(List.of("second"), rows("SELECT m.message FROM logging_message_trace t "
				+ "JOIN logging_message_instance i ON i.logging_message_trace_id = t.id JOIN logging_message m ON m.id = t.logging_message_id"));
	}
}
