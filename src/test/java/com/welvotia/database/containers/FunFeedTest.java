/*
 * Tests FunFeed's date parameters and how it gathers subscriptions. Date ranges are read back as
 * local calendar dates through date(). The weekend test runs under several default time zones and
 * restores the original zone in finally, so later tests see the zone they started with. The last
 * test moves the venue, artist and search subscriptions into one list, then collapses that list
 * into a single aggregate subscription of top results.
 */
package com.welvotia.database.containers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;

import com.welvotia.util.containers.TimePoint;
import com.welvotia.util.containers.TimeRange;

public class FunFeedTest {

	/**
	 * The month ordinal is passed straight to LocalDate.of, which expects months 1 to 12.
	 */
	private static LocalDate date(TimePoint tp) {
		return LocalDate.of(tp.getYear(), tp.getMonthOrdinal(), tp.getDay());
	}

	/**
	 * With no group ids the results stay unset. Otherwise the result ids run 1, 2, … in the order
	 * the group ids are given.
	 */
	private static FFSubscription subscription(boolean visible, long... groupIds) {
		FFSubscription s = new FFSubscription(1);
		s.setVisible(visible);
		if (groupIds.length > 0) {
			List<Result> results = new ArrayList<Result>();
			for (long groupId : groupIds) {
				Result r = new Result(results.size() + 1);
				r.setGroupId(groupId);
				results.add(r);
			}
			s.setResults(results);
		}
		return s;
	}

	@Test
	public void offersTodayThisWeekendAndTheNextSevenDays() throws Exception {
		FunFeed feed = new FunFeed(1, null, new ArrayList<FFSubscription>(), null, new ArrayList<FFSubscription>());
		List<String> names = new ArrayList<String>();
		for (DateParam param : feed.dateParams) {
			names.add(param.getName());
		}
		assertEquals(List.of("today", "this weekend", "next 7 days"), names);
		TimeRange today = feed.dateParams.get(0).getTimeRange();
		assertEquals(LocalDate.now(), date(today.getStart()));
		assertEquals(LocalDate.now(), date(today.getEnd()));

		DateParam next7 = new FunFeed(2, null, null, null).getDefaultDateParam();
		assertEquals("next 7 days", next7.getLabel());
		TimeRange week = next7.getTimeRange();
		// The end falls seven calendar days after the start, so the range covers eight dates when
		// both ends are counted.
		assertEquals(date(week.getStart()).plusDays(7), date(week.getEnd()));
	}

	/** On Friday to Sunday the weekend starts today, on other days on the coming Friday; it ends on a Sunday. */
	@Test
	public void thisWeekendStartsTodayOrOnTheComingFriday() throws Exception {
		TimeZone defaultZone = TimeZone.getDefault();
		try {
			// zones 25 hours apart, so that more than one weekday is seen
			for (String zone : List.of("Pacific/Pago_Pago", "UTC", "Pacific/Kiritimati")) {
				// Pago Pago is at UTC-11 and Kiritimati at UTC+14, so at any instant the three
				// zones see at least two different dates.
				TimeZone.setDefault(TimeZone.getTimeZone(zone));
				// The feed is built after setDefault so that its dates are worked out in that
				// zone; index 1 is the weekend parameter.
				TimeRange weekend = new FunFeed(1, null, null, null).dateParams.get(1).getTimeRange();
				LocalDate today = LocalDate.now(ZoneId.of(zone));
				LocalDate start = today.getDayOfWeek().compareTo(DayOfWeek.FRIDAY) < 0
						? today.with(TemporalAdjusters.next(DayOfWeek.FRIDAY)) : today;
				// Monday to Thursday sort before FRIDAY and move to the next Friday, so a
				// Wednesday starts two days later. Friday, Saturday and Sunday start today.
				assertEquals(zone + " on " + today.getDayOfWeek(), start, date(weekend.getStart()));
				LocalDate end = date(weekend.getEnd());
				assertEquals(DayOfWeek.SUNDAY, end.getDayOfWeek());
				// The end must be a Sunday after today and within seven days, so on a Sunday the
				// range ends on the following Sunday.
				assertTrue(end.isAfter(today) && end.isBefore(today.plusDays(8)));
			}
		} finally {
			TimeZone.setDefault(defaultZone);
		}
	}

	@Test
	public void mergesSubscriptionsAndBuildsATopNFeed() {
		FFSubscription artists = subscription(true, 5, 5), shown = subscription(true, 7), hidden = subscription(false),
				search = subscription(true, 9, 11);
		// Group ids per subscription: artists has two results in group 5, shown has one in group
		// 7, hidden has none, and search has groups 9 and 11.
		List<FFSubscription> venues = new ArrayList<FFSubscription>(List.of(shown, hidden));
		FunFeed feed = new FunFeed(1, venues, artists, new ArrayList<FFSubscription>(List.of(search)));
		// With true, only visible subscriptions are returned, so hidden drops out.
		assertEquals(List.of(shown), feed.getVenues(true));
		assertEquals(List.of(search), feed.getSearches(true));

		// The merge lists artists, then venues, then searches. It also empties the venues list
		// that was passed in and clears the artists field.
		feed.convertSubscriptionsToTheList();
		assertEquals(List.of(artists, shown, hidden, search), feed.getSubscriptions());
		assertTrue(venues.isEmpty());
		assertNull(feed.getArtists());

		// Of the merged results in groups 5, 5, 7, 9 and 11, the top 3 come out as groups 5, 7 and
		// 9. The second group-5 result is not repeated, group 11 is left out, and the first result
		// is the same object as in artists.
		feed.convertToTopNFeed(3);
		assertEquals(1, feed.getSubscriptions().size());
		FFSubscription top = feed.getSubscriptions().get(0);
		assertEquals("aggregate", top.getType());
		List<Result> results = top.getResults();
		assertEquals(List.of(5L, 7L, 9L), List.of(results.get(0).getGroupId(), results.get(1).getGroupId(), results.get(2).getGroupId()));
		assertSame(artists.getResults().get(0), results.get(0));
	}
}
