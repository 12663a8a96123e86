/*
 * Tests the DBUrl pipeline for checking the URLs found in results. Results are queued per wrapper,
 * then a sample of their image and call-to-action URLs is drawn. Problems are recorded against the
 * sample, and finished samples are closed, with status changes when a wrapper's URLs keep failing.
 * Before each test, the tables involved are truncated with identities restarted, and tags 25, 28
 * and 80 are seeded. agg turns the single text column of a query into one sorted, comma-joined
 * string, so a whole table is compared at once.
 */
package com.welvotia.database.sql;

import static org.junit.Assert.assertEquals;

import javax.sql.rowset.CachedRowSet;

import org.junit.Before;
import org.junit.Test;

import com.welvotia.testutil.DBTest;
import com.welvotia.util.database.DBAccess;

public class DBUrlTest extends DBTest {

	@Before
	public void clear() {
		// RESTART IDENTITY resets serial columns, so generated ids such as url_sample_id start at
		// 1 in every test.
		DBAccess.update("TRUNCATE tags, result, plan, plan_step, plan_step_result, ri_metadata, v_wrappers, wrappers, dtypes, dtype_wrapper_fields, "
				+ "wrapper_fields, refacet_result, wrapper_result_url_check, url_sample, url_sample_count, url_queue, url_problems, "
				+ "wrapper_url_status RESTART IDENTITY");
		DBAccess.update("INSERT INTO tags (tag_id, tag_code, tag_schema) VALUES (25, 'call_to_action_url', 'schema'), "
				+ "(28, 'image1', 'schema'), (80, 'auto_no_display', 'schema')");
	}

	private static String agg(String sql) throws Exception {
		// The inner query must yield exactly one column. Over zero rows, string_agg gives NULL, so
		// agg then returns null.
		CachedRowSet crs = DBAccess.select("SELECT string_agg(r, ', ' ORDER BY r) FROM (" + sql + ") AS t(r)");
		crs.next();
		return crs.getString(1);
	}

	@Test
	public void queuesAndSamplesWrapperUrlsAndRecordsProblemsBySample() throws Exception {
		// Result 4 has status 'x' and result 5 belongs to site review 14878, and neither one
		// reaches the queue.
		DBAccess.update("INSERT INTO result (result_id, status) VALUES (1, 'p'), (2, 'p'), (3, 'p'), (4, 'x'), (5, 'p')");
		DBAccess.update("INSERT INTO plan_step (plan_step_id, wrapper_id) VALUES (1, 7)");
		DBAccess.update("INSERT INTO plan_step_result (plan_step_id, result_id) VALUES (1, 1), (1, 2), (1, 3), (1, 4), (1, 5)");
		DBAccess.update("INSERT INTO ri_metadata (result_id, site_review_id, image1, call_to_action_url) VALUES "
				+ "(1, 5, 'http://i/a.jpg|http://i/b.jpg', 'http://c/1'), (2, 5, 'http://i/2.jpg', 'http://c/2'), "
				+ "(3, 5, 'http://i/3.jpg', NULL), (4, 5, 'http://i/4.jpg', 'http://c/4'), (5, 14878, 'http://i/5.jpg', 'http://c/5')");

		// Running the queue insert twice still leaves each wrapper/result pair once.
		DBUrl.insertNewResultsToWrapperResultUrlQueue();
		DBUrl.insertNewResultsToWrapperResultUrlQueue();
		assertEquals("7 1, 7 2, 7 3", agg("SELECT wrapper_id || ' ' || result_id FROM wrapper_result_url_check"));

		// A second call creates no second sample: url_sample holds only sample 1 for wrapper 7.
		DBUrl.generateUrlSamples();
		DBUrl.generateUrlSamples();
		assertEquals("1 7", agg("SELECT url_sample_id || ' ' || wrapper_id FROM url_sample"));
		// The image1 value of result 1 holds two URLs split by '|', and only the first, a.jpg, is
		// queued. Result 3 has no call-to-action URL, so type 25 gets two rows and type 28 gets
		// three.
		assertEquals("1 25 1 http://c/1, 1 25 2 http://c/2, 1 28 1 http://i/a.jpg, 1 28 2 http://i/2.jpg, 1 28 3 http://i/3.jpg",
				agg("SELECT url_sample_id || ' ' || type || ' ' || result_id || ' ' || url FROM url_queue"));
		// The counts per tag equal the queued rows: 2 for tag 25 and 3 for tag 28.
		assertEquals("1 25 2, 1 28 3", agg("SELECT url_sample_id || ' ' || tag_id || ' ' || count FROM url_sample_count"));

		// The problem is given by tag code and schema "image1"/"SCHEMA" and stored as tag 28 under
		// sample 1, though the seeded schema is lowercase.
		DBUrl.insertUrlProblem("http://i/2.jpg", "404", 2, 70, "image1", "SCHEMA");
		assertEquals("2 70 http://i/2.jpg 404 28 1",
				agg("SELECT concat_ws(' ', result_id, v_wrapper_id, url, exception, tag_id, sample_id) FROM url_problems"));
	}

	@Test
	public void closesCheckedSamplesAndActsOnThreeFailuresInARow() throws Exception {
		// Samples 1 and 2 of wrapper 7 have already ended and sample 3 is still open. Sample 4
		// belongs to wrapper 8 and sample 5 to wrapper 9.
		DBAccess.update("INSERT INTO url_sample (url_sample_id, wrapper_id, date_created, end_time) VALUES "
				+ "(1, 7, now() - interval '3 days', now()), (2, 7, now() - interval '2 days', now()), (3, 7, now() - interval '1 day', NULL), "
				+ "(4, 8, now(), NULL), (5, 9, now(), NULL)");
		DBAccess.update("INSERT INTO url_sample_count (url_sample_id, tag_id, count, status) VALUES (1, 25, 10, 'x'), (2, 25, 10, 'x'), "
				+ "(1, 28, 10, 'x'), (2, 28, 10, 'x'), (3, 25, 10, NULL), (3, 28, 10, NULL), (4, 25, 5, NULL), (5, 25, 10, NULL)");
		// Sample 3 has 2 problems of 10 for tag 25 and 3 of 10 for tag 28. Sample 5 has 2 of 10
		// for tag 25.
		DBAccess.update("INSERT INTO url_problems (sample_id, tag_id) VALUES (3, 25), (3, 25), (3, 28), (3, 28), (3, 28), (5, 25), (5, 25)");
		DBAccess.update("INSERT INTO url_queue (url_sample_id, result_id, type) VALUES (4, 1, 25)");
		DBAccess.update("INSERT INTO v_wrappers (v_wrapper_id, wrapper_id, status_code) VALUES (70, 7, 'p'), (71, 7, 'x'), (73, 9, 'p')");
		DBAccess.update("INSERT INTO plan (plan_id, v_wrapper_id, status) VALUES (1, 70, 'p')");
		DBAccess.update("INSERT INTO plan_step (plan_step_id, wrapper_id, v_wrapper_id, status) VALUES (1, 7, 70, 'p'), (2, 9, 73, 'p')");
		DBAccess.update("INSERT INTO plan_step_result (plan_step_id, result_id) VALUES (1, 1), (1, 2), (2, 3)");
		DBAccess.update("INSERT INTO result (result_id, status) VALUES (1, 'p'), (2, 'p'), (3, 'p')");
		DBAccess.update("INSERT INTO wrappers (wrapper_id, output_dtype) VALUES (7, 1)");
		DBAccess.update("INSERT INTO dtypes (dtype_id) VALUES (1)");
		DBAccess.update("INSERT INTO dtype_wrapper_fields (dtype_id, field_id) VALUES (1, 500)");
		DBAccess.update("INSERT INTO wrapper_fields (field_id, tag_id) VALUES (500, 28)");

		// Sample 4, which still has a url_queue row, stays open, while every other sample gets an
		// end_time.
		DBUrl.closeCompletedSamples();

		assertEquals("1, 2, 3, 5", agg("SELECT url_sample_id::text FROM url_sample WHERE end_time IS NOT NULL"));
		// Wrapper 7 has statuses 'x' from samples 1 and 2 and problems in sample 3, three failing
		// samples in a row. Its 'p' v_wrapper and results become 'ax', and its plan and step
		// become 'xp'. Wrapper 9 has one failing sample, so its v_wrapper, result and step stay
		// 'p'.
		assertEquals("7 25 x 3, 7 28 x 3, 9 25 x 5, 9 28 p 5",
				agg("SELECT concat_ws(' ', wrapper_id, tag_id, status, last_url_sample_id) FROM wrapper_url_status"));
		assertEquals("70 ax, 71 x, 73 p", agg("SELECT v_wrapper_id || ' ' || status_code FROM v_wrappers"));
		assertEquals("1 ax, 2 ax, 3 p", agg("SELECT result_id || ' ' || status FROM result"));
		assertEquals("plan xp, step 1 xp, step 2 p", agg("SELECT 'plan ' || status FROM plan UNION ALL SELECT 'step ' || plan_step_id || ' ' || status FROM plan_step"));
		// Field 500 carries tag 28 in the output dtype of wrapper 7 and is retagged to 80,
		// auto_no_display. Results 1 and 2 of that wrapper are queued in refacet_result.
		assertEquals("500 80", agg("SELECT field_id || ' ' || tag_id FROM wrapper_fields"));
		assertEquals("1, 2", agg("SELECT result_id::text FROM refacet_result"));
	}
}
