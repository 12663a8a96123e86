/*
 * Finds, backs up and deletes point-of-interest rows in a given schema by building SQL strings and
 * running them through DBAccess against a named data source. selectPoiIdsBysourceIds collects
 * place ids whose place_attributes value is in a source id list. backup rebuilds table
 * sensitive_poi with one aggregated row per place id. removeSensitivePois deletes those ids from
 * nine place tables using statements from removeFromTable. backup only captures rows that still
 * exist, so it has to run before removeSensitivePois for the same ids.
 */
package com.fenvovel.database.sql.poidb;

import com.welvotia.util.database.DBAccess;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

import javax.sql.rowset.CachedRowSet;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Usage:
 * This file holds functions selecting/backup/removing sensitive poi information in poidb.
 *
 */

public class DBSensitivePoi{
	private static Logger log = LogManager.getLogger(DBSensitivePoi.class);

    /**
     * Table names in the poidb schema; removeFromTable compares its tableName argument against
     * these with equals to pick the where clause.
     */
    private static final String PLACE_MAIN = "place_main";
    private static final String PLACE_ADDRESS = "place_address";
    private static final String PLACE_ATTRIBUTES = "place_attributes";
    private static final String PLACE_CATEGORY = "place_category";
    private static final String PLACE_CHAIN = "place_chain";
    private static final String PLACE_NAME = "place_name";
    private static final String PLACE_PHONEME = "place_phoneme";
    private static final String PLACE_RAW_CATEGORY = "place_raw_category";
    private static final String PLACE_RELATIONSHIP = "place_relationship";

    /**
     * Prints the delete statement generated for each of the nine tables for a sample schema and
     * ids "1,2,3"; removeFromTable only builds strings, so nothing is executed.
     */
    public static void main(String[] args){
        System.out.println(DBSensitivePoi.removeFromTable("gen3_search_cn_17q2_20170817_epl", "1,2,3", PLACE_MAIN));
        System.out.println(DBSensitivePoi.removeFromTable("gen3_search_cn_17q2_20170817_epl", "1,2,3", PLACE_ADDRESS));
        System.out.println(DBSensitivePoi.removeFromTable("gen3_search_cn_17q2_20170817_epl", "1,2,3", PLACE_ATTRIBUTES));
        System.out.println(DBSensitivePoi.removeFromTable("gen3_search_cn_17q2_20170817_epl", "1,2,3", PLACE_CATEGORY));
        System.out.println(DBSensitivePoi.removeFromTable("gen3_search_cn_17q2_20170817_epl", "1,2,3", PLACE_CHAIN));
        System.out.println(DBSensitivePoi.removeFromTable("gen3_search_cn_17q2_20170817_epl", "1,2,3", PLACE_PHONEME));
        System.out.println(DBSensitivePoi.removeFromTable("gen3_search_cn_17q2_20170817_epl", "1,2,3", PLACE_NAME));
        System.out.println(DBSensitivePoi.removeFromTable("gen3_search_cn_17q2_20170817_epl", "1,2,3", PLACE_RAW_CATEGORY));
        System.out.println(DBSensitivePoi.removeFromTable("gen3_search_cn_17q2_20170817_epl", "1,2,3", PLACE_RELATIONSHIP));
    }

    /**
     * <note>Return list of sensitive poi ids from place_attributes filtered by source id. </note>
     * <p>
     *
     * @param productSchema the name of poidb schema.
     * @param dsName        the name of datasource.
     * @param sourceIds     sensitive source id list
     */
    public static Set<Integer> selectPoiIdsBysourceIds(String productSchema, String dsName, String sourceIds){
        // The HashSet drops duplicate place ids, so a place with several matching attribute rows
        // appears once, and the query's order by is not kept.
        Set<Integer> ids = new HashSet<>();

        // sourceIds is spliced into the IN list unchanged, so it must be a non-empty
        // comma-separated list of literal values; an empty string produces "in ()", which is not
        // valid SQL.
        String sql = "select place_id from " + productSchema
                + ".place_attributes where value in (" + sourceIds+ ") order by place_id ";

        try{
            CachedRowSet crs = DBAccess.select(sql, dsName);
            while (crs.next()){
                ids.add(crs.getInt("place_id"));
            }
        }
        catch (SQLException e){
            // On failure the error is logged and the ids read so far (possibly none) are returned,
            // so a caller cannot tell a failed query from one with no matches.
            log.error("ds=" + dsName + ", sql=" + sql, e);
        }

        return ids;
    }

    /**
     * <note>Backup sensitive poi data.</note>
     *
     * @param productSchema the name of poidb schema.
     * @param dsName        the name of datasource.
     * @param placeIds      the poi ids
     */
    public static void backup(String productSchema, String dsName, String placeIds){
        // clear table sensitive_poi.
        String dropSql = "drop table if exists " + productSchema + ".sensitive_poi;";
        // The old table is dropped first because the select ... into below creates sensitive_poi
        // and fails if it already exists.
        DBAccess.update(dropSql, null,dsName);

        // backup sensitive poi data into table sensitive_poi.
        String sql = "select m.place_id,m.source_ids,n.names,c.category_ids,ch.chain_ids into " + productSchema + ".sensitive_poi from"
                +"\t(select  place_id, array_agg(value) as source_ids from  "+ productSchema + ".place_attributes where place_id in ("+placeIds +") and metadata_dictionary_id=1 group by place_id) m "
                +"\tleft join "
                +"\t(select place_id,array_agg(name) as names from "+ productSchema + ".place_name where place_id in ("+placeIds +") and metadata_dictionary_id=28 group by place_id) n on m.place_id=n.place_id "
                +"\tleft join "
                +"\t(select place_id,array_agg(category_id) as category_ids from  "+ productSchema + ".place_category c where place_id in ("+placeIds +") group by place_id) c on m.place_id=c.place_id "
                +"\tleft join "
                +"\t(select place_id,array_agg(chain_id) as chain_ids from  "+ productSchema + ".place_chain ch where place_id in ("+placeIds +") group by place_id) ch on m.place_id=ch.place_id;";

        // Subquery m collects source ids from place_attributes rows with metadata_dictionary_id=1
        // and drives the joins, so only places with at least one such row are kept. Names
        // (metadata_dictionary_id=28), categories and chains are left-joined and stay null where
        // none exist. Every subquery groups by place_id, giving one row per place.
        DBAccess.update(sql, null,dsName);
    }

    /**
     * <note>removing sensitive poi from following tables:
     * place_main/place_address/place_attributes/place_category/place_chain/place_phoneme/place_name/place_raw_category/place_relationship</note>
     * <p>
     *
     * @param productSchema the name of poidb schema.
     * @param dsName        the name of datasource.
     * @param placeIds      the poi ids
     */
    public static void removeSensitivePois(String productSchema, String dsName, String placeIds){
        // remove from place_main
        DBAccess.update(removeFromTable(productSchema, placeIds, PLACE_MAIN), null,dsName);
        // remove from place_address
        DBAccess.update(removeFromTable(productSchema, placeIds, PLACE_ADDRESS), null,dsName);
        // remove from PLACE_ATTRIBUTES
        DBAccess.update(removeFromTable(productSchema, placeIds, PLACE_ATTRIBUTES), null,dsName);
        //remove from place_category
        DBAccess.update(removeFromTable(productSchema, placeIds, PLACE_CATEGORY), null,dsName);
        //remove from place_chain
        DBAccess.update(removeFromTable(productSchema, placeIds, PLACE_CHAIN), null,dsName);
        //remove from place_phoneme
        DBAccess.update(removeFromTable(productSchema, placeIds, PLACE_PHONEME), null,dsName);
        //remove from place_name
        DBAccess.update(removeFromTable(productSchema, placeIds, PLACE_NAME), null,dsName);
        //remove from place_raw_category
        DBAccess.update(removeFromTable(productSchema, placeIds, PLACE_RAW_CATEGORY), null,dsName);
        //remove from place_relationship
        DBAccess.update(removeFromTable(productSchema, placeIds, PLACE_RELATIONSHIP), null,dsName);
    }

    /**
     * Builds, but does not run, one delete statement; the where clause depends on the table. For
     * example ("s", "1,2", PLACE_MAIN) gives "delete from s.place_main where  id in (1,2);".
     */
    private static String removeFromTable(String productSchema, String placeIds, String tableName){
        StringBuilder deleteSql = new StringBuilder();
        deleteSql.append("delete from ").append(productSchema).append(".").append(tableName).append(" where ");
        if (tableName.equals(PLACE_MAIN)){
            deleteSql.append(" id in (").append(placeIds).append(");");
        }else if (tableName.equals(PLACE_RELATIONSHIP)){
            // Relationship rows are removed whether the poi is the child (place_id) or the parent
            // (parent_place_id).
            deleteSql.append(" place_id in (").append(placeIds).append(") or parent_place_id in (").append(placeIds).append(");");
        }else if (tableName.equals(PLACE_PHONEME)){
            // place_phoneme is reached through place_name ids, so this delete only works while the
            // place_name rows still exist; removeSensitivePois therefore deletes phonemes before
            // names.
            deleteSql.append(" place_name_id in (select id from ").append(productSchema).append(".")
                    .append(PLACE_NAME).append(" where place_id in (").append(placeIds).append("));");
        } else {
            // All remaining tables are keyed by place_id.
            deleteSql.append(" place_id in (").append(placeIds).append(");");
        }

        return deleteSql.toString();
    }
}
