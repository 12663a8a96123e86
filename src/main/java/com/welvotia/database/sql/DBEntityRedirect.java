/*
 * Maintains entity_redirect rows that map a source entity id to a target entity id; a row may also
 * carry the source's category ids and location when it has no target. redirect() writes such a
 * target-less row the first time it is called for an entity. getEntityIdOrRedirect and
 * getEntityRedirects follow only rows whose target is set, and
 * addCategoryAndLocationForExpiredEvents reads stored categories and locations back as catalog
 * entries. Bulk update and delete build IN lists with SQLStringUtil, and every insert overload
 * funnels into one private method that skips rows whose source equals target.
 */
package com.welvotia.database.sql;

import com.welvotia.database.containers.CatalogEntry;
import com.welvotia.database.containers.DomainFacet;
import com.welvotia.database.containers.EntityCube;
import com.welvotia.database.containers.LocationFacet;
import com.welvotia.database.util.SQLStringUtil;
import com.welvotia.util.containers.Category;
import com.welvotia.util.containers.Location;
import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.sql.rowset.CachedRowSet;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class DBEntityRedirect {
	
	public static Logger log = Logger.getLogger(
			DBEntityRedirect.class.getName());
	
	public static void redirect(Long entityId) {
		
		// hasRedirect counts any row for the source, including target-less ones, so repeated calls
		// for the same entity add no second row.
		boolean redirectExists = DBEntityRedirect.hasRedirect(entityId);
		if (!redirectExists) {
			List<Integer> categoryIds = DBEntityCategory.getCategoryIds(entityId);
			// Category ids are stored as one comma-joined string, e.g. [12, 7] becomes "12,7";
			// pickFirstCategory later reads back only the first.
			String catIdsStr = StringUtils.join(categoryIds, ",");
			EntityCube ec = DBEntityCube.getEntityCubeRow(entityId);
			// Without a cube row the location is stored as null.
			Integer locationId = ec != null ? ec.getLocationId() : null;
			DBEntityRedirect.insertToEntityRedirect(entityId, catIdsStr, locationId);
		}
	}
	
	static boolean hasRedirect(Long entityId) {
		boolean hasRedirect = false;
		String qry = "SELECT 1 FROM entity_redirect WHERE source_entity_id = ? ";		
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();		
		tv.add(new TypeValue(java.sql.Types.BIGINT, entityId));
		CachedRowSet crs = DBAccess.select(qry, tv);		
		try {
			// True when at least one row exists for the source, whatever its target; a read error
			// is logged and reported as false, which lets redirect() go on to insert.
			hasRedirect = crs.next();
		} catch (SQLException e) {
			log.error(e.getMessage(), e);
		}
		return hasRedirect;
	}
	
	public static Map<Long,Long> getEntityRedirects(List<Long> entityIds) {
		
		Map<Long,Long> output = new HashMap<Long,Long>();
		
		// Rows with a null target are excluded, so the map holds only real redirects; if a source
		// has several such rows, the last one read wins.
		String query = "SELECT source_entity_id, target_entity_id FROM entity_redirect WHERE target_entity_id is not null "
				+ "AND source_entity_id in " + SQLStringUtil.CollectionToSQLInValues(entityIds);
		
		CachedRowSet crs = DBAccess.select(query);
		
		try {
			while(crs.next()) {
				Long sourceEntityId = crs.getLong("source_entity_id");
				Long targetEntityId = crs.getLong("target_entity_id");
				output.put(sourceEntityId, targetEntityId);
			}
		} catch (SQLException e) {
			log.error(e.getMessage(),e);
		}
		
		return output;
	}
	
	
	/**
	 * change target entity ids pointing to fromEntityIds of entities to 
	 * record in the entity_redirect table to the toEntityId
	 * 
	 * @param connection
	 * @param dbPool
	 * @param fromEntityIds
	 * @param toEntityId
	 * @return
	 */
	public static int updateEntityRedirectTargetEntityByTargetEntity(
			Connection connection, 
			String dbPool, 
			Long toEntityId,
			List<Long> fromEntityIds) {

		// toEntityId is concatenated into the SQL text, so a null id becomes the literal null and
		// clears those targets; otherwise every row pointing at one of the from ids now points
		// straight at toEntityId.
		String update = "UPDATE entity_redirect SET target_entity_id = " + toEntityId 
				+ " WHERE target_entity_id IN " + SQLStringUtil.CollectionToSQLInValues(fromEntityIds);
		
		return DBAccess.update(update, connection, dbPool);
	}
	
	/**
	 * change target entity ids pointing to fromEntityIds of entities to 
	 * record in the entity_redirect table to the toEntityId
	 * 
	 * @param fromEntityIds
	 * @param toEntityId
	 * @return
	 */
	public static int updateEntityRedirectTargetEntityByTargetEntity(
			Long toEntityId,
			List<Long> fromEntityIds) {
		
		// Delegates with a null connection and a null pool name.
		return updateEntityRedirectTargetEntityByTargetEntity(null, null, toEntityId, fromEntityIds);
	}
	
	/**
	 * delete entity redirect records by entity ids
	 * 
	 * @param connection
	 * @param dbPool
	 * @param entityIds
	 * @return
	 */
	public static int deleteFromEntityRedirectBySourceEntityId(
			Connection connection,
			String dbPool,
			List<Long> entityIds) {

		String update = "DELETE FROM entity_redirect WHERE source_entity_id IN " 
				+ SQLStringUtil.CollectionToSQLInValues(entityIds);
		
		return DBAccess.update(update, connection, dbPool);
	}
	
	/**
	 * delete entity redirect records by entity ids
	 * 
	 * @param entityIds
	 * @return
	 */
	public static int deleteFromEntityRedirectBySourceEntityId(
			List<Long> entityIds) {
		
		return deleteFromEntityRedirectBySourceEntityId(null, null, entityIds);
	}
	
	/**
	 * insert into entity redirect table
	 * 
	 * @param sourceEntityId
	 * @param targetEntityId
	 * @return
	 */
	public static int insertToEntityRedirect(Long sourceEntityId, Long targetEntityId) {
		return insertToEntityRedirect(null, null, sourceEntityId, targetEntityId);
	}
	
	/**
	 * insert into entity redirect table
	 * 
	 * @param connection
	 * @param dbPool
	 * @param sourceEntityId
	 * @param targetEntityId
	 * @return
	 */
	public static int insertToEntityRedirect(Connection connection, String dbPool, Long sourceEntityId, Long targetEntityId) {
		return insertToEntityRedirect(sourceEntityId, targetEntityId, null, null, connection, dbPool);
	}
	
	/**
	 * insert into entity redirect table
	 * 
	 * @param entityId
	 * @param catIdsString
	 * @param locationId
	 * @return
	 */
	public static int insertToEntityRedirect(Long entityId, String catIdsString, Integer locationId) {
		return insertToEntityRedirect(entityId, null, catIdsString, locationId, null, null);
	}	
	
	/**
	 * This method will insert into entity_redirect table, with 
	 * given source entity id and target entity id
	 * 
	 * @param sourceEntityId
	 * @param targetEntityId
	 * @param catIds
	 * @param locationId
	 * @param connection
	 * @param poolName
	 * @return
	 */
	private static int insertToEntityRedirect(Long sourceEntityId, 
			Long targetEntityId, 
			String catIds, 
			Integer locationId, 
			Connection connection,
			String poolName) {
		
		// With both ids null nothing is written and 0 is returned.
		if (sourceEntityId == null && targetEntityId == null) {
			return 0;
		}
		
		boolean sameId = false;
		
		// If the source is null, the target is non-null here and equals(null) is false, so the row
		// is still inserted with a null source.
		if (sourceEntityId != null) {
			sameId = sourceEntityId.equals(targetEntityId);
		} else {
			sameId = targetEntityId.equals(sourceEntityId);
		}
		
		// A self-redirect such as 42 → 42 is never stored; 0 is returned in place of the update
		// result.
		if (!sameId) {
			String insert = "INSERT INTO entity_redirect (source_entity_id, target_entity_id, category_ids, location_id) VALUES (?, ?, ?, ?);";
			ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
			tv.add(new TypeValue(java.sql.Types.BIGINT, sourceEntityId));
			tv.add(new TypeValue(java.sql.Types.BIGINT, targetEntityId));
			tv.add(new TypeValue(java.sql.Types.VARCHAR, catIds));
			tv.add(new TypeValue(java.sql.Types.INTEGER, locationId));
			return DBAccess.update(insert, tv, connection, poolName);
		}
		
		return 0;
	}
	
	public static Long getEntityIdOrRedirect(long entityId) {
		// Starts as the input id, so with no redirect row, or on a read error, the same id comes
		// back; only the first matching row is used.
		Long result = entityId;
		
		String qry = "SELECT target_entity_id FROM entity_redirect WHERE source_entity_id = ? AND " +
				"target_entity_id is not null"; 		
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();		
		tv.add(new TypeValue(java.sql.Types.BIGINT, entityId));
		CachedRowSet crs = DBAccess.select(qry, tv, "masterdb");		
		try {
			if (crs.next()) {
				result = crs.getLong("target_entity_id");			
			}
		} catch (SQLException e) {
			log.error("Error while reading from row set.", e);
		}	
		
		return result;
	}
	
	public static void addCategoryAndLocationForExpiredEvents(Map<Long,List<CatalogEntry>> entityIdCatalogEntryMap, List<Long> gobyIds) {
		
		String qry = "SELECT source_entity_id, category_ids, location_id "
				+ "FROM entity_redirect WHERE source_entity_id IN "
				+ SQLStringUtil.CollectionToSQLInValues(gobyIds);
		
		CachedRowSet crs = DBAccess.select(qry);
		
		try {
			while (crs.next()) {
				long entityId = crs.getLong("source_entity_id");
				// Entries come from the caller's map; a missing list is replaced by a new one that
				// is put back into the map below.
				List<CatalogEntry> ces = entityIdCatalogEntryMap.get(entityId);
				
				if (ces == null) {
					ces = new ArrayList<CatalogEntry>();
				}
				
				// An entity that already has two or more catalog entries is left untouched; one
				// with zero or one gets a location entry and a category entry appended.
				if (ces.size() > 1) {
					continue;
				}
				
				String categoryIds = crs.getString("category_ids");
				
				// Rows without stored categories are skipped, so rows written with only a target
				// add nothing.
				if (categoryIds == null) {
					continue;
				}
				
				// getInt returns 0 for an SQL NULL location, and that 0 is passed on to
				// DBLocation.getLocationById.
				int locationId = crs.getInt("location_id");							
				Location loc = DBLocation.getLocationById(locationId);
				
				Category category = DBDomain.selectCategoryById(pickFirstCategory(categoryIds));
				
				ces.add(new CatalogEntry(new LocationFacet("OUT", "LOC1", loc), 
						new HashSet<>()));
				
				ces.add(new CatalogEntry(new DomainFacet("OUT",  
						"CATEGORY", 
						category), 
						new HashSet<>()));

				entityIdCatalogEntryMap.put(entityId, ces);
			}
		} catch (SQLException e) {
			log.error("Error while reading from row set.", e);
		}
	}
	
	/**
	 * Returns the first non-empty token, so ",5,9" gives 5 and "," gives 0; a non-numeric token
	 * throws NumberFormatException out of the loop above.
	 */
	private static int pickFirstCategory(String categoryIds) {
		String[] toks = categoryIds.split(",");
		
		for (String tok : toks) {
			if (!(tok.isEmpty())) {
				return Integer.parseInt(tok);
			}
		}
		
		return 0;
	}
}
