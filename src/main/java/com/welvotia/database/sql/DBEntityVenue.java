/*
 * Manages entity_venue, a link table where entity_id is the venue and child_entity_id an entity
 * placed at it. getVenueForEntity joins to entity_cube to describe a child's venue. The other
 * methods list children, move links from one venue to another, add a link, or delete by either
 * side. SQL errors on reads become DBRTException, and writes are parameterised DBAccess.update
 * calls.
 */
package com.welvotia.database.sql;

import com.welvotia.database.containers.Venue;
import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;
import com.welvotia.util.exception.DBRTException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.rowset.CachedRowSet;

public class DBEntityVenue {

	/**
	 * Only the first matching row is used, and no row returns null. The constant "CITY" is passed
	 * to Venue alongside the city value.
	 */
	public static Venue getVenueForEntity(long entityId) {
		String qry = "select ec.entity_id, ec.title, ec.city, ec.state from entity_venue ev, entity_cube ec where ec.entity_id = ev.entity_id and ev.child_entity_id = ?";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add( new TypeValue(java.sql.Types.BIGINT, entityId) );
		CachedRowSet crs = DBAccess.select(qry, tv);
		try {
			if ( ! crs.next() ) return null;
			long venueEntityId = crs.getLong("entity_id");
			String title = crs.getString("title");
			String city = crs.getString("city");
			String state = crs.getString("state");
			Venue venue = new Venue(venueEntityId, title, city, "CITY", state);
			return venue;
		} catch (SQLException e) {
			throw new DBRTException(e);
		}

	}

	/**
	 * Lists every child linked to the given venue id; none gives an empty list.
	 */
	public static List<Long> getChildEntityIdByVenueEntityId(long entityId) {
		List<Long> retVal = new ArrayList<Long>();
		String qry = "select child_entity_id from entity_venue where entity_id = ?";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(java.sql.Types.BIGINT, entityId));
		CachedRowSet crs = DBAccess.select(qry, tv);
		try {
			while (crs.next()) {
				long childEntityId = crs.getLong("child_entity_id");
				retVal.add(childEntityId);
			}
		} catch (SQLException e) {
			throw new DBRTException(e);
		}
		return retVal;
	}

	/**
	 * Repoints all links of fromEntityId to toEntityId, except one whose child is toEntityId
	 * itself, so merging venue A into B never makes B its own child. For example, links A->B and
	 * A->C become B->C, and the A->B row stays as it was.
	 */
	public static void updateEntityVenueEntityId (Connection conn, String dbPool, long fromEntityId, long toEntityId) {
		String qry = "update entity_venue set entity_id = ? where entity_id = ? and child_entity_id != ?";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(java.sql.Types.BIGINT, toEntityId));
		tv.add(new TypeValue(java.sql.Types.BIGINT, fromEntityId));
		tv.add(new TypeValue(java.sql.Types.BIGINT, toEntityId));
		DBAccess.update(qry, tv, conn, dbPool);
	}

	public static void insertEntityVenue(Connection conn,
			long entityId, long childEntityId) {
		// Keeps the same rule as the update above: an entity is never linked as its own child, and
		// such calls return without writing.
		if (entityId == childEntityId) return;
		String qry = "INSERT INTO entity_venue (entity_id, child_entity_id) values (?,?)";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(java.sql.Types.BIGINT, entityId));
		tv.add(new TypeValue(java.sql.Types.BIGINT, childEntityId));
		DBAccess.update(qry, tv, conn, "masterdb");
	}

	/**
	 * Removes every link where the id is the venue. It passes a null connection, unlike the other
	 * writes here.
	 */
	public static void deleteEntityVenueEntityId(final Long fromEntityId) {
		String qry = "DELETE FROM entity_venue WHERE entity_id = ?";
        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(java.sql.Types.BIGINT, fromEntityId));
		DBAccess.update(qry,tv,null,"masterdb");
	}

    /**
     * Removes links from the child side, detaching the entity from any venue that holds it.
     */
    public static void deleteEntityVenue(final Connection conn, final Long childEntityId) {
        String qry = "delete from entity_venue where child_entity_id = ?";
        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
        tv.add(new TypeValue(java.sql.Types.BIGINT, childEntityId));
        DBAccess.update(qry, tv, conn, "masterdb");
    }
}
