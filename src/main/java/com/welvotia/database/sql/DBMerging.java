package com.welvotia.database.sql;

import com.welvotia.database.containers.Venue;
import com.welvotia.util.database.DBAccess;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * This class is responsible for maintaining DB write/update transactionality
 * for individual merge operations.
 *
 */
public class DBMerging {
    private static Logger log = LogManager.getLogger(DBMerging.class.getName());
    /**
     * Every merge and split step goes through this one write pool, so all steps of an operation
     * can share a single connection.
     */
    private static final String DB_POOL = "dbmasterwrite";
    
    /**
     * Updates entity_result records for all results to map to a new master 
     * entity id. Does NOT check passed IDs internally. Used for merge workflow.
     * @param resultIds
     * @param fromEntityId
     * @param toEntityId
     * @throws Exception
     */
    public static void updateEntityResultReferencesInTransaction(List<Integer> resultIds, Long fromEntityId, Long toEntityId) throws Exception {
        // The connection is passed down so both reference updates run on it. If either fails, a
        // rollback is attempted and the cause is logged. A new Exception naming only the two ids
        // is then thrown, so the cause appears only in the log.
        Connection connection = null;
        try {
            // Create a hand-off connection using an 
            // appropriate DB master to use for all updates.
            connection = DBAccess.getConnection(DB_POOL);
            updateEntityResultReferences(connection, resultIds, fromEntityId, toEntityId);
            
        } catch (Exception e) {
            try {
                // Undoes this connection's partial updates. This runs before the finally block
                // commits and closes the connection.
                if (connection != null) connection.rollback();
            } catch (SQLException e1) {
                log.error("Rollback failed: " + e1.getMessage(), e1);
            } finally {
                log.error("Failed to transactionally update entity/result relationships for merging: " + e.getMessage(), e);
            }
            throw new Exception("Failed to transactionally update entity/result relationship for entities : " + fromEntityId + " => " + toEntityId);
        } finally {
            // So all queries' behavior with regard to commits/rollbacks is predictable.
            DBAccess.commit(connection);
            DBAccess.close(connection);
        }
    }

	/**
	 * Updates entity_result records for all results to map to a new master 
     * entity id. Does NOT check passed IDs internally. Used for merge workflow.
	 * @param connection Connection to DB to use for all queries.
	 * @param resultIds
	 * @param fromEntityId
	 * @param toEntityId
	 * @throws Exception 
	 */
	public static void updateEntityResultReferences(Connection connection, List<Integer> resultIds, Long fromEntityId, Long toEntityId) throws Exception {
		// Rejected before any query, so a missing connection never causes a partial write.
		verifyNonNullConnection(connection);
		
		// The ri metadata step takes both ids. The entity_result step takes only toEntityId,
		// because it rewrites every listed result to point at the new id.
		DBRiMetadata.updateRiMetadataForMergeByResultId(connection, DB_POOL, resultIds, fromEntityId, toEntityId);
        DBEntityResult.updateEntityResultForResultId(connection, DB_POOL, resultIds, toEntityId);
	}
    
    /**
     * Updates venue records associated with an entity to map to a different master 
     * entity id. Checks passed IDs internally. Used for merge workflow.
     * @param fromEntityId
     * @param toEntityId
     * @throws Exception
     */
    public static void updateEntityVenueReferencesInTransaction(Long fromEntityId, Long toEntityId) throws Exception {
        // The venue is looked up before the id checks. Nothing is written when fromEntityId has no
        // venue, the two ids are equal, or either id is -1.
        Venue venue = DBVenue.getVenueByEntityId(fromEntityId);
        
        if (venue == null || fromEntityId.equals(toEntityId) || fromEntityId.equals(-1L) || toEntityId.equals(-1L))
            return;
        
        Connection connection = null;
        try {
            // Create a hand-off connection using an 
            // appropriate DB master to use for all updates.
            connection = DBAccess.getConnection(DB_POOL);
            // Unlike the entity-entity path, these id checks exist only in this wrapper. A direct
            // call to updateEntityVenueReferences writes without them.
            updateEntityVenueReferences(connection, fromEntityId, toEntityId);
            
        } catch (Exception e) {
            try {
                if (connection != null) connection.rollback();
            } catch (SQLException e1) {
                log.error("Rollback failed: " + e1.getMessage(), e1);
            } finally {
                log.error("Failed to transactionally update entity/venue relationships: " + e.getMessage(), e);
            }
            throw new Exception("Failed to transactionally update entity/venue relationship for entities : " + fromEntityId + " => " + toEntityId);
        } finally {
            // So all queries' behavior with regard to commits/rollbacks is predictable.
            DBAccess.commit(connection);
            DBAccess.close(connection);
        }
    }

	/**
	 * Updates venue records associated with an entity to map to a different master 
     * entity id. Does NOT check passed IDs internally. Used for merge workflow.
	 * @param connection Connection to DB to use for all queries.
	 * @param fromEntityId
	 * @param toEntityId
	 * @throws Exception 
	 */
	public static void updateEntityVenueReferences(Connection connection, Long fromEntityId, Long toEntityId) throws Exception {
		verifyNonNullConnection(connection);
		
        // The three updates share one connection, so through the wrapper they commit or roll back
        // together.
        DBVenue.updateVenueEntityId(connection, DB_POOL, fromEntityId, toEntityId);
        DBRiMetadata.updateRiMetadataVenueEntityId(connection, DB_POOL, fromEntityId, toEntityId);
        DBEntityVenue.updateEntityVenueEntityId(connection, DB_POOL, fromEntityId, toEntityId);
	}
    
    /**
     * Updates entity_redirect records associated with an entity to map to a different master 
     * entity id. Checks passed IDs internally. Used for merge workflow.
     * @param fromEntityId
     * @param toEntityId
     * @throws Exception
     */
    public static void updateEntityEntityReferencesInTransaction(Long fromEntityId, Long toEntityId) throws Exception {

        Connection connection = null;
        try {
            //Create a hand-off connection using an 
            // appropriate DB master to use for all updates.
            connection = DBAccess.getConnection(DB_POOL);
            updateEntityEntityReferences(connection, fromEntityId, toEntityId);

        } catch (Exception e) {
            try {
                if (connection != null) connection.rollback();
            } catch (SQLException e1) {
                log.error("Rollback failed: " + e1.getMessage(), e1);
            } finally {
                log.error("Failed to transactionally update entity/entity relationships for merging: " + e.getMessage(), e);
            }
            throw new Exception("Failed to transactionally update entity/entity relationship for entities : " + fromEntityId + " => " + toEntityId);
        } finally {
            // So all queries' behavior with regard to commits/rollbacks is predictable.
            DBAccess.commit(connection);
            DBAccess.close(connection);
        }
    }

    /**
     * Updates entity_redirect records associated with an entity to map to a different master 
     * entity id. Checks passed IDs internally. Used for merge workflow.
     * @param connection Connection to DB to use for all queries.
     * @param fromEntityId
     * @param toEntityId
     * @throws Exception 
     */
    public static void updateEntityEntityReferences(Connection connection, Long fromEntityId, Long toEntityId) throws Exception {
        verifyNonNullConnection(connection);

        // Single-element list, because the merge-log and redirect methods take lists of source
        // ids.
        List<Long> fromEntityIdList = Arrays.asList(fromEntityId);
        
        // The same guard as the venue wrapper, placed here so callers with their own connection
        // also get it. It returns before any write.
        if (fromEntityId.equals(toEntityId) || fromEntityId.equals(-1L) || toEntityId.equals(-1L))
            return;
       
        // The merge log is written before any redirect changes.
        DBEntity.writeMergeLog(connection, DB_POOL, fromEntityIdList, toEntityId);

        // Redirects that pointed at fromE now point at toE.
    	DBEntityRedirect.updateEntityRedirectTargetEntityByTargetEntity(connection, DB_POOL, toEntityId, fromEntityIdList);
        
        //Delete entityRedirect of fromE from sourceEntity table
        DBEntityRedirect.deleteFromEntityRedirectBySourceEntityId(connection, DB_POOL, fromEntityIdList);
        
        //Insert entity of fromE in sourceEntityId with toEntity in targetEntityId
        DBEntityRedirect.insertToEntityRedirect(connection, DB_POOL, fromEntityId, toEntityId);
        
        //Get status of fromEntity. If it has one, set toEntity to that status.
        String fromEntityStatus = DBEntity.selectEntityStatus(fromEntityId);
        
        if (fromEntityStatus != null)
        {
            DBEntity.updateEntityStatus(connection, DB_POOL, toEntityId, fromEntityStatus);
        }
		
        DBEntityException.updateEntityIdReference(fromEntityIdList, toEntityId);
    }
    
    /**
     * Runs splitEntity on one write connection. On failure it attempts a rollback, logs the cause,
     * and throws an Exception naming fromEntityId.
     */
    public static List<Long> splitEntityInTransaction(Long fromEntityId, List<List<Integer>> newGroups) throws Exception {
        Connection connection = null;
        try {
            // Create a hand-off connection using an 
            // appropriate DB master to use for all updates.
            connection = DBAccess.getConnection(DB_POOL);
            return splitEntity(connection, fromEntityId, newGroups);
            
        } catch (Exception e) {
            try {
                if (connection != null) connection.rollback();
            } catch (SQLException e1) {
                log.error("Rollback failed: " + e1.getMessage(), e1);
            } finally {
                log.error("Failed to transactionally split entity." + e.getMessage(), e);
            }
            throw new Exception("Failed to transactionally split entity: " + fromEntityId);
        } finally {
            // So all queries' behavior with regard to commits/rollbacks is predictable.
            DBAccess.commit(connection);
            DBAccess.close(connection);
        }
    }

	/**
	 * Deletes every entity_result row of fromEntityId, then reassigns the results group by group.
	 * The first group keeps fromEntityId; each later group gets a new entity from insertEntity.
	 * Example: fromEntityId 10 with three groups gives id 10 plus two new ids. An empty newGroups
	 * leaves the entity with no results and returns an empty list.
	 */
	public static List<Long> splitEntity(Connection connection, Long fromEntityId, List<List<Integer>> newGroups) throws Exception {
        verifyNonNullConnection(connection);
        
        // Purge the original entity's results.
        DBEntityResult.deleteByEntityId(connection, DB_POOL, fromEntityId);
        
        // Create an entity for each result group, 
        // and initialize the new entities with the result ids.
        Map<Long, List<Integer>> newEntityResultGroups = new HashMap<Long, List<Integer>>();
        
        boolean firstGroup = true;
        for (List<Integer> ids : newGroups) {
            // Both branches overwrite this -1.
            long newEntityId = -1;
            if (!firstGroup) {
                newEntityId = DBEntity.insertEntity(connection, DB_POOL, "p");
            } else {
                // The first entity reuses the old entity's id.
                newEntityId = fromEntityId;
            }
            
            newEntityResultGroups.put(newEntityId, ids);
            firstGroup = false;
        }     
        
        // Initialize all new entities with their assigned results.
        DBEntityResult.insertEntityResults(connection, DB_POOL, newEntityResultGroups);
        
        // Modify the riMetadata rows of all the results to map to the new entity ids.
        DBRiMetadata.updateEntityResultRelationships(connection, DB_POOL, newEntityResultGroups);

        // Taken from HashMap keys, so the order need not follow newGroups, and index i need not
        // belong to group i.
        List<Long> newEntityIds = new ArrayList<Long>(newEntityResultGroups.keySet());
        
        DBEntity.writeSplitLog(connection, DB_POOL, fromEntityId, newEntityIds);
        
        return newEntityIds;
    }
    
    /**
     * A checked Exception, so every public method here declares throws Exception.
     */
    private static void verifyNonNullConnection(Connection connection) throws Exception {
        if (connection == null) {
            throw new Exception("Supplied connection cannot be null.");
        }
    }
}
