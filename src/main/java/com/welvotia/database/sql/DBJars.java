/*
 * Runs read-only lookups over the jars, jar_wrappers and wrappers tables through parameterized
 * DBAccess.select calls. Each method reads a CachedRowSet and rethrows any SQLException as a
 * DBRTException.
 */
package com.welvotia.database.sql;

import com.welvotia.database.containers.Jar;
import com.welvotia.util.containers.Pair;
import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;
import com.welvotia.util.exception.DBRTException;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.sql.rowset.CachedRowSet;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class DBJars {
	
	private static Logger log;
	static {
		log = LogManager.getLogger(DBJars.class);
	}

	/**
	 * Returns (jar_id, site_review_id) pairs, one per site review that owns a jar with a wrapper
	 * whose URL or friendly name contains the search text, case-insensitively. The jar_id is the
	 * highest jar id of that site review, not necessarily the jar that matched.
	 */
	public static List<Pair<Integer, Integer>> searchJars(String search) {

		List<Pair<Integer, Integer>> jars = new ArrayList<Pair<Integer, Integer>>();
		String searchPattern = "%" + search + "%";
		String qry = "SELECT max(jar_id) as jar_id, site_review_id FROM jars WHERE site_review_id in (";
		qry += "SELECT DISTINCT j.site_review_id FROM jars j INNER JOIN jar_wrappers jw ON j.jar_id=jw.jar_id ";
		qry += "INNER JOIN wrappers w ON w.wrapper_id=jw.wrapper_id ";
		// The left join keeps wrappers that have no v_wrappers row, so they can still match by
		// URL.
		qry += "LEFT JOIN v_wrappers vw ON vw.wrapper_id=w.wrapper_id ";
		qry += "WHERE (w.url ilike ? or vw.friendly_name ilike ?)) ";
		qry += "GROUP BY site_review_id";

		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.VARCHAR, searchPattern));
		tv.add(new TypeValue(Types.VARCHAR, searchPattern));

		CachedRowSet crs = DBAccess.select(qry, tv);
		try  {
			while (crs.next()) {
				Pair<Integer, Integer> p = new Pair<Integer, Integer>(crs.getInt("jar_id"), crs.getInt("site_review_id"));
				jars.add(p);
			}			
		} catch(SQLException e) {
			throw new DBRTException(e);
		}
		return jars;
	}
	
	/**
	 * Returns an empty list when the jar has no wrappers.
	 */
	public static List<Integer> getWrappersByJarId(Integer jarId) {
		
		List<Integer> wrappers = new ArrayList<Integer>();
		String qry = "SELECT wrapper_id FROM jar_wrappers WHERE jar_id=?";

		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, jarId));
		
		CachedRowSet crs = DBAccess.select(qry, tv);
		try  {
			while (crs.next()) {
				wrappers.add(crs.getInt("wrapper_id"));
			}			
		} catch(SQLException e) {
			throw new DBRTException(e);
		}
		return wrappers;		
	}
	
	/**
	 * Returns null when no jar has the id.
	 */
	public static Jar getJarById(Integer jarId) {

		String qry = "SELECT jar_id, site_review_id, jar_file_name, status_code FROM jars WHERE jar_id=?";

		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, jarId));

		CachedRowSet crs = DBAccess.select(qry, tv);
		try {
			if (crs.next()) {
		 
				Jar j = new Jar(crs.getInt("jar_id"), 
								crs.getInt("site_review_id"),
								crs.getString("jar_file_name"),
								crs.getString("status_code"));
				
				return j;
			}			
		} catch(SQLException e) {
			throw new DBRTException(e);
		}
		return null;
	}
}
