/*
 * Stores, reads and deletes rows of the category table and also acts as the row mapper that
 * DatabaseUtil.selectSingleton uses to turn a category row into a Category. IDs are concatenated
 * into SQL as ints, while insert passes its values as parameters.
 */
package com.welvotia.database.sql;

import com.welvotia.database.util.DatabaseUtil;
import com.welvotia.util.containers.Category;
import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import javax.sql.RowSet;

public final class DBCategory implements DatabaseUtil.IDBInitializer<Category>{
	
	/**
	 * The RETURNING clause exposes the new category_id to DatabaseUtil.insert, whose int becomes
	 * the result.
	 */
	public static final int insert(Category category) throws SQLException
	{
		String insert = "INSERT INTO category (" + 
			"value, " +	// 1
			"image, " +	// 2
			"node_object_type_id" +	// 3 
			") VALUES (?, ?, ?) RETURNING category_id";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>(3);
		tv.add(new TypeValue(Types.VARCHAR, category.getName()));
		tv.add(new TypeValue(Types.VARCHAR, category.getThumbnail()));
		tv.add(new TypeValue(Types.INTEGER, category.getNodeTypeId()));
		return DatabaseUtil.insert(insert, tv);
	}
	
	/**
	 * The SELECT * row is mapped by init, which reads columns by position.
	 */
	public static final Category getCategory(int categoryId)
			throws SQLException, DatabaseUtil.InvalidResultException {
		String select = "SELECT * FROM category WHERE category_id = " + categoryId;
		return DatabaseUtil.selectSingleton(select, new DBCategory());
	}
	
	public static final void delete(int categoryId) {
		String delete = "DELETE FROM category WHERE category_id = " + categoryId;
		DBAccess.update(delete);
	}
	
	/**
	 * Maps by column position: 1 is the id, 2 the name, 4 the thumbnail and 5 the node type id;
	 * column 3 is not read, so the table's column order must stay as is.
	 */
	@Override
	public final Category init(RowSet rs) throws SQLException {
		Category category = new Category(rs.getInt(1), rs.getString(2));
		category.setNodeTypeId(rs.getInt(5));
		category.setThumbnail(rs.getString(4));
		return category;
	}

	/**
	 * Instances are made only inside this class, as row mappers for selectSingleton.
	 */
	private DBCategory() 					{   		 }
	
}
