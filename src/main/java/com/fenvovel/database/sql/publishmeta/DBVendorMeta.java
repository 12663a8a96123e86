/*
 * Reads and writes vendor metadata in the release.vendor_meta and release.vendor_feed_schema
 * tables through DBAccess, and each method runs against the data source named by its dsName
 * argument. Inserts bind typed positional parameters and return the id from RETURNING, or -1 when
 * no row comes back. Selects build SQL text and map rows into VendorMeta or VendorFeedMeta, with
 * every feed row going through convert. An SQLException while reading is logged and gives an empty
 * list or null.
 */
package com.fenvovel.database.sql.publishmeta;

import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;
import com.fenvovel.content.dns.GlobalNaming;
import com.fenvovel.database.containers.publishmeta.VendorFeedMeta;
import com.fenvovel.database.containers.publishmeta.VendorMeta;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.sql.rowset.CachedRowSet;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class DBVendorMeta {

    //logger
    private static Logger log = LogManager.getLogger(DBVendorMeta.class);

    /**
     * Inserts one vendor row and returns its generated id, or -1 when the result set is null,
     * empty or unreadable. Vendor and region are stored as enum constant names, which the select
     * methods turn back into keys with valueOf.
     */
    public static int createVendorMeta(VendorMeta vendor, String dsName) {

        String qry = "INSERT INTO release.vendor_meta(vendor_code, region, is_full, gen_window) VALUES (?,?,?,?) RETURNING id";

        //set prepare statement parms
        ArrayList<TypeValue> tv = new ArrayList<>();
        // The order must match the four placeholders in the column list, since parameters bind by
        // position.
        tv.add(new TypeValue(Types.VARCHAR, vendor.getVendorKey().name()));//vendor code
        tv.add(new TypeValue(Types.VARCHAR, vendor.getRegionKey().name()));//region
        tv.add(new TypeValue(Types.BOOLEAN, vendor.isFull()));//is full or not
        tv.add(new TypeValue(Types.INTEGER, vendor.getGenerationWindow()));//generation window

        int id = -1;

        CachedRowSet rs = DBAccess.updateWithReturn(qry, tv, dsName);
        try {
            if (rs != null && rs.next()) {
                id = rs.getInt("id");
            }
        } catch (Exception e) {
            log.error(e);
        }

        return id;
    }

    /**
     * Maps every row of vendor_meta, as the query has no WHERE clause. A stored vendor_code or
     * region that is not a constant name makes valueOf throw IllegalArgumentException, which
     * escapes because only SQLException is caught.
     */
    public static List<VendorMeta> selectAllVendorMetaByRegion(String dsName) {

        //prepare query
        String query = "Select * from release.vendor_meta";

        List<VendorMeta> ret = new ArrayList<>();
        //execute the query
        CachedRowSet crs = DBAccess.select(query, dsName);

        //parse the result set
        try {
            while (crs.next()) {
                VendorMeta meta = new VendorMeta();
                meta.setVendorKey(GlobalNaming.VendorKey.valueOf(crs.getString("vendor_code")));
                meta.setRegionKey(GlobalNaming.SpaceKey.valueOf(crs.getString("region")));
                // getInt and getBoolean give 0 and false for SQL NULL columns.
                meta.setGenerationWindow(crs.getInt("gen_window"));
                meta.setFull(crs.getBoolean("is_full"));

                ret.add(meta);
            }
        } catch (SQLException e) {
            log.error("encountered error while trying to select product meta info using=" + query, e);
        }

        return ret;
    }

    /**
     * Returns the first row for this vendor and region, or null if none matches. The keys are
     * copied from the arguments, so only gen_window and is_full are read from the row.
     */
    public static VendorMeta selectVendorMeta(GlobalNaming.VendorKey vendor, GlobalNaming.SpaceKey region, String dsName) {
        //prepare query
        String query = "Select * from release.vendor_meta where vendor_code = '" + vendor + "' and region = '" + region + "'";

        VendorMeta ret = null;
        //execute the query
        CachedRowSet crs = DBAccess.select(query, dsName);

        //parse the result set
        try {
            if (crs.next()) {
                VendorMeta meta = new VendorMeta();
                meta.setVendorKey(vendor);
                meta.setRegionKey(region);
                meta.setGenerationWindow(crs.getInt("gen_window"));
                meta.setFull(crs.getBoolean("is_full"));

                ret = meta;
            }
        } catch (SQLException e) {
            log.error("encountered error while trying to select product meta info using=" + query, e);
        }

        return ret;
    }

    /**
     * Inserts only when no row already holds the same schema, whatever that row's vendor or
     * region. On a duplicate, the SELECT ... WHERE NOT EXISTS yields no row to insert and
     * RETURNING yields nothing, so the method returns -1 without writing.
     */
    public static int createVendorFeedMeta(VendorFeedMeta meta, String dsName) {
        String qry = "INSERT INTO" +
                " release.vendor_feed_schema(vendor_code, region, vendor_version, schema, tag, is_full )" +
                " select ?,?,?,?,?,? WHERE NOT EXISTS " +
                "(SELECT 1 FROM release.vendor_feed_schema" +
                " WHERE schema = ?) RETURNING id";

        //set prepare statement parms
        ArrayList<TypeValue> tv = new ArrayList<>();
        tv.add(new TypeValue(Types.VARCHAR, meta.getVendorKey().name()));//vendor code
        tv.add(new TypeValue(Types.VARCHAR, meta.getRegionKey().name()));//region
        tv.add(new TypeValue(Types.VARCHAR, meta.getVendorVersion()));//vendor version
        tv.add(new TypeValue(Types.VARCHAR, meta.getSchema()));//name schema
        tv.add(new TypeValue(Types.VARCHAR, meta.getTag()));//feed tag
        tv.add(new TypeValue(Types.BOOLEAN, meta.isFull()));//is full feed or not
        // Fills the placeholder inside the NOT EXISTS subquery, so the schema is bound twice.
        tv.add(new TypeValue(Types.VARCHAR, meta.getSchema()));//schema for the existence check

        int id = -1;

        CachedRowSet rs = DBAccess.updateWithReturn(qry, tv, dsName);
        try {
            if (rs != null && rs.next()) {
                id = rs.getInt("id");
            }
        } catch (Exception e) {
            log.error(e);
        }

        return id;
    }

    /**
     * Keeps only rows whose ingest_succeed is true, narrowed by region and by vendor when each is
     * non-null. With both null it matches the same rows as selectAllFeedMeta.
     */
    public static List<VendorFeedMeta> selectFeedMeta(GlobalNaming.SpaceKey region, GlobalNaming.VendorKey vendor, String dsName) {
        //prepare query
        String query = "Select * from release.vendor_feed_schema where ingest_succeed ";

        // Each clause starts with "and" because the base text already ends in a condition. For
        // example, region R alone gives "where ingest_succeed and region = 'R'".
        if (region != null) {
            query += (" and region = '" + region + "' ");
        }

        if (vendor != null) {
            query += (" and vendor_code = '" + vendor + "' ");
        }

        List<VendorFeedMeta> ret = new ArrayList<>();
        //execute the query
        CachedRowSet crs = DBAccess.select(query, dsName);

        //parse the result set
        try {
            while (crs.next()) {
                ret.add(convert(crs));
            }
        } catch (SQLException e) {
            log.error("encountered error while trying to select product meta info using=" + query, e);
        }

        return ret;
    }

    public static List<VendorFeedMeta> selectAllFeedMeta(GlobalNaming.SpaceKey region, String dsName) {
        //prepare query
        String query = "Select * from release.vendor_feed_schema where ingest_succeed ";

        List<VendorFeedMeta> ret = new ArrayList<>();
        //execute the query
        CachedRowSet crs = DBAccess.select(query, dsName);

        //parse the result set
        try {
            while (crs.next()) {
                ret.add(convert(crs));
            }
        } catch (SQLException e) {
            log.error("encountered error while trying to select product meta info using=" + query, e);
        }

        return ret;
    }

    /**
     * Returns the first row for one schema name, or null if none matches. Doubling quotes turns
     * a'b into 'a''b'. String.valueOf makes a null schema the text null, which is matched
     * literally instead of throwing.
     */
    public static VendorFeedMeta selectFeedMetaByVendorSchema(String schema, GlobalNaming.SpaceKey region, String dsName) {
        //prepare query, escaping quotes in the schema literal
        String query = "Select * from release.vendor_feed_schema where schema = '" + String.valueOf(schema).replace("'", "''") + "'";

        VendorFeedMeta ret = null;
        //execute the query
        CachedRowSet crs = DBAccess.select(query, dsName);

        //parse the result set
        try {
            if (crs.next()) {
                ret = convert(crs);
            }
        } catch (SQLException e) {
            log.error("encountered error while trying to select product meta info using=" + query, e);
        }

        return ret;
    }

    /**
     * Reads the row at the cursor's current position without moving it, so callers call next()
     * first. An unknown region or vendor_code name throws IllegalArgumentException from valueOf.
     */
    private static VendorFeedMeta convert(CachedRowSet crs) throws SQLException {
        VendorFeedMeta meta = new VendorFeedMeta();
        meta.setRegionKey(GlobalNaming.SpaceKey.valueOf(crs.getString("region")));
        meta.setVendorKey(GlobalNaming.VendorKey.valueOf(crs.getString("vendor_code")));
        meta.setFull(crs.getBoolean("is_full"));
        meta.setGeneration(crs.getInt("generation"));
        meta.setIngestSucceed(crs.getBoolean("ingest_succeed"));
        meta.setSchema(crs.getString("schema"));
        meta.setTag(crs.getString("tag"));
        meta.setVendorVersion(crs.getString("vendor_version"));

        return meta;
    }

    /**
     * Sets ingest_succeed and stamps update_time on the rows matching vendor, region and schema,
     * and returns DBAccess.update's result. The flag is written as the literal true or false and
     * nothing is bound, hence the null parameter list.
     */
    public static int updateVendorFeedMetaStatus(GlobalNaming.VendorKey vendor, GlobalNaming.SpaceKey region,
                                                 String schema, boolean ingestSucceed, String dsName) {

        StringBuilder sql = new StringBuilder();
        sql.append("update release.vendor_feed_schema set update_time = now(), ingest_succeed = ");
        sql.append(ingestSucceed);
        sql.append(" where vendor_code = '").append(vendor.name()).append("'");
        sql.append(" and region = '").append(region).append("' and schema = '").append(String.valueOf(schema).replace("'", "''")).append("'");

        return DBAccess.update(sql.toString(), null, dsName);
    }
}
