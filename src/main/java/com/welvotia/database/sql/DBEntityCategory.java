/*
 * Maintains the entity_category table, which links an entity id to a category id with a count. The
 * insert and delete run on a Connection the caller supplies, passed to DBAccess together with the
 * masterdb name. The lookups let DBAccess obtain the connection, and the two that read rows
 * rethrow SQL errors wrapped in the unchecked DBRTException.
 */
package com.welvotia.database.sql;

import com.welvotia.database.containers.EntityCategory;
import com.welvotia.database.util.SQLStringUtil;
import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;
import com.welvotia.util.exception.DBRTException;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.sql.rowset.CachedRowSet;

import org.apache.log4j.Logger;

public class DBEntityCategory {
  
  private static Logger log = Logger.getLogger(DBEntityCategory.class.getName());
  
  public static void insertEntityCategory(Connection conn, long entityId, int categoryId, int cnt) {
    String qry = "INSERT INTO entity_category (entity_id, category_id, category_count) values (?,?,?)";
    ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
    tv.add(new TypeValue(Types.BIGINT, entityId));
    tv.add(new TypeValue(Types.INTEGER, categoryId));
    tv.add(new TypeValue(Types.INTEGER, cnt));
    DBAccess.update(qry, tv, conn, "masterdb");
  }
  
   /**
    * Removes all category rows of the entity in one statement; an entity with no rows is left
    * unchanged.
    */
   public static void deleteEntityCategory(Connection conn, Long entityId) {
    String qry = "delete from entity_category where entity_id = ?";
    ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
    tv.add(new TypeValue(Types.BIGINT, entityId));
    DBAccess.update(qry, tv, conn, "masterdb");
   }
   
  public static List<Integer> getCategoryIds(long entityId) {
    String qry = "SELECT category_id FROM entity_category WHERE entity_id=?";
    ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
    tv.add(new TypeValue(Types.BIGINT, entityId));
    List<Integer> categoryIds = new ArrayList<Integer>();
    try {
      // Reads from masterdb; the ids come back in whatever order the database returns, since the
      // query has no ORDER BY.
      CachedRowSet crs = DBAccess.select(qry, tv, "masterdb");
      while (crs.next())
        categoryIds.add(crs.getInt("category_id"));
      return categoryIds;
    } catch (SQLException e) {
      throw new DBRTException(e);
    }
  }

  public static List<EntityCategory> getEntityCategoriesById(Long entityId) {
    List<EntityCategory> result = new ArrayList<EntityCategory>();
    String qry = "SELECT entity_category_id, entity_id, category_id, category_count ";
    qry += "FROM entity_category WHERE entity_id=?";
    ArrayList<TypeValue> tv = new ArrayList<TypeValue>();

    tv.add(new TypeValue(Types.BIGINT, entityId));

    // Unlike getCategoryIds, this select passes no database name to DBAccess.
    CachedRowSet crs = DBAccess.select(qry, tv);
    try {
      while (crs.next()) {
        EntityCategory eu = new EntityCategory(crs);
        result.add(eu);
      }
    } catch (SQLException e) {
      throw new DBRTException(e);
    }
    return result;
  }
  
  public static CachedRowSet getCategoryIds(List<Long> entityIds) {
    // build query
    String qry = "SELECT entity_id, category_id FROM entity_category WHERE entity_id IN ";
    // The IN list comes from SQLStringUtil, and the loop below binds one BIGINT per id in list
    // order, so the generated list must hold one placeholder for each id.
    qry += SQLStringUtil.CollectionToSQLInParameters(entityIds);
    
    // build type values
    ArrayList<TypeValue> tvs = new ArrayList<TypeValue>();
    for (Long entityId : entityIds) {
      tvs.add(new TypeValue(Types.BIGINT, entityId));
    }
    
    // select and return the crs
    CachedRowSet crs = DBAccess.select(qry, tvs);
    // The row set is returned as is, with entity_id and category_id columns and one row per link,
    // for the caller to iterate.
    return crs;
  }

}
