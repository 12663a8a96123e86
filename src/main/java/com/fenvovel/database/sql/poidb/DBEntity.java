/*
 * Reads and rewrites the per-region `<region>_longlive` tables, which link result ids from vendor
 * schemas to entity ids. Most select methods run SQL through DBAccess into a CachedRowSet, then
 * copy the rows into int arrays or maps; they log a failed query and return whatever was read. The
 * assign methods attach each group of result ids to an entity. A group either keeps a given entity
 * id or gets a fresh one from a PostgreSQL `WITH ... INSERT ... RETURNING` statement. The regroup
 * variants first try to reuse a result's earlier entity from `entity_result_bak`, but only while
 * the caller's shared BitSet shows that id is still free. The rollback, clean and revert methods
 * run ordered updates on one connection with auto-commit off, commit, and then call DBLongLive to
 * compact the id sequences.
 */
package com.fenvovel.database.sql.poidb;

import com.welvotia.database.util.SQLStringUtil;
import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;
import com.welvotia.util.exception.DBRTException;
import com.fenvovel.content.dns.GlobalNaming;
import com.fenvovel.content.dns.GlobalNaming.SpaceKey;
import com.fenvovel.database.util.DBUtils;

import java.sql.Array;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.rowset.CachedRowSet;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.http.client.utils.DateUtils;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * All members are static. The only field is the logger shared by every method.
 */
public class DBEntity {
    private static Logger log = LogManager.getLogger(DBEntity.class);

    /**
     * Select the live entity ids from the entity table by region, paged by limit and offset
     */
    public static int[] selectEntityIdsByLimit(SpaceKey region, String dsName, int limit, int offset) {
        // `limit` is only the initial list capacity. A negative limit makes the ArrayList
        // constructor throw IllegalArgumentException before any query runs.
        List<Integer> ids = new ArrayList<Integer>(limit);
        // Only live rows are returned. Ordering by entity_id gives each limit/offset pair a fixed
        // page: with limit 1000 and offset 2000, the call returns the third block of 1000 live
        // ids.
        String sql = "select entity_id from " + region.name() + "_longlive.entity where isLive order by entity_id " +
                " limit " + limit + " offset " + offset;
        try {
            CachedRowSet crs = DBAccess.select(sql, dsName);
            while (crs.next()) {
                ids.add(crs.getInt("entity_id"));
            }
        } catch (SQLException e) {
            // The exception is only logged. Ids read before the failure stay in the list, so the
            // caller gets a partial or empty array rather than an error.
            log.error("ds=" + dsName + ", sql=" + sql, e);
        }

        // Unboxes into a primitive array whose length is exactly the number of rows read.
        int[] ret = new int[ids.size()];
        int len = ids.size();
        for (int i = 0; i < len; i++) {
            ret[i] = ids.get(i);
        }
        ids = null;
        return ret;
    }

    /**
     * Same as the overload above, but reads the named table in the longlive schema. That table
     * needs `entity_id` and `isLive` columns for the SQL to run.
     */
    public static int[] selectEntityIdsByLimit(SpaceKey region, String dsName, String table, int limit, int offset) {
        List<Integer> ids = new ArrayList<Integer>(limit);
        String sql = "select entity_id from " + region.name() + "_longlive." + table + " where isLive order by entity_id " +
                " limit " + limit + " offset " + offset;
        try {
            CachedRowSet crs = DBAccess.select(sql, dsName);
            while (crs.next()) {
                ids.add(crs.getInt("entity_id"));
            }
        } catch (SQLException e) {
            log.error("ds=" + dsName + ", sql=" + sql, e);
        }

        int[] ret = new int[ids.size()];
        int len = ids.size();
        for (int i = 0; i < len; i++) {
            ret[i] = ids.get(i);
        }
        ids = null;
        return ret;
    }

    /**
     * select entity ids with SQL query
     */
    public static int[] selectEntityIdsByQuery(String sql, SpaceKey region, String dsName) {
        // The caller's SQL runs as given and must expose a column named `entity_id`, because each
        // row is read by that label.
        List<Integer> ids = new ArrayList<Integer>();
        try {
            CachedRowSet crs = DBAccess.select(sql, dsName);
            while (crs.next()) {
                ids.add(crs.getInt("entity_id"));
            }
        } catch (SQLException e) {
            log.error("ds=" + dsName + ", sql=" + sql, e);
        }

        int[] ret = new int[ids.size()];
        int len = ids.size();
        for (int i = 0; i < len; i++) {
            ret[i] = ids.get(i);
        }
        ids = null;
        return ret;
    }

    /**
     * Select the entity ids for those the results of which come from the given feed schema
     */
    public static int[] selectEntityIdsByFeed(SpaceKey region, String dsName, String vendorFeedSchema, int limit, int offset) {
        List<Integer> ids = new ArrayList<Integer>();
        // Joins the region's entity_result to the feed schema's result_basic. An entity is
        // returned once per matching result, so an entity with two results in the feed appears
        // twice.
        String sql = "select a.entity_id from " + region.name() + "_longlive.entity_result a, " + vendorFeedSchema + ".result_basic b" +
                " where a.result_id = b.result_id limit " + limit + " offset " + offset;
        try {
            CachedRowSet crs = DBAccess.select(sql, dsName);
            while (crs.next()) {
                ids.add(crs.getInt("entity_id"));
            }
        } catch (SQLException e) {
            log.error("ds=" + dsName + ", sql=" + sql, e);
        }

        int[] ret = new int[ids.size()];
        int len = ids.size();
        for (int i = 0; i < len; i++) {
            ret[i] = ids.get(i);
        }
        ids = null;
        return ret;
    }

    /**
     * Select the entities whose grouped result count > 1
     */
    public static Map<Integer, int[]> selectEntityResult(SpaceKey region, String schema, String dsName) {
        // The left join keeps every result of `schema`, and results without an entity_result row
        // share one group whose entity_id is NULL. `having count(1) > 1` keeps only groups with
        // two or more results from this schema.
        String sql = "select C.entity_id, array_agg(C.result_id) as result_ids from (" +
                "select A.result_id, B.entity_id from " + schema + ".result_basic A " +
                "left join " + region.name() + "_longlive.entity_result B " +
                "on B.result_id = A.result_id) C " +
                "group by C.entity_id having count(1) > 1 ";
        Map<Integer, int[]> map = new HashMap<Integer, int[]>();
        try {
            CachedRowSet crs = DBAccess.select(sql, dsName);
            while (crs.next()) {
                // JDBC getInt reads SQL NULL as 0, so the group of results that have no entity is
                // stored under key 0.
                int entityId = crs.getInt("entity_id");
                Array array = crs.getArray("result_ids");
                // `array_agg` returns a SQL array, which getArray turns into an Object[]. The cast
                // to Integer below relies on result_id being a 4-byte integer column.
                Object[] resultIdObjects = (Object[]) array.getArray();
                int[] resultIds = new int[resultIdObjects.length];
                for (int i = 0; i < resultIdObjects.length; i++) {
                    resultIds[i] = (Integer) resultIdObjects[i];
                }
                map.put(entityId, resultIds);
            }
        } catch (SQLException e) {
            log.error("ds=" + dsName + ", sql=" + sql, e);
        }

        return map;
    }

    public static Map<Integer, List<Integer>> selectEntityResultByResultIds(SpaceKey region, String dsName, List<Integer> resultIds) {
        // The region name is lower-cased here and used raw in other methods. PostgreSQL folds
        // unquoted identifiers to lower case, so both forms name the same schema.
        String longliveSchema = region.name().toLowerCase() + "_longlive";
        // Only the listed result ids are aggregated. An entity that also has other results comes
        // back with just the listed subset, not its full group.
        String sql = "select entity_id, array_agg(result_id) as result_ids from " + longliveSchema + ".entity_result " +
                " WHERE result_id in " + SQLStringUtil.CollectionToSQLInValues(resultIds) +
                " group by entity_id";
        Map<Integer, List<Integer>> map = new HashMap<Integer, List<Integer>>();
        try {
            CachedRowSet crs = DBAccess.select(sql, dsName);
            while (crs.next()) {
                int entityId = crs.getInt("entity_id");
                Array array = crs.getArray("result_ids");
                Object[] resultIdObjects = (Object[]) array.getArray();
                List<Integer> resultIdsArray = new ArrayList<Integer>(resultIdObjects.length);
                for (int i = 0; i < resultIdObjects.length; i++) {
                    resultIdsArray.add((Integer) resultIdObjects[i]);
                }
                map.put(entityId, resultIdsArray);
            }
        } catch (SQLException e) {
            log.error("ds=" + dsName + ", sql=" + sql, e);
        }

        return map;
    }


    public static void insertEntityResults(SpaceKey region, String dsName,
                                           Map<Integer, List<Integer>> entityIdResultIdMappings) {
        String longliveSchema = region.name().toLowerCase() + "_longlive";
        // Plain insert with no origin_entity_id column.
        String qry = "INSERT INTO " + longliveSchema + ".entity_result (entity_id, result_id) VALUES ( ?,? )";
        ArrayList<List<TypeValue>> tvBatch = new ArrayList<List<TypeValue>>();
        // Flattens the map into one batch row per pair: `{5: [10, 11]}` gives rows (5, 10) and (5,
        // 11). A key whose list is null makes the inner loop throw.
        for (Integer entityId : entityIdResultIdMappings.keySet()) {
            for (Integer resultId : entityIdResultIdMappings.get(entityId)) {
                ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
                tv.add(new TypeValue(Types.INTEGER, entityId));
                tv.add(new TypeValue(Types.INTEGER, resultId));
                tvBatch.add(tv);
            }
        }
        // Passes null instead of a connection, so the insert does not run on any connection opened
        // in this class.
        DBAccess.batchInsert(qry, tvBatch, null, dsName, true);
    }

    public static int[] dumpUnAssignedResultIds(SpaceKey region, String schema, String dsName) {
        // Counts the results of `schema` that have no entity_result row. The count sizes the array
        // for the second query.
        String csql = "select count(result_id) as count from " + schema + ".result_basic a where not exists " +
                "(select null from " + region.name() + "_longlive.entity_result b where a.result_id = b.result_id)";
        // -1 marks a count query that failed or returned no row, and the method then returns an
        // empty array.
        int count = -1;
        try {
            CachedRowSet crs = DBAccess.select(csql, dsName);
            if (crs.next()) {
                count = crs.getInt("count");
            }
        } catch (SQLException e) {
            log.error("ds=" + dsName + ", sql=" + csql, e);
        }

        if (count == -1) {
            return new int[0];
        }

        // Slots stay 0 if the second query fails partway, because that failure is only logged.
        int[] ret = new int[count];
        String sql = "select result_id from " + schema + ".result_basic a where not exists " +
                "(select null from " + region.name() + "_longlive.entity_result b where a.result_id = b.result_id)";
        try {
            CachedRowSet crs = DBAccess.select(sql, dsName);
            int i = 0;
            while (crs.next()) {
                ret[i] = crs.getInt("result_id");
                i++;
            }
        } catch (SQLException e) {
            log.error("ds=" + dsName + ", sql=" + sql, e);
        }
        return ret;
    }

    /**
     * `entityIds[i]` pairs with `resultIdGroups[i]`, and an id of -1 or lower means the group has
     * no entity yet. `regroupResultCounts` and `allEntityIds` are shared with the caller and
     * changed in place, so later calls see the ids taken here.
     */
    public static void assignEntityIdForOneGroupForRegroup(Integer[] entityIds, List<Integer>[] resultIdGroups,
                                                           SpaceKey region, String schema, String dsName,
                                                           Map<String, Integer> regroupResultCounts,
                                                           Map<Integer, Integer> originalResultEntityMap,
                                                           Map<Integer, Set<Integer>> originalEntityResultMap,
                                                           BitSet allEntityIds) {
        // This one connection creates the SQL arrays for new-entity rows, runs all three batches,
        // and commits them together at the end.
        Connection conn2 = DBAccess.getConnection(dsName);
        String sql = null;
        ArrayList<List<TypeValue>> keptEntityBatch = new ArrayList<>();
        ArrayList<List<TypeValue>> keptEntityResultBatch = new ArrayList<>();
        ArrayList<List<TypeValue>> newEntityBatch = new ArrayList<>();
        String longliveSchema = region.name().toLowerCase() + "_longlive";

        try {
            int len = entityIds.length;
            for (int i = 0; i < len; i++) {
                Integer entityId = entityIds[i];
                Collection<Integer> resultIds = resultIdGroups[i];
                // Null or empty groups are skipped and write nothing.
                if (CollectionUtils.isEmpty(resultIds)) {
                    continue;
                }

                // entity id exist
                if (entityId > -1) {
                    // Keeps the given entity. Each result row also records that result's entity
                    // from entity_result_bak as its origin, or null if it had none.
                    addToBatchForExistingEntity(keptEntityResultBatch, entityId, resultIds, originalResultEntityMap);
                } else {
                    // find the first result, and try to fetch the original entity id for latter logic
                    int resultId = resultIds.iterator().next();
                    // The first result in iteration order stands for the whole group when looking
                    // up an earlier entity.
                    Integer originalEntityId = selectEntityIdByResultForRegroup(resultId, originalResultEntityMap);

                    // no original entity for this result
                    if (originalEntityId == null) {
                        // The first result had no earlier entity, so the group gets a brand-new
                        // entity id.
                        addToBatchForNewEntity(conn2, newEntityBatch, resultIds);
                    } else {
                        // do analysis for new grouped result ids (which is resultIds), and old grouped result ids
                        Set<Integer> newGroup = new HashSet<>(resultIds);
                        // This set must exist for every entity id that appears as a value in
                        // `originalResultEntityMap`, because `equals` below is called on it.
                        Set<Integer> originalGroup = originalEntityResultMap.get(originalEntityId);

                        // Compares the old and new groups. With old {1,2}: new {1,2} counts as
                        // "same", new {1,2,3} as "merge_more", new {1} as "split", and new {2,3}
                        // as "intersection".
                        if (originalGroup.equals(newGroup)) {
                            incrementCount(regroupResultCounts, "same");
                        } else if (newGroup.containsAll(originalGroup)) {
                            incrementCount(regroupResultCounts, "merge_more");
                        } else if (originalGroup.containsAll(newGroup)) {
                            incrementCount(regroupResultCounts, "split");
                        } else {
                            // intersection
                            incrementCount(regroupResultCounts, "intersection");
                            // try the original entity of a result outside the original group
                            newGroup.removeAll(originalGroup);
                            // should have at least one remaining element, otherwise the logic branch should be already resolved
                            // by the earlier if conditions
                            int newResultId = newGroup.iterator().next();
                            // In the intersection case the candidate becomes the earlier entity of
                            // a result outside the old group. With old {1,2} and new {2,3}, result
                            // 3's old entity is tried; it may be null.
                            originalEntityId = selectEntityIdByResultForRegroup(newResultId, originalResultEntityMap);
                        }

                        // A fresh entity is made when there is no candidate, or when the
                        // candidate's bit is already set because the id exists in the entity table
                        // or was taken by an earlier group.
                        if (originalEntityId == null || isEntityIdAssigned(originalEntityId, allEntityIds)) {
                            addToBatchForNewEntity(conn2, newEntityBatch, resultIds);
                        } else {
                            ArrayList<TypeValue> typeValues = new ArrayList<TypeValue>();
                            typeValues.add(new TypeValue(Types.INTEGER, originalEntityId));
                            keptEntityBatch.add(typeValues);
                            addToBatchForExistingEntity(keptEntityResultBatch, originalEntityId, resultIds, originalResultEntityMap);
                            // Setting the bit makes sure no later group, in this call or a later
                            // one sharing the BitSet, reuses the same id.
                            allEntityIds.set(originalEntityId);
                        }
                    }
                }
            }

            // Entity rows for reused ids are written before the entity_result rows that name them.
            if (keptEntityBatch.size() > 0) {
                String keptPoiEntitySql = "insert into " + longliveSchema + ".entity(entity_id, islive) values (?, true)";
                DBAccess.batchUpdate(keptPoiEntitySql, keptEntityBatch, conn2, dsName, true);
            }

            if (keptEntityResultBatch.size() > 0) {
                // These rows come from addToBatchForExistingEntity, whose values are in the order
                // (result_id, entity_id, origin_entity_id).
                sql = "INSERT INTO " + region.name() + "_longlive.entity_result (result_id, entity_id, origin_entity_id) VALUES (?, ?, ?)";
                DBAccess.batchUpdate(sql, keptEntityResultBatch, conn2, dsName, true);
            }

            if (newEntityBatch.size() > 0) {
                // two steps here:
                // 1. create poi
                // 2. form group
                sql =
                        new StringBuilder()
                                // 0. insert and return entity_ids
                                .append(" WITH entity_ids AS ( ")
                                .append(" INSERT INTO ").append(region.name())
                                .append("_longlive.entity (islive) values (true) RETURNING entity_id ")
                                // 1. create poi
                                .append(" ) ")
                                .append(" INSERT INTO ").append(region.name())
                                .append("_longlive.entity_result (result_id, entity_id, origin_entity_id) ")
                                // 2. form group
                                .append(" SELECT  A.result_id, B.entity_id, er.entity_id FROM entity_ids B, ").append(schema).append(".result_basic A LEFT JOIN ")
                                .append(longliveSchema).append(".entity_result_bak er ON A.result_id=er.result_id")
                                .append(" WHERE A.result_id = ANY (?)")
                                .toString();

                DBAccess.batchUpdate(sql, newEntityBatch, conn2, dsName, true);
            }

            // Commits all three batches at once. It is skipped when any step throws.
            conn2.commit();
        } catch (Exception e) {
            // Any failure, checked or not, is rethrown unchecked after the finally block closes
            // the connection.
            throw new RuntimeException(e);
        } finally {
            DBAccess.close(conn2);
        }
    }

    public static BitSet getAllEntityIds(SpaceKey region, String dsName)
            throws SQLException {

        String longliveSchemaName = region.name().toLowerCase() + "_longlive";
        // The constructor sizes the set for ids up to Integer.MAX_VALUE. That is (2^31 − 1) bits,
        // or 33,554,432 longs, about 256 MiB allocated before any row is read.
        BitSet bitSet = new BitSet(Integer.MAX_VALUE);
        String sql = "select entity_id from " + longliveSchemaName + ".entity";
        CachedRowSet rs = DBAccess.select(sql, dsName);
        while (rs.next()) {
            // Reads by column position. A negative entity_id would make BitSet.set throw
            // IndexOutOfBoundsException.
            bitSet.set(rs.getInt(1));
        }
        rs.close();
        return bitSet;
    }

    public static Map<Integer, Integer> getOriginalResultEntityMap(SpaceKey region, String dsName) throws SQLException {
        String longliveSchemaName = region.name().toLowerCase() + "_longlive";
        // Reads the backup table, which holds entity/result links from before the regroup.
        String sql = "select entity_id, result_id from " + longliveSchemaName + ".entity_result_bak";
        Map<Integer, Integer> returnMap = new HashMap<>();
        try {
            CachedRowSet crs = DBAccess.select(sql, dsName);
            while (crs.next()) {
                int entityId = crs.getInt("entity_id");
                int resultId = crs.getInt("result_id");
                // Keyed by result id. If a result appears in several backup rows, the last row
                // read decides its entity.
                returnMap.put(resultId, entityId);
            }
            return returnMap;
        } catch (SQLException e) {
            log.error("sql=" + sql, e);
            // Unlike most selects here, a failed read is logged and then rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    /**
     * Counts how many groups fell into each regroup case. A missing key starts at 1, so two
     * "split" calls leave {"split": 2}.
     */
    private static void incrementCount(Map<String, Integer> regroupResultCounts, String type) {
        Integer count = regroupResultCounts.get(type);
        if (count == null) {
            count = 1;
        } else {
            count++;
        }
        regroupResultCounts.put(type, count);
    }

    /**
     * used for regroup
     */
    public static void assignEntityIdForSingleResultForRegroup(SpaceKey region, String dsName, final int[] resultIds,
                                                               final BitSet allEntityIds, Map<Integer, Integer> originalResultEntityMap) {

        // Every result id is handled alone: it either reuses its earlier entity or gets a new one.
        // All writes run on this connection and are committed once.
        Connection conn = DBAccess.getConnection(dsName);
        ArrayList<List<TypeValue>> keptPoiEntityBatch = new ArrayList<>();
        ArrayList<List<TypeValue>> keptPoiEntityResultBatch = new ArrayList<>();
        ArrayList<List<TypeValue>> newPoiBatch = new ArrayList<>();
        String longliveSchema = region.name().toLowerCase() + "_longlive";

        // Each execution creates one entity and one entity_result row. The parameters are the
        // result id and its earlier entity id, which is stored as origin and may be null.
        String newPoiSql = new StringBuilder()
                // 0. insert and return entity_ids
                .append(" WITH entity_ids AS ( ")
                .append(" INSERT INTO ").append(region.name())
                .append("_longlive.entity (islive) values (true) RETURNING entity_id ")
                // 1. create poi
                .append(" ) ")
                .append(" INSERT INTO ").append(region.name())
                .append("_longlive.entity_result (result_id, entity_id, origin_entity_id) ")
                // 2. form group
                .append("SELECT ?, B.entity_id, ? FROM entity_ids B")
                .toString();
        String keptPoiEntitySql = "insert into " + longliveSchema + ".entity(entity_id, islive) values (?, true)";
        // Rows for reused entities name only entity and result, with no origin column.
        String keptPoiEntityResultSql = "insert into " + longliveSchema + ".entity_result(entity_id, result_id) values (?,?)";
        try {
            List<Integer> resultIdsL = new ArrayList<Integer>(resultIds.length);
            for (int resultId : resultIds) resultIdsL.add(resultId);
            int i = 0;
            for (int resultId : resultIds) {
                Integer oriEntityId = selectEntityIdByResultForRegroup(resultId, originalResultEntityMap);
                // The earlier entity is reused only when it exists and its bit is not set, meaning
                // no entity row has that id and no other result in this run has taken it.
                if (oriEntityId != null && !isEntityIdAssigned(oriEntityId, allEntityIds)) {
                    ArrayList<TypeValue> typeValuesEntity = new ArrayList<TypeValue>();
                    typeValuesEntity.add(new TypeValue(Types.INTEGER, oriEntityId));
                    keptPoiEntityBatch.add(typeValuesEntity);

                    ArrayList<TypeValue> typeValuesEntityResult = new ArrayList<TypeValue>();
                    typeValuesEntityResult.add(new TypeValue(Types.INTEGER, oriEntityId));
                    typeValuesEntityResult.add(new TypeValue(Types.INTEGER, resultId));
                    keptPoiEntityResultBatch.add(typeValuesEntityResult);

                    // Marks the id as taken so a second result with the same earlier entity falls
                    // to the new-entity branch.
                    allEntityIds.set(oriEntityId.intValue());
                } else {
                    ArrayList<TypeValue> typeValues = new ArrayList<TypeValue>();
                    typeValues.add(new TypeValue(Types.INTEGER, resultId));
                    // The second parameter is still the earlier entity id, null or already taken,
                    // and is recorded as the new row's origin.
                    typeValues.add(new TypeValue(Types.INTEGER, oriEntityId));
                    newPoiBatch.add(typeValues);
                }
                // Logs after the 1st, 101st, 201st... result. `i++` compares the old value and the
                // message prints the incremented one.
                if (i++ % 100 == 0) {
                    log.info("finished resultId count: " + i);
                }
            }


            // New entities are written first, then the reused entity rows and their links. Both
            // groups are committed together below.
            if (newPoiBatch.size() > 0) {
                log.info("start new poi batch: " + newPoiBatch.size());
                DBAccess.batchUpdate(newPoiSql, newPoiBatch, conn, dsName, true);
            }
            if (keptPoiEntityBatch.size() > 0) {
                log.info("start keptPoiEntityBatch: " + keptPoiEntityBatch.size());
                DBAccess.batchUpdate(keptPoiEntitySql, keptPoiEntityBatch, conn, dsName, true);
                DBAccess.batchUpdate(keptPoiEntityResultSql, keptPoiEntityResultBatch, conn, dsName, true);
            }
            conn.commit();

        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            DBAccess.close(conn);
        }
    }

    /**
     * Returns null when the result had no entity before the regroup.
     */
    private static Integer selectEntityIdByResultForRegroup(int resultId, Map<Integer, Integer> originalResultEntityMap)
            throws SQLException {
        return originalResultEntityMap.get(resultId);
    }

    private static boolean isEntityIdAssigned(int originalEntityId, BitSet allEntityIds) throws SQLException {

        // A set bit means the id is in the entity table or was claimed earlier in this run.
        return allEntityIds.get(originalEntityId);
    }

    /**
     * Assign one entity id for every group of POI result
     */
    public static void assignEntityIdForOneGroup(Integer[] entityIds, List<Integer>[] resultIdGroups,
                                                 SpaceKey region, String schema, String dsName) {
        // Only the new-entity batch runs on this connection. It is needed here because
        // createArrayOf binds the arrays to it.
        Connection conn2 = DBAccess.getConnection(dsName);
        String sql = null;
        ArrayList<List<TypeValue>> batch1 = new ArrayList<>();
        ArrayList<List<TypeValue>> batch2 = new ArrayList<>();
        try {
            int len = entityIds.length;
            for (int i = 0; i < len; i++) {
                Integer entityId = entityIds[i];
                Collection<Integer> resultIds = resultIdGroups[i];
                if (CollectionUtils.isEmpty(resultIds)) continue;

                // `entityIds[i]` pairs with `resultIdGroups[i]`; -1 or lower means the group needs
                // a new entity.
                if (entityId > -1) { //entity id assigned for this group
                    // A null map makes every origin_entity_id in these rows null.
                    addToBatchForExistingEntity(batch1, entityId, resultIds, null);
                } else {
                    addToBatchForNewEntity(conn2, batch2, resultIds);
                }
            }

            if (batch1.size() > 0) {
                sql = "INSERT INTO " + region.name() + "_longlive.entity_result (result_id, entity_id, origin_entity_id) VALUES (?, ?, ?)";
                // Runs with a null connection, like the other default-connection calls here, so
                // conn2's commit below does not apply to it.
                DBAccess.batchUpdate(sql, batch1, null, dsName, true);
            }

            if (batch2.size() > 0) {
                // Same create-and-link statement as the regroup variant, but without the origin
                // join or column. Results absent from `schema`.result_basic are not linked.
                sql =
                        new StringBuilder()
                                // 0. insert and return entity_ids
                                .append(" WITH entity_ids AS ( ")
                                .append(" INSERT INTO ").append(region.name())
                                .append("_longlive.entity (islive) values (true) RETURNING entity_id ")
                                // 1. create poi
                                .append(" ) ")
                                .append(" INSERT INTO ").append(region.name())
                                .append("_longlive.entity_result (result_id, entity_id) ")
                                // 2. form group
                                .append(" SELECT  A.result_id, B.entity_id FROM ").append(schema).append(".result_basic A, entity_ids B ")
                                .append(" WHERE A.result_id = ANY (?) ")
                                .toString();

                DBAccess.batchUpdate(sql, batch2, conn2, dsName, true);
                // The commit sits inside this branch, so it runs only when there were new-entity
                // groups.
                conn2.commit();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            DBAccess.close(conn2);
        }
    }

    /**
     * Adds one (result_id, entity_id, origin) row per result. Three values per row match the
     * three-column inserts that use these batches.
     */
    private static void addToBatchForExistingEntity(ArrayList<List<TypeValue>> batch1, Integer entityId,
                                                    Collection<Integer> resultIds,
                                                    Map<Integer, Integer> originalResultEntityMap) {
        for (Integer id : resultIds) {
            ArrayList<TypeValue> typeValues = new ArrayList<TypeValue>();
            typeValues.add(new TypeValue(Types.INTEGER, id));
            typeValues.add(new TypeValue(Types.INTEGER, entityId));
            typeValues.add(new TypeValue(Types.INTEGER, originalResultEntityMap == null ? null : originalResultEntityMap.get(id)));

            batch1.add(typeValues);
        }
    }

    private static void addToBatchForNewEntity(Connection conn2, ArrayList<List<TypeValue>> batch2, Collection<Integer> resultIds)
            throws SQLException {

        ArrayList<TypeValue> typeValues = new ArrayList<TypeValue>();
        Integer[] array = resultIds.toArray(new Integer[resultIds.size()]);
        // The array comes from the connection that later runs the batch, and "int4" matches the
        // integer result_id column compared with `ANY (?)`.
        typeValues.add(new TypeValue(Types.ARRAY, conn2.createArrayOf("int4", array)));

        batch2.add(typeValues);
    }

    /**
     * Gives every id its own new entity: each batch row inserts one entity and links that single
     * result to it.
     */
    public static void assignEntityIdForSingleResultBatch(SpaceKey region, String schema, String dsName, int[] ids) {
        String updateSql = new StringBuilder()
                // 0. insert and return entity_ids
                .append(" WITH entity_ids AS ( ")
                .append(" INSERT INTO ").append(region.name())
                .append("_longlive.entity (islive) values (true) RETURNING entity_id ")
                // 1. create poi
                .append(" ) ")
                .append(" INSERT INTO ").append(region.name())
                .append("_longlive.entity_result (result_id, entity_id) ")
                // 2. form group
                .append("SELECT ?, B.entity_id FROM entity_ids B")
                .toString();

        ArrayList<List<TypeValue>> batchTypeValues = new ArrayList<List<TypeValue>>();
        for (int id : ids) {
            ArrayList<TypeValue> typeValues = new ArrayList<>();
            typeValues.add(new TypeValue(Types.INTEGER, id));
            batchTypeValues.add(typeValues);
        }

        // use the default connection
        DBAccess.batchUpdate(updateSql, batchTypeValues, null, dsName, true);
    }

    public static int assignNewEntityId(SpaceKey region, Connection connection) {
        return assignNewEntityId(region, connection, null);
    }

    /**
     * A non-blank `regressionTag` switches the insert to the table `entity_<tag>`; null or blank
     * uses `entity`.
     */
    public static int assignNewEntityId(SpaceKey region, Connection connection, String regressionTag) {
        String insertSql = " INSERT INTO " + region.name() + "_longlive.entity" + (StringUtils.isNotBlank(regressionTag) ? "_" + regressionTag : "") + " (islive) values (true) returning entity_id;";

        try {
            // The statement returns one row holding the new id. If no row comes back the method
            // returns -1.
            ResultSet rs = DBAccess.updateWithReturn(insertSql, null, connection);
            if (!rs.next()) {
                return -1;
            }
            return rs.getInt(1);
        } catch (SQLException e) {
            // On failure the caller's connection is rolled back and closed here. Errors during
            // that cleanup are ignored, and the original error is rethrown as DBRTException.
            try {
                if (null != connection) {
                    connection.rollback();
                    connection.close();
                }
            } catch (SQLException sq) {
            }
            throw new DBRTException("Error executing statement: " + insertSql, e);
        }
    }

    public static void rollbackSchema(SpaceKey region, String schemaName, String beforeSchema, String dsName) {
        String longliveSchema = region.name().toLowerCase() + "_longlive";
        Connection conn = DBAccess.getConnection(dsName);
        try {
            // Everything up to the commit is one transaction. PostgreSQL runs ALTER SCHEMA inside
            // a transaction too, so a rollback also undoes the renames.
            conn.setAutoCommit(false);
            //rename schemaName to schema_rollbacked_date
            String renameSchemaSql = "alter schema " + schemaName + " rename to " + schemaName + "_rollbacked_" + DateUtils.formatDate(new Date(), "yyyyMMdd");
            DBAccess.update(renameSchemaSql, conn);
            //rename before schema to schemaName
            String rollbackSchemaSql = "alter schema " + beforeSchema + " rename to " + schemaName;
            DBAccess.update(rollbackSchemaSql, conn);
            //set result logbook islive false
            String updateLogbookSql = "update " + longliveSchema + ".result_logbook set islive = false, update_time=now() where schema = '" + schemaName + "' and islive=true";
            DBAccess.update(updateLogbookSql, conn);
            //delete result vendor schema, only for specific schemaName
            String deleteResultVendorSchemaSql = "delete from " + longliveSchema + ".result_vendor_schema s where schema='" + schemaName + "'";
            //exclude the entries referenced by current schema
            deleteResultVendorSchemaSql += " and not exists (select 1 from " + schemaName + ".result_basic where result_id=s.result_id)";
            DBAccess.update(deleteResultVendorSchemaSql, conn);
            //delete orphaned results
            String deleteResultSql = "delete from " + longliveSchema + ".result r where not exists(select 1 from " + longliveSchema + ".result_vendor_schema where result_id = r.id);";
            DBAccess.update(deleteResultSql, conn);
            String deleteEntityResultSql = "delete from " + longliveSchema + ".entity_result e where not exists(select 1 from " + longliveSchema + ".result where id=e.result_id)";
            DBAccess.update(deleteEntityResultSql, conn);
            String deleteEntitySql = "delete from " + longliveSchema + ".entity e where not exists (select 1 from " + longliveSchema + ".entity_result where entity_id=e.entity_id)";
            DBAccess.update(deleteEntitySql, conn);
            conn.commit();
            // Sequence compaction runs after the commit through a separate call that takes only
            // the data source name.
            DBLongLive.compactSequence("id", "result", longliveSchema, dsName);
            DBLongLive.compactSequence("entity_id", "entity", longliveSchema, dsName);
        } catch (SQLException e) {
            try {
                conn.rollback();
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            throw new RuntimeException(e);
        } finally {
            DBAccess.close(conn);
        }
    }

    public static void cleanSchema(SpaceKey region, String schemaName, String dsName, boolean keepCurrent) {
        String longliveSchema = region.name().toLowerCase() + "_longlive";
        Connection conn = DBAccess.getConnection(dsName);
        try {
            conn.setAutoCommit(false);
            //delete result vendor schema, only for specific schemaName
            String deleteResultVendorSchemaSql
                    = "delete from " + longliveSchema + ".result_vendor_schema s where schema='" + schemaName + "'";
            // With `keepCurrent`, vendor rows stay for results still present in the schema's own
            // result_basic, and the schema is not renamed.
            if (keepCurrent) {
                //exclude the entries referenced by current schema
                deleteResultVendorSchemaSql += " and not exists (select 1 from " + schemaName + ".result_basic where result_id=s.result_id)";
            }

            String updateLogbookSql = "update " + longliveSchema + ".result_logbook set islive = false, update_time=now() where schema = '" + schemaName + "' and islive=true";
            // The logbook update and the vendor delete share the transaction. The orphan deletes
            // below then remove results, links and entities no longer backed by any vendor row.
            DBAccess.update(updateLogbookSql, conn);
            DBAccess.update(deleteResultVendorSchemaSql, conn);

            //delete orphaned results
            String deleteResultSql = "delete from " + longliveSchema + ".result r where not exists(select 1 from " + longliveSchema + ".result_vendor_schema where result_id = r.id);";
            DBAccess.update(deleteResultSql, conn);
            String deleteEntityResultSql = "delete from " + longliveSchema + ".entity_result e where not exists(select 1 from " + longliveSchema + ".result where id=e.result_id)";
            DBAccess.update(deleteEntityResultSql, conn);
            String deleteEntitySql = "delete from " + longliveSchema + ".entity e where not exists (select 1 from " + longliveSchema + ".entity_result where entity_id=e.entity_id)";
            DBAccess.update(deleteEntitySql, conn);

            //retire the schema
            if ((!keepCurrent) && DBUtils.isSchemaExist(dsName, schemaName)) {
                //rename schemaName to schema_cleaned_date
                String renameSchemaSql = "alter schema " + schemaName + " rename to " + schemaName + "_cleaned_" + DateUtils.formatDate(new Date(), "yyyyMMdd");
                // Without `keepCurrent`, an existing schema is renamed with `_cleaned_` plus an
                // eight-digit day stamp, all inside the same transaction as the deletes.
                DBAccess.update(renameSchemaSql, conn);
            }


            conn.commit();
            // As in rollbackSchema, both the result and entity id sequences are compacted after
            // the commit.
            DBLongLive.compactSequence("id", "result", longliveSchema, dsName);
            DBLongLive.compactSequence("entity_id", "entity", longliveSchema, dsName);


        } catch (SQLException e) {
            try {
                conn.rollback();
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            throw new RuntimeException(e);
        } finally {
            DBAccess.close(conn);
        }
    }

    public static void revertGroupingAndEntityAssignment(SpaceKey region, String[] schemaNames, String dsName) {
        String longliveSchema = region.name().toLowerCase() + "_longlive";
        Connection conn = DBAccess.getConnection(dsName);
        try {
            conn.setAutoCommit(false);
            List<String> trimmedSchemas = new ArrayList<>();
            for (String schemaName : schemaNames) {
                // Names are trimmed before use, and the trimmed names feed both the table names
                // and the IN list below.
                schemaName = schemaName.trim();
                trimmedSchemas.add(schemaName);
                //backup the entity_result table
                String bakEntityResultTableName = schemaName + ".entity_result_reverted_" + DateUtils.formatDate(new Date(), "yyyyMMdd");
                // Copies the vendor schema's entity_result into a new table in that schema, named
                // with a day stamp, before the table is emptied.
                String bakSql = "create table " + bakEntityResultTableName + " as select * from " + schemaName + ".entity_result";
                DBAccess.update(bakSql, conn);
                // Indexes the backup on result_id and group_result_id.
                String createIndexSql1 = "CREATE INDEX ON " + bakEntityResultTableName + " USING btree (result_id);";
                String createIndexSql2 = "CREATE INDEX ON " + bakEntityResultTableName + " USING btree (group_result_id);";
                DBAccess.update(createIndexSql1, conn);
                DBAccess.update(createIndexSql2, conn);
                //clear the vendor entity result table
                String clearVendorEntityResultSql = "truncate table " + schemaName + ".entity_result";
                DBAccess.update(clearVendorEntityResultSql, conn);
                String clearVendorEntityResultRejectedSql = "truncate table " + schemaName + ".entity_result_rejected";
                DBAccess.update(clearVendorEntityResultRejectedSql, conn);
            }

            //delete entity_result where result_id in (... and not exists(... where result_id=s.result_id and schema not in ...)
            // so that only results used by the given schemas alone are unassigned
            String joinedSchemaNames = "'" + StringUtils.join(trimmedSchemas, "','") + "'";
            // Removes longlive links only for results that are listed under the given schemas and
            // under no other schema. A result listed under A and B survives a revert of [A] but is
            // removed by a revert of [A, B].
            String deleteAssignedEntityResultSql = "delete from " + longliveSchema + ".entity_result er where result_id in (select result_id from " + longliveSchema + ".result_vendor_schema s " +
                    "where s.schema in (" + joinedSchemaNames + ") and not exists(select 1 from " + longliveSchema + ".result_vendor_schema where result_id=s.result_id and schema not in (" + joinedSchemaNames + ")))";
            DBAccess.update(deleteAssignedEntityResultSql, conn);

            //delete orphaned entities
            String deleteEntitySql = "delete from " + longliveSchema + ".entity e where not exists (select 1 from " + longliveSchema + ".entity_result where entity_id=e.entity_id)";
            // Entities left with no link after that delete are removed.
            DBAccess.update(deleteEntitySql, conn);


            conn.commit();
            // Only the entity id sequence is compacted, since no result rows were deleted.
            DBLongLive.compactSequence("entity_id", "entity", longliveSchema, dsName);


        } catch (SQLException e) {
            try {
                conn.rollback();
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            throw new RuntimeException(e);
        } finally {
            DBAccess.close(conn);
        }
    }

    public static void main(String[] args) {
        // Runs cleanSchema with fixed region, schema and data source, and with `keepCurrent`
        // false, so that schema's vendor rows are all removed and the schema is renamed if it
        // exists.
        cleanSchema(GlobalNaming.SpaceKey.SA,"noco_sa_17q2","ds.POI_SA_WORK", false);
    }
}
