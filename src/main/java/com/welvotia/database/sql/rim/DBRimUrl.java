/*
 * Stores and reads links for a result in rim_url. The list insert writes all rows in one
 * statement, with the values spliced into the text. The single insert binds parameters and returns
 * the new key. Reads pass a new DBRimUrl to DatabaseUtil so init can build each RimUrl.
 */
package com.welvotia.database.sql.rim;

import com.welvotia.database.containers.rim.RimUrl;
import com.welvotia.database.util.DatabaseUtil;
import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.sql.RowSet;

public class DBRimUrl implements DatabaseUtil.IDBInitializer<RimUrl>
{
	/**
	 * An empty list returns 0 without touching the database; otherwise the method returns whatever
	 * DBAccess.insert reports for the combined statement.
	 */
	public static Integer insert(List<RimUrl> urls) throws SQLException
	{
		String qry = "insert into rim_url (result_id, url_type_id, url_label, url) values ";
		
		if (urls.isEmpty())
			return 0;
		
		for (RimUrl u : urls)
			qry += "(" + u.getResultId() + "," + u.getUrlTypeId() + "," + toSqlLiteral(u.getUrlLabel()) + "," + toSqlLiteral(u.getUrl()) + "),";
		
		// Removes the comma after the last row group.
		qry = qry.substring(0, qry.length() - 1);
		return DBAccess.insert(qry);
	}
	
	// quoted, escaped string literal, or SQL null
	private static String toSqlLiteral(String value)
	{
		// Example: O'Brien becomes 'O''Brien', and null becomes the bare keyword null, so the
		// column is stored as NULL.
		return value == null ? "null" : "'" + value.replace("'", "''") + "'";
	}
	
	public static Integer insert(int resultId, int urlTypeId, String urlLabel, String url) throws SQLException
	{
		String qry = "insert into rim_url (result_id, url_type_id, url_label, url) values (?,?,?,?) returning rim_url_id";
		
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, resultId));
		tv.add(new TypeValue(Types.INTEGER, urlTypeId));
		tv.add(new TypeValue(Types.VARCHAR, urlLabel));
		tv.add(new TypeValue(Types.VARCHAR, url));
		return DatabaseUtil.insert(qry, tv);
	}
	
	/**
	 * Removes every link of the result and returns DBAccess.update's int result.
	 */
	public static int delete(int resultId) throws SQLException
	{
		String qry = "delete from rim_url where result_id = ?";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, resultId));
		return DBAccess.update(qry, tv);
	}
	
	public static List<RimUrl> getRimUrlByResultId(int resultId) throws SQLException
	{
		String qry = "select * from rim_url where result_id = " + resultId;
		return DatabaseUtil.selectMany(qry, new DBRimUrl());
	}
	
	@Override
	public RimUrl init(RowSet rs) throws SQLException
	{
		RimUrl rimUrl = null;
		if (rs != null)
			rimUrl = new RimUrl(rs.getInt("rim_url_id"), rs.getInt("result_id"), rs.getInt("url_type_id"), rs.getString("url_label"), rs.getString("url"));
		return rimUrl;
	}

}
