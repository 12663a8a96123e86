/*
 * Stores and reads rim_date rows, the date ranges of a result. The list insert also passes each
 * new rim_date_id down to that date's RimTime objects, so the times refer to their date. Deletes
 * and reads are keyed by result_id, and reads map rows through init.
 */
package com.welvotia.database.sql.rim;

import com.welvotia.database.containers.rim.RimDate;
import com.welvotia.database.containers.rim.RimTime;
import com.welvotia.database.util.DatabaseUtil;
import com.welvotia.database.util.DatabaseUtil.IDBInitializer;
import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.sql.RowSet;

public class DBRimDate implements IDBInitializer<RimDate>{
	
	public static void insert(List<RimDate> dates) throws SQLException {
		// An empty list does nothing and opens no connection.
		if (dates.size() > 0) {
			String qry = "insert into rim_date (result_id, start_date, end_date) values ";
			for(RimDate d : dates){
				// One (?,?,?) group per date, with the trailing comma cut off below.
				qry+= "(?,?,?),";
			}
			qry = qry.substring(0, qry.length()-1);
			// JDBC parameter indexes start at 1
			int idx = 1;
			
			Connection conn = DBAccess.getConnection();
			PreparedStatement statement = conn.prepareStatement(qry, Statement.RETURN_GENERATED_KEYS);
			try {
			
			for(RimDate d : dates){
				// Indexes advance by three per date, so date k (counting from 0) fills parameters
				// 3k+1 to 3k+3; for instance, the second date uses 4, 5 and 6.
				statement.setInt(idx++, d.getResultId());
				statement.setDate(idx++, d.getStartDate());
				statement.setDate(idx++, d.getEndDate());
			}
			statement.executeUpdate();
			// Keys are matched to dates by position, so the n-th generated key is taken as the id
			// of the n-th date in the list, and every time under that date gets it.
			ResultSet rs = statement.getGeneratedKeys();
			if (rs != null) {
				int keyIdx = 0;
			    while (rs.next()) {
			    	int rimDateId = rs.getInt(1);
			    	for(RimTime time : dates.get(keyIdx++).getTimes()){
			    		time.setRimDateId(rimDateId);
			    	}
			    }
			    rs.close();
			}
			} finally {
				// Runs whether or not the insert succeeded, so the connection and statement are
				// released on failure too.
				DBAccess.close(conn, statement);
			}
		}
	}
	
	/**
	 * Deletes every date row of the result and returns the count.
	 */
	public static int delete(int resultId) throws SQLException {
		String qry = "delete from rim_date where result_id = ?";
		
	    ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, resultId));
		return DBAccess.update(qry, tv);
	}

	public static List<RimDate> getRimDateByResultId(int resultId) throws SQLException{
		String qry = "select * from rim_date where result_id = " + resultId;
		return DatabaseUtil.selectMany(qry, new DBRimDate());
	}


	/**
	 * Returns null for a null row set. Otherwise it builds a RimDate from the id, result_id and
	 * the two SQL dates.
	 */
	@Override
	public RimDate init(RowSet rs) throws SQLException {
		RimDate r = null;
		if(rs != null){
			r = new RimDate(rs.getInt("rim_date_id"), 
							rs.getInt("result_id"), 
							rs.getDate("start_date"), 
							rs.getDate("end_date") 								  
							);
		}
		return r;
	}
}
