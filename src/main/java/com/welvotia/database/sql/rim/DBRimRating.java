/*
 * Stores and reads price and rating summaries in rim_rating, keyed by result id. Inserts and
 * updates bind their values as typed parameters. Lookups concatenate a single id or an in-list
 * into the select and pass a new DBRimRating to DatabaseUtil, whose init maps a row to a
 * RimRating.
 */
package com.welvotia.database.sql.rim;

import com.welvotia.database.containers.rim.RimRating;
import com.welvotia.database.util.DatabaseUtil;
import com.welvotia.database.util.SQLStringUtil;
import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.sql.RowSet;

public class DBRimRating implements DatabaseUtil.IDBInitializer<RimRating>
{
	public static Integer insert(RimRating r) throws SQLException
	{
		// Unpacks the container in the same order as the wide overload's parameters.
		return insert(r.getResultId(), r.getMinPrice(), r.getMaxPrice(), r.getPriceRating(), r.getAvgRating(), r.getTotalNoOfRatings());
	}
	
	public static Integer insert(int resultId, Double minPrice, Double maxPrice, Double priceRating, Double avgRating, int totalNoOfRatings) throws SQLException
	{
		// The returning clause makes the new rim_rating_id the value this method returns through
		// DatabaseUtil.insert.
		String qry = "insert into rim_rating (result_id, min_price, max_price, price_rating, avg_rating, total_no_of_ratings) values (?,?,?,?,?,?) returning rim_rating_id";
		
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, resultId));
		tv.add(new TypeValue(Types.DOUBLE, minPrice));
		tv.add(new TypeValue(Types.DOUBLE, maxPrice));
		tv.add(new TypeValue(Types.DOUBLE, priceRating));
		tv.add(new TypeValue(Types.DOUBLE, avgRating));
		tv.add(new TypeValue(Types.INTEGER, totalNoOfRatings));
		return DatabaseUtil.insert(qry, tv);
	}
	
	/**
	 * Changes every rim_rating row with this result id; resultId is bound last because it fills
	 * the where placeholder that follows the five set placeholders.
	 */
	public static int update(int resultId, Double minPrice, Double maxPrice, Double priceRating, Double avgRating, int totalNoOfRatings) throws SQLException
	{
		String qry = "update rim_rating set min_price=?, max_price=?, price_rating=?, avg_rating=?, total_no_of_ratings=? where result_id = ?";
		
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.DOUBLE, minPrice));
		tv.add(new TypeValue(Types.DOUBLE, maxPrice));
		tv.add(new TypeValue(Types.DOUBLE, priceRating));
		tv.add(new TypeValue(Types.DOUBLE, avgRating));
		tv.add(new TypeValue(Types.INTEGER, totalNoOfRatings));
		tv.add(new TypeValue(Types.INTEGER, resultId));
		return DBAccess.update(qry, tv);
	}
	
	/**
	 * Single-row lookup; DatabaseUtil.selectSingleton declares InvalidResultException for a result
	 * it rejects.
	 */
	public static RimRating getRimRatingByResultId(int resultId) throws SQLException, DatabaseUtil.InvalidResultException
	{
		String qry = "select * from rim_rating where result_id = " + resultId;
		return DatabaseUtil.selectSingleton(qry, new DBRimRating());
	}
	
	/**
	 * The text SQLStringUtil builds from the ids follows in directly, so it has to form the whole
	 * in-list.
	 */
	public static List<RimRating> getRimRatingByResultIds(List<Integer> resultIds) throws SQLException
	{
		String qry = "select * from rim_rating where result_id in " + SQLStringUtil.CollectionToSQLInValues(resultIds);
		return DatabaseUtil.selectMany(qry, new DBRimRating());
	}

	/**
	 * getDouble and getInt give 0 for NULL columns, so an unset min_price or avg_rating reads back
	 * as 0.0; a null rs yields null.
	 */
	@Override
	public RimRating init(RowSet rs) throws SQLException
	{
		RimRating r = null;
		if(rs!=null)
		{
			r = new RimRating(rs.getInt("rim_rating_id"), rs.getInt("result_id"), rs.getDouble("min_price"), rs.getDouble("max_price"), rs.getDouble("price_rating"), rs.getDouble("avg_rating"), rs.getInt("total_no_of_ratings"));
		}
		return r;
	}
}
