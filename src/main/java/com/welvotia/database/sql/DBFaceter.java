/*
 * Manages the refacet_result work queue: getNRefacetResultIds reads the oldest n entries by
 * refacet_result_id, and the two remove methods delete processed entries by result_id. Deletion is
 * by result_id, so every queued row sharing that id is removed at once.
 */
package com.welvotia.database.sql;

import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.sql.rowset.CachedRowSet;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class DBFaceter {

	/**
	 * One queued entry; resetCube is a boxed Boolean filled from reset_cube.
	 */
	public static class RefacetResult {
		public int resultId;
		public Boolean resetCube;
	}

	public static List<RefacetResult>  getNRefacetResultIds(int n) {

		List<RefacetResult> rrs = new ArrayList<RefacetResult>();

		String qry = "SELECT result_id, reset_cube from refacet_result ORDER BY refacet_result_id LIMIT ";
		qry += n;

		CachedRowSet crs = DBAccess.select(qry);
		try {
			while(crs.next()) {
				RefacetResult rr = new RefacetResult();
				rr.resultId = crs.getInt("result_id");
				rr.resetCube = crs.getBoolean("reset_cube");
				rrs.add(rr);
			}

		} catch (SQLException e) {
			LOGGER.error("Error while reading from row set.", e);
		}

		return rrs;
	}

	/**
	 * Builds "result_id = 3 or result_id = 7" for ids 3 and 7; the flag marks whether the first
	 * term has been written, so only later terms get the " or " prefix.
	 */
	public static void removeRefacetResultIds(List<RefacetResult> resultIds) {
		if(resultIds == null || resultIds.isEmpty()) {
			return;
		}
		String qry = "DELETE FROM refacet_result WHERE (";
		boolean first = false;
		for(RefacetResult result : resultIds) {
			if(!first) {
				first = true;
				qry += "result_id = "+result.resultId;
				continue;
			}
			qry += " or result_id = "+result.resultId;
		}
		qry +=")";
		DBAccess.update(qry);
	}

	/**
	 * Bound-parameter form for deleting a single result id.
	 */
	public static void removeSingleRefacetResultId(int resultId) {


		String qry = "DELETE FROM refacet_result WHERE result_id=?";
		ArrayList<TypeValue> tv=new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, resultId));
		DBAccess.update(qry, tv);
	}

	private static final Logger LOGGER = LogManager.getLogger(DBFaceter.class);
}
