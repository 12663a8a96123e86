/*
 * Reads and writes the per-region longlive tables (result, result_vendor_schema, entity_result,
 * entity) and a feed schema's entity_result and entity_result_rejected tables through static
 * helpers built on DBAccess. Most table names are the region enum's name plus "_longlive", so any
 * call taking a region works inside that region's schema, while the feed-schema methods take the
 * schema name directly. Query results come back as a CachedRowSet that is read once; an
 * SQLException while reading is logged and the method returns its default (-1, null, or an empty
 * or partial collection) instead of throwing, except in compactSequence and getPrimaryKey.
 * Regression copies of entity and entity_result made by createEntityTableForRegression are later
 * written by batchUpdateEntityResult through the same tag suffix, and backupLonglive copies four
 * longlive tables into a dated backup schema.
 */
package com.fenvovel.database.sql.poidb;

import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;
import com.welvotia.util.exception.DBRTException;
import com.fenvovel.content.dns.GlobalNaming;
import com.fenvovel.database.util.DBUtils;

import java.sql.Array;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.sql.rowset.CachedRowSet;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class DBLongLive {

    /**
     * Shared by every method to log failed SQL together with the data source name it ran against.
     */
    private static Logger log = LogManager.getLogger(DBLongLive.class);

    /**
     * Sets vendor_schema_name on every result row whose sig matches and returns the id of the
     * first updated row, or -1 when no row has that sig or reading the returned rows fails.
     */
    public static int updateSchemaOnExistSig(String schema, String sig, GlobalNaming.SpaceKey region, String dsName) {
        String sql = "update "+ region.name() + "_longlive.result set vendor_schema_name = ? where sig = ? returning id";
        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
        tv.add(new TypeValue(Types.VARCHAR, schema));
        tv.add(new TypeValue(Types.VARCHAR, sig));
        // The "returning id" clause makes the update yield a row set, so updateWithReturn is used
        // instead of a plain update.
        CachedRowSet crs = DBAccess.updateWithReturn(sql,tv,dsName);
        int resultId = -1;
        try {
            // If several rows share the sig, all of them are updated but only the first returned
            // id is kept.
            if (crs.next()) {
                resultId = crs.getInt("id");
            }
        }
        catch (SQLException ex) {
            log.error("ds=" + dsName + ", sql=" + sql,ex);
        }
        return resultId;
    }

    /**
     * This method is used to insert into result
     * @param schema - The vendor schema name
     * @param sig - The signature
     * @param region - The region
     * @param dsName - The data source name
     * @return int - The resultId generated
     */
    public static int insertResult(String schema, String sig, GlobalNaming.SpaceKey region,String dsName) {
        String sql = "INSERT into "+ region.name() + "_longlive.result (vendor_schema_name, sig) VAlues (?,?) returning id";
        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
        tv.add(new TypeValue(Types.VARCHAR, schema));
        tv.add(new TypeValue(Types.VARCHAR,sig));
        CachedRowSet crs = DBAccess.updateWithReturn(sql,tv,dsName);
        // Stays -1 when the insert returns no row or reading its id throws, so callers must treat
        // -1 as failure.
        int resultId = -1;
        try {
            if (crs.next()) {
                resultId = crs.getInt("id");
            }
        }
        catch (SQLException ex) {
            log.error("ds=" + dsName + ", sql=" + sql,ex);
        }
        return resultId;
    }

    /**
     * Maps each vendor schema to the result ids linked to the given entity, grouping rows of
     * result_vendor_schema joined to entity_result on result_id; an entity with no links yields an
     * empty map.
     */
    public static Map<String, Integer[]> selectResultIdGroupBySchema(int entityId, GlobalNaming.SpaceKey region, String dsName) {
        String sql = new StringBuilder()
            .append("select a.schema, ARRAY_AGG(a.result_id) as result_group from ")
            .append(region.name()).append("_longlive.result_vendor_schema a inner join ")
            .append(region.name()).append("_longlive.entity_result b ")
            .append(" on a.result_id = b.result_id ")
            .append(" where b.entity_id = ").append(entityId)
            .append(" group by a.schema").toString();

        Map<String, Integer[]> ret = new HashMap<>();
        CachedRowSet crs = DBAccess.select(sql, dsName);
        try {
            while (crs.next()) {
                Array array = crs.getArray("result_group");
                // ARRAY_AGG arrives as a java.sql.Array; its Java form is cast to Object[], and
                // the arraycopy below requires each element to be an Integer, otherwise it throws
                // ArrayStoreException.
                Object[] oa = (Object[])array.getArray();
                Integer[] ids = new Integer[oa.length];
                System.arraycopy(oa, 0, ids, 0, oa.length);
                // Schemas are unique keys here because the query groups by schema, so no entry is
                // overwritten.
                ret.put(crs.getString("schema"), ids);
            }
        } catch (SQLException e) {
            log.error("ds=" + dsName + ", sql=" + sql, e);
        }

        return ret;
    }

    /**
     * Returns one schema linked to the result id, or null when no row matches; with several rows,
     * "limit 1" without an order picks any one of them.
     */
    public static String selectSchema(int resultId, GlobalNaming.SpaceKey region, String dsName) {
        String sql = new StringBuilder()
                .append("select schema from ").append(region.name()).append("_longlive.result_vendor_schema")
                .append(" where result_id = ").append(resultId)
                .append(" limit 1").toString();

        CachedRowSet crs = DBAccess.select(sql, dsName);
        String schema = null;
        try {
            if (crs.next()) {
                schema = crs.getString("schema");
            }
        } catch (SQLException e) {
            log.error("ds=" + dsName + ", sql=" + sql, e);
        }

        return schema;
    }

    /**
     * This method is used to select result ids by given query
     * @param q - sql query specific to each feed
     * @param dsName - The data source name
     * @return int[] - The returned result ids
     */
    public static int[] selectResultIdsByQuery(String q, String dsName) {

        // The caller's query must expose a column named result_id; rows are read in the order the
        // query returns them.
        List<Integer> ids = new ArrayList<>();
        CachedRowSet crs = DBAccess.select(q, dsName);
        try {
            while (crs.next()) {
                ids.add(crs.getInt("result_id"));
            }
        } catch (SQLException e) {
            // On a read error the ids gathered before the failure are still returned below.
            log.error("encountered error while trying to select resultIds using=" + q, e);
        }
        // Unboxes the list into a primitive array of the same length and order.
        int[] ret = new int[ids.size()];
        int len = ids.size();
        for (int i = 0; i < len; i++) {
            ret[i] = ids.get(i);
        }
        ids = null;
        return ret;
    }

    /**
     * Returns the entity_id of the first entity_result row for this result, or -1 when none
     * exists; with several rows, which one comes first is not fixed.
     */
    public static int selectEntityIdbyResultId(int resultId, GlobalNaming.SpaceKey region, String dsName) {
        String sql = "select entity_id from "+ region.name() + "_longlive.entity_result where result_id = " + resultId;
        int entityId = -1;
        CachedRowSet crs = DBAccess.select(sql, dsName);
        try {
            if (crs.next()) {
                entityId = crs.getInt("entity_id");
            }
        } catch (SQLException e) {
            log.error("ds=" + dsName + ", sql=" + sql, e);
        }
        return entityId;
    }

    public static Map<Integer, Integer> selectEntityIdbyResultIds(List<Integer> resultIds, GlobalNaming.SpaceKey region, String dsName) {
        // The ids are joined with commas into an IN list, and rows with entity_id of zero or less
        // are left out, so such results are absent from the map.
        String sql = "select result_id, entity_id from "+ region.name() + "_longlive.entity_result where result_id in (" + StringUtils.join(resultIds, ',') + ") and entity_id > 0";
        // A TreeMap keeps the returned entries ordered by result id.
        Map<Integer, Integer> ret = new TreeMap<>();
        CachedRowSet crs = DBAccess.select(sql, dsName);
        try {
            while (crs.next()) {
                int entityId = crs.getInt("entity_id");
                int resultId = crs.getInt("result_id");
                // If one result id has several qualifying rows, the last one read replaces the
                // earlier entity id.
                ret.put(resultId, entityId);
            }
        } catch (SQLException e) {
            log.error("ds=" + dsName + ", sql=" + sql, e);
        }
        return ret;
    }

    /**
     * Points every entity_result row of this result at the given entity; it runs as its own
     * statement through the data source, not a shared connection.
     */
    public static void updateEntityResult(int resultId, int entityId, GlobalNaming.SpaceKey region, String dsName) {
        String sql = "update "+ region.name() + "_longlive.entity_result set entity_id = (?) where result_id = (?)";
        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
        tv.add(new TypeValue(Types.INTEGER, entityId));
        tv.add(new TypeValue(Types.INTEGER, resultId));
        DBAccess.update(sql, tv, null,dsName);
    }


    /**
     * Delegates with no regression tag, so the plain entity_result table is updated.
     */
    public static void batchUpdateEntityResult(Collection<Integer> resultIds, int newEntityId, int originEntityId, GlobalNaming.SpaceKey region,
                                               Connection conn) {
        batchUpdateEntityResult(resultIds,newEntityId,originEntityId,region,conn,null);
    }

    public static void batchUpdateEntityResult(Collection<Integer> resultIds, int newEntityId, int originEntityId, GlobalNaming.SpaceKey region,
                                               Connection conn, String regressionTag) {
        // A non-blank tag adds "_" plus the tag to the table name, matching the
        // entity_result_<tag> copy from createEntityTableForRegression; for example tag "r1" in
        // region X gives X_longlive.entity_result_r1.
        String sql = "update "+ region.name() + "_longlive.entity_result"+(StringUtils.isNotBlank(regressionTag)?"_"+regressionTag:"")+" set entity_id = (?), origin_entity_id = (?) where result_id = (?)";
        // Builds one parameter row per result id, each setting the same new and origin entity ids;
        // an empty collection yields an empty batch.
        List<List<TypeValue>> tvlist = new ArrayList<>();
        for (Integer resultId : resultIds) {
            ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
            tv.add(new TypeValue(Types.INTEGER, newEntityId));
            tv.add(new TypeValue(Types.INTEGER, originEntityId));
            tv.add(new TypeValue(Types.INTEGER, resultId));
            tvlist.add(tv);
        }
        // Runs on the caller's connection and neither commits nor closes it here, unlike
        // updateMd5, so the caller decides when the changes are committed.
        DBAccess.batchUpdate(sql,tvlist,conn,null,false);
    }

    /**
     * Removes only the link where both entity and result match, leaving the result's links to
     * other entities.
     */
    public static void deleteEntityResult(int resultId, int entityId, GlobalNaming.SpaceKey region, String dsName) {
        String sql = "delete from "+ region.name() + "_longlive.entity_result where entity_id = (?) and result_id = (?)";
        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
        tv.add(new TypeValue(Types.INTEGER, entityId));
        tv.add(new TypeValue(Types.INTEGER, resultId));
        DBAccess.update(sql, tv, null,dsName);
    }
    /**
     * Adds a link row holding only entity_id and result_id in the region's longlive entity_result.
     */
    public static void insertEntityResult(int resultId, int entityId, GlobalNaming.SpaceKey region, String dsName) {
        String sql = "insert into "+ region.name() + "_longlive.entity_result (entity_id, result_id) values ((?),(?))";
        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
        tv.add(new TypeValue(Types.INTEGER, entityId));
        tv.add(new TypeValue(Types.INTEGER, resultId));
        DBAccess.update(sql, tv, null,dsName);
    }

    /**
     * Writes to feedSchema.entity_result; region does not appear in the generated SQL.
     */
    public static long insertEntityResult(int resultId, int entityId, int groupResultId, boolean accepted, String strategy,
                                          String rule, int timecost, GlobalNaming.SpaceKey region,String feedSchema,String dsName) {
        return insertEntityResult(resultId, entityId, groupResultId, accepted, strategy, rule, timecost, region, feedSchema,dsName, "entity_result");
    }

    public static long insertEntityResult(int resultId, int entityId, int groupResultId, boolean accepted, String strategy,
                                          String rule, int timecost, GlobalNaming.SpaceKey region,String feedSchema,String dsName, String tableName) {
        // The table is feedSchema plus tableName, and the seven placeholders are bound in the
        // column order listed, ending with timecost into groupcost_ms.
        String sql = "INSERT into "+ feedSchema + "." +tableName + " (result_id, entity_id, group_result_id, accepted, recall_strategy, accept_rule, groupcost_ms) VAlues (?,?,?,?,?,?,?) returning id";
        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
        tv.add(new TypeValue(Types.INTEGER, resultId));
        tv.add(new TypeValue(Types.INTEGER, entityId));
        tv.add(new TypeValue(Types.INTEGER, groupResultId));
        tv.add(new TypeValue(Types.BOOLEAN, accepted));
        tv.add(new TypeValue(Types.VARCHAR, strategy));
        tv.add(new TypeValue(Types.VARCHAR, rule));
        tv.add(new TypeValue(Types.INTEGER, timecost));
        CachedRowSet crs = DBAccess.updateWithReturn(sql,tv,dsName);
        // Returned as a long because the generated id is read with getLong; it remains -1 when no
        // id comes back.
        long retid = -1l;
        try {
            if (crs.next()) {
                retid = crs.getLong("id");
            }
        } catch (SQLException ex) {
            log.error("ds=" + dsName + ", sql=" + sql, ex);
        }
        return retid;
    }

    public static long insertEntityResultRejected(String sourceId,int resultId,String vendorSchemaV,double titileScore,double addrScore,
                                          double latLonScore,double catScore,double phoneScore,double maplinkScore,
                                          double brandScore,double sourceIdScore,double containmentScore, String rejectedRuleJsonStr,
                                          String feedSchema,String dsName) {
        // The rejected table is created on demand before the first insert into a feed schema that
        // lacks it.
        boolean isTableExist = DBUtils.isTableExist(dsName, feedSchema, "entity_result_rejected");
        if (!isTableExist) {
            DBVendorPoi.createEntityResultRejectedTableInVendorSchema(dsName, feedSchema);
        }
        // The thirteen bound values follow the column list, and the JSON text in the last one is
        // cast with ::json and passed through to_json before storing.
        String sql = "INSERT into "+ feedSchema + "." + "entity_result_rejected (source_id, result_id, vendor_schema, title_score, addr_score, " +
                 "lat_lon_score, cat_score, phone_score, maplink_score, brand_score, source_id_score, containment_score, reject_rules) " +
                "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,to_json(?::json)) returning id";
        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
        tv.add(new TypeValue(Types.VARCHAR, sourceId));
        tv.add(new TypeValue(Types.INTEGER, resultId));
        tv.add(new TypeValue(Types.VARCHAR, vendorSchemaV));
        // Each score is bound as SQL FLOAT even though it comes in as a Java double.
        tv.add(new TypeValue(Types.FLOAT, titileScore));
        tv.add(new TypeValue(Types.FLOAT, addrScore));
        tv.add(new TypeValue(Types.FLOAT, latLonScore));
        tv.add(new TypeValue(Types.FLOAT, catScore));
        tv.add(new TypeValue(Types.FLOAT, phoneScore));
        tv.add(new TypeValue(Types.FLOAT, maplinkScore));
        tv.add(new TypeValue(Types.FLOAT, brandScore));
        tv.add(new TypeValue(Types.FLOAT, sourceIdScore));
        tv.add(new TypeValue(Types.FLOAT, containmentScore));
        tv.add(new TypeValue(Types.VARCHAR, rejectedRuleJsonStr));

        CachedRowSet crs = DBAccess.updateWithReturn(sql,tv,dsName);
        long retid = -1l;
        try {
            if (crs.next()) {
                retid = crs.getLong("id");
            }
        } catch (SQLException ex) {
            log.error("ds=" + dsName + ", sql=" + sql, ex);
        }
        return retid;
    }

    // Marks duplicated accepted entity_result rows of the given accept rule as not accepted
    public static void removeRepeatedEntityResult(String vendorSchema,String dsName, String acceptRule) {
        // An accepted row of that rule is cleared when an accepted row with the same result,
        // group and entity and a lower id exists, so the first copy stays accepted.
        String sql = new StringBuilder()
                .append("update ").append(vendorSchema).append(".entity_result A set accepted = false where exists (")
                .append("select 1 from ").append(vendorSchema).append(".entity_result B where B.result_id = A.result_id and B.group_result_id IS NOT DISTINCT FROM A.group_result_id and B.entity_id IS NOT DISTINCT FROM A.entity_id and B.accepted and B.id < A.id) ")
                .append("and A.accept_rule = ? and A.accepted").toString();
        // Only the accept rule is bound; the schema name is part of the SQL text.
        ArrayList<TypeValue> tv = new ArrayList<>();
        tv.add(new TypeValue(Types.VARCHAR, acceptRule));
        DBAccess.update(sql, tv, null, dsName);
    }

    /**
     * Makes md5 unique among longlive result rows referenced by the vendor schema's result_basic
     * by appending '1' to later duplicates, repeating until no row changes.
     */
    public static void updateMd5ForSuffixingDuplicate(String vendorSchema, GlobalNaming.SpaceKey region, String dsName) {
        String longliveSchema = region.name().toLowerCase() + "_longlive";
        // A row changes when another result row with the same md5 has a lower id, so the lowest id
        // keeps its value; the lower row need not be in result_basic.
        String sql = new StringBuilder()
                .append("update ").append(longliveSchema).append(".result A SET md5 = md5 || '1' WHERE \r\n")
                .append("exists(select 1 from ").append(vendorSchema).append(".result_basic where result_id=A.id)\r\n")
                .append("and EXISTS (SELECT null FROM ").append(longliveSchema).append(".result WHERE md5 = A.md5 AND id < A.id);\r\n")
                .toString();
        // Looping is needed because one pass can create new clashes: ids 1, 2 and 3 with md5 "m"
        // become "m", "m1", "m1" after pass one, then "m", "m1", "m11" after pass two, and pass
        // three changes zero rows and ends the loop.
        while(DBAccess.update(sql, null, dsName)>0){
            log.info("duplicate md5 found.");
        }

    }

    /**
     * Writes each map entry as md5 for the result whose id is its key, in one batch on a
     * connection this method opens, commits and always closes.
     */
    public static void updateMd5(Map<Integer,String> buf, GlobalNaming.SpaceKey region, String dsName) {
        Connection conn = DBAccess.getConnection(dsName);
        String sql = "UPDATE " + region.name() + "_longlive.result set md5 = ? where id = ? ";
        try {
            List<List<TypeValue>> tvs = new ArrayList<>();
            for (int id : buf.keySet()) {
                ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
                tv.add(new TypeValue(Types.VARCHAR, buf.get(id)));
                tv.add(new TypeValue(Types.INTEGER, id));
                tvs.add(tv);
            }
            DBAccess.batchUpdate(sql, tvs,conn,dsName,true);
            // Committing here is required because the method owns the connection; without it the
            // batch would be discarded when the connection closes.
            conn.commit();
        } catch (BatchUpdateException e) {
            // The next exception chained to a BatchUpdateException usually holds the driver's
            // detailed cause, so that one is logged instead.
            log.error("ds=" + dsName + ", sql=" + sql,e.getNextException());
        } catch (Exception e) {
            log.error("ds=" + dsName + ", sql=" + sql,e);
        }finally {
            try {
                // Closing runs in finally so the connection is released whether the batch succeeds
                // or fails.
                conn.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds regression copies entity_<tag> and entity_result_<tag> in the lowercase region
     * longlive schema, with the data, primary keys, id sequences and the entity_result indexes.
     */
    public static void createEntityTableForRegression(GlobalNaming.SpaceKey region, String dsName, String regressionTag) {
        String schemaName = region.name().toLowerCase() + "_longlive";
        String entityTableName = "entity_" + regressionTag;
        String entityResultTableName = "entity_result_" + regressionTag;
        // Both target names go through renameTableIfExists before any create statement runs.
        DBKnowledge.renameTableIfExists(entityTableName, schemaName, dsName);
        DBKnowledge.renameTableIfExists(entityResultTableName, schemaName, dsName);

        entityTableName = schemaName + "." + entityTableName;
        // "create table ... as select" copies columns and rows but no keys, defaults or indexes,
        // which is why the primary key, sequence and indexes are added afterwards.
        String createEntitySql = "create table " + entityTableName + " as select * from " + schemaName + ".entity;";
        DBAccess.update(createEntitySql, null, dsName);
        String addPKSql = "alter table " + entityTableName + " add primary key(entity_id);";
        DBAccess.update(addPKSql, null, dsName);
        // Gives entity_id a sequence-backed default so new rows in the copy get fresh ids.
        addSequenceForColumn(entityTableName, "entity_id", dsName);

        entityResultTableName = schemaName + "." + entityResultTableName;
        String createEntityResultSql = "create table " + entityResultTableName + " as select * from " + schemaName + ".entity_result;";
        DBAccess.update(createEntityResultSql, null, dsName);
        String addEntityResultPKSql = "alter table " + entityResultTableName + " add primary key(id);";
        DBAccess.update(addEntityResultPKSql, null, dsName);
        addSequenceForColumn(entityResultTableName, "id", dsName);

        // Indexes the three columns that the other methods filter and update entity_result by.
        String createIndexSql1 = "CREATE INDEX ON " + entityResultTableName + " USING btree (entity_id);";
        String createIndexSql2 = "CREATE INDEX ON " + entityResultTableName + " USING btree (origin_entity_id);";
        String createIndexSql3 = "CREATE INDEX ON " + entityResultTableName + " USING btree (result_id);";
        DBAccess.update(createIndexSql1, null, dsName);
        DBAccess.update(createIndexSql2, null, dsName);
        DBAccess.update(createIndexSql3, null, dsName);
    }

    /**
     * Creates "<table>_seq", ties it to the column, moves it to the column's current maximum and
     * makes nextval of it the column default.
     */
    private static void addSequenceForColumn(String tableName, String columnName, String dsName) {
        String sequenceName = tableName + "_seq";
        // "owned by" ties the sequence to the column, so dropping the table or column drops the
        // sequence too.
        String createSequenceName = "create sequence " + sequenceName + " owned by " + tableName + "." + columnName;
        DBAccess.update(createSequenceName, null, dsName);

        // setval to the maximum makes the next value one higher: a maximum entity_id of 500 gives
        // the next inserted row 501.
        String setStartSql = "select setval('" + sequenceName + "', max(" + columnName + ")) from " + tableName;
        DBAccess.select(setStartSql, null, dsName);

        String autoIncrementSql = "ALTER TABLE " + tableName + " alter column " + columnName + " set default nextval('" + sequenceName + "')";
        DBAccess.update(autoIncrementSql, null, dsName);
    }

    /**
     * Resets a column's sequence to the column's current maximum, finding the sequence name in the
     * column default stored in information_schema.
     */
    public static void compactSequence(String columnName, String tableName, String schemaName, String dsName) throws SQLException {
        String columnDefaultSql = "SELECT column_default from information_schema.columns " +
                "where table_name='" + tableName + "' and table_schema='" + schemaName + "' and column_name='" + columnName + "'";
        CachedRowSet crs = DBAccess.select(columnDefaultSql, dsName);
        String columnDefault = null;
        if (crs.next()) {
            columnDefault = crs.getString("column_default");
            // For a default such as nextval('s_seq'::regclass) this extracts s_seq, the text
            // between "nextval('" and the next quote.
            String seqName = StringUtils.substringBetween(columnDefault, "nextval('", "'");
            // COALESCE gives an empty table the value 1, so its next id is 2 instead of setval
            // receiving null.
            String setStartSql = "select setval('" + seqName + "', COALESCE(max(" + columnName + "),1)) from "
                    + schemaName + "." + tableName;
            DBAccess.select(setStartSql, dsName);
        } else {
            // No matching column row means the table, schema or column name did not match, and
            // only a warning is logged.
            log.warn("CompactSequence unsuccessfully on " + dsName + "." + schemaName + "." + tableName);
        }
    }

    /**
     * Returns the name of a primary key column of the table, throwing DBRTException when none is
     * found or the lookup fails.
     */
    public static String getPrimaryKey(String tableName, String schema, String dsName) {
        String sql = "SELECT k.TABLE_NAME,k.COLUMN_NAME FROM INFORMATION_SCHEMA.KEY_COLUMN_USAGE k JOIN INFORMATION_SCHEMA.TABLE_CONSTRAINTS c" +
                " ON c.CONSTRAINT_NAME = k.CONSTRAINT_NAME AND c.CONSTRAINT_SCHEMA = k.CONSTRAINT_SCHEMA AND c.TABLE_NAME = k.TABLE_NAME" +
                " WHERE c.CONSTRAINT_TYPE = 'PRIMARY KEY' AND k.TABLE_NAME='" +
                tableName + "' AND lower(k.constraint_schema) = lower('" + schema + "');";

        CachedRowSet crs = DBAccess.select(sql, dsName);
        String key;
        try {
            // This returns the first column of the primary key constraint found, in no set order. A
            // multi-column key yields just one of its columns. The table name is matched
            // case-sensitively and the schema case-insensitively.
            if (crs.next()) {
                key = crs.getString("COLUMN_NAME");
            } else {
                // An absent primary key is raised as an unchecked DBRTException instead of
                // returning null.
                throw new DBRTException("fail to fetch primary key on table:" + tableName + ", schema:" + schema);
            }
            return key;
        } catch (SQLException e) {
            log.error("ds=" + dsName + ", sql=" + sql, e);
            // The SQLException is logged and wrapped so callers see one unchecked exception type
            // for both failures.
            throw new DBRTException("fail to fetch primary key on table:" + tableName + ", schema:" + schema, e);
        }
    }

    /**
     * Creates the longlive_baks schema if needed, then copies result, result_vendor_schema,
     * entity_result and entity of the region's longlive schema into it.
     */
    public static void backupLonglive(String dsName, GlobalNaming.SpaceKey region, String tag) {
        String bakSchema = "longlive_baks";
        String longliveSchema = region.name().toLowerCase() + "_longlive";
        String createBakSchemaSql = "create schema if not exists " + bakSchema;
        DBAccess.update(createBakSchemaSql, null, dsName);

        bakTableSql(dsName, longliveSchema, bakSchema, tag, "result");

        bakTableSql(dsName, longliveSchema, bakSchema, tag, "result_vendor_schema");

        bakTableSql(dsName, longliveSchema, bakSchema, tag, "entity_result");

        bakTableSql(dsName, longliveSchema, bakSchema, tag, "entity");
    }

    private static void bakTableSql(String dsName, String longliveSchema, String baksSchema, String tag, String oriTableName) {
        // Names look like longlive_baks.result_bak_for_<tag>_ plus today's date as yyyyMMdd, so a
        // second backup with the same tag on the same day reuses a name that already exists.
        String bakTableName = baksSchema + "." + oriTableName + "_bak_for_" + tag + "_" + DateFormatUtils.format(new Date(), "yyyyMMdd");
        String sql = "create table " + bakTableName + " as select * from " + longliveSchema + "." + oriTableName;
        DBAccess.update(sql, null, dsName);
    }

    /**
     * Checks whether entity_result_rejected exists in one feed schema, creates it, and prints the
     * existence flag before and after.
     */
    public static void main(String[] args){
        boolean isTableExist = DBUtils.isTableExist("ds.POI_TW_WORK", "noft_tw_17q2", "entity_result_rejected");
        System.out.println(isTableExist);

        DBVendorPoi.createEntityResultRejectedTableInVendorSchema("ds.POI_TW_WORK", "noft_tw_17q2");
        isTableExist = DBUtils.isTableExist("ds.POI_TW_WORK", "noft_tw_17q2", "entity_result_rejected");
        System.out.println(isTableExist);

    }

}
