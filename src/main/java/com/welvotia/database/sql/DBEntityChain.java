/*
 * Answers whether a title appears in the entity_chain table, using an in-memory set that is loaded
 * from that table on first use and then kept for the life of the class.
 */
package com.welvotia.database.sql;

import com.welvotia.util.database.DBAccess;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

import javax.sql.rowset.CachedRowSet;

import org.apache.log4j.Logger;

/**
 * EntityChainSet is a static set of strings for fast look ups.
 */
public class DBEntityChain {
  
  private static Logger log = Logger.getLogger(DBEntityChain.class.getName());

  /**
   * null means not loaded yet; once the set is assigned, nothing in this class reloads it.
   */
  private static Set<String> entityChainSet = null;
  
  public static boolean isEntityChain(String title) {
    // Matching is an exact HashSet lookup, so case and spacing must equal the stored title.
    return getEntityChainSet().contains(title);
  }

  /**
   *  Lazy loads entity_chain table into entityChainSet
   */
  public static Set<String> getEntityChainSet() {
    if (entityChainSet == null) {
      populateEntityChainSet();
    }
    return entityChainSet;
  }

  private static void setEntityChainSet(Set<String> set) {
    entityChainSet = set;
  }

  
  private static void populateEntityChainSet() {
    Set<String> set = new HashSet<String>();
    try {
      String qry = "select title from entity_chain;";
      CachedRowSet crs = DBAccess.select(qry);
      if (crs != null) {
        while (crs.next()) {
          set.add(crs.getString("title"));
        }
      }
    } catch (SQLException e) {
      // On a failed read the set holds the titles read before the error, possibly none, and that
      // partial set is still cached.
      log.warn("ERROR: failed selecting from entity_chain. " + e.getMessage(), e);
    }
    setEntityChainSet(set);
  }
}
