/*
 * Stores and reads free-text reviews in rim_review, keyed by result id. Writes bind their values
 * as parameters. Reads build the select text and pass a new DBRimReview so DatabaseUtil can turn
 * each row into a RimReview through init.
 */
package com.welvotia.database.sql.rim;

import com.welvotia.database.containers.rim.RimReview;
import com.welvotia.database.util.DatabaseUtil;
import com.welvotia.database.util.SQLStringUtil;
import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.sql.RowSet;

public class DBRimReview implements DatabaseUtil.IDBInitializer<RimReview>
{
	public static Integer insert(RimReview r) throws SQLException
	{
		return insert(r.getResultId(), r.getReview());
	}
	
	/**
	 * Returns the new rim_review_id that the returning clause produces, through
	 * DatabaseUtil.insert.
	 */
	public static Integer insert(int resultId, String review) throws SQLException
	{
		String qry = "insert into rim_review (result_id, review) values (?,?) returning rim_review_id";
		
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, resultId));
		tv.add(new TypeValue(Types.VARCHAR, review));
		return DatabaseUtil.insert(qry, tv);
	}
	
	/**
	 * Replaces the review text on every row of the result; the text is bound first and the id last
	 * to follow placeholder order.
	 */
	public static int update(int resultId, String review) throws SQLException
	{
		String qry = "update rim_review set review=? where result_id = ?";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.VARCHAR, review));
		tv.add(new TypeValue(Types.INTEGER, resultId));
		return DBAccess.update(qry, tv);
	}
	
	public static RimReview getRimReviewByResultId(int resultId) throws SQLException, DatabaseUtil.InvalidResultException
	{
		String qry = "select * from rim_review where result_id = " + resultId;
		return DatabaseUtil.selectSingleton(qry, new DBRimReview());
	}
	
	/**
	 * SQLStringUtil renders the ids, and its output is appended right after in.
	 */
	public static List<RimReview> getRimReviewByResultIds(List<Integer> resultIds) throws SQLException
	{
		String qry = "select * from rim_review where result_id in " + SQLStringUtil.CollectionToSQLInValues(resultIds);
		return DatabaseUtil.selectMany(qry, new DBRimReview());
	}

	/**
	 * A null rs gives null; otherwise the two id columns and the review text are copied by column
	 * name.
	 */
	@Override
	public RimReview init(RowSet rs) throws SQLException
	{
		RimReview r = null;
		if(rs!=null)
		{
			r = new RimReview(rs.getInt("rim_review_id"), rs.getInt("result_id"), rs.getString("review"));
		}
		return r;
	}

}
