package com.welvotia.database.sql;

import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * This class persists log messages to the database. 
 *
 */
public class DBDeltaLog {

  /**
   * Convenience method.
   * 
   * @param planId
   * @param vwrapperId
   * @param msg
   */
  public static final void insert(Integer planId, Integer vwrapperId, String msg) {
    // planId and vwrapperId may be null. The shorter overloads pass null for the ids they do not
    // have.
    String query = "INSERT INTO delta_log (plan_id, v_wrapper_id, message) VALUES (?, ?, ?)";

    // create TypeValues
    List<TypeValue> tvs = new ArrayList<TypeValue>(3);
    tvs.add(new TypeValue(Types.INTEGER, planId));
    tvs.add(new TypeValue(Types.INTEGER, vwrapperId));
    tvs.add(new TypeValue(Types.VARCHAR, msg));
    
    // execute
    DBAccess.insert(query, tvs);
  }

  /**
   * Convenience method that calls the fully qualified
   * method.
   * 
   * @param planId
   */
  public static final void insert(Integer planId, String msg) {
    // Chain: insert(msg) calls insert(null, msg), which calls insert(null, null, msg).
    insert(planId, null, msg);
  }

  /**
   * Convenience method that calls the fully qualified
   * method.
   */
  public static final void insert(String msg) {
    insert(null, msg);
  }
  
  /**
   * Only static methods; no instances.
   */
  private DBDeltaLog() {}
}
