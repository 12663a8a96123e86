/*
 * Static data-access helpers for a per-vendor database schema with two tables: result_info holds
 * each point of interest as a JSON details document, and result_basic holds the same data as flat
 * columns. Rows read from result_info go through convert, which runs the vanity-city converter
 * over the JSON, deserializes it as ProcessedSourcePoi and builds a VendorPoi whose MD5 is taken
 * from the converted text. Rows read from result_basic go through convertBasic into CatalogResult.
 * Limit/offset paging methods let callers walk a schema in batches, for example copying details
 * into basic rows or rewriting details with a named converter. Most read methods log SQLException
 * and return an empty or partial result instead of throwing.
 */
package com.fenvovel.database.sql.poidb;

import com.welvotia.util.HashingUtil;
import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;
import com.fenvovel.REST.JsonOutputUtil;
import com.fenvovel.content.autobahn.model.Admin;
import com.fenvovel.content.autobahn.model.BrandInformation;
import com.fenvovel.content.autobahn.model.CategoryAssignment;
import com.fenvovel.content.autobahn.model.CategoryAssignments;
import com.fenvovel.content.autobahn.model.ContainmentInfo;
import com.fenvovel.content.autobahn.model.ContainmentType;
import com.fenvovel.content.autobahn.model.GeographicalCoordinate;
import com.fenvovel.content.autobahn.model.ProcessedSourcePoi;
import com.fenvovel.content.dns.GlobalNaming.SpaceKey;
import com.fenvovel.content.dns.GlobalNaming.VendorKey;
import com.fenvovel.content.group.CatalogResult;
import com.fenvovel.content.group.CatalogResultMD5;
import com.fenvovel.content.group.util.VendorPoiUtil;
import com.fenvovel.content.product.model.TitleTriple;
import com.fenvovel.content.vendor.model.VendorPoi;
import com.fenvovel.database.dbchange.resultinfo.ResultInfoConverter;
import com.fenvovel.database.dbchange.resultinfo.VanityCityConverter;

import java.sql.Array;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.sql.rowset.CachedRowSet;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class operate on Vendor schema, also parse and convert vendor_poi schemas.
 *
 */
public class DBVendorPoi {

    private static Logger log = LogManager.getLogger(DBVendorPoi.class);
    /**
     * A single instance is reused by every call to convert(Map). It rewrites the details JSON
     * before that JSON is parsed and hashed.
     */
    private static ResultInfoConverter vanityCityConverter = new VanityCityConverter();

    public static boolean createVendorSchema(String vendorSchema, String dsName) {
        throw new UnsupportedOperationException();
    }

    /**
     * get min/max result_id of vendor schema
     */
    public static int[] getResultIdRange(String schema, String dsName) {
        // The aggregate query returns one row even on an empty table. In that case min and max are
        // SQL NULL, getInt turns NULL into 0, and the result is {0, 0}.
        String sql = "select min(result_id) as min, max(result_id) as max FROM " + schema + ".result_basic";
        // This sentinel pair is returned only when no row comes back or the query throws
        // SQLException.
        int[] ret = new int[]{Integer.MIN_VALUE, Integer.MAX_VALUE};
        try {
            CachedRowSet crs = DBAccess.select(sql, dsName);
            if (!crs.next()) {
                return ret;
            }
            ret[0] = crs.getInt("min");
            ret[1] = crs.getInt("max");
        } catch (SQLException e) {
            log.error("ds=" + dsName + ", sql=" + sql, e);
        }

        return ret;
    }

    public static int selectResultIdCount(String vendorSchema, String dsName) {

        String sql = "SELECT count(1) as count FROM " + vendorSchema + ".result_basic";

        // The value stays -1 only when the query fails, so callers can tell a failure apart from
        // an empty table, which yields 0.
        int count = -1;
        try {

            CachedRowSet crs = DBAccess.select(sql, dsName);

            // The count query yields a single row, so this loop runs at most once in practice.
            while (crs.next()) {
                count = crs.getInt("count");
            }

        } catch (SQLException e) {

            log.error("ds=" + dsName + ", sql=" + sql, e);
        }

        return count;
    }

    public static int[] selectResultIdsBylimit(String vendorSchema, String dsName, int limit, int offset, int part, int start, boolean needMulti) {

        List<Integer> ids = new ArrayList<Integer>();

        String sql = "";
        // The inner query cuts a slice of `part` ids starting at `start`, and the outer query
        // pages inside that slice. With start=1000, part=500, offset=100 and limit=50, it returns
        // the ids at zero-based positions 1100 to 1149 of the whole ordered table. It never
        // returns anything past position 1499.
        if (needMulti) {
            sql = "select result_id from \t"
                    + "(select result_id from " + vendorSchema + ".result_basic order by result_id limit " + part + " offset " + start + ") as p \t" +
                    " order by result_id limit " + limit + " offset " + offset;

        } else {
            // Ordering by result_id makes pages with increasing offsets follow one another without
            // overlap, as long as the table is not changed between calls.
            sql = "SELECT result_id FROM " + vendorSchema + ".result_basic order by result_id limit " + limit + " offset " + offset;
        }
        try {

            CachedRowSet crs = DBAccess.select(sql, dsName);

            while (crs.next()) {

                ids.add(crs.getInt("result_id"));
            }

        } catch (SQLException e) {

            // On failure, the ids read before the error are still returned, so the array may be
            // short or empty.
            log.error("ds=" + dsName + ", sql=" + sql, e);
        }

        // The list is unboxed into a primitive array. It never holds null because getInt returns a
        // primitive int.
        int[] ret = new int[ids.size()];
        int len = ids.size();
        for (int i = 0; i < len; i++) {
            ret[i] = ids.get(i);
        }
        ids = null;
        return ret;
    }

    public static boolean removeVendorSchema(String vendorSchema, String dsName) {
        throw new UnsupportedOperationException();
    }

    /**
     * detail schema to basic schema
     */
    public static int selectDetailIntoBasicByLimit(String vendorSchema, String dsName, int offset, int limit) {

        // The schema name is selected as a literal column so that convert can record it on each
        // VendorPoi. The query has no ORDER BY, so which rows fall into a page depends on the
        // order the database returns them in.
        String sql = "select result_id, details, '" + vendorSchema + "' as schema from " + vendorSchema
                + ".result_info limit " + limit + " offset " + offset;

        // count is the number of rows read from result_info, not the number of rows inserted into
        // result_basic.
        int count = 0;
        List<CatalogResult> buf = new ArrayList<>(limit);
        CachedRowSet crs = DBAccess.select(sql, dsName);
        try {
            while (crs.next()) {
                count++;
                VendorPoi poi = convert(crs);
                if (poi != null) {
                    CatalogResult basic = VendorPoiUtil.from(poi);
                    buf.add(basic);
                }
            }
        } catch (SQLException e) {

            log.error("ds=" + dsName + ", sql=" + sql, e);
        }
        // Rows converted before a read failure are still inserted. An empty buffer still opens a
        // connection and commits, but executes no insert.
        insertBasic(buf, vendorSchema, dsName);
        buf.clear();
        return count;
    }

    /**
     * update result_info of single schema, list valid vendor details and convert to json with their corresponding
     * converter
     */
    public static int updateResultInfoByLimit(String schema, SpaceKey region, String dsName,
                                              int offset, int limit, String converterName) {
        // The converter is looked up by simple class name inside a fixed package. For example,
        // "VanityCityConverter" resolves to
        // com.fenvovel.database.dbchange.resultinfo.VanityCityConverter.
        String className = "com.fenvovel.database.dbchange.resultinfo." + converterName;
        ResultInfoConverter converter = null;

        int count = 0;
        Map<Integer, String> buf = new HashMap<>(limit);

        try {
            // A fresh converter is created per call. A missing class, a class that is not a
            // ResultInfoConverter, or one without an accessible no-arg constructor all become a
            // RuntimeException before any query runs.
            converter = (ResultInfoConverter) Class.forName(className).newInstance();
        } catch (Exception e1) {
            throw new RuntimeException("Error create instance of converter: " +
                    converterName, e1);
        }

        // Ordering by result_id keeps successive pages disjoint, so a caller can advance offset by
        // the returned count.
        String sql = "select result_id, details, '" + schema + "' as schema from " + schema
                + ".result_info order by result_id" + " limit " + limit + " offset " + offset;

        try {
            CachedRowSet crs = DBAccess.select(sql, dsName);
            while (crs.next()) {
                count++;
                // Columns are read by position: 1 is result_id and 2 is details.
                int resultId = crs.getInt(1);
                String detailsStr = crs.getString(2);
                JSONObject details = new JSONObject(detailsStr);

                // The converter edits the JSONObject in place. Only rows for which it returns true
                // are queued, and they are queued as the edited JSON text.
                boolean converted = converter.convert(details);
                if (converted) buf.put(resultId, details.toString());
            }
            // When no row changed, no update connection is opened. The row count is still returned
            // so paging can continue.
            if (buf.isEmpty()) return count;

            updateResultInfo(buf, schema, region, dsName);

            buf.clear();
        } catch (Exception e) {
            // Unlike the read methods, this method logs any failure and rethrows it, including
            // unparsable JSON and a failed batch update. An exception from updateResultInfo is
            // therefore logged a second time here and wrapped again.
            log.error("ds=" + dsName + ", sql=" + sql, e);
            throw new RuntimeException(e);
        }

        return count;
    }

    /**
     * Recomputes the MD5 of a page of vendor pois and stores it through DBLongLive.
     */
    public static int updateMd5FromBasicByLimit(String vendorSchema, SpaceKey region,
                                                String dsName, int offset, int limit) {
        // The page is read from result_info through selectByLimit, ordered by result_id. Each poi
        // is then flattened with VendorPoiUtil.from, and the MD5 of the flattened CatalogResult is
        // queued under its result id.
        Map<Integer, String> buf = new HashMap<>(limit);
        VendorPoi[] vpois = selectByLimit(vendorSchema, dsName, limit, offset);

        // An empty or null page returns 0 without calling DBLongLive, which tells a paging loop it
        // has reached the end.
        if (ArrayUtils.isEmpty(vpois)) return 0;
        int count = 0;
        for (VendorPoi vpoi : vpois) {
            CatalogResult result = VendorPoiUtil.from(vpoi);
            count++;
            buf.put(result.getResultId(), CatalogResultMD5.getMD5(result));
        }
        DBLongLive.updateMd5(buf, region, dsName);
        buf.clear();

        return count;
    }

    private static void updateResultInfo(Map<Integer, String> buf, String schemaName, SpaceKey
            region, String dsName) {
        Connection conn = DBAccess.getConnection(dsName);
        // Each parameter list must follow this SQL's placeholder order: the details JSON first,
        // then the result_id.
        String sql = "UPDATE " + schemaName + ".result_info set details = ? where result_id = ? ";
        try {
            List<List<TypeValue>> tvs = new ArrayList<List<TypeValue>>();
            for (Entry<Integer, String> entry : buf.entrySet()) {
                ArrayList<TypeValue> tv = new ArrayList<>();

                // The JSON text is bound with Types.OTHER rather than VARCHAR.
                tv.add(new TypeValue(Types.OTHER, entry.getValue()));
                tv.add(new TypeValue(Types.INTEGER, entry.getKey()));
                tvs.add(tv);
            }
            // All queued rows go to the database in one batch call, and the commit runs only after
            // it returns. If anything before the commit throws, the connection is closed without a
            // commit.
            DBAccess.batchUpdate(sql, tvs, conn, dsName, true);
            conn.commit();
        } catch (BatchUpdateException e) {
            // The next exception in the chain is logged instead of the batch exception itself.
            // Failures are logged and rethrown.
            log.error("ds=" + dsName + ", sql=" + sql, e.getNextException());
            throw new RuntimeException(e);
        } catch (Exception e) {
            // Exceptions coming from DBAccess may wrap the SQLException. In that case the
            // SQLException's chained next exception is logged; otherwise the cause is logged, or
            // the exception itself when there is no cause.
            Throwable cause = e.getCause();
            if (cause instanceof SQLException) {
                log.error("ds=" + dsName + ", sql=" + sql, ((SQLException) cause).getNextException());
            } else {
                log.error("ds=" + dsName + ", sql=" + sql, cause != null ? cause : e);
            }
            throw new RuntimeException(e);
        } finally {
            try {
                conn.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any failure is logged and not rethrown, so callers such as selectDetailIntoBasicByLimit get
     * no signal that rows were not written. The commit runs only if every row was handled without
     * an exception.
     */
    public static void insertBasic(List<CatalogResult> results, String vendorSchema, String dsName) {
        Connection conn = DBAccess.getConnection(dsName);
        try {
            insertBasic(results, vendorSchema, conn);
            conn.commit();
        } catch (BatchUpdateException e) {
            log.error("ds=" + dsName, e.getNextException());
        } catch (Exception e) {
            log.error("ds=" + dsName, e);
        } finally {
            try {
                conn.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The caller owns the connection, including the commit and close. Exceptions propagate to the
     * caller, and rows executed before a failure have already been sent on this connection.
     */
    public static void insertBasic(List<CatalogResult> results, String schema, Connection conn)
            throws Exception {
        String placeholder = null;
        List<List<TypeValue>> tvs = new ArrayList<>();

        for (CatalogResult basic : results) {
            ArrayList<TypeValue> tv = new ArrayList<>();

            // Values are added in the same order as the column list in the insert SQL below.
            // Reordering either one misaligns every later parameter.
            tv.add(new TypeValue(Types.INTEGER, basic.getResultId()));
            tv.add(new TypeValue(Types.VARCHAR, basic.getPPID()));
            tv.add(new TypeValue(Types.VARCHAR, basic.getTitle()));
            // The category ids become an int4 SQL array created on this connection. A null
            // category list throws NullPointerException here.
            Integer[] array = basic.getCategoryIds().toArray(new Integer[basic.getCategoryIds().size()]);
            tv.add(new TypeValue(Types.ARRAY, conn.createArrayOf("int4", array)));
            tv.add(new TypeValue(Types.VARCHAR, basic.getPhone()));
            tv.add(new TypeValue(Types.VARCHAR, basic.getBrandCode()));
            tv.add(new TypeValue(Types.VARCHAR, basic.getStreetAddress()));
            tv.add(new TypeValue(Types.VARCHAR, basic.getActualStreetAddress()));
            tv.add(new TypeValue(Types.VARCHAR, basic.getZipcode()));
            tv.add(new TypeValue(Types.VARCHAR, basic.getActualZipCode()));
            tv.add(new TypeValue(Types.VARCHAR, basic.getCity()));
            tv.add(new TypeValue(Types.VARCHAR, basic.getState()));
            tv.add(new TypeValue(Types.VARCHAR, basic.getCountry()));

            tv.add(new TypeValue(Types.DOUBLE, basic.getLatitude()));

            tv.add(new TypeValue(Types.DOUBLE, basic.getLongitude()));

            tv.add(new TypeValue(Types.VARCHAR, basic.getVendorCode()));
            tv.add(new TypeValue(Types.VARCHAR, basic.getVendorPoiId()));
            tv.add(new TypeValue(Types.VARCHAR, basic.getStreetAddressDN()));
            tv.add(new TypeValue(Types.VARCHAR, basic.getActualStreetAddressDN()));
            // The extender map is stored as JSON text produced by JsonOutputUtil. convertBasic
            // reads it back as a map keyed by ExtendedAttributeKey names.
            placeholder = JsonOutputUtil.toString(basic.getExtender(), HashMap.class);
            tv.add(new TypeValue(Types.OTHER, placeholder));
            // result_id is bound a second time for the NOT EXISTS subquery. A row whose id is
            // already in result_basic is therefore skipped instead of being inserted again.
            tv.add(new TypeValue(Types.INTEGER, basic.getResultId()));
            String sql = "insert into " + schema
                    + ".result_basic (result_id, ppid, title, categories, phone, brand_code,"
                    + " street_address, actual_street_address, zip_code, actual_zip_code, city, state, "
                    + "country, lat, lon, vendor_code, vendor_poi_id,street_address_dn, " +
                    "actual_street_address_dn, extender) select ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                    "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? where not exists ( " +
                    "select result_id from " + schema + ".result_basic where result_id = ? )";
            // Each row is added, executed as its own batch, and then removed, so tvs holds at most
            // one row at a time. A failure stops the loop after the earlier rows have already run.
            tvs.add(tv);
            DBAccess.batchUpdate(sql, tvs, conn, null, true);
            tvs.remove(tv);
        }
    }

    public static void updateBasic(int resultId, String column, String value, String schema,
                                   String dsName) {

        // The column name becomes a double-quoted identifier, so it must match the column's exact
        // case (for example "city", not "City"). The value is always bound as VARCHAR, whatever
        // the column's type.
        String sql = "update " + schema + ".result_basic set " + quoteIdentifier(column) + " = (?) where result_id = (?)";

        ArrayList<TypeValue> tv = new ArrayList<>();
        tv.add(new TypeValue(Types.VARCHAR, value));
        tv.add(new TypeValue(Types.INTEGER, resultId));

        DBAccess.update(sql, tv, null, dsName);
    }

    /**
     * With updates {city: "A", state: "B"} the statement becomes `update s.result_basic set "city"
     * = ? , "state" = ? where result_id = ?`, with parameters A, B and the id. An empty map leaves
     * the set clause empty.
     */
    public static void updateBasic(int resultId, Map<String, String> updates, String schema, String dsName) {
        StringBuilder sqlBuilder = new StringBuilder("update ");
        sqlBuilder.append(schema);
        sqlBuilder.append(".result_basic set ");

        ArrayList<TypeValue> tv = new ArrayList<>();

        int count = 0;
        for (String column : updates.keySet()) {
            // The post-increment puts a comma before every column except the first. Values are
            // added in the same loop, so the placeholders and parameters follow the map's
            // iteration order together.
            if (0 != count++) {
                sqlBuilder.append(" , ");
            }
            sqlBuilder.append(quoteIdentifier(column));
            sqlBuilder.append(" = ? ");
            tv.add(new TypeValue(Types.VARCHAR, updates.get(column)));
        }

        sqlBuilder.append(" where result_id = ? ");
        tv.add(new TypeValue(Types.INTEGER, resultId));

        DBAccess.update(sqlBuilder.toString(), tv, null, dsName);
    }

    public static CatalogResult selectBasic(int resultId, String schema, String dsName) {
        StringBuilder sql = new StringBuilder();
        sql.append("select *, ");
        // The schema is selected as a literal column because convertBasic reads "schema" into
        // vendorSchema.
        sql.append("'").append(schema).append("' as schema from ").append(schema).append(".result_basic");
        sql.append(" where result_id = " + resultId);

        CachedRowSet crs = DBAccess.select(sql.toString(), dsName);
        CatalogResult basic = null;
        try {
            // Only the first row is used. The method returns null when the id is absent or the
            // read fails.
            if (crs.next()) {
                basic = convertBasic(crs);
            }
        } catch (Exception e) {
            log.error("ds=" + dsName + ", sql=" + sql, e);
        }

        return basic;
    }

    public static CatalogResult selectBasic(String vendorPoiId, String schema, String dsName) {
        StringBuilder sql = new StringBuilder();
        sql.append("select *, ");
        sql.append("'").append(schema).append("' as schema from ").append(schema).append(".result_basic");
        sql.append(" where vendor_poi_id = ?");
        ArrayList<TypeValue> tv = new ArrayList<>();
        // String.valueOf turns a null id into the text "null". If several rows share a
        // vendor_poi_id, only the first row the database returns is used, and that order is not
        // specified.
        tv.add(new TypeValue(Types.VARCHAR, String.valueOf(vendorPoiId)));

        CachedRowSet crs = DBAccess.select(sql.toString(), tv, dsName);
        CatalogResult basic = null;
        try {
            if (crs.next()) {
                basic = convertBasic(crs);
            }
        } catch (Exception e) {
            log.error("ds=" + dsName + ", sql=" + sql, e);
        }

        return basic;
    }

    public static List<CatalogResult> selectBasic(Map<String, String[]> criteria, String schema,
                                                  String dsName) {
        StringBuilder sql = new StringBuilder();
        sql.append("select *, ");
        sql.append("'").append(schema).append("' as schema from ").append(schema).append(".result_basic");
        ArrayList<TypeValue> tv = new ArrayList<>();
        // A null or empty criteria map adds no where clause, so every row of result_basic is
        // returned.
        if (criteria != null && !criteria.isEmpty()) {
            int mapCnt = 0;
            for (String keyStr : criteria.keySet()) {
                String[] values = criteria.get(keyStr);
                // Keys with null or empty value arrays are skipped before mapCnt is incremented.
                // This way "where" always lands before the first usable key and "and" before the
                // rest.
                if (values == null || values.length == 0) continue;
                if (0 != mapCnt++) {
                    sql.append(" and ");
                } else {
                    sql.append(" where ");
                }
                // One value gives an equality test, and several values give an IN list. For
                // example, {city:["A"], state:["B","C"]} yields `where "city" = ? and "state" in (
                // ?, ? )`, with all values bound as Types.OTHER.
                if (values.length == 1) {
                    sql.append(quoteIdentifier(keyStr) + " = ?");
                    tv.add(new TypeValue(Types.OTHER, String.valueOf(values[0])));
                } else {
                    sql.append(quoteIdentifier(keyStr) + " in ( ");
                    int cnt = 0;
                    for (String value : values) {
                        if (0 != cnt++) {
                            sql.append(", ");
                        }
                        sql.append("?");
                        tv.add(new TypeValue(Types.OTHER, String.valueOf(value)));
                    }
                    sql.append(" )");
                }
            }
        }

        CachedRowSet crs = DBAccess.select(sql.toString(), tv, dsName);
        List<CatalogResult> basics = new ArrayList<>();
        try {
            while (crs.next()) {
                basics.add(convertBasic(crs));
            }
        } catch (Exception e) {
            log.error("ds=" + dsName + ", sql=" + sql, e);
        }

        return basics;
    }

    public static List<CatalogResult> selectBasicByGeohash(String schema, String dsName, String...
            geoHashs) {

        StringBuilder sql = new StringBuilder();
        sql.append("select *, ");
        sql.append("'").append(schema).append("' as schema from ").append
                (schema).append(".result_basic");

        // An empty or null geohash list throws before any query runs. This check also prevents a
        // query with no filter.
        if (ArrayUtils.isEmpty(geoHashs)) {
            throw new IllegalArgumentException("geoHash must be provided.");
        }
        boolean first = true;
        ArrayList<TypeValue> tv = new ArrayList<>();

        for (String geoHash : geoHashs) {
            if (first) {
                sql.append(" where ");
            } else {
                sql.append(" or ");
            }
            // Each geohash becomes a ppid prefix match joined with "or". For example, ("9q8",
            // "9q9") yields `where ppid like ? or ppid like ?` bound to "9q8%" and "9q9%".
            sql.append(" ppid like ?");
            tv.add(new TypeValue(Types.VARCHAR, String.valueOf(geoHash) + "%"));
            first = false;
        }

        CachedRowSet crs = DBAccess.select(sql.toString(), tv, dsName);
        List<CatalogResult> basics = new ArrayList<>();
        try {
            while (crs.next()) {

                basics.add(convertBasic(crs));
            }
        } catch (Exception e) {
            log.error("ds=" + dsName + ", sql=" + sql, e);
        }

        return basics;
    }

    public static List<CatalogResult> selectGroupBasic(Map<String, Integer[]> resultIdGroup, String dsName) {

        // An empty map returns Collections.emptyList(), which cannot be modified. A null map
        // throws NullPointerException.
        if (resultIdGroup.size() == 0) {
            return Collections.emptyList();
        }
        List<CatalogResult> ret = new ArrayList<>();
        StringBuilder sql = new StringBuilder();
        // The connection is used only to build the SQL id arrays. The query itself runs through
        // DBAccess.select on dsName, and the finally block closes this connection.
        Connection conn = DBAccess.getConnection(dsName);
        try {
            ArrayList<TypeValue> typeValues = new ArrayList<>();
            int remain = resultIdGroup.size();
            for (Entry<String, Integer[]> entry : resultIdGroup.entrySet()) {
                String schema = entry.getKey();
                // The explicit column list gives every union branch the same column shape.
                // convertBasic finds the optional extender, titles and address_dn columns through
                // hasColumn.
                sql.append("select result_id, ppid, title, categories, phone, brand_code, "
                        + "street_address, actual_street_address, zip_code, actual_zip_code, " +
                        "city, state, country, lat, lon, vendor_code, vendor_poi_id, " +
                        "extender, titles, " +
                        "street_address_dn, actual_street_address_dn ,  ");
                sql.append("'").append(schema).append("' as schema from ").append(schema).append(".result_basic");
                sql.append(" where result_id = ANY(?) ");
                // Each schema's ids are bound as one int8 array and matched with ANY(?). With two
                // schemas this gives two branches and two array parameters in the map's iteration
                // order.
                typeValues.add(new TypeValue(java.sql.Types.ARRAY, conn.createArrayOf("int8",
                        entry.getValue())));

                // remain counts the branches still to come, so "union all" is placed between
                // branches and never after the last one.
                if (--remain > 0) {
                    sql.append(" union all ");
                }
            }
            long start = System.currentTimeMillis();
            CachedRowSet crs = DBAccess.select(sql.toString(), typeValues, dsName);
            long end = System.currentTimeMillis();
            // Queries slower than one second are printed to standard output together with their
            // SQL.
            if ((end - start) > 1000) {
                System.out.println(sql + " takes " + (end - start) + " ms");
            }

            // Ids that are not found are simply missing from the result. Rows come back in the
            // database's union order, not in the order of the input ids.
            while (crs.next()) {
                CatalogResult basic = convertBasic(crs);
                ret.add(basic);
            }

        } catch (SQLException e) {
            log.error("ds=" + dsName + ", sql=" + sql, e);
        } finally {
            try {
                conn.close();
            } catch (Exception ex) {
                // ignore;
            }
        }

        return ret;
    }

    public static boolean insert(VendorPoi poi, String vendorSchema, String dsName) {

        String countryCode = null;
        String stateCode = null;
        List<Admin> admins = poi.getAdmins();
        if (admins != null) {
            for (Admin admin : admins) {

                // When several admins match the same level, the last one in the list wins.
                if ("Country".equalsIgnoreCase(admin.getAdminLevel())) {
                    countryCode = admin.getAdminName();
                }
                // Four level names are treated as state: "State", "PlaceLevel2", "2" and "RDF2",
                // all compared case-insensitively.
                if ("State".equalsIgnoreCase(admin.getAdminLevel()) || "PlaceLevel2".equalsIgnoreCase(admin.getAdminLevel())
                        || "2".equalsIgnoreCase(admin.getAdminLevel())
                        || "RDF2".equalsIgnoreCase(admin.getAdminLevel())) {
                    stateCode = admin.getAdminName();
                }
            }
        }

        // When there is no display coordinate, lat and lon stay null. StringBuilder then writes
        // them as the bare word null, which the SQL reads as NULL.
        Double lat = null;
        Double lon = null;
        GeographicalCoordinate displayCoordinate = poi.getDisplayCoordinate();
        if (displayCoordinate != null) {
            lat = displayCoordinate.getLatitude();
            lon = displayCoordinate.getLongitude();
        }
        String officialName = poi.getOfficialName();

        Integer primaryCategoryId = null;
        List<Integer> categoryIds = poi.getCategoryIds();
        // The first category id becomes the primary category. It stays null, and is written as SQL
        // NULL, when the list is null or empty.
        if (null != categoryIds && !categoryIds.isEmpty()) {
            primaryCategoryId = categoryIds
                    .get(0);
        }

        String parentId = null;
        // getBasicPoiInformation must not be null here. Only the first PARENT relation supplies
        // parent_id.
        List<ContainmentInfo> relations = poi.getBasicPoiInformation().getRelationships();
        if (null != relations && !relations.isEmpty()) {
            for (ContainmentInfo relation : relations) {
                if (relation.getContainmentType() == ContainmentType.PARENT) {
                    parentId = relation.getContainingPoiId();
                    break;
                }
            }
        }

        StringBuilder sql = new StringBuilder();
        sql.append("insert into ");
        sql.append(vendorSchema);
        sql
                .append(".result_info (ppid, vendor_code, vendor_poi_id, country_code, state_code, lat, " +
                        "lon, official_name, primary_category_id, parent_id, details) values ('");
        // String values are quoted literals passed through escapeLiteral, which turns null into
        // the text 'null' rather than SQL NULL. The PPID is cast to String from the extra
        // attributes map.
        sql.append(escapeLiteral((String) poi.getRichAttributes().getExtraAttributes().get("PPID")));
        sql.append("', '");
        // The vendor name is written as the enum constant name, unescaped.
        sql.append(poi.getVendor().name());
        sql.append("', '");
        sql.append(escapeLiteral(poi.getVendorPoiInformation().getVendorPoiId()));
        sql.append("', '");
        sql.append(escapeLiteral(countryCode));
        sql.append("', '");
        sql.append(escapeLiteral(stateCode));
        sql.append("', ");
        sql.append(lat);
        sql.append(", ");
        sql.append(lon);
        sql.append(", '");
        sql.append(escapeLiteral(officialName));
        sql.append("', ");
        sql.append(primaryCategoryId);
        sql.append(", '");
        sql.append(escapeLiteral(parentId));
        sql.append("', '");
        // details stores the whole VendorPoi serialized to JSON, and convert later reads that JSON
        // back as a ProcessedSourcePoi.
        sql.append(escapeLiteral(JsonOutputUtil.toString(poi, VendorPoi.class)));
        sql.append("')");

        // The statement is sent as one finished string with no bound parameters. The method
        // returns true when at least one row was affected.
        int result = DBAccess.update(sql.toString(), null, dsName);

        return (result > 0);
    }

    /**
     * Select vendor poi without giving its schema.
     */
    public static VendorPoi selectWithoutSchema(int resultId, SpaceKey region, String dsName) {
        // The schema is looked up from the result id and region through DBLongLive. An unknown id
        // returns null before any result_info query.
        String schema = DBLongLive.selectSchema(resultId, region, dsName);

        if (schema == null)
            return null;

        return DBVendorPoi.select(resultId, schema, dsName);
    }

    /**
     * Select vendor poi giving its schema.
     */
    public static VendorPoi selectWithSchema(int resultId, SpaceKey region, String dsName, String schema) {
        return DBVendorPoi.select(resultId, schema, dsName);
    }

    /**
     * Select VendorPoi as CatalogBasicResult without giving its schema.
     */
    public static CatalogResult selectBasicWithoutSchema(int resultId, SpaceKey region, String dsName) {
        // This is the same lookup as selectWithoutSchema, but it reads the flat result_basic row
        // instead of the details JSON.
        String schema = DBLongLive.selectSchema(resultId, region, dsName);

        if (schema == null)
            return null;

        return DBVendorPoi.selectBasic(resultId, schema, dsName);
    }

    public static VendorPoi select(int resultId, String vendorSchema, String dsName) {

        // The literal schema column is what convert copies onto the VendorPoi.
        String sql = "select result_id, details, '" + vendorSchema + "' as schema from " + vendorSchema
                + ".result_info" + " where result_id = " + resultId;
        VendorPoi ret = null;
        CachedRowSet crs = DBAccess.select(sql, dsName);
        try {
            // A missing row returns null. Unparsable details JSON makes convert throw a
            // RuntimeException, which this SQLException handler does not catch.
            if (crs.next()) {
                ret = convert(crs);
            }
        } catch (SQLException e) {
            log.error("ds=" + dsName + ", sql=" + sql, e);
        }

        return ret;
    }

    public static Map<String, Object> selectDetail(int resultId, String vendorSchema,
                                                   String dsName) {
        // The raw details text is returned without the vanity-city conversion or deserialization
        // that convert performs.
        String sql = "select result_id, details, '" + vendorSchema + "' as schema from " + vendorSchema
                + ".result_info" + " where result_id = " + resultId;

        // When no row matches, the map is returned empty, not null.
        Map<String, Object> map = new HashMap<String, Object>();
        CachedRowSet crs = DBAccess.select(sql, dsName);
        try {
            if (crs.next()) {

                String poiJsonDetails = crs.getString("details");
                String schema = crs.getString("schema");

                map.put("result_id", resultId);
                map.put("details", poiJsonDetails);
                map.put("schema", schema);
            }
        } catch (SQLException e) {
            log.error("ds=" + dsName + ", sql=" + sql, e);
        }

        return map;
    }

    public static List<VendorPoi> select(Map<String, Integer[]> resultIdGroup, String dsName) {
        if (resultIdGroup.size() == 0) {
            return Collections.emptyList();
        }
        List<VendorPoi> ret = new ArrayList<VendorPoi>();
        StringBuilder sql = new StringBuilder();
        Connection conn = DBAccess.getConnection(dsName);
        try {
            ArrayList<TypeValue> typeValues = new ArrayList<>();
            int remain = resultIdGroup.size();
            for (Entry<String, Integer[]> entry : resultIdGroup.entrySet()) {
                String schema = entry.getKey();
                // This builds the same union-all shape as selectGroupBasic, with one ANY(?) branch
                // per schema and an int8 array per branch, but it reads details for convert.
                sql.append("select result_id, details, '").append(schema).append("' as schema from ").append(schema)
                        .append(".result_info");
                sql.append(" where result_id = ANY(?) ");
                typeValues.add(new TypeValue(java.sql.Types.ARRAY, conn.createArrayOf("int8",
                        entry.getValue())));
                if (--remain > 0) {
                    sql.append(" union all ");
                }
            }
            long start = System.currentTimeMillis();
            CachedRowSet crs = DBAccess.select(sql.toString(), typeValues, dsName);
            long end = System.currentTimeMillis();
            if ((end - start) > 1000) {
                System.out.println(sql + " takes " + (end - start) + " ms");
            }

            while (crs.next()) {
                // A RuntimeException thrown by convert on bad JSON escapes this loop, although the
                // finally block still closes the connection.
                VendorPoi poi = convert(crs);
                ret.add(poi);
            }
        } catch (SQLException e) {
            log.error("ds=" + dsName + ", sql=" + sql, e);
        } finally {
            try {
                conn.close();
            } catch (Exception ex) {
                // ignore;
            }
        }
        return ret;
    }

    public static VendorPoi[] selectByLimit(String schema, String dsName, int limit, int offset) {
        List<VendorPoi> pois = new ArrayList<>(limit);

        // Ordering by result_id keeps pages disjoint when offset grows by limit between calls.
        String sql = "select result_id, details, '" + schema + "' as schema from " + schema
                + ".result_info" + " order by result_id" + " limit " + limit + " offset " + offset;

        try {
            CachedRowSet crs = DBAccess.select(sql, dsName);
            while (crs.next()) {
                pois.add(convert(crs));
            }
        } catch (SQLException e) {
            log.error("ds=" + dsName + ", sql=" + sql, e);
        }

        // If the read fails, the array holds only the rows converted before the failure.
        return pois.toArray(new VendorPoi[0]);
    }

    /**
     * select all rows from giving vendor schema, should be careful if input limit is too large
     */
    public static List<VendorPoi> selectAll(String vendorSchema, String dsName, int limit, int offset) {

        // Without ORDER BY, consecutive pages rely on the database returning rows in the same
        // order on every call. The LinkedList buffer grows with limit.
        String sql = "select result_id, details, '" + vendorSchema + "' as schema from " + vendorSchema
                + ".result_info limit " + limit + " offset " + offset;
        CachedRowSet crs = DBAccess.select(sql, dsName);
        List<VendorPoi> buf = new LinkedList<VendorPoi>();
        try {
            while (crs.next()) {
                VendorPoi poi = convert(crs);
                if (poi != null)
                    buf.add(poi);
            }
        } catch (SQLException e) {

            log.error("ds=" + dsName + ", sql=" + sql, e);
        }

        return buf;
    }

    /**
     * select entity_id and it's parent entity_id in table result_relation
     */
    public static List<String[]> selectEntityIdRelation(String vendorSchema, String dsName, int limit, int
            offset) {
        // Each element is a pair {entity_id, parent_entity_id} with both values read as strings.
        String sql = "select entity_id, parent_entity_id from " + vendorSchema + ".result_relation limit "
                + limit + " offset " + offset;

        CachedRowSet crs = DBAccess.select(sql, dsName);
        List<String[]> buf = new ArrayList<String[]>();
        try {
            while (crs.next()) {
                String childString = crs.getString("entity_id");
                String parentString = crs.getString("parent_entity_id");
                buf.add(new String[]{childString, parentString});
            }
        } catch (SQLException e) {
            log.error("ds=" + dsName + ", sql=" + sql, e);
        }
        return buf;
    }

    /**
     * select relations in table result_relation
     */
    public static List<String[]> selectRelation(String vendorSchema, String dsName, int limit, int offset) {
        // All columns are selected, but only seven named columns are read. Each array follows the
        // order resultId, vendor, sourceId, entityId, parentSourceId, parentResultId,
        // parentEntityId.
        String sql = "select * from " + vendorSchema + ".result_relation limit " + limit + " offset "
                + offset;

        CachedRowSet crs = DBAccess.select(sql, dsName);
        List<String[]> buf = new ArrayList<String[]>();
        try {
            while (crs.next()) {
                String resultId = crs.getString("result_id");
                String vendor = crs.getString("vendor");
                String sourceId = crs.getString("source_id");
                String entityId = crs.getString("entity_id");
                String parentSourceId = crs.getString("parent_source_id");
                String parentResultId = crs.getString("parent_result_id");
                String parentEntityId = crs.getString("parent_entity_id");

                buf.add(new String[]{resultId, vendor, sourceId, entityId, parentSourceId,
                        parentResultId, parentEntityId});
            }
        } catch (SQLException e) {
            log.error("ds=" + dsName + ", sql=" + sql, e);
        }
        return buf;
    }

    public static String[] queryResultIdAndEntityId(String vendorCode, String vendorPoiId, String
            vendorSchema, String region, String dsName) {
        // The region string is used as a schema prefix: region "eu" joins
        // eu_longlive.entity_result. The left join leaves entity_id null when the result has no
        // entity mapping.
        String sql = "select A.result_id, B.entity_id from (select result_id from " + vendorSchema + ""
                + ".result_basic where vendor_code = ? and vendor_poi_id = " +
                "? limit 1) as A left join " + region
                + "_longlive.entity_result B on B.result_id = A.result_id";
        ArrayList<TypeValue> tv = new ArrayList<>();
        // A null vendor code or id is bound as the text "null".
        tv.add(new TypeValue(Types.VARCHAR, String.valueOf(vendorCode)));
        tv.add(new TypeValue(Types.VARCHAR, String.valueOf(vendorPoiId)));

        CachedRowSet crs = DBAccess.select(sql, tv, dsName);
        String resultId = null;
        String entityId = null;
        try {
            // When no basic row matches, both slots of the returned pair are null. When several
            // rows match, limit 1 keeps one of them.
            if (crs.next()) {
                resultId = crs.getString("result_id");
                entityId = crs.getString("entity_id");
            }
        } catch (SQLException e) {
            log.error("ds=" + dsName + ", sql=" + sql, e);
        }
        return new String[]{resultId, entityId};
    }

    public static List<Integer[]> selectResultIdsWithSameSourceId(String vendorSchema, String
            dsName) {
        // Groups of result ids that share a vendor_poi_id are returned only when a group has more
        // than one member, so each returned array holds at least two ids.
        String sql = "select vendor_poi_id, array_agg(result_id) as result_ids from "
                + vendorSchema + ".result_basic group by vendor_poi_id having count(1) > 1";

        CachedRowSet crs = DBAccess.select(sql, dsName);
        List<Integer[]> buf = new ArrayList<Integer[]>();
        try {
            while (crs.next()) {
                java.sql.Array resultIdArray = crs.getArray("result_ids");
                if (resultIdArray != null) {
                    // The copy into Integer[] expects the driver to return Integer elements, as it
                    // does for an int4 column. Any other element type makes arraycopy throw
                    // ArrayStoreException.
                    Object[] oarray = (Object[]) resultIdArray.getArray();
                    Integer[] ids = new Integer[oarray.length];
                    System.arraycopy(oarray, 0, ids, 0, oarray.length);
                    buf.add(ids);
                }
            }
        } catch (SQLException e) {
            log.error("ds=" + dsName + ", sql=" + sql, e);
        }
        return buf;
    }

    /**
     * @param crs CachedRowSet
     * @return CatalogResult
     * @throws SQLException
     */
    static CatalogResult convertBasic(CachedRowSet crs)
            throws SQLException {
        CatalogResult basic = new CatalogResult();
        // These core columns must be present in the row set, or the getter throws SQLException.
        // getDouble and getInt turn NULL into 0.
        basic.setResultId(crs.getInt("result_id"));
        basic.setPPID(crs.getString("ppid"));
        basic.setTitle(crs.getString("title"));
        // A NULL categories array leaves the category ids unset instead of setting an empty list.
        Array array = crs.getArray("categories");
        if (array != null) {
            Object[] oarray = (Object[]) array.getArray();
            Integer[] ids = new Integer[oarray.length];
            System.arraycopy(oarray, 0, ids, 0, oarray.length);
            basic.setCategoryIds(Arrays.asList(ids));
        }
        basic.setPhone(crs.getString("phone"));
        basic.setBrandCode(crs.getString("brand_code"));
        basic.setStreetAddress(crs.getString("street_address"));
        basic.setActualStreetAddress(crs.getString("actual_street_address"));
        // The address_dn, country, extender and titles columns are optional, checked through
        // hasColumn. This lets the converter read row sets from both "select *" and the explicit
        // column list in selectGroupBasic.
        if (hasColumn(crs, "street_address_dn")) {
            basic.setStreetAddressDN(crs.getString("street_address_dn"));
        }
        if (hasColumn(crs, "actual_street_address_dn")) {
            basic.setActualStreetAddressDN(crs.getString("actual_street_address_dn"));
        }
        basic.setZipcode(crs.getString("zip_code"));
        basic.setActualZipCode(crs.getString("actual_zip_code"));
        basic.setCity(crs.getString("city"));
        basic.setState(crs.getString("state"));
        basic.setLatitude(crs.getDouble("lat"));
        basic.setLongitude(crs.getDouble("lon"));
        basic.setVendorCode(crs.getString("vendor_code"));
        basic.setVendorPoiId(crs.getString("vendor_poi_id"));
        basic.setVendorSchema(crs.getString("schema"));
        if (hasColumn(crs, "country")) {
            basic.setCountry(crs.getString("country"));
        }
        if (hasColumn(crs, "extender")) {
            String extenderStr = crs.getString("extender");
            // Blank text and the literal word null, in any case, count as having no extender.
            if (StringUtils.isNotBlank(extenderStr) && !StringUtils.equalsIgnoreCase(extenderStr, "null")) {
                Map<String, String> extendedAttrs = (HashMap) JsonOutputUtil.fromJson(extenderStr, HashMap.class);
                for (String key : extendedAttrs.keySet()) {
                    // Every key in the stored JSON must be the name of an ExtendedAttributeKey
                    // constant. An unknown key makes valueOf throw IllegalArgumentException.
                    basic.putAttributeToExtender(CatalogResult.ExtendedAttributeKey.valueOf(key),
                            extendedAttrs.get(key));
                }
            }
        }
        if (hasColumn(crs, "titles")) {
            String titlesStr = crs.getString("titles");
            if (StringUtils.isNotBlank(titlesStr) && !StringUtils.equalsIgnoreCase(titlesStr, "null")) {
                TitleTriple[] titleTriples = (TitleTriple[]) JsonOutputUtil.fromJson(titlesStr, TitleTriple[].class);
                basic.setTitles(titleTriples);
            }
        }
        return basic;
    }

    /**
     * @param crs         CachedRowSet
     * @param columnName  String
     * @return true if has the column
     */
    private static boolean hasColumn(CachedRowSet crs, String columnName) {
        // The metadata is scanned linearly on every call, and column names are compared ignoring
        // case. A metadata error is logged as a warning and counts as the column being absent.
        if (crs == null) {
            return false;
        }
        try {
            ResultSetMetaData meta = crs.getMetaData();
            int count = meta.getColumnCount();
            for (int i = 1; i <= count; ++i) {
                if (StringUtils.equalsIgnoreCase(meta.getColumnName(i), columnName)) {
                    return true;
                }
            }
            return false;
        } catch (SQLException e) {
            log.warn(e);
        }
        return false;
    }

    /**
     * @param row Map key is column name, value is result value
     * @return CatalogResult
     * @throws SQLException
     */
    public static CatalogResult convertBasic(Map<String, Object> row)
            throws SQLException {
        CatalogResult basic = new CatalogResult();
        // This map-based variant fills fewer fields than the row-set version: it has no actual
        // addresses, address_dn, country, extender or titles. getIntValue yields 0 when result_id
        // is missing.
        basic.setResultId(MapUtils.getIntValue(row, "result_id"));
        basic.setPPID(MapUtils.getString(row, "ppid"));
        basic.setTitle(MapUtils.getString(row, "title"));
        Object array = MapUtils.getObject(row, "categories");
        if (array != null) {
            // categories must already be an Object[] holding Integer elements. Any other type
            // fails with ClassCastException or ArrayStoreException.
            Object[] oarray = (Object[]) array;
            Integer[] ids = new Integer[oarray.length];
            System.arraycopy(oarray, 0, ids, 0, oarray.length);
            basic.setCategoryIds(Arrays.asList(ids));
        }
        basic.setPhone(MapUtils.getString(row, "phone"));
        basic.setBrandCode(MapUtils.getString(row, "brand_code"));
        basic.setStreetAddress(MapUtils.getString(row, "street_address"));
        basic.setZipcode(MapUtils.getString(row, "zip_code"));
        basic.setCity(MapUtils.getString(row, "city"));
        basic.setState(MapUtils.getString(row, "state"));
        basic.setLatitude(MapUtils.getDouble(row, "lat"));
        basic.setLongitude(MapUtils.getDouble(row, "lon"));
        basic.setVendorCode(MapUtils.getString(row, "vendor_code"));
        basic.setVendorPoiId(MapUtils.getString(row, "vendor_poi_id"));
        basic.setVendorSchema(MapUtils.getString(row, "schema"));
        return basic;
    }

    static VendorPoi convert(CachedRowSet crs) throws SQLException {
        // Only the three columns convert(Map) needs are copied into a map, so row sets and
        // caller-built maps share one conversion path.
        int resultId = crs.getInt("result_id");
        String poiJsonDetails = crs.getString("details");
        String schema = crs.getString("schema");
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("result_id", resultId);
        map.put("details", poiJsonDetails);
        map.put("schema", schema);
        return convert(map);

    }

    public static VendorPoi convert(Map<String, Object> row) throws SQLException {
        // result_id must be present as an Integer. A missing value throws NullPointerException
        // when it is unboxed.
        int resultId = (Integer) row.get("result_id");
        String poiJsonDetails = (String) row.get("details");
        String schema = (String) row.get("schema");
        try {
            JSONObject poiJson = new JSONObject(poiJsonDetails);
            // The vanity-city conversion runs before deserialization. Because of that, both the
            // ProcessedSourcePoi and the MD5 below reflect the converted JSON, not the stored
            // text.
            vanityCityConverter.convert(poiJson);
            poiJsonDetails = poiJson.toString();
        } catch (JSONException e) {
            throw new RuntimeException("Error parsing json: " + poiJsonDetails, e);
        }
        ProcessedSourcePoi processedSourcePoi = (ProcessedSourcePoi) JsonOutputUtil
                .fromJson(poiJsonDetails, ProcessedSourcePoi.class);
        String vendorCode =
                processedSourcePoi.getVendorPoiInformation().getVendorName();
        VendorPoi poi = new VendorPoi();
        poi.setResultId(resultId);
        // The vendor name in the JSON must equal a VendorKey constant name, or valueOf throws
        // IllegalArgumentException.
        poi.setVendor(VendorKey.valueOf(vendorCode));
        poi.setSchema(schema);

        List<Integer> categoryIds = null;
        CategoryAssignments cas = processedSourcePoi.getCategoryAssignments();
        // Category ids keep the order of the assignments. They stay null, not empty, when there
        // are no assignments.
        if (cas != null) {
            List<CategoryAssignment> caList = cas.getCategoryAssignments();
            if (caList != null) {
                categoryIds = new ArrayList<Integer>();
                for (CategoryAssignment ca : caList) {
                    categoryIds.add(ca.getCategoryTagId());
                }
            }
        }
        poi.setCategoryIds(categoryIds);


        if (null != processedSourcePoi.getProcessedBrandInfos()) {
            List<BrandInformation> brandInfos = processedSourcePoi.getProcessedBrandInfos
                    ().getBrandInfos();
            if (null != brandInfos && !brandInfos.isEmpty()) {
                // The brand code comes from the first brand with a non-null id. The brand
                // information is always the first list element, even when that element has no id.
                for (BrandInformation bi : brandInfos) {
                    Integer brandCode = bi.getBrandId();
                    if (null != brandCode) {
                        poi.setBrandCode(String.valueOf(brandCode));
                        break;
                    }
                }
                poi.setBrandInformation(brandInfos.get(0));
            }
        }
        poi.setGeneration(resultId);
        // The MD5 is a lowercase hex hash of the converted JSON text. The same stored details
        // therefore always hash to the same value.
        poi.setMD5(HashingUtil.encodeMD5String(poiJsonDetails).toLowerCase());
        poi.setBasicPoiInformation(processedSourcePoi.getBasicPoiInformation());
        poi.setPoiLocation(processedSourcePoi.getVendorLocation());
        poi.setRichAttributes(processedSourcePoi.getRichAttributes());
        poi.setVendorPoiInformation(processedSourcePoi.getVendorPoiInformation());

        return poi;
    }

    /**
     * create entity_result_rejected table in one vendor schema
     *
     * @param dsName     database name
     * @param schemaName vendor schema name
     */
    public static void createEntityResultRejectedTableInVendorSchema(String dsName, String schemaName) {

        // Only the table creation uses IF NOT EXISTS. The three index statements follow it on the
        // same connection.
        String createTableSql = "CREATE TABLE IF NOT EXISTS " + schemaName + ".\"entity_result_rejected\" (\n" +
                "  \"id\" SERIAL PRIMARY KEY,\n" +
                "  \"source_id\" varchar(128) COLLATE \"default\",\n" +
                "  \"result_id\" int4,\n" +
                "  \"vendor_schema\" varchar(50) COLLATE \"default\",\n" +
                "  \"title_score\" float8,\n" +
                "  \"addr_score\" float8,\n" +
                "  \"lat_lon_score\" float8,\n" +
                "  \"cat_score\" float8,\n" +
                "  \"phone_score\" float8,\n" +
                "  \"maplink_score\" float8,\n" +
                "  \"brand_score\" float8,\n" +
                "  \"source_id_score\" float8,\n" +
                "  \"containment_score\" float8,\n" +
                "  \"reject_rules\" json\n" +
                ")\n" +
                "WITH (OIDS=FALSE);";


        String createSourceIdIdxSql = "CREATE INDEX ON " + schemaName + ".entity_result_rejected " +
                "USING btree (source_id);";
        String createResultIdxSql = "CREATE INDEX ON " + schemaName + ".entity_result_rejected " +
                "USING btree (result_id);";
        String createVendorSchemaIdxSql = "CREATE INDEX ON " + schemaName + ".entity_result_rejected " +
                "USING btree (vendor_schema);";

        Connection conn = DBAccess.getConnection(dsName);
        try {
            // Auto-commit is turned off so the table and its indexes are committed together, or
            // rolled back together when any statement throws SQLException.
            conn.setAutoCommit(false);
            DBAccess.update(createTableSql, conn);

            DBAccess.update(createSourceIdIdxSql, conn);
            DBAccess.update(createResultIdxSql, conn);
            DBAccess.update(createVendorSchemaIdxSql, conn);

            conn.commit();
        } catch (SQLException e) {
            try {
                conn.rollback();
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            // The original SQLException is rethrown wrapped in a RuntimeException after the
            // rollback attempt. DBAccess.close then releases the connection in every case.
            throw new RuntimeException(e);
        } finally {
            DBAccess.close(conn);
        }
    }

    // doubles single quotes so the value can be placed inside an SQL string literal; null becomes "null"
    private static String escapeLiteral(String value) {
        // For example, O'Brien becomes O''Brien.
        return String.valueOf(value).replace("'", "''");
    }

    // wraps a column name in double quotes so it is read as a single SQL identifier
    private static String quoteIdentifier(String name) {
        // For example, city becomes "city" and a"b becomes "a""b". A null name becomes "null".
        return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
    }
}
