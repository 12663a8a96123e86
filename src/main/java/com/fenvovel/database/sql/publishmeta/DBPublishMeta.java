/*
 * Writes and reads publish records in release.publish_meta, and every call picks its data source
 * from the product and region through GlobalNaming.getDSReleaseName. createPublishMeta inserts a
 * record and returns its generated id. selectPublishMeta and updateTempoPath then take that id to
 * find the same row, so the tempo path written at insert can be replaced later.
 */
package com.fenvovel.database.sql.publishmeta;

import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;
import com.fenvovel.content.dns.GlobalNaming;
import com.fenvovel.content.dns.GlobalNaming.ProductKey;
import com.fenvovel.content.dns.GlobalNaming.SpaceKey;
import com.fenvovel.database.containers.publishmeta.IndexType;
import com.fenvovel.database.containers.publishmeta.PublishMeta;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import javax.sql.rowset.CachedRowSet;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class DBPublishMeta {
    private static Logger log = LogManager.getLogger(DBPublishMeta.class);
    
    public static int createPublishMeta(PublishMeta meta, ProductKey product, SpaceKey region) {
        // publish_time is set by the database with now(), so only the nine other columns take
        // placeholders.
        String qry = "INSERT INTO release.publish_meta(product_id, index_type, current_db_schema, base_db_schema, app_id, layer_id, " 
                    + "data_vendor, layer_schema_version, index_tempo_path, publish_time) "
                    + "VALUES (?,?,?,?,?,?,?,?,?,now()) RETURNING id";
        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
        // Values must follow the column order of the insert, from product_id through
        // index_tempo_path.
        tv.add(new TypeValue(Types.INTEGER, meta.getProduct_id()));
        tv.add(new TypeValue(Types.VARCHAR, meta.getIndex_type()));
        tv.add(new TypeValue(Types.VARCHAR, meta.getCurrent_db_schema()));
        tv.add(new TypeValue(Types.VARCHAR, meta.getBase_db_schema()));
        tv.add(new TypeValue(Types.VARCHAR, meta.getApp_id()));
        tv.add(new TypeValue(Types.VARCHAR, meta.getLayer_id()));
        tv.add(new TypeValue(Types.VARCHAR, meta.getData_vendor()));
        tv.add(new TypeValue(Types.VARCHAR, meta.getLayer_schema_version()));
        tv.add(new TypeValue(Types.VARCHAR, meta.getIndex_tempo_path()));
        
        // Stays -1 when nothing is returned or the id cannot be read.
        int id = -1;
        CachedRowSet rs = DBAccess.updateWithReturn(qry, tv, GlobalNaming.getDSReleaseName(product, region));
        try {
            if (rs != null && rs.next()) {
                id = rs.getInt("id");
            }
        } catch (Exception e) {
            log.error(e);
        }
        return id;
    }
    
    public static PublishMeta selectPublishMeta(int publishId, ProductKey product, SpaceKey region) {
        String query = "Select * from release.publish_meta where id = '" + publishId + "'";
        PublishMeta ret = null;
        CachedRowSet crs = DBAccess.select(query, GlobalNaming.getDSReleaseName(product, region));
        try {
            if (crs.next()) {
                PublishMeta meta = new PublishMeta();
                meta.setId(crs.getInt("id"));
                meta.setProduct_id(crs.getInt("product_id"));
                // The stored index_type text is turned back into an IndexType by name.
                meta.setIndex_type(IndexType.valueOf(crs.getString("index_type")));
                meta.setBase_db_schema(crs.getString("base_db_schema"));
                meta.setCurrent_db_schema(crs.getString("current_db_schema"));
                meta.setApp_id(crs.getString("app_id"));
                meta.setLayer_id(crs.getString("layer_id"));
                meta.setData_vendor(crs.getString("data_vendor"));
                meta.setLayer_schema_version(crs.getString("layer_schema_version"));
                // db is read here although the insert does not write it.
                meta.setDb(crs.getString("db"));
                meta.setIndex_tempo_path(crs.getString("index_tempo_path"));
                
                // The timestamp is read with a UTC calendar and turned into a java.sql.Date with
                // the same millisecond value; a NULL publish_time leaves the date null.
                Timestamp ts = crs.getTimestamp("publish_time", Calendar.getInstance(TimeZone.getTimeZone("UTC")));
                meta.setPublish_time((ts != null) ? new Date(ts.getTime()) : null);

                ret = meta;
            }
        } catch (SQLException e) {
            // Errors are logged and null is returned, the same as when no row has that id.
            DBPublishMeta.log.error("encountered error while trying to select product meta info using=" + query, e);
        }
        return ret;
    }
    
    /**
     * Replaces only index_tempo_path on the row with this id; the path is bound as a parameter,
     * while the int id is spliced into the text.
     */
    public static int updateTempoPath(int publishId, String tempoPath, ProductKey product, SpaceKey region) {
        String sql = "update release.publish_meta set index_tempo_path = ?" 
                    + " where id = " + publishId;
        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
        tv.add(new TypeValue(Types.VARCHAR, tempoPath));
        return DBAccess.update(sql, tv, null, GlobalNaming.getDSReleaseName(product, region));
    }

}
