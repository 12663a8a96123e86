/*
 * Writes the times of many dates in one multi-row insert, and reads times back by joining through
 * rim_date. The insert walks the dates and their times three times in the same nested order: to
 * add placeholders, to bind values, and to hand out generated keys. The getTimes lists therefore
 * must not change between passes.
 */
package com.welvotia.database.sql.rim;

import com.welvotia.database.containers.rim.RimDate;
import com.welvotia.database.containers.rim.RimTime;
import com.welvotia.database.util.DatabaseUtil;
import com.welvotia.util.database.DBAccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import javax.sql.RowSet;

public class DBRimTime implements DatabaseUtil.IDBInitializer<RimTime>
{
	/**
	 * Each time supplies its own rim date id, so that id must be set before this call. An empty
	 * list, or dates that hold no times, runs no statement.
	 */
	public static void insert(List<RimDate> dates) throws SQLException
	{
		boolean hasTimes = false;
		if(dates.size()>0)
		{
			String qry = "insert into rim_time (rim_date_id, start_time, end_time, timezone_str) values ";
			for(RimDate d : dates)
			{
				for(RimTime t : d.getTimes())
				{
					qry += "(?,?,?,?),";
					hasTimes = true;
				}
			}
			// Drops the comma after the last placeholder group; with no times it trims the
			// trailing space instead, but that query is never run.
			qry = qry.substring(0, qry.length()-1);
			
			if(hasTimes)
			{
				// JDBC parameter indexes start at 1
				int idx = 1;
				Connection conn = DBAccess.getConnection();
				PreparedStatement statement = conn.prepareStatement(qry, Statement.RETURN_GENERATED_KEYS);
				try
				{
				for(RimDate d : dates)
				{
					for(RimTime t : d.getTimes())
					{
						// Example: two dates holding three times and one time give four groups,
						// and idx runs from 1 to 16.
						statement.setInt(idx++, t.getRimDateId());
						statement.setTime(idx++, t.getStartTime());
						statement.setTime(idx++, t.getEndTime());
						statement.setString(idx++, t.getTimezone());
					}
				}
				statement.executeUpdate();
				ResultSet rs  = statement.getGeneratedKeys();
				if(rs!=null)
				{
					for(RimDate d : dates)
					{
						for(RimTime time : d.getTimes())
						{
							// The n-th generated key goes to the n-th time; if fewer keys come
							// back, the remaining times keep their current ids.
							if(rs.next())
								time.setRimTimeId(rs.getInt(1));
						}
					}
					rs.close();
				}
				}
				finally
				{
					// Runs even when binding or execution throws, releasing the connection and
					// statement taken above.
					DBAccess.close(conn, statement);
				}
			}
		}
	}
	
	/**
	 * Selects only time columns, matching each time to the result through its date row.
	 */
	public static List<RimTime> getRimTimeByResultId(int resultId) throws SQLException
	{
		String qry = "select t.* from rim_time t join rim_date d on t.rim_date_id = d.rim_date_id where d.result_id = " + resultId;
		return DatabaseUtil.selectMany(qry, new DBRimTime());
	}
	
	@Override
	public RimTime init(RowSet rs) throws SQLException
	{
		RimTime r = null;
		if (rs != null)
			r = new RimTime(rs.getInt("rim_time_id"), rs.getInt("rim_date_id"), rs.getTime("start_time"), rs.getTime("end_time"), rs.getString("timezone_str"));
		return r;
	}

}
