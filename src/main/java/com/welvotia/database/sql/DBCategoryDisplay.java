/*
 * Stores and loads rows of the category_display table as CategoryDisplay objects. The static
 * methods build SQL and hand it to DatabaseUtil or DBAccess. An instance of the class serves as
 * the row mapper that DatabaseUtil.selectSingleton calls to turn a result row into a
 * CategoryDisplay. The constructor is private, so only the class's own lookup creates that mapper.
 */
package com.welvotia.database.sql;

import com.welvotia.database.containers.CategoryDisplay;
import com.welvotia.database.util.DatabaseUtil;
import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import javax.sql.RowSet;

public class DBCategoryDisplay implements DatabaseUtil.IDBInitializer<CategoryDisplay> {

  public static final int insert(CategoryDisplay categoryDisplay) throws SQLException {

    String query = "INSERT INTO category_display (category_id, category_client_id, " + 
        "alt_id, display_name, is_visible) VALUES (?, ?, ?, ?, ?) RETURNING category_display_id";
    // These five values bind to the placeholders by position, so their order must match the column
    // list in the statement above.
    ArrayList<TypeValue> tvs = new ArrayList<TypeValue>(5);

    tvs.add(new TypeValue(Types.BIGINT, categoryDisplay.getCategoryId()));
    tvs.add(new TypeValue(Types.BIGINT, categoryDisplay.getCategoryClientId()));
    tvs.add(new TypeValue(Types.BIGINT, categoryDisplay.getAltId()));
    tvs.add(new TypeValue(Types.VARCHAR, categoryDisplay.getName()));
    tvs.add(new TypeValue(Types.BOOLEAN, categoryDisplay.isVisible()));

    // The statement ends with RETURNING category_display_id, and the int that DatabaseUtil.insert
    // gives back is passed on unchanged.
    return DatabaseUtil.insert(query, tvs);
  }

  public static final CategoryDisplay getCategoryDisplay(final int categoryDisplayId) 
      throws SQLException, DatabaseUtil.InvalidResultException {
    
    String query = "SELECT * FROM category_display WHERE category_display_id = " + categoryDisplayId;
    CategoryDisplay cd = DatabaseUtil.selectSingleton(query, new DBCategoryDisplay());

    return cd;
  }


  @Override
  public CategoryDisplay init(RowSet rackerResult) throws SQLException {
    CategoryDisplay categoryDisplay = new CategoryDisplay();

    categoryDisplay.setId(rackerResult.getInt(1));
    categoryDisplay.setCategoryId(rackerResult.getInt(2));
    categoryDisplay.setCategoryClientId(rackerResult.getInt(3));
    categoryDisplay.setAltId(rackerResult.getInt(4));
    categoryDisplay.setName(rackerResult.getString(5));
    categoryDisplay.setVisible(rackerResult.getBoolean(6));

    return categoryDisplay;
  }
  
  public static void delete(int id) {
    String deleteSQL = "DELETE FROM category_display WHERE category_display_id = " + id + "; ";
    DBAccess.update(deleteSQL);
  }

  private DBCategoryDisplay() {}
}
