/*
 * Writes and maintains change records for places in a schema's place_delta and place_delta_detail
 * tables through DBAccess, with the schema name and data source passed in by the caller. The three
 * place_delta insert methods build their bind values through getTV, whose six-value order matches
 * the column list in each of their INSERT statements. Deletion removes a set of places from both
 * tables in one transaction. The other methods read place ids from place_embeded_ids, check
 * place_main for null space ids, and check for or add a common_value column in place_delta_detail.
 */
package com.fenvovel.database.sql.poidb;

import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;
import com.fenvovel.content.product.model.Address;
import com.fenvovel.content.product.model.ChangeFlag;
import com.fenvovel.content.product.model.EntityField;
import com.fenvovel.content.product.model.FacetChange;
import com.fenvovel.content.product.model.LangTriple;
import com.fenvovel.content.product.model.ProductPoi;

import java.sql.Connection;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.sql.rowset.CachedRowSet;

import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class DBPlaceDelta {
        private static Logger log = LogManager.getLogger(DBPlaceDelta.class);

        /**
         * Builds the six bind values for one place_delta row in the column order place_id,
         * space_id, flag, state, statelang, country. Reordering them here would put values into
         * the wrong columns of every insert that uses this list.
         */
        private static ArrayList<TypeValue> getTV(ProductPoi poi) {
                Integer poiId = poi.get(EntityField.poiId, Integer.class);
                String spaceId = poi.get(EntityField.spaceId, String.class);
                ChangeFlag changeFlag = poi.get(EntityField.changeFlag, ChangeFlag.class);

                String country = poi.get(EntityField.country, String.class);

                /* add state info */
                String state = null;
                String statelang = null;
                // State and its language come only from the first LangTriple of the gathered
                // address. Both stay null, and are written as nulls, when the address is absent or
                // its state array is null or empty.
                Address addr = poi.get(EntityField.address_gather, Address.class);
                if (addr != null) {
                        LangTriple[] data = addr.get(EntityField.state,LangTriple[].class);
                        if (data != null && data.length > 0) {
                                state = data[0].getValue();
                                statelang = data[0].getLang();
                        }
                }

                ArrayList<TypeValue> tv = new ArrayList<TypeValue>();

                tv.add(new TypeValue(Types.INTEGER, poiId));
                tv.add(new TypeValue(Types.VARCHAR, spaceId));
                tv.add(new TypeValue(Types.VARCHAR, changeFlag));
                tv.add(new TypeValue(Types.VARCHAR, state));
                tv.add(new TypeValue(Types.VARCHAR, statelang));
                tv.add(new TypeValue(Types.VARCHAR, country));

                return tv;
        }

        /**
         * Inserts one row with no duplicate check, so whether a second row for the same place is
         * accepted depends on the table's own constraints.
         */
        public static void insertPlaceDelta(String schema, ProductPoi poi, String dsName) {
                String qry = "INSERT INTO " + schema
                                + ".place_delta(place_id, space_id, flag, state, statelang, country) VALUES (?,?,?,?,?,?)";
                DBAccess.update(qry, getTV(poi), null, dsName);
        }

        /**
         * Inserts the row only if no place_delta row already has this place_id, with the check and
         * the insert in one statement. The id is read as a String and written into the SQL as a
         * quoted literal, while the row values themselves still go through getTV.
         */
        public static void insertOnNotExistPlaceDelta(String schema, ProductPoi poi, String dsName) {
                String poiId = poi.get(EntityField.poiId, String.class);
                String sql_insert = new StringBuilder().append("INSERT INTO ").append(schema)
                                .append(".place_delta (place_id, space_id, flag, state, statelang, country) SELECT ?,?,?,?,?,?")
                                .append(" WHERE NOT EXISTS (SELECT 1 FROM ").append(schema).append(".place_delta WHERE place_id='").append(poiId)
                                .append("')").toString();
                DBAccess.update(sql_insert, getTV(poi), null, dsName);
        }

        /**
         * Consumes its input: each place is turned into a bind row and then removed through the
         * iterator. The caller's collection is therefore empty afterwards and must support
         * Iterator.remove. All rows go to DBAccess.batchInsert in one call, and an empty
         * collection gives an empty batch.
         */
        public static void insertBatchPlaceDelta(String schema, Collection<ProductPoi> pois, String dsName) {
                String qry = "INSERT INTO " + schema
                                + ".place_delta(place_id, space_id, flag, state, statelang, country) VALUES (?,?,?,?,?,?)";

                List<List<TypeValue>> buf = new ArrayList<List<TypeValue>>(pois.size());
                Iterator<ProductPoi> idIte = pois.iterator();
                while (idIte.hasNext()) {
                        buf.add(getTV(idIte.next()));
                        idIte.remove();
                }

                DBAccess.batchInsert(qry, buf, null, dsName, true);
        }

        /**
         * Writes one place_delta_detail row per FacetChange, using the change's id as place_id.
         * The statement names common_value, so that column must already exist in the table (see
         * hasCommonColumn and addCommonColumn).
         */
        public static void insertPlaceDeltaDetail(String schema, Collection<FacetChange> changes, String dsName) {
                String qry = new StringBuilder().append("INSERT INTO ").append(schema).append(".place_delta_detail")
                                .append("(place_id, field, old_value, new_value,common_value) VALUES (?,?,?,?,?)")
                                .toString();
                
                ArrayList<List<TypeValue>>   tvBatch  = new ArrayList<List<TypeValue>> () ;
                
                for (FacetChange fc : changes) {

                        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
                        tv.add(new TypeValue(Types.INTEGER, fc.getId()));// place id
                        tv.add(new TypeValue(Types.VARCHAR, fc.getField()));// field
                        tv.add(new TypeValue(Types.VARCHAR, fc.getOldV()));// old
                        tv.add(new TypeValue(Types.VARCHAR, fc.getNewV()));// new value
                        tv.add(new TypeValue(Types.VARCHAR, fc.getCommon()));

                        tvBatch.add(tv);
                }

                DBAccess.batchUpdate(qry, tvBatch, null , dsName, true);
        }

        /**
         * Reads from the fixed data source jdbc/masterdb. Duplicate ids collapse in the set, and
         * on a read error the ids gathered so far are returned after logging.
         */
        public static Set<String> selectPlaceEmbededIds(String schema) {
                Set<String> results = new HashSet<String>();
                String query = "Select poi_id from " + schema + ".place_embeded_ids";
                CachedRowSet crs = DBAccess.select(query, "jdbc/masterdb");
                try {
                        while (crs.next()) {
                                results.add(crs.getString("poi_id"));
                        }
                } catch (SQLException e) {
                        log.error("encountered error while trying to select poi Ids using=" + query, e);
                }
                return results;
        }
        
        /**
         * Deletes the ids from place_delta and then from place_delta_detail on one connection, and
         * commits both together. Any exception rolls back both and yields false, and the
         * connection is closed either way. An empty array matches no rows and still returns true.
         */
        public static boolean deletePlaceDeltaAndDetail(String schema, int[] placeIds, String dsName) {
                String query1 = "delete from " + schema + ".place_delta where place_id = ANY (?)";
                String query2 = "delete from " + schema + ".place_delta_detail where place_id = ANY (?)";
                Connection conn = DBAccess.getConnection(dsName);
                try {
                	    ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
                        // ArrayUtils.toObject boxes the ids to Integer[] because createArrayOf
                        // takes objects. They are sent as one int4 array, so '= ANY (?)' matches
                        // each id in it; for example, {3, 7} deletes the rows with place_id 3 or
                        // 7. The same bind list serves both statements.
                        tv.add(new TypeValue(java.sql.Types.ARRAY, conn.createArrayOf("int4", ArrayUtils.toObject(placeIds))));
                        DBAccess.update(query1, tv, conn);
                        DBAccess.update(query2, tv, conn);
                        DBAccess.commit(conn);
                        return true;
                } catch (Exception e) {
                        log.error("encountered error while trying to delete poi Ids", e);
                        DBAccess.rollback(conn);
                        return false;
                } finally {
                        DBAccess.close(conn);
                        conn = null;
                }
        }
        
        /**
         * Returns true when any place_main row has a null space_id, and also when the query fails.
         * An error is therefore treated as if empty ids were present.
         */
        public static boolean hasEmptySpaceId(String schema,  String  dsName)
        {
        	String sql = "select count(*) from "+ schema +".place_main where space_id is null";
        	Connection conn = DBAccess.getConnection(dsName);
    		try{
    			CachedRowSet crs = DBAccess.select(sql, conn);
    			while(crs.next())
    			{
    				// The label count is the default column name Postgres gives to count(*).
    				int count = crs.getInt("count");
    				if(count > 0)
    				{
    					return true;
    				}
    			}
    			
    		}catch(Exception e){
    			log.error("Query count of Empty space id error" + e);
    			return true;
    		}
    		finally{
    			DBAccess.close(conn);
    		}
    		
    		return false;
        }
        
        /**
         * Finds the column from result metadata rather than from rows, so it also works on an
         * empty table; limit 1 keeps the fetch to at most one row. Names are trimmed and compared
         * case-insensitively. Any error, including a missing table, gives false.
         */
        public static boolean  hasCommonColumn(String workSchema, String dsName)
    	{
    		String sql = "select * from " + workSchema + ".place_delta_detail limit 1"  ;
    		Connection conn = DBAccess.getConnection(dsName);
    		try{
    			CachedRowSet crs = DBAccess.select(sql, conn);
    			ResultSetMetaData rsmd = crs.getMetaData();
    			for(int i = 1 ; i  <= rsmd.getColumnCount() ; ++i ){
    				String colname = rsmd.getColumnName(i).trim() ;
    				if("common_value".equalsIgnoreCase(colname)){
    					return true; 
    				}
    			}
    		
    			
    		}catch(Exception e){
    			log.error("Query common_value in table place_delta_detail error" + e);
    			return false; 
    		}finally{
    			DBAccess.close(conn);
    		}
    		
    		return false; 
    	}
        
        /**
         * Adds common_value to place_delta_detail on one connection, then commits, and returns
         * false on any error. update_time is dropped before the add and added again after it. This
         * leaves update_time as the last column and fills existing rows with its now() default, so
         * earlier update_time values are not kept. If common_value already exists, the add
         * statement fails and the method returns false.
         */
        public static boolean addCommonColumn(String workSchema, String dsName)
    	{
    		String sqlDropColumn = new StringBuilder().append("alter table ").append(workSchema).append(".place_delta_detail ").append(" drop column update_time").toString();
    		String sqlAddCommonCol = new StringBuilder().append("alter table ").append(workSchema).append(".place_delta_detail ").append(" add common_value character varying").toString();
    		String sqlAddUpdateTime = new StringBuilder().append("alter table ").append(workSchema).append(".place_delta_detail ").append(" add update_time timestamp(6) without time zone DEFAULT now()").toString();
    		Connection conn = DBAccess.getConnection(dsName);
    		try{
    			DBAccess.update(sqlDropColumn, conn);
    			DBAccess.update(sqlAddCommonCol, conn);
    			DBAccess.update(sqlAddUpdateTime, conn ) ;
    			conn.commit(); 
    			return true ;
    		}catch(Exception e){
    			log.error("Query common_value in table place_delta_detail error" + e);
    			return false; 
    		}finally{
    			DBAccess.close(conn);
    		}
    	}
}
