/*
 * Saves and fetches parent-child links between categories in category_hierarchy, each carrying a
 * client id and a display order. The insert binds four values by position and returns the int that
 * DatabaseUtil.insert yields for its RETURNING clause. The lookup selects one row by id and maps
 * it through a new instance used as DatabaseUtil's row initializer.
 */
package com.welvotia.database.sql;

import com.welvotia.database.containers.CategoryHierarchy;
import com.welvotia.database.util.DatabaseUtil;
import com.welvotia.util.containers.TypeValue;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import javax.sql.RowSet;

public class DBCategoryHierarchy implements DatabaseUtil.IDBInitializer<CategoryHierarchy> {
  public static final int insert(CategoryHierarchy categoryHierarchy) throws SQLException {

    String query = "INSERT INTO category_hierarchy (category_client_id, parent_category_id, " + 
        "child_category_id, display_order) VALUES (?, ?, ?, ?) RETURNING category_hierarchy_id";
    
    ArrayList<TypeValue> tvs = new ArrayList<TypeValue>(4);

    tvs.add(new TypeValue(Types.BIGINT, categoryHierarchy.getClientId()));
    tvs.add(new TypeValue(Types.BIGINT, categoryHierarchy.getParentId()));
    tvs.add(new TypeValue(Types.BIGINT, categoryHierarchy.getChildId()));
    tvs.add(new TypeValue(Types.BIGINT, categoryHierarchy.getDisplayOrderId()));
    
    return DatabaseUtil.insert(query, tvs);
  }
  
  public static CategoryHierarchy getCategoryHierarchy(final int categoryHierarchyId) 
      throws SQLException, DatabaseUtil.InvalidResultException {
    
    String query = "SELECT * FROM category_hierarchy WHERE category_hierarchy_id = " + categoryHierarchyId;
    CategoryHierarchy ch = DatabaseUtil.selectSingleton(query, new DBCategoryHierarchy());
    
    return ch;
  }

  @Override
  public CategoryHierarchy init(RowSet rackerResult) throws SQLException {

    CategoryHierarchy ch = new CategoryHierarchy();

    ch.setId(rackerResult.getInt(1));
    ch.setClientId(rackerResult.getInt(2));
    ch.setParentId(rackerResult.getInt(3));
    ch.setChildId(rackerResult.getInt(4));
    ch.setDisplayOrderId(rackerResult.getInt(5));

    return ch;
  }
}
