/*
 * Tests DBLoggingMessage.insert, which writes a batch of log4j events to the reporting database
 * across three tables: one row per distinct message, one per distinct normalized stack trace, and
 * one instance row per event. Two batches that repeat messages and traces with different numbers
 * show what is shared and what is kept per event. insert runs on the caller's connection, and the
 * test commits that connection itself after both batches.
 */
package com.welvotia.database.sql;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sql.rowset.CachedRowSet;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LocationInfo;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.ThrowableInformation;
import org.junit.Test;

import com.welvotia.testutil.DBTest;
import com.welvotia.util.database.DBAccess;

public class DBLoggingMessageTest extends DBTest {

	private static LoggingEvent event(Level level, String msg, String thread, String... trace) {
		// Every event comes from class a.B, method c, at time 0, and carries throwable information
		// only when trace lines are given.
		return new LoggingEvent(null, Logger.getRootLogger(), 0L, level, msg, thread,
				trace.length == 0 ? null : new ThrowableInformation(trace), null, new LocationInfo("B.java", "a.B", "c", "1"), null);
	}

	private static List<String> rows(String sql) throws Exception {
		List<String> rows = new ArrayList<String>();
		// Reads from the reporting database, where insert wrote.
		CachedRowSet crs = DBAccess.select(sql, "reporting");
		while (crs.next()) {
			rows.add(crs.getString(1));
		}
		return rows;
	}

	@Test
	public void storesBatchesSharingMessagesAndNormalizedTraces() throws Exception {
		// The connection is closed by try-with-resources after the explicit commit.
		try (Connection conn = DBAccess.getConnection("reporting")) {
			DBLoggingMessage.insert(Arrays.asList(event(Level.INFO, "started", "t1"),
					event(Level.ERROR, "failed", "t3", "java.lang.IllegalStateException: id 42", "\tat a.B.c(B.java:10)")), "h", "p", "app", conn);
			// The same messages again on other threads, with a trace that differs only in the id
			// and the line number.
			DBLoggingMessage.insert(Arrays.asList(event(Level.INFO, "started", "t2"),
					event(Level.ERROR, "failed", "t4", "java.lang.IllegalStateException: id 43", "\tat a.B.c(B.java:12)"), event(Level.WARN, null, "t5")), "h", "p", "app", conn);
			conn.commit();
		}
		// Repeats share their message row, so three rows exist; the trailing bar shows the null
		// WARN message stored as an empty string, since concat_ws skips nulls.
		assertEquals(Arrays.asList("a.B|c|INFO|started", "a.B|c|ERROR|failed", "a.B|c|WARN|"),
				rows("SELECT concat_ws('|', class, method, logging_level, message) FROM logging_message ORDER BY id"));
		assertEquals(Arrays.asList("1|2"), rows("SELECT concat_ws('|', id, logging_message_id) FROM logging_message_trace"));
		// Each event has its own instance with host, process, application and thread; events
		// without a trace have no trace id, and the raw trace is kept per event, ending in "10)"
		// or "12)".
		assertEquals(Arrays.asList("1|h|p|app|t1", "2|1|h|p|app|t3|10)", "1|h|p|app|t2", "2|1|h|p|app|t4|12)", "3|h|p|app|t5"),
				rows("SELECT concat_ws('|', logging_message_id, logging_message_trace_id, host_name, process_id, application_name, "
						+ "thread_name, right(raw_stack_trace, 3)) FROM logging_message_instance WHERE message_time IS NOT NULL ORDER BY id"));
	}
}
