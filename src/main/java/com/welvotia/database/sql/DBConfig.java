/*
 * Reads the service URL entries for one service version from the masterdb database and builds one
 * TNServiceURL per row, with the version bound as a VARCHAR parameter.
 */
package com.welvotia.database.sql;

import com.welvotia.database.containers.TNServiceURL;
import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.sql.rowset.CachedRowSet;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class DBConfig {
  private static final Logger LOGGER = LogManager.getLogger(DBConfig.class);
  
  /**
   * Convenience method to get a list of {@link TNServiceURL} from the database.
   * 
   * @param version
   * @return
   */
  public static List<TNServiceURL> getTNServiceURLs(final String version) {
    List<TNServiceURL> list = new ArrayList<TNServiceURL>();
    String qry = "SELECT service_name, service_version, path" 
        + " FROM tn_service_url WHERE service_version = ?";
    
    ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
    tv.add(new TypeValue(Types.VARCHAR, version));
    
    CachedRowSet crs = DBAccess.select(qry, tv, "masterdb");
    
    try {
      // Columns are read by name, so their order in the SELECT list does not matter here.
      while (crs.next()) {
        TNServiceURL tnServiceUrl = new TNServiceURL(crs.getString("service_name"), 
                                          crs.getString("service_version"), 
                                          crs.getString("path"));
        list.add(tnServiceUrl);
      }
    } catch (SQLException e) {
      // A read error is logged, not thrown, so the caller gets the URLs read before the failure,
      // or an empty list, and cannot tell this apart from a version that has fewer rows.
      LOGGER.error("Error while reading from database.", e);
    }
    
    return list;
  }
  
}
