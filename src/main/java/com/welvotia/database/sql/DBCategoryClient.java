/*
 * Persists, loads and deletes category_client rows, and serves as the row mapper
 * DatabaseUtil.selectSingleton uses to build a CategoryClient. An id of -1 marks a client not yet
 * stored.
 */
package com.welvotia.database.sql;

import com.welvotia.database.containers.CategoryClient;
import com.welvotia.database.util.DatabaseUtil;
import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import javax.sql.RowSet;

public final class DBCategoryClient implements DatabaseUtil.IDBInitializer<CategoryClient> {
	
	/**
	 * Refuses clients whose id is not -1, so an already stored client cannot be inserted twice;
	 * the result is DatabaseUtil.insert's value for the RETURNING category_client_id query.
	 */
	public static final int insert(CategoryClient client) throws Exception {
		if (client.getId() != -1) throw new Exception("Cannot persist client whose id has been set.");
		String insert = "INSERT INTO category_client (" +
			"name" + 									// 1
		") VALUES (?" + 			// 1
		") RETURNING category_client_id;";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>(1);
		tv.add(new TypeValue(Types.VARCHAR, client.getName()));
		return DatabaseUtil.insert(insert, tv);
	}
	
	public static final CategoryClient getCategoryClient(int clientId) 
			throws SQLException, DatabaseUtil.InvalidResultException {
		String select = "SELECT * FROM category_client WHERE " 
						+ "category_client_id = " + clientId;
		return DatabaseUtil.selectSingleton(select, new DBCategoryClient());
	}

	/**
	 * Reads column 1 as the id and column 2 as the name, matching the SELECT * in
	 * getCategoryClient.
	 */
	@Override
	public CategoryClient init(RowSet rs) throws SQLException {
		return new CategoryClient(rs.getInt(1), rs.getString(2));
	}
	
	/**
	 * The id is concatenated into the SQL as an int; a missing id simply affects no row.
	 */
	public static void delete(int clientId) {
		String delete = "DELETE FROM category_client WHERE category_client_id = " + clientId;
		DBAccess.update(delete);
	}
	
	private DBCategoryClient() {}

}
