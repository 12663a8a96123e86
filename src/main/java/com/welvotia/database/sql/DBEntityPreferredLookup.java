/*
 * Reads and writes entity_preferred_lookup, where an entity counts as preferred simply by having a
 * row. Lookups log SQL errors and return what they have; the insert and delete write directly
 * without first checking for a row.
 */
package com.welvotia.database.sql;

import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.sql.rowset.CachedRowSet;

import org.apache.log4j.Logger;

public class DBEntityPreferredLookup {
	
	private static Logger log = Logger.getLogger(DBEntityPreferredLookup.class.getName());
	
	public static boolean isPreferredEntity(long entityId) {
		// Defaulting to false means both a missing row and a read error report the entity as not
		// preferred.
		boolean retVal = false;
		
		try {
			ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
			tv.add(new TypeValue(java.sql.Types.BIGINT, entityId));
			// Only the existence of a row is tested; the is_preferred column that
			// insertPreferredEntity writes is not read.
			CachedRowSet crs = DBAccess.select("select 1 from entity_preferred_lookup where entity_id = ?", tv);
			if (crs.next())
				retVal = true;
		} catch (SQLException e) {
			log.error(e.getMessage(), e);
		}
		
		return retVal;
	}
	
	public static Set<Long> selectAllPreferredEntities() {
		// The HashSet collapses duplicate entity_id rows; on a read error the ids gathered so far
		// are returned.
		Set<Long> retVal = new HashSet<Long>();

		try {
			CachedRowSet crs = DBAccess.select("select entity_id from entity_preferred_lookup");
			
			while (crs.next()) {
				retVal.add(crs.getLong("entity_id"));
			}
		} catch (SQLException e) {
			log.error(e.getMessage(), e);
		}
		
		return retVal;
	}

	public static void deletePreferredEntity(long entityId) {
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(java.sql.Types.BIGINT, entityId));
		DBAccess.update("delete from entity_preferred_lookup where entity_id = ?", tv);
	}
	
	public static void insertPreferredEntity(long entityId) {
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(java.sql.Types.BIGINT, entityId));
		// is_preferred is always written as true, and no existing row is looked for first.
		DBAccess.update("insert into entity_preferred_lookup (entity_id, is_preferred) values (?, true)", tv);	
	}

}
