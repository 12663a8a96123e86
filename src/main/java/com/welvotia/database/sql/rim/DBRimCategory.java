/*
 * Writes, deletes and reads rim_category rows, which link a result_id to a category_id. A whole
 * list can be written in one statement, or a single pair can be inserted with its generated key
 * returned. Reads map each row through init.
 */
package com.welvotia.database.sql.rim;

import com.welvotia.database.containers.rim.RimCategory;
import com.welvotia.database.util.DatabaseUtil;
import com.welvotia.database.util.DatabaseUtil.IDBInitializer;
import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.sql.RowSet;

public class DBRimCategory implements IDBInitializer<RimCategory> {
	
	/**
	 * Builds one multi-row insert from the list. For instance, categories (5,10) and (5,11) give
	 * values (5,10),(5,11),, and the substring then drops that trailing comma. No returning clause
	 * is used here, so the result is whatever DBAccess.insert reports.
	 */
	public static Integer insert(List<RimCategory> categories) throws SQLException {
		String qry = "insert into rim_category (result_id, category_id) values ";
		for(RimCategory cat : categories){
			qry+= "(" + cat.getResultId() + "," + cat.getCategoryId() + "),";
		}
		qry = qry.substring(0, qry.length()-1);
		
		return DBAccess.insert(qry);
	}
	
	public static Integer insert(int resultId, int categoryId) throws SQLException {
		String qry = "insert into rim_category (result_id, category_id) values (?,?) returning rim_category_id";

		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, resultId));
		tv.add(new TypeValue(Types.INTEGER, categoryId));
		return DatabaseUtil.insert(qry, tv);
	}

	/**
	 * Removes all category links for the result and returns how many rows were deleted.
	 */
	public static int delete(int resultId) throws SQLException {
		String qry = "delete from rim_category where result_id = ?";

		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, resultId));
		return DBAccess.update(qry, tv);
	}
	

	/**
	 * A result can have several categories, so this always selects many rows.
	 */
	public static List<RimCategory> getRimCategoryByResultId(int resultId) throws SQLException{
		String qry = "select * from rim_category where result_id = " + resultId;
		return DatabaseUtil.selectMany(qry, new DBRimCategory());
	}
	

	/**
	 * Yields null for a null row set, else a RimCategory from the three integer columns.
	 */
	@Override
	public RimCategory init(RowSet rs) throws SQLException {
		RimCategory rimCategory = null;
		if(rs != null){
			rimCategory = new RimCategory(rs.getInt("rim_category_id"), 
										  rs.getInt("result_id"), 
										  rs.getInt("category_id")
										);
		}
		return rimCategory;
	}

}
