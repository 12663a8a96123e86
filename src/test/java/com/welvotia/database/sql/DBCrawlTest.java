/*
 * Exercises the crawl scheduler's data layer against a test database. It covers plans and their
 * steps, shared signatures of wrapper arguments, handing steps out to harvester instances,
 * cancellation, digesting of harvested steps, plan statistics, dropped results and the queue
 * monitor. A truncation before each test restarts identity sequences, so seeded and generated ids
 * start again from 1. Steps move through status strings set by the layer, and most checks read
 * rows back as pipe-joined text through the rows helper.
 */
package com.welvotia.database.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.sql.rowset.CachedRowSet;

import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;
import com.welvotia.database.containers.PlanStats;
import com.welvotia.testutil.DBTest;
import com.welvotia.util.containers.NameValue;
import com.welvotia.util.containers.Pair;
import com.welvotia.util.containers.TimeRange;
import com.welvotia.util.database.DBAccess;

public class DBCrawlTest extends DBTest {

	/**
	 * RESTART IDENTITY is what lets generated ids such as winvsig 1 and 2 be asserted literally.
	 */
	@Before
	public void clear() {
		DBAccess.update("TRUNCATE plan, plan_step, winvsig, hv_instance, dg_instance, plan_step_inv, plan_step_stats, "
				+ "plan_step_result, plan_stats, result, faceting_exceptions, location_problem, crawl, wrappers, "
				+ "wrapper_metadata, v_wrappers, site_review, sites RESTART IDENTITY");
	}

	/**
	 * Builds a sorted set of name-value pairs from alternating names and values. The sorting makes
	 * calls with the same pairs in a different order equal. An odd count of strings throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static TreeSet<NameValue> args(String... nv) {
		TreeSet<NameValue> args = new TreeSet<>();
		for (int i = 0; i < nv.length; i += 2) {
			args.add(new NameValue(nv[i], nv[i + 1]));
		}
		return args;
	}

	/**
	 * Collects column 1 of every row as text, in the query's order.
	 */
	private static List<String> rows(String sql) throws SQLException {
		CachedRowSet crs = DBAccess.select(sql);
		List<String> rows = new ArrayList<>();
		while (crs.next()) {
			rows.add(crs.getString(1));
		}
		return rows;
	}

	@Test
	public void createPlanStepsThenSetStatusDelayAndCancel() throws Exception {
		// Wrapper 1 has metadata with a 30-minute API delay. Wrapper 2 has none, which exercises
		// the default below.
		DBAccess.update("INSERT INTO wrapper_metadata (wrapper_metadata_id, api_delay_mins) VALUES (1, 30)");
		DBAccess.update("INSERT INTO wrappers (wrapper_id, wrapper_metadata_id) VALUES (1, 1), (2, NULL)");
		DBAccess.update("INSERT INTO v_wrappers (v_wrapper_id, wrapper_id) VALUES (5, 1), (6, 2)");
		int plan = DBCrawl.insertNewCrossProductPlan(5, 3, "c", 10, 0, 3, 2020, 25, true);
		int other = DBCrawl.insertNewCrossProductPlan(6, 1, "c", 1, 0, 3, 2020, 25, false);
		TimeRange tr = new TimeRange(Timestamp.valueOf("2020-03-01 00:00:00"), Timestamp.valueOf("2020-03-31 00:00:00"));
		// s1 and s2 pass the same pairs in a different order, so they share signature 1. Only s2
		// carries a time range, whose start is stored on the step.
		int s1 = DBCrawl.insertPlanStep(plan, 1, 5, args("q", "pizza", "city", "Boston"), 7, 70, null, 2, 9);
		int s2 = DBCrawl.insertPlanStep(plan, 1, 5, args("city", "Boston", "q", "pizza"), 7, 71, tr, 2, 9);
		int s3 = DBCrawl.insertPlanStep(other, 2, 6, args("q", "bar"), 7, 70, null, 2, 9);

		// the same arguments of the same wrapper share one signature, stored as the serialized set
		assertEquals(Arrays.asList("1|[city=Boston, q=pizza]", "2|[q=bar]"),
				rows("SELECT concat_ws('|', winvsig_id, arg_list_txt) FROM winvsig ORDER BY winvsig_id"));
		CachedRowSet crs = DBAccess.select("SELECT arg_list FROM winvsig WHERE winvsig_id = 1");
		crs.next();
		assertEquals(args("q", "pizza", "city", "Boston"),
				new ObjectInputStream(new ByteArrayInputStream(crs.getBytes(1))).readObject());
		// New steps start with status p and busy false. concat_ws skips the null time range start
		// of s1 and s3.
		assertEquals(Arrays.asList(s1 + "|1|p|f", s2 + "|1|p|f|2020-03-01 00:00:00", s3 + "|2|p|f"),
				rows("SELECT concat_ws('|', plan_step_id, winvsig_id, status, busy, timerange_start) FROM plan_step ORDER BY 1"));

		// Setting a status on plan 99, which does not exist, changes nothing and must not throw.
		DBCrawl.setPlanStatus(other, "h");
		DBCrawl.setPlanStatus(99, "h");
		assertEquals("h", DBCrawl.getPlanStatus(other));

		// api_delay_mins of the step's wrapper, else a day and a half
		DBCrawl.updateStepsWithDelay(5);
		DBCrawl.updateStepsWithDelay(6);
		// Minutes from now to from_time are 30 for the two steps of wrapper 1 and 1470 for wrapper
		// 2's step. Rounding absorbs the seconds the test itself takes.
		assertEquals(Arrays.asList("30", "30", "1470"), rows("SELECT round(extract(epoch FROM from_time - now()) / 60) "
				+ "FROM plan_step ORDER BY plan_step_id"));

		// Cancelling by step id and by plan id both set status xp, and the call with all three
		// null is expected to change nothing. The cancelled plan gets an end time, while plan
		// other keeps h and no end time even though its only step is now xp.
		DBCrawl.cancelPlanStep(null, s3, null);
		DBCrawl.cancelPlanStep(plan, null, null);
		DBCrawl.cancelPlanStep(null, null, null);
		assertEquals(Arrays.asList("xp|t", "h|f"), rows("SELECT concat_ws('|', status, end_time IS NOT NULL) FROM plan ORDER BY plan_id"));
		assertEquals(Arrays.asList("xp", "xp", "xp"), rows("SELECT status FROM plan_step ORDER BY plan_step_id"));
	}

	@Test
	public void cancelByVirtualWrapperStopsItsPendingPlansStepsAndRuns() throws SQLException {
		// Virtual wrapper 5 owns plan 1 (p), plan 2 (d) and steps 10 and 11. Wrapper 6's plan,
		// step and run serve as controls that must not change.
		DBAccess.update("INSERT INTO plan (plan_id, v_wrapper_id, status) VALUES (1, 5, 'p'), (2, 5, 'd'), (3, 6, 'p')");
		DBAccess.update("INSERT INTO plan_step (plan_step_id, plan_id, v_wrapper_id, status, busy) VALUES "
				+ "(10, 1, 5, 'p', true), (11, 1, 5, 'h', false), (20, 3, 6, 'p', true)");
		DBAccess.update("INSERT INTO plan_step_inv (plan_step_inv_id, plan_step_id, status) VALUES (1, 10, 'p'), (2, 20, 'p')");
		// Cancelling by virtual wrapper 5 is expected to touch only rows in status p: plan 1, step
		// 10 (which also loses busy) and its run. Plan 2 with d and step 11 with h keep their
		// status.
		DBCrawl.cancelPlanStep(null, null, 5);
		assertEquals(Arrays.asList("xp", "d", "p"), rows("SELECT status FROM plan ORDER BY plan_id"));
		assertEquals(Arrays.asList("xp|f", "h|f", "p|t"), rows("SELECT concat_ws('|', status, busy) FROM plan_step ORDER BY plan_step_id"));
		assertEquals(Arrays.asList("xp", "p"), rows("SELECT status FROM plan_step_inv ORDER BY plan_step_inv_id"));
	}

	@Test
	public void openStepReportsTheDatabaseError() throws SQLException {
		DBAccess.update("INSERT INTO plan (plan_id, status) VALUES (1, 'xp')");
		DBAccess.update("INSERT INTO plan_step (plan_step_id, plan_id, status, busy) VALUES (10, 1, 'xp', true)");
		// The argument is SQL text yielding step ids. Step 10 returns to p and not busy, and its
		// plan returns to p. A bad fragment gives back PostgreSQL's error text in place of OK
		// instead of throwing.
		assertEquals("OK", DBCrawl.openStep("SELECT 10"));
		assertEquals(Arrays.asList("p|f"), rows("SELECT concat_ws('|', status, busy) FROM plan_step"));
		assertEquals(Arrays.asList("p"), rows("SELECT status FROM plan"));
		assertTrue(DBCrawl.openStep("no_such_column").contains("does not exist"));
	}

	@Test
	public void harvesterTakesPendingStepsAndItsRestartClosesThem() throws SQLException {
		// Site review 1 owns virtual wrapper 5 and review 2 owns 6. The third step has priority 0,
		// below the other two.
		DBAccess.update("INSERT INTO v_wrappers (v_wrapper_id, wrapper_id, site_review_id) VALUES (5, 1, 1), (6, 2, 2)");
		int plan = DBCrawl.insertNewCrossProductPlan(5, 2, "c", 1, 0, 3, 2020, 25, false);
		int s1 = DBCrawl.insertPlanStep(plan, 1, 5, args("q", "a"), 7, 70, null, 1, 1);
		int s2 = DBCrawl.insertPlanStep(plan, 2, 6, args("q", "b"), 7, 70, null, 1, 2);
		DBCrawl.insertPlanStep(plan, 2, 6, args("q", "c"), 7, 70, null, 0, 2);

		// Each call for the same host and port registers a new instance: the earlier one gets
		// status x and the new one, hv, gets p.
		int old = DBCrawl.getSeqNum("127.0.0.1", 8080);
		int hv = DBCrawl.getSeqNum("127.0.0.1", 8080);
		assertEquals(Arrays.asList("x", "p"), rows("SELECT status FROM hv_instance ORDER BY hv_instance_id"));

		// the highest priority that has steps; the step not taken stays in the queue
		Pair<List<Map<String, Object>>, List<Integer>> next = DBCrawl.selectNextSteps("127.0.0.1", 8080, true, 10, 0, null, false);
		// Both priority-1 steps go to the caller and are marked busy. Each gets one run in
		// plan_step_inv under the live instance. The argument set comes back as serialized bytes.
		assertEquals(new HashSet<>(Arrays.asList(s1, s2)), stepIds(next.getFirst()));
		assertEquals(2, next.getSecond().size());
		assertEquals(args("q", "b").toString(), argsOf(next.getFirst(), s2).toString());
		assertEquals(Arrays.asList(hv + "|p", hv + "|p"), rows("SELECT concat_ws('|', hv_instance_id, status) FROM plan_step_inv"));
		assertEquals(Arrays.asList("true", "true", "false"), rows("SELECT busy FROM plan_step ORDER BY plan_step_id"));
		// the step left has priority 0, below a minimum priority of 1
		assertEquals(0, DBCrawl.selectNextSteps("127.0.0.1", 8080, true, 10, 1, null, false).getFirst().size());
		// With minimum priority 0, the step left over is handed out. A call with 99 in the next
		// argument then finds none.
		assertEquals(1, stepIds(DBCrawl.selectNextSteps("127.0.0.1", 8080, true, 10, 0, null, false).getFirst()).size());
		assertEquals(0, DBCrawl.selectNextSteps("127.0.0.1", 8080, true, 10, 0, 99, false).getFirst().size());

		// a restarted harvester frees its running steps and closes their runs
		DBCrawl.closeSteps("127.0.0.1", 8080);
		// All three steps had been handed out, so each one loses busy, counts one failure and has
		// its run marked d with reason reboot.
		assertEquals(Arrays.asList("f|1", "f|1", "f|1"), rows("SELECT concat_ws('|', busy, num_of_failures) FROM plan_step ORDER BY plan_step_id"));
		assertEquals(Arrays.asList("d|t|reboot"), rows("SELECT DISTINCT concat_ws('|', status, had_exception, exception_text) FROM plan_step_inv"));
		// updatePlanStepInv sets this run, closed to d above, back to p under the instance now
		// live at this host and port.
		int inv = next.getSecond().get(0);
		DBCrawl.updatePlanStepInv(inv, "127.0.0.1", 8080);
		assertEquals(Arrays.asList(hv + "|p"), rows("SELECT concat_ws('|', hv_instance_id, status) FROM plan_step_inv WHERE plan_step_inv_id = " + inv));
		assertTrue(old != hv);
	}

	@Test
	public void singleThreadedSitesRunOneStepAtATime() {
		DBAccess.update("INSERT INTO v_wrappers (v_wrapper_id, wrapper_id, site_review_id) VALUES (5, 1, 1), (6, 2, 2)");
		DBAccess.update("INSERT INTO crawl (vwid, single_threaded) VALUES (5, true)");
		int plan = DBCrawl.insertNewCrossProductPlan(5, 2, "c", 1, 0, 3, 2020, 25, false);
		// Two steps of the single-threaded wrapper 5 and one of wrapper 6 all share priority 1.
		DBCrawl.insertPlanStep(plan, 1, 5, args("q", "a"), 7, 70, null, 1, 1);
		DBCrawl.insertPlanStep(plan, 1, 5, args("q", "b"), 7, 70, null, 1, 1);
		int other = DBCrawl.insertPlanStep(plan, 2, 6, args("q", "c"), 7, 70, null, 1, 2);
		DBCrawl.getSeqNum("127.0.0.1", 8080);
		// steps of single-threaded crawls are not handed out by priority
		assertEquals(new HashSet<>(Arrays.asList(other)), stepIds(DBCrawl.selectNextSteps("127.0.0.1", 8080, true, 10, 0, null, false).getFirst()));
		// With the last flag true, one step of the single-threaded site is handed out.
		assertEquals(1, DBCrawl.selectNextSteps("127.0.0.1", 8080, true, 10, 0, null, true).getFirst().size());
		// while that one runs, its site gets no other
		assertEquals(0, DBCrawl.selectNextSteps("127.0.0.1", 8080, true, 10, 0, null, true).getFirst().size());
	}

	/**
	 * Collects the plan_step_id of each handed-out step; the set makes the comparison ignore
	 * order.
	 */
	private static HashSet<Integer> stepIds(List<Map<String, Object>> steps) {
		HashSet<Integer> ids = new HashSet<>();
		for (Map<String, Object> step : steps) {
			ids.add((Integer) step.get("plan_step_id"));
		}
		return ids;
	}

	/**
	 * Deserializes the arg_list bytes of the given step back into its argument set. A bad stream
	 * fails the test with an AssertionError, and null is returned when no step has that id.
	 */
	private static Object argsOf(List<Map<String, Object>> steps, int planStepId) {
		for (Map<String, Object> step : steps) {
			if (step.get("plan_step_id").equals(planStepId)) {
				try {
					return new ObjectInputStream(new ByteArrayInputStream((byte[]) step.get("arg_list"))).readObject();
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			}
		}
		return null;
	}

	@Test
	public void crawlDelayComesFromTheSitesRobotsTxt() throws Exception {
		// A local HTTP server on a free loopback port serves a robots.txt with crawl-delay 7 at
		// the root and a 404 under /none.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/robots.txt", ex -> {
			byte[] body = "User-agent: *\ncrawl-delay: 7\nDisallow: /private\n".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.createContext("/none/robots.txt", ex -> {
			ex.sendResponseHeaders(404, -1);
			ex.close();
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			// Wrapper 3 has an empty URL, so there is no site to ask.
			DBAccess.update("INSERT INTO wrappers (wrapper_id, url) VALUES (1, '" + base + "'), (2, '" + base + "/none'), (3, '')");
			DBAccess.update("INSERT INTO plan_step (plan_step_id, wrapper_id) VALUES (10, 1), (20, 2), (30, 3)");
			// The delay of 7 seconds comes back as 7000 milliseconds. A 404, an empty URL and an
			// unknown step all give 0 rather than an error.
			assertEquals(7000, DBCrawl.getCrawlDelay(10));
			assertEquals(0, DBCrawl.getCrawlDelay(20));
			assertEquals(0, DBCrawl.getCrawlDelay(30));
			assertEquals(0, DBCrawl.getCrawlDelay(99));
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			server.stop(0);
		}
	}

	@Test
	public void harvestedStepsAreDigestedAndClosed() throws SQLException {
		// Steps 10 and 11 are in h and idle. Step 12 is busy and step 13 is in p, so neither of
		// those is ready to digest.
		DBAccess.update("INSERT INTO plan_step (plan_step_id, plan_id, status, busy, last_status_changed) VALUES "
				+ "(10, 1, 'h', false, '2020-01-02'), (11, 1, 'h', false, '2020-01-01'), (12, 2, 'h', true, '2020-01-01'), "
				+ "(13, 2, 'p', false, '2020-01-01')");
		// Each pair is plan id then step id, with the oldest status change first, so step 11 comes
		// before step 10.
		List<Pair<Integer, Integer>> toDigest = DBCrawl.getPlanStepsToDigest(10);
		assertEquals(Arrays.asList("1/11", "1/10"), Arrays.asList(toDigest.get(0).getFirst() + "/" + toDigest.get(0).getSecond(),
				toDigest.get(1).getFirst() + "/" + toDigest.get(1).getSecond()));

		// A step can close once its digested message count reaches the count set here. Step 11
		// closes after one of one, and step 10 only after its second of two.
		DBCrawl.setNumJMSMessages(10, 2);
		DBCrawl.setNumJMSMessages(11, 1);
		DBResult.incNumJMSMessagesDigested(10);
		DBResult.incNumJMSMessagesDigested(11);
		assertEquals(Arrays.asList(11), DBCrawl.getPlanStepsToClose(10));
		DBResult.incNumJMSMessagesDigested(10);
		assertEquals(Arrays.asList(10, 11), new ArrayList<>(new TreeSet<>(DBCrawl.getPlanStepsToClose(10))));

		// The flag picks the final status, d for false and dx for true, and both calls set
		// digested_time.
		DBCrawl.updatePlanStepDoneDigesting(10, false);
		DBCrawl.updatePlanStepDoneDigesting(11, true);
		assertEquals(Arrays.asList("d|f|t", "dx|f|t"),
				rows("SELECT concat_ws('|', status, busy, digested_time IS NOT NULL) FROM plan_step WHERE plan_step_id IN (10, 11) ORDER BY plan_step_id"));

		// A second call for the same step and plan adds to the stored counts: 5+2 new and 1+3 old
		// give 7 and 4.
		DBCrawl.insertOrUpdatePlanStepStats(10, 1, 5, 1);
		DBCrawl.insertOrUpdatePlanStepStats(10, 1, 2, 3);
		DBCrawl.insertOrUpdatePlanStepStats(11, 1, 0, 4);
		assertEquals(Arrays.asList("10|1|7|4", "11|1|0|4"),
				rows("SELECT concat_ws('|', plan_step_id, plan_id, new_results, old_results) FROM plan_step_stats ORDER BY 1"));
	}

	@Test
	public void planStatisticsCountStepsResultsAndProblems() throws SQLException {
		// Virtual wrapper 5 has plans 1 and 2, while plan 3 belongs to 6 and must not appear.
		DBAccess.update("INSERT INTO plan (plan_id, v_wrapper_id, month, start_time) VALUES (1, 5, 3, '2020-03-01'), (2, 5, 4, '2020-04-01'), (3, 6, 4, '2020-04-01')");
		DBAccess.update("INSERT INTO plan_stats (plan_id, total_no_of_results, http_requests, avg_props, include_in_avg) VALUES "
				+ "(1, 10, 20, 1.5, true), (2, 11, 21, 2.5, false), (3, 1, 1, 1, true)");
		DBAccess.update("INSERT INTO plan_step (plan_step_id, plan_id) VALUES (10, 1), (11, 1), (20, 2)");
		DBAccess.update("INSERT INTO plan_step_result (plan_step_id, result_id) VALUES (10, 100), (10, 101), (10, 102), (11, 102), (20, 200)");
		DBAccess.update("INSERT INTO faceting_exceptions (result_id, time) VALUES (100, '2020-03-02'), (101, '2020-02-01'), (200, '2020-04-02')");
		DBAccess.update("INSERT INTO location_problem (result_id) VALUES (100), (102), (200)");

		// Stats come newest first: plan 2 for month 4, then plan 1 with 10 results. include_in_avg
		// false does not drop plan 2 from the list.
		List<PlanStats> stats = DBCrawl.getPlanStatsForVW(5);
		assertEquals(2, stats.size());
		assertEquals(Integer.valueOf(2), stats.get(0).getPlanId());
		assertEquals(Integer.valueOf(4), stats.get(0).getMonth());
		assertEquals(Integer.valueOf(10), stats.get(1).getResultCount());
		assertEquals(0, DBCrawl.getPlanStatsForVW(99).size());

		assertEquals(Integer.valueOf(2), DBCrawl.getNumberStepsForPlan(1));
		// Plan 1's steps list results 100, 101 and 102, with 102 twice. The count of 3 shows that
		// a result shared by two steps is counted once.
		assertEquals(Integer.valueOf(3), DBCrawl.getNumberResultsForPlan(1));
		assertEquals(Integer.valueOf(0), DBCrawl.getNumberResultsForPlan(99));
		// Only faceting exceptions at or after the plan's start count, so result 100's qualifies
		// and 101's, from before the start, does not.
		assertEquals(Integer.valueOf(1), DBCrawl.getNumberFacetExceptionsForPlan(1, DBCrawl.getPlanStartTime(1)));
		// Location problems of results 100 and 102 count; result 200 belongs to plan 2's step.
		assertEquals(Integer.valueOf(2), DBCrawl.getNumberLocationProblemsForPlan(1));
		// A sample of 2 from step 10's three results must contain no repeats.
		List<Integer> sample = DBCrawl.getRandomResultsForPlanStep(10, 2);
		assertEquals(2, new HashSet<>(sample).size());
		assertTrue(Arrays.asList(100, 101, 102).containsAll(sample));
	}

	@Test
	public void resultsNoLongerCrawledAreDroppedAndTheirFeedCountGrows() throws SQLException {
		// Result 101 also appears under plan 2's step 20.
		DBAccess.update("INSERT INTO plan_step (plan_step_id, plan_id) VALUES (10, 1), (11, 1), (20, 2)");
		DBAccess.update("INSERT INTO plan_step_result (plan_step_id, result_id) VALUES (10, 100), (10, 101), (11, 102), (20, 101)");
		DBAccess.update("INSERT INTO result (result_id) VALUES (100), (101), (102)");
		// Results of plan 1 that plan 2 does not also hold count as dropped: 100 and 102.
		List<Integer> dropped = DBCrawl.getDroppedResults(Arrays.asList(2), Arrays.asList(1));
		assertEquals(Arrays.asList(100, 102), new ArrayList<>(new TreeSet<>(dropped)));

		// feed_count starts null and grows by the given amount: result 100 gets 1 then 2 for a
		// total of 3, and 102 gets 1. The empty list changes nothing, and concat_ws drops 101's
		// null count.
		DBCrawl.incrUnseenResultCount(dropped, 1);
		DBCrawl.incrUnseenResultCount(Arrays.asList(100), 2);
		DBCrawl.incrUnseenResultCount(new ArrayList<Integer>(), 5);
		assertEquals(Arrays.asList("100|3", "101", "102|1"), rows("SELECT concat_ws('|', result_id, feed_count) FROM result ORDER BY result_id"));
	}

	@Test
	public void queueMonitorCountsWaitingRunningAndAbandonedSteps() throws SQLException {
		DBAccess.update("INSERT INTO sites (site_id, domain_name) VALUES (1, 'a.example'), (2, 'b.example')");
		DBAccess.update("INSERT INTO site_review (site_review_id, site_id) VALUES (1, 1), (2, 2)");
		DBAccess.update("INSERT INTO v_wrappers (v_wrapper_id, site_review_id, friendly_name) VALUES (5, 1, 'A'), (6, 2, 'B')");
		DBAccess.update("INSERT INTO winvsig (winvsig_id, arg_list_txt) VALUES (1, '[q=a]')");
		DBAccess.update("INSERT INTO plan (plan_id, status) VALUES (1, 'p'), (2, 'd')");
		// Plan 1 has status p and plan 2 has d. In plan 1, step 10 is idle, 11 failed an hour ago,
		// 12 failed just now, 13 is busy, and 14 is busy with status h.
		DBAccess.update("INSERT INTO plan_step (plan_step_id, plan_id, v_wrapper_id, winvsig_id, status, busy, last_time_failed) VALUES "
				+ "(10, 1, 5, 1, 'p', false, NULL), (11, 1, 6, 1, 'p', false, now() - interval '1 hour'), "
				+ "(12, 1, 6, 1, 'p', false, now()), (13, 1, 5, 1, 'p', true, NULL), (14, 1, 6, 1, 'h', true, NULL), "
				+ "(20, 2, 5, 1, 'p', false, NULL)");
		DBAccess.update("INSERT INTO plan_step_inv (plan_step_id, status, hv_instance_id, start_time) VALUES "
				+ "(13, 'p', 3, now() - interval '2 hours'), (14, 'p', 4, now()), (14, 'd', 4, now())");

		assertEquals(Integer.valueOf(3), DBCrawl.selectNumStepsInQueue());
		// The first five lines come in a fixed order. Harvester 3, whose only run started two
		// hours ago, is reported as inactive while 4 is not. The per-instance lines that follow
		// are compared as a set.
		assertEquals(Arrays.asList("3 steps in queue from <a href='/cms/action/apps/qstepsrunning?showVwInfo=true'>2 distinct sites</a>",
				"1 abandoned steps in queue. <a href='/cms/action/apps/qstepsrunning?showHarvesterInfo=true&fixAban=true'>Fix them</a>",
				"1 steps running according to plan_step",
				"2 steps running according to plan_step_inv",
				"Inactive harvester ids exist (<a href='/cms/services/com/welvotia/engine/services/Info/closeInactiveHVSteps'>remove</a>): [3]"),
				DBCrawl.getQueueInfo().subList(0, 5));
		assertEquals(new HashSet<>(Arrays.asList("**1 steps running from hv_instance_id 3.", "**1 steps running from hv_instance_id 4.")),
				new HashSet<>(DBCrawl.getQueueInfo().subList(5, 7)));

		// Step 13's open run is joined to its site domain, its virtual wrapper's friendly name and
		// its argument text.
		CachedRowSet running = DBCrawl.selectRunningStepsFromPSI();
		assertTrue(running.next());
		assertEquals("13|a.example|A|[q=a]", running.getInt("plan_step_id") + "|" + running.getString("domain_name") + "|"
				+ running.getString("vw_name") + "|" + running.getString("arg_list_txt"));
		// Step 14, whose plan_step status is h while one of its runs is still p, is the only
		// digesting row.
		CachedRowSet digesting = DBCrawl.selectDigestingStepsFromPSI();
		assertTrue(digesting.next());
		assertEquals("14|b.example", digesting.getInt("plan_step_id") + "|" + digesting.getString("domain_name"));
		assertEquals(1, digesting.size());
	}
}
