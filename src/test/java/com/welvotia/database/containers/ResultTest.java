package com.welvotia.database.containers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.welvotia.util.containers.TimeRange;

public class ResultTest {

	private static Result result(int id, String status, String start) {
		Result r = new Result(id);
		r.setStatus(status);
		r.setTimeRange(new TimeRange(Timestamp.valueOf(start), Timestamp.valueOf(start)));
		return r;
	}

	@Test
	public void activeStatusAndDateOrder() {
		Result hidden = result(1, "h", "2020-03-01 10:00:00"), live = result(2, "a", "2020-01-01 10:00:00"),
				unset = result(3, null, "2020-02-01 10:00:00");
		assertFalse(hidden.hasActiveStatus());
		assertTrue(live.hasActiveStatus());
		assertTrue(unset.hasActiveStatus());
		assertFalse(Result.isActiveStatus("tpx"));
		assertTrue(Result.isActiveStatus("X"));

		List<Result> results = new ArrayList<Result>(List.of(hidden, live, unset));
		results.sort(Result.DATE_ORDER);
		assertEquals(List.of(2, 3, 1), List.of(results.get(0).getResultID(), results.get(1).getResultID(), results.get(2).getResultID()));

		live.setEntityTitle("Blue\u0000 Door\u0007");
		assertEquals("Blue Door", live.getEntityTitle());
		live.setEntityTitle(null);
		assertNull(live.getEntityTitle());
	}
}
