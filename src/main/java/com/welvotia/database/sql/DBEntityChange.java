/*
 * Keeps a per-field change history for entities in entity_revision. Each FacetChange becomes one
 * row naming the field, its value, and the plan and site review that produced it.
 * insertEntityChange writes a whole EntityChange as one batch, existEntityChange and
 * selectEntityChange read the history back into FacetChange objects, and delete removes it.
 */
package com.welvotia.database.sql;

import com.welvotia.database.containers.EntityChange;
import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;
import com.welvotia.util.exception.DBRTException;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.sql.rowset.CachedRowSet;

import org.apache.commons.lang.ArrayUtils;

public class DBEntityChange {
  
  public static int[] insertEntityChange( EntityChange ec, boolean isV0Mode) {
  
    // With no collected changes nothing is written, not even the v0-mode delete, and an empty
    // array is returned.
    if (ec.getCollects().size() == 0) {
      return ArrayUtils.EMPTY_INT_ARRAY;
    }
    
    
    StringBuffer sb = new StringBuffer();
    sb.append(" INSERT INTO entity_revision (");
    sb.append(" entity_id,");
    sb.append(" create_time,");
    sb.append(" field,");
    sb.append(" value,");
    sb.append(" site_review_id,");
    sb.append(" plan_id");
    sb.append(" )");
    sb.append(" VALUES ");
    sb.append(" ( ?,now(),?,?,?,? )");
    
    ArrayList<List<TypeValue>> tvBatch = new ArrayList<List<TypeValue>>();
    for (EntityChange.FacetChange fc : ec.getCollects()) {
      ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
      tv.add(new TypeValue(Types.BIGINT, fc.getEntityId()));
      tv.add(new TypeValue(Types.VARCHAR, fc.getName().name()));
      // The value's SQL type comes from the FacetChange itself, so one batch can mix value types
      // in the same column.
      tv.add(fc.getTypeValue());
      // Ids of zero or below are stored as NULL, and selectEntityChange reads NULL back as 0
      // through getInt.
      tv.add(new TypeValue(Types.INTEGER, fc.getSiteReviewId() > 0 ? fc.getSiteReviewId() : null));
      tv.add(new TypeValue(Types.INTEGER, fc.getPlanId() > 0 ? fc.getPlanId() : null));
      tvBatch.add(tv);
    }
    
    //delete if v0 mode
    String delSql = null;
    if (isV0Mode) {
      // The delete uses the first change's entity id, so in v0 mode all changes are taken to
      // belong to that one entity, and its prior history is replaced by this batch.
      delSql = "delete from entity_revision where entity_id=" +  ec.getCollects().get(0).getEntityId() ;
    }
    return DBAccess.deleteAndbatchUpdate(delSql, sb.toString(), tvBatch, null, null, false);
    
  }
  
  public static boolean existEntityChange(long entityId) {
    String qry = "select entity_id as count from entity_revision where entity_id = " + entityId + " limit 1";
    CachedRowSet crs = DBAccess.select(qry);
    try {
      // Only the presence of a row matters; limit 1 stops at the first revision found.
      if (!crs.next()) {
        return false;
      }
    }catch(SQLException e) {
      throw new DBRTException(e);
    }
    return true;
  }
  
  public static List<EntityChange.FacetChange> selectEntityChange(long entityId) {
    String qry = "select * from entity_revision where entity_id = " + entityId ;
    CachedRowSet crs = DBAccess.select(qry);
    ArrayList<EntityChange.FacetChange> changes = new ArrayList<EntityChange.FacetChange>();
    try {
      while (crs.next()) {
        // valueOf throws IllegalArgumentException for a stored field name that has no matching
        // FacetDBColumn constant.
        EntityChange.FacetDBColumn name = EntityChange.FacetDBColumn.valueOf(crs.getString("field"));
        Object value = crs.getObject("value");
        EntityChange.FacetChange facet = new EntityChange.FacetChange(name, value);
        facet.setPlanId(crs.getInt("plan_id"));
        facet.setEntityId(crs.getLong("entity_id"));
        facet.setSiteReviewId(crs.getInt("site_review_id"));
        changes.add(facet);
      }
    }catch(SQLException e) {
      throw new DBRTException(e);
    }
    return changes;
  }
  
  public static void delete(long entityId) {
    String qry = "delete from entity_revision where entity_id = " + entityId ;
    DBAccess.update(qry);
  }

}
