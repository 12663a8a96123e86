/*
 * Reads the authoritative_sources table from the masterdb source and reshapes its rows into
 * lookups of site_review_id: ids flagged is_fga, ids flagged authoritative_all, and ids grouped by
 * brand code or by category id. Each public method runs its own full-table select, so every call
 * re-reads the table and no result is cached. On any exception the error is logged and whatever
 * was gathered before it is returned, possibly empty but never null.
 */
package com.welvotia.database.sql;

import com.welvotia.util.database.DBAccess;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.sql.rowset.CachedRowSet;

import org.apache.log4j.Logger;

public class DBAuthoritativeSources
{
  private static Logger log = Logger.getLogger(DBAuthoritativeSources.class.getName());
  
  private static CachedRowSet selectAllAuthoritativeSources()
  {
    String qry = "SELECT * FROM authoritative_sources";
    return DBAccess.select(qry,"masterdb");
  }

  public static Set<Integer> getAuthoritativeSourcesFineGrainedSet()
  {
    Set<Integer> retVal = new HashSet<Integer>();
    try
    {
      CachedRowSet crs = DBAuthoritativeSources.selectAllAuthoritativeSources();
      while (crs.next())
      {
        // getBoolean reads SQL NULL as false, so rows without a flag are left out.
        boolean isFGA = crs.getBoolean("is_fga");
        if (isFGA)
        {
          int siteReviewId = crs.getInt("site_review_id");
          retVal.add(siteReviewId);
        }
      }
    }
    catch (Exception e)
    {
      log.error(e.getMessage(), e);
    }
    return retVal;
  }

  public static Map<String, Set<Integer>> getAuthoritativeSourcesBrandMap()
  {
    Map<String, Set<Integer>> map = new HashMap<String, Set<Integer>>();
    try
    {
      CachedRowSet crs = DBAuthoritativeSources.selectAllAuthoritativeSources();
      while (crs.next())
      {
        int siteReviewId = crs.getInt("site_review_id");
        String brandCode = crs.getString("brand_code");

        // Rows with a null or empty brand_code are skipped; ids sharing a code gather in one set,
        // e.g. rows (5,AB), (7,AB), (9,null) give {AB=[5,7]}.
        if (brandCode != null && brandCode.length() > 0)
        {
          Set<Integer> set = map.get(brandCode) == null ? new HashSet<Integer>() : map.get(brandCode);
          set.add(siteReviewId);
          map.put(brandCode, set);
        }
      }
    }
    catch (Exception e)
    {
      log.error(e.getMessage(), e);
    }
    return map;
  }

  public static Map<Integer, Set<Integer>> getAuthoritativeSourcesCategoryMap()
  {
    Map<Integer, Set<Integer>> map = new HashMap<Integer, Set<Integer>>();
    try
    {
      CachedRowSet crs = DBAuthoritativeSources.selectAllAuthoritativeSources();
      while (crs.next())
      {
        int siteReviewId = crs.getInt("site_review_id");
        int categoryId = crs.getInt("category_id");

        // getInt returns 0 for SQL NULL, so this skips rows with no category as well as zero or
        // negative ids.
        if (categoryId > 0)
        {
          Set<Integer> set = map.get(categoryId) == null ? new HashSet<Integer>() : map.get(categoryId);
          set.add(siteReviewId);
          map.put(categoryId, set);
        }
      }
    }
    catch (Exception e)
    {
      log.error(e.getMessage(), e);
    }
    return map;
  }

  public static Set<Integer> getAuthoritativeSourcesTruthSet()
  {
    Set<Integer> set = new HashSet<Integer>();
    try
    {
      CachedRowSet crs = DBAuthoritativeSources.selectAllAuthoritativeSources();
      while (crs.next())
      {
        int siteReviewId = crs.getInt("site_review_id");
        boolean isAuthoritativeAll = crs.getBoolean("authoritative_all");
        if (isAuthoritativeAll)
        {
          set.add(siteReviewId);
        }
      }
    }
    catch (Exception e)
    {
      log.error(e.getMessage(), e);
    }
    return set;
  }
}
