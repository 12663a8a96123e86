/*
 * Links a result to a venue entity in rim_venue. Writes use typed parameters, with the entity id
 * bound as BIGINT to hold a long. Reads concatenate ids into the select and pass a new DBRimVenue
 * to DatabaseUtil, whose init builds a RimVenue from each row.
 */
package com.welvotia.database.sql.rim;

import com.welvotia.database.containers.rim.RimVenue;
import com.welvotia.database.util.DatabaseUtil;
import com.welvotia.database.util.SQLStringUtil;
import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.sql.RowSet;

public class DBRimVenue implements DatabaseUtil.IDBInitializer<RimVenue>
{
	/**
	 * A null venue returns null and writes nothing.
	 */
	public static Integer insert(RimVenue v) throws SQLException
	{
		if (v == null)
			return null;
		else
			return insert(v.getResultId(), v.getVenueEntityId());
	}
	
	public static Integer insert(int resultId, Long venueEntityId) throws SQLException
	{
		String qry = "insert into rim_venue (result_id, venue_entity_id) values (?,?) returning rim_venue_id";
		
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, resultId));
		tv.add(new TypeValue(Types.BIGINT, venueEntityId));
		return DatabaseUtil.insert(qry, tv);
	}
	
	/**
	 * Sets the venue on every row of the result; the where value is bound last to match the
	 * placeholder order.
	 */
	public static int update(int resultId, Long venueEntityId) throws SQLException
	{
		String qry = "update rim_venue set venue_entity_id=? where result_id = ?";
		
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.BIGINT, venueEntityId));
		tv.add(new TypeValue(Types.INTEGER, resultId));
		return DBAccess.update(qry, tv);
	}
	
	public static RimVenue getRimVenueByResultId(int resultId) throws SQLException, DatabaseUtil.InvalidResultException
	{
		String qry = "select * from rim_venue where result_id = " + resultId;
		return DatabaseUtil.selectSingleton(qry, new DBRimVenue());
	}
	
	/**
	 * SQLStringUtil turns the ids into the text that follows in.
	 */
	public static List<RimVenue> getRimVenueByResultIds(List<Integer> resultIds) throws SQLException
	{
		String qry = "select * from rim_venue where result_id in " + SQLStringUtil.CollectionToSQLInValues(resultIds);
		return DatabaseUtil.selectMany(qry, new DBRimVenue());
	}

	/**
	 * getLong returns 0 for a NULL venue_entity_id, so a missing entity reads back as 0; a null rs
	 * yields null.
	 */
	@Override
	public RimVenue init(RowSet rs) throws SQLException
	{
		RimVenue r = null;
		if (rs != null)
			r = new RimVenue(rs.getInt("rim_venue_id"), rs.getInt("result_id"), rs.getLong("venue_entity_id"));
		return r;
	}

}
