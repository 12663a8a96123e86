/*
 * Tests DBLogging's two stores. Access requests are split into an instance row plus lookup rows
 * for request path, request type and host name, which repeated values share. Log messages are
 * stored once per distinct content and found again by a hash, with one instance row per occurrence
 * carrying host, IP, process, thread and time.
 */
package com.welvotia.database.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sql.rowset.CachedRowSet;

import org.junit.Test;

import com.welvotia.database.containers.logging.LoggingAccessRequestInstance;
import com.welvotia.testutil.DBTest;
import com.welvotia.util.database.DBAccess;

public class DBLoggingTest extends DBTest {

	/**
	 * One fixed time, so request_time and message_time read back as the same text.
	 */
	private static final Timestamp T = Timestamp.valueOf("2020-01-02 03:04:05");

	@Test
	public void accessRequestsShareLookupRows() throws Exception {
		// Both requests share path "/search" and type GET but come from different hosts.
		DBLogging.batchInsertLoggingAccessRequestInstances(Arrays.asList(
				new LoggingAccessRequestInstance("/search", "q=a", "GET", T, 200, 10, "web1", "10.0.0.1", 1, 2, 30),
				new LoggingAccessRequestInstance("/search", "q=b", "GET", T, 404, 20, "web2", "10.0.0.2", 1, 3, 40)));
		DBLogging.insertLoggingAccessRequestInstance("/home", "x=1", "POST", T, 500, 5, "web1", "10.0.0.3", 4, 5, 6);
		try {
			// A null request path has no lookup row, so the insert fails with this message instead
			// of writing an instance.
			DBLogging.insertLoggingAccessRequestInstance(null, "x=2", "POST", T, 500, 5, "web1", "10.0.0.3", 4, 5, 6);
			fail("a request without text has no id");
		} catch (Exception e) {
			assertEquals("Failed to locate loggingAccessRequestId", e.getMessage());
		}

		// The eleven arguments map, in order, to path, parameters, type, time, status, response
		// size, host, IP, process, thread and duration.
		assertEquals(Arrays.asList("/search|GET|web1|q=a|200|10|10.0.0.1|1|2|30|2020-01-02 03:04:05",
				"/search|GET|web2|q=b|404|20|10.0.0.2|1|3|40|2020-01-02 03:04:05",
				"/home|POST|web1|x=1|500|5|10.0.0.3|4|5|6|2020-01-02 03:04:05"),
				rows("SELECT concat_ws('|', r.request, t.request_type, h.host_name, i.request_parameters, i.http_status, "
						+ "i.response_size_in_bytes, i.ip, i.process_id, i.thread_id, i.response_duration_in_ms, i.request_time) "
						+ "FROM logging_access_request_instance i JOIN logging_access_request r ON r.id = i.logging_access_request_id "
						+ "JOIN logging_request_type t ON t.id = i.logging_access_request_type_id "
						+ "JOIN logging_host_name h ON h.id = i.logging_host_name_id ORDER BY i.id"));
		// Two paths, two types and two hosts: repeats reuse their rows and the failed insert added
		// none.
		assertEquals(Arrays.asList("2|2|2"), rows("SELECT concat_ws('|', (SELECT count(*) FROM logging_access_request), "
				+ "(SELECT count(*) FROM logging_request_type), (SELECT count(*) FROM logging_host_name))"));
	}

	@Test
	public void equalMessagesAreStoredOnce() throws Exception {
		Integer first = DBLogging.insertLoggingMessageInstance("app", "disk full", "Disk", null, "ERROR", "web1", "10.0.0.1", "12", "7", T);
		// Only host, IP, process and thread differ, so both instances point at one message; the
		// blank fourth argument counts the same as null.
		Integer second = DBLogging.insertLoggingMessageInstance("app", "disk full", "Disk", "  ", "ERROR", "web2", "10.0.0.2", "13", "8", T);
		DBLogging.insertLoggingMessageInstance("app", "disk ok", "Disk", null, "INFO", "web1", "10.0.0.1", "12", "7", T);
		assertNotEquals(first, second);

		// A hash built with "" in place of null finds that message, and
		// insertLoggingMessageIfNotExists returns its id rather than a new one.
		Integer messageId = DBLogging.selectLoggingMessageIdByHash(DBLogging.generateLoggingMessageHash("app", "disk full", "Disk", "", "ERROR"));
		assertEquals(messageId, DBLogging.insertLoggingMessageIfNotExists("app", "disk full", "Disk", null, "ERROR"));
		// A message never stored has no row, so the lookup gives null.
		assertNull(DBLogging.selectLoggingMessageIdByHash(DBLogging.generateLoggingMessageHash("app", "disk gone", "Disk", null, "ERROR")));
		// "disk full" and "disk ok" are the only messages so far.
		assertEquals(Arrays.asList("2"), rows("SELECT count(*) FROM logging_message"));
		// "a" + "bc" and "ab" + "c" hash alike but are two messages
		assertNotEquals(DBLogging.insertLoggingMessageIfNotExists("a", "bc", null, null, null), DBLogging.insertLoggingMessageIfNotExists("ab", "c", null, null, null));
		// Both instances point at the same message id while keeping their own host, IP, process,
		// thread and time.
		assertEquals(Arrays.asList(messageId + "|web1|10.0.0.1|12|7|2020-01-02 03:04:05", messageId + "|web2|10.0.0.2|13|8|2020-01-02 03:04:05"),
				rows("SELECT concat_ws('|', logging_message_id, host_name, ip, process_id, thread_id, message_time) "
						+ "FROM logging_message_instance WHERE id IN (" + first + ", " + second + ") ORDER BY id"));
	}

	private static List<String> rows(String sql) throws SQLException {
		CachedRowSet crs = DBAccess.select(sql);
		List<String> rows = new ArrayList<>();
		while (crs.next()) {
			rows.add(crs.getString(1));
		}
		return rows;
	}
}
