/*
 * Stores and reads rim_description rows, which hold a description and a separate desc_len for each
 * result. Inserts return the generated rim_description_id, and updates and reads are keyed by
 * result_id. Reads hand a new DBRimDescription to DatabaseUtil, which calls init for each row.
 */
package com.welvotia.database.sql.rim;

import com.welvotia.database.containers.rim.RimDescription;
import com.welvotia.database.util.DatabaseUtil;
import com.welvotia.database.util.DatabaseUtil.IDBInitializer;
import com.welvotia.database.util.DatabaseUtil.InvalidResultException;
import com.welvotia.database.util.SQLStringUtil;
import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.sql.RowSet;

public class DBRimDescription implements IDBInitializer<RimDescription>{
	
	/**
	 * Forwards the container's fields, leaving out its id, which the database assigns.
	 */
	public static Integer insert(RimDescription desc) throws SQLException {
		return  insert(desc.getResultId(),
					   desc.getDescLen(),
					   desc.getDescription()
				      );
	}
	
	/**
	 * desc_len is stored exactly as given. The code does not check it against the description's
	 * actual length.
	 */
	public static Integer insert(int resultId,
								 int descLen,
								 String description) throws SQLException {

		// The returning clause makes DatabaseUtil.insert return the new rim_description_id.
		String qry = "insert into rim_description (result_id, desc_len, description) values (?,?,?) returning rim_description_id";

		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, resultId));
		tv.add(new TypeValue(Types.INTEGER, descLen));
		tv.add(new TypeValue(Types.VARCHAR, description));
		return DatabaseUtil.insert(qry, tv);
	}

	/**
	 * Rewrites every description row with this result_id and returns the affected count. Bind
	 * order follows the SET columns, with resultId last for the WHERE clause.
	 */
	public static int update(int resultId,
								 int descLen,
								 String description) throws SQLException {

		String qry = "update rim_description set desc_len=?, description=? where result_id = ?";

		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, descLen));
		tv.add(new TypeValue(Types.VARCHAR, description));
		tv.add(new TypeValue(Types.INTEGER, resultId));
		return DBAccess.update(qry, tv);
	}
	
	/**
	 * Uses DatabaseUtil's singleton select, which works with at most one row per result.
	 */
	public static RimDescription getRimDescriptionByResultId(int resultId) throws SQLException, InvalidResultException{
		String qry = "select * from rim_description where result_id = " + resultId;
		return DatabaseUtil.selectSingleton(qry, new DBRimDescription());
	}
	
	/**
	 * The IN list comes from SQLStringUtil and is appended straight after in.
	 */
	public static List<RimDescription> getRimDescriptionByResultIds(List<Integer> resultIds) throws SQLException{
		String qry = "select * from rim_description where result_id in " + SQLStringUtil.CollectionToSQLInValues(resultIds);
		return DatabaseUtil.selectMany(qry, new DBRimDescription());
	}

	/**
	 * Returns null for a null row set. Otherwise it maps the four columns into a RimDescription.
	 */
	@Override
	public RimDescription init(RowSet rs) throws SQLException {
		RimDescription r = null;
		if(rs != null){
			r = new RimDescription(rs.getInt("rim_description_id"),
								   rs.getInt("result_id"), 
								   rs.getInt("desc_len"),
								   rs.getString("description")
								  );
		}
		return r;
	}

}
