/*
 * Looks up the ids of entities whose cube audit rows are marked deleted at or after a given start.
 * The query runs through DBAccess, each entity_id row is read into a list, and a SQLException is
 * rethrown as DBRTException.
 */
package com.welvotia.database.sql;

import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;
import com.welvotia.util.exception.DBRTException;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.sql.rowset.CachedRowSet;

public class DBEntityCubeAudit {

	public static List<Long> getDeletedEntityCubeRows(String start) {
		String qry = "SELECT entity_id FROM entity_cube_audit WHERE time >= ? AND status='D'";
		ArrayList<TypeValue> tv = new ArrayList<>();
		// Date.valueOf needs a yyyy-[m]m-[d]d string and throws IllegalArgumentException
		// otherwise; the date is then bound as a TIMESTAMP.
		tv.add(new TypeValue(Types.TIMESTAMP, Date.valueOf(start)));
		CachedRowSet crs = DBAccess.select(qry, tv);
		List<Long> entityIds = new ArrayList<>();
		try {
			while (crs.next()) {
				entityIds.add(crs.getLong("entity_id"));
			}
		} catch (SQLException e) {
			throw new DBRTException(e);
		}
		return entityIds;
	}
}
