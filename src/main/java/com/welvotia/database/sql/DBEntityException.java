/*
 * Reads and writes rows of the entity_exception table, where each row attaches to one entity an
 * override, addition or ban of a single field such as category, venue, coordinates, address,
 * description or image. Some writers insert with approved set true, so the row takes effect at
 * once; others insert with approved NULL, which puts the row in the pending set. The unapproved
 * selectors return that pending set, and the approve/reject methods later settle it to true or
 * false. Replacing writers first delete the entity's earlier override rows for the same column
 * through the delete helpers, then insert. Caller-supplied column names pass through columnName
 * before being spliced into SQL, while values travel as TypeValue parameters in placeholder order.
 */
package com.welvotia.database.sql;

import com.welvotia.database.containers.CatalogEntryOverride;
import com.welvotia.database.containers.ReviewRating;
import com.welvotia.database.util.SQLStringUtil;
import com.welvotia.util.containers.Location;
import com.welvotia.util.containers.Pair;
import com.welvotia.util.containers.TimeRange;
import com.welvotia.util.containers.Triple;
import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;
import com.welvotia.util.exception.DBRTException;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.sql.rowset.CachedRowSet;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Holds only static members. Some writes go to the DBAccess target dbmasterwrite and some reads to
 * masterdb, while other calls use DBAccess's default target.
 */
public class DBEntityException {
    /**
     * Used only by the three selectors that log a SQLException and then return whatever rows they
     * had already collected.
     */
    private static final Logger LOGGER = LogManager.getLogger(DBEntityException.class);
    /**
     * Updates references in entity_exception for old entity ids
     * @param oldEntityIds ids of old entitys
     * @param newEntityId new entity id
     */
    public static void updateEntityIdReference(List<Long> oldEntityIds, long newEntityId) {
        // The new id is concatenated as a number and the old ids become an IN list through
        // SQLStringUtil, so every exception row of the old entities is repointed. For example, old
        // ids 4 and 9 with new id 12 move both entities' rows to entity 12.
        String qry = "UPDATE entity_exception SET entity_id = " + newEntityId;
        qry += " WHERE entity_id IN " + SQLStringUtil.CollectionToSQLInValues(oldEntityIds);
        DBAccess.update(qry);
    }

    /**
     * Check if there are any exceptions for entity.
     * @param entityId of entity
     * @return if entity has exceptions
     * @throws SQLException 
     */
    public static final boolean hasException(long entityId) throws SQLException {
        final String query = "SELECT 1 FROM entity_exception WHERE entity_id = " + entityId;
        // The query selects only the constant 1, so no column is read; next() is true when at
        // least one row exists.
        return DBAccess.select(query).next();
    }

     /**
     * Check if there are any exceptions for entity.
     * @param entityId of entity
     * @param field of entity_exception overriding/add
     * @return if entity has exceptions
     * @throws SQLException 
     */
    public static final boolean hasException(long entityId, String field) throws SQLException {        
        // COALESCE turns NULL into an empty string, so one inequality excludes both NULL and empty
        // values. An entity whose rows all leave this column NULL or '' yields false.
        final String query = "SELECT 1 FROM entity_exception WHERE entity_id = " + entityId + " AND COALESCE(" + columnName(field) + ", '') <> ''";
        return DBAccess.select(query).next();
    }

    private DBEntityException() {
    }

    /**
     * Lowercases with the root locale so the result does not depend on the default locale, doubles
     * any embedded double quote, and wraps the result in double quotes. For example, Zip becomes
     * "zip" and a"b becomes "a""b".
     */
    private static String columnName(String name) {
        return "\"" + name.toLowerCase(Locale.ROOT).replace("\"", "\"\"") + "\"";
    }

     /**
     * Deletes ban/add exceptions for an entity whose field has the given value
     * @param entityId
     * @param fieldName
     * @param fieldValue
     */
    public static void deleteBanEntityException(long entityId,
            String fieldName, String fieldValue) {
        // Removes add rows as well as ban rows holding this value, so an earlier add of the same
        // value is cleared too. Parameters follow placeholder order: the entity id, then the value
        // bound as VARCHAR.
        String delete = "DELETE FROM entity_exception WHERE entity_id = ? AND ";
        delete += " (ban='t' OR add='t') "
                + " AND ( "
                + columnName(fieldName) + " = ?" + ")";

        // Set prepared statement parameter values.        
        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
        tv.add(new TypeValue(Types.BIGINT, entityId));
        tv.add(new TypeValue(Types.VARCHAR, fieldValue));
        DBAccess.update(delete, tv);

    }

        /**
     * Deletes add/ban exceptions for an entity whose field has the given value
     * @param entityId
     * @param fieldName
     * @param fieldValue
     */
    public static void deleteAddEntityException(long entityId,
            String fieldName, String fieldValue) {
        // Uses the same condition as deleteBanEntityException with the two flags listed the other
        // way round, so either method clears add and ban rows alike.
        String delete = "DELETE FROM entity_exception WHERE entity_id = ? AND ";
        delete += " (add='t' OR ban='t') "
                + " AND ( "
                + columnName(fieldName) + " = ?" + ")";

        // Set prepared statement parameter values.        
        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
        tv.add(new TypeValue(Types.BIGINT, entityId));
        tv.add(new TypeValue(Types.VARCHAR, fieldValue));
        DBAccess.update(delete, tv);
    }

    public static void addDateTimeOverride(Long entityId, TimeRange tr) {
        // Set prepared statement parameter values.        
        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
        // The row is an add with approved NULL, so it waits in the pending set until approved or
        // rejected.
        String qry = "INSERT INTO entity_exception (start_time, end_time, entity_id , add, approved) VALUES (?,?,?,'t',null)";

        // Both ends of tr are converted through epoch milliseconds, so tr must have a start and an
        // end. The write goes to dbmasterwrite with no caller connection.
        tv.add(new TypeValue(Types.TIMESTAMP, new Timestamp(tr.getStart().getTimeInMillis())));
        tv.add(new TypeValue(Types.TIMESTAMP, new Timestamp(tr.getEnd().getTimeInMillis())));
        tv.add(new TypeValue(Types.BIGINT, entityId));

        DBAccess.update(qry, tv, null, "dbmasterwrite");

    }

    public static List<CatalogEntryOverride> selectCatalogEntryOverrides(Long entityId) {
        List<CatalogEntryOverride> overrides = new ArrayList<CatalogEntryOverride>();
        // Only approved rows are read, from masterdb. Rows for which crs2CatalogEntryOverride
        // returns null are dropped. A SQLException while reading is logged and the overrides read
        // before it are returned, so a failure looks the same as having fewer rows.
        String qry = "SELECT * FROM entity_exception WHERE entity_id = ? and approved is true";
        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
        tv.add(new TypeValue(Types.BIGINT, entityId));
        try {
            CachedRowSet crs = DBAccess.select(qry, tv, "masterdb");
            while (crs.next()) {
                CatalogEntryOverride ceo = CatalogEntryOverride.crs2CatalogEntryOverride(crs);
                if (ceo != null) {
                    overrides.add(ceo);
                }
            }
        } catch (SQLException e) {
            LOGGER.error("Error while reading from row set.", e);
        }

        return overrides;
    }

    public static List<Triple<Long, Integer, CatalogEntryOverride>> selectUnapprovedCatalogEntryOverrides(int limit) {
        List<Triple<Long, Integer, CatalogEntryOverride>> overrides = new ArrayList<Triple<Long, Integer, CatalogEntryOverride>>();
        // Pending rows across all entities, newest date_created first, capped at limit (e.g. 50
        // gives at most 50 rows). A row is kept only if review, rating, latitude and longitude are
        // all NULL.
        String qry = "SELECT * FROM entity_exception where approved is null and (review is null and rating is null) and latitude is null and longitude is null order by date_created desc limit " + limit;

        try {
            CachedRowSet crs = DBAccess.select(qry, "masterdb");
            while (crs.next()) {
                // Each triple holds the entity id, the entity_exception_id and the parsed
                // override. Unlike selectCatalogEntryOverrides, a null override is kept in the
                // list.
                Long entityId = crs.getLong("entity_id");
                CatalogEntryOverride ceo = CatalogEntryOverride.crs2CatalogEntryOverride(crs);
                Integer entityOverrideId = crs.getInt("entity_exception_id");
                overrides.add(new Triple<Long, Integer, CatalogEntryOverride>(entityId, entityOverrideId, ceo));
            }
        } catch (SQLException e) {
            LOGGER.error("Error while reading from row set.", e);
        }

        return overrides;
    }

    public static List<Pair<Integer, CatalogEntryOverride>> selectUnapprovedCatalogEntryOverridesForId(Long entityId) {
        // Pending rows of one entity with no review, rating or coordinate filter, read through
        // DBAccess's default target rather than masterdb.
        String qry = "SELECT * from entity_exception WHERE entity_id=? AND approved is null";
        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
        tv.add(new TypeValue(Types.BIGINT, entityId));
        CachedRowSet crs = DBAccess.select(qry, tv);
        List<Pair<Integer, CatalogEntryOverride>> result = new ArrayList<Pair<Integer, CatalogEntryOverride>>();
        try {
            while (crs.next()) {
                CatalogEntryOverride ceo = CatalogEntryOverride.crs2CatalogEntryOverride(crs);
                Integer entityOverrideId = crs.getInt("entity_exception_id");
                result.add(new Pair<Integer, CatalogEntryOverride>(entityOverrideId, ceo));
            }

            return result;
        } catch (SQLException e) {
            // Unlike the other selectors, a read failure is rethrown as the unchecked
            // DBRTException instead of being logged.
            throw new DBRTException(e);
        }
    }

    public static List<Pair<Integer, CatalogEntryOverride>> selectCatalogEntryOverridesWithIds(Long entityId) {
        List<Pair<Integer, CatalogEntryOverride>> overrides = new ArrayList<Pair<Integer, CatalogEntryOverride>>();
        // Same query, target and error handling as selectCatalogEntryOverrides, but each override
        // is paired with its entity_exception_id and null parses are kept.
        String qry = "SELECT * FROM entity_exception WHERE entity_id = ? and approved is true";
        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
        tv.add(new TypeValue(Types.BIGINT, entityId));
        try {
            CachedRowSet crs = DBAccess.select(qry, tv, "masterdb");
            while (crs.next()) {
                CatalogEntryOverride ceo = CatalogEntryOverride.crs2CatalogEntryOverride(crs);
                Integer entityOverrideId = crs.getInt("entity_exception_id");
                overrides.add(new Pair<Integer, CatalogEntryOverride>(entityOverrideId, ceo));
            }
        } catch (SQLException e) {
            LOGGER.error("Error while reading from row set.", e);
        }

        return overrides;
    }

    /**
     * Approves/Rejects all pending overrides for given entity
     * @param entityId
     * @param approved
     */
    public static void approveRejectAllEntityOverrides(long entityId, boolean approved) {
        // Only rows still pending are changed, so rows already approved or rejected keep their
        // earlier decision. The flag binds first, then the entity id, matching placeholder order.
        String qry = "UPDATE entity_exception SET approved=? WHERE entity_id=? AND approved is null";
        // Set prepared statement parameter values.        
        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
        tv.add(new TypeValue(Types.BOOLEAN, approved));
        tv.add(new TypeValue(Types.BIGINT, entityId));
        DBAccess.update(qry, tv);
    }
    /**
     * Approves/Rejects override
     * @param entityExceptionId
     * @param approved
     */
    public static void approveRejectEntityOverride(int entityExceptionId, boolean approved) {
        // Sets the decision on a single row whatever its current approved value, so it can also
        // reverse an earlier decision.
        String qry = "UPDATE entity_exception SET approved=? WHERE entity_exception_id=?";
        // Set prepared statement parameter values.        
        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
        tv.add(new TypeValue(Types.BOOLEAN, approved));
        tv.add(new TypeValue(Types.INTEGER, entityExceptionId));
        DBAccess.update(qry, tv);
    }

    /**
     * Adds a category override/add/ban for entity
     * @param entityId entity id
     * @param categoryId category id
     * @param type type of override (ban/add/override)
     */
    public static void writeEntityExceptionCategory(long entityId,
            int categoryId, String type) {
        // type names the flag column, and it is set true; the row is approved at once. No earlier
        // category rows are deleted, so repeated calls insert repeated rows.
        String qry = "INSERT INTO entity_exception (category_id, entity_id, "
                + columnName(type) + ", approved) VALUES (?,?,?,?)";

        // Set prepared statement parameter values.        
        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
        tv.add(new TypeValue(Types.INTEGER, categoryId));
        tv.add(new TypeValue(Types.BIGINT, entityId));
        tv.add(new TypeValue(Types.BOOLEAN, true));
        tv.add(new TypeValue(Types.BOOLEAN, true));

        DBAccess.update(qry, tv);
    }

    public static void writeEntityExceptionVenue(long entityId,
            int venueId) {
        // Clearing the old venue override first makes the insert replace it rather than add a
        // second venue override for the entity.
        deleteOverrideEntityException(entityId, "venue_entity_id");

        String qry = "INSERT INTO entity_exception (entity_id, "
                + "venue_entity_id, override, approved) VALUES (?,?,?,?)";

        // Set prepared statement parameter values.        
        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
        tv.add(new TypeValue(Types.BIGINT, entityId));
        tv.add(new TypeValue(Types.INTEGER, venueId));
        tv.add(new TypeValue(Types.BOOLEAN, true));
        tv.add(new TypeValue(Types.BOOLEAN, true));

        DBAccess.update(qry, tv);

    }

    /**
     * startMs and endMs are epoch milliseconds as decimal strings. For example, "86400000" becomes
     * a timestamp one day after the epoch. A non-numeric string throws NumberFormatException
     * before any SQL runs.
     */
    public static void writeEntityExceptionDate(long entityId,
            String startMs, String endMs, String type) {
        String qry = "INSERT INTO entity_exception (entity_id, start_time, "
                + "end_time, " + columnName(type) + ", approved) VALUES(?,?,?,?,?)";

        // Set prepared statement parameter values.        
        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
        tv.add(new TypeValue(Types.BIGINT, entityId));
        tv.add(new TypeValue(Types.TIMESTAMP, new Timestamp(Long.parseLong(startMs))));
        tv.add(new TypeValue(Types.TIMESTAMP, new Timestamp(Long.parseLong(endMs))));
        tv.add(new TypeValue(Types.BOOLEAN, true));
        tv.add(new TypeValue(Types.BOOLEAN, true));

        DBAccess.update(qry, tv);

    }

    public static void writeEntityExceptionAdd(long entityId, String field,
            String value) {
        // Inserts an approved add row with the value bound as VARCHAR in the named column. Nothing
        // is deleted first, so several additions for one column can coexist.
        String qry = "INSERT INTO entity_exception (" + columnName(field) + ","
                + " entity_id, add, approved) VALUES (?,?,?,?)";

        // Set prepared statement parameter values.        
        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
        tv.add(new TypeValue(Types.VARCHAR, value));
        tv.add(new TypeValue(Types.BIGINT, entityId));
        tv.add(new TypeValue(Types.BOOLEAN, true));
        tv.add(new TypeValue(Types.BOOLEAN, true));

        DBAccess.update(qry, tv);
    }

    public static void deleteEntityException(int entityExceptionId) {
        // Deletes one row by its entity_exception_id regardless of its flags or approval state.
        String qry = "DELETE FROM entity_exception WHERE entity_exception_id=?";
        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
        tv.add(new TypeValue(Types.INTEGER, entityExceptionId));
        DBAccess.update(qry, tv);
    }

    public static void writeEntityException(long entityId, String field,
            String value) {

        // The entity's override rows with a non-NULL value in this column are removed first, so
        // the new approved override supersedes them. The delete goes to dbmasterwrite while the
        // insert uses the default target.
        deleteOverrideEntityException(entityId, field);

        String qry = "INSERT INTO entity_exception (" + columnName(field) + ","
                + " entity_id, override, approved) VALUES (?,?,?,?)";

        // Set prepared statement parameter values.        
        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
        tv.add(new TypeValue(Types.VARCHAR, value));
        tv.add(new TypeValue(Types.BIGINT, entityId));
        tv.add(new TypeValue(Types.BOOLEAN, true));
        tv.add(new TypeValue(Types.BOOLEAN, true));

        DBAccess.update(qry, tv);

    }
 
    public static void writeEntityExceptionLatLon(long entityId,
            String lat, String lon) {
        // Both old coordinate overrides are removed before the strings are parsed, so a
        // non-numeric lat or lon throws NumberFormatException after those deletes have already
        // run. For example, lat "40.7" and lon "-74.0" give one approved override row carrying
        // both values.
        deleteOverrideEntityException(entityId, "latitude");
        deleteOverrideEntityException(entityId, "longitude");

        double latv = Double.parseDouble(lat);
        double lonv = Double.parseDouble(lon);

        String qry = "INSERT INTO entity_exception(entity_id,"
                + " latitude, longitude, override, approved) VALUES(?,?,?,?,?)";

        // Set prepared statement parameter values.        
        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
        tv.add(new TypeValue(Types.BIGINT, entityId));
        tv.add(new TypeValue(Types.DOUBLE, latv));
        tv.add(new TypeValue(Types.DOUBLE, lonv));
        tv.add(new TypeValue(Types.BOOLEAN, true));
        tv.add(new TypeValue(Types.BOOLEAN, true));

        DBAccess.update(qry, tv);
    }

    public static void writeEntityExceptionLat(long entityId,
            String lat) {
        // A row written by writeEntityExceptionLatLon also has latitude set, so this delete
        // removes that whole row, its longitude included.
        deleteOverrideEntityException(entityId, "latitude");
        double latv = Double.parseDouble(lat);

        String qry = "INSERT INTO entity_exception(entity_id,"
                + " latitude, override, approved) VALUES(?,?,?,?)";

        // Set prepared statement parameter values.        
        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
        tv.add(new TypeValue(Types.BIGINT, entityId));
        tv.add(new TypeValue(Types.DOUBLE, latv));
        tv.add(new TypeValue(Types.BOOLEAN, true));
        tv.add(new TypeValue(Types.BOOLEAN, true));

        DBAccess.update(qry, tv);
    }

    public static void writeEntityExceptionLon(long entityId,
            String lon) {
        // Mirrors writeEntityExceptionLat: a combined latitude/longitude override row is deleted
        // whole, so its latitude is lost as well.
        deleteOverrideEntityException(entityId, "longitude");
        double lonv = Double.parseDouble(lon);

        String qry = "INSERT INTO entity_exception(entity_id,"
                + " longitude, override, approved) VALUES(?,?,?,?)";

        // Set prepared statement parameter values.        
        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
        tv.add(new TypeValue(Types.BIGINT, entityId));
        tv.add(new TypeValue(Types.DOUBLE, lonv));
        tv.add(new TypeValue(Types.BOOLEAN, true));
        tv.add(new TypeValue(Types.BOOLEAN, true));

        DBAccess.update(qry, tv);
    }

    public static void writeEntityExceptionLocationField(long entityId,
            String fieldName,
            String overrideValue) {
        // Only entity_id and the named column are inserted, so override and approved take the
        // table's column defaults. The delete beforehand matches only rows flagged override='t'.
        deleteOverrideEntityException(entityId, fieldName);
        String qry = "INSERT INTO entity_exception(entity_id," + columnName(fieldName) + ")"
                + " VALUES (?,?)";
        // Set prepared statement parameter values.        
        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
        tv.add(new TypeValue(Types.BIGINT, entityId));
        tv.add(new TypeValue(Types.VARCHAR, overrideValue));

        DBAccess.update(qry, tv);
    }

    public static void writeEntityExceptionLocation(long entityId,
            String addressLine1, String city, String state, String zip,
            String lat, String lon, String country, String resolver, String doorNumber, String streetDirection, String streetName, String streetBody, String streetType) {

        // Only override rows with the same resolver are removed, so location overrides from other
        // resolvers remain. A null resolver matches no rows, because resolver = NULL is never true
        // in SQL.
        deleteLocationEntityException(entityId, resolver);

        String qry = "INSERT INTO entity_exception(address, "
                + "city, state, zip, latitude, longitude, entity_id, override,"
                + " approved, country, resolver, door_number, street_name, street_body, street_type, street_direction) ";

        // Sixteen placeholders, and the values below follow the column list. So streetDirection
        // binds last to street_direction, even though it comes before streetName among the
        // parameters.
        qry += "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

        // Set prepared statement parameter values.        
        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
        tv.add(new TypeValue(Types.VARCHAR, addressLine1));
        tv.add(new TypeValue(Types.VARCHAR, city));
        tv.add(new TypeValue(Types.VARCHAR, state));
        tv.add(new TypeValue(Types.VARCHAR, zip));
        // A null or empty coordinate string becomes SQL NULL; any other text must parse as a
        // double. For example, "51.5" binds 51.5, while "abc" throws after the delete above has
        // run.
        tv.add(new TypeValue(Types.DOUBLE, (lat != null && !lat.equals("")) ? Double.parseDouble(lat) : null));
        tv.add(new TypeValue(Types.DOUBLE, (lon != null && !lon.equals("")) ? Double.parseDouble(lon) : null));
        tv.add(new TypeValue(Types.BIGINT, entityId));
        tv.add(new TypeValue(Types.BOOLEAN, true));
        tv.add(new TypeValue(Types.BOOLEAN, true));
        tv.add(new TypeValue(Types.VARCHAR, country));
        tv.add(new TypeValue(Types.VARCHAR, resolver));

        tv.add(new TypeValue(Types.VARCHAR, doorNumber));
        tv.add(new TypeValue(Types.VARCHAR, streetName));
        tv.add(new TypeValue(Types.VARCHAR, streetBody));
        tv.add(new TypeValue(Types.VARCHAR, streetType));
        tv.add(new TypeValue(Types.VARCHAR, streetDirection));

        DBAccess.update(qry, tv);
    }

    public static void writeEntityExceptionBan(long entityId, String field,
            String value) {
        // Inserts an approved ban row for the value in the named column without deleting anything
        // first. deleteBanEntityException is the matching way to remove it.
        String qry = "INSERT INTO entity_exception (" + columnName(field) + ","
                + " entity_id, ban, approved) VALUES (?,?,?,?)";

        // Set prepared statement parameter values.        
        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
        tv.add(new TypeValue(Types.VARCHAR, value));
        tv.add(new TypeValue(Types.BIGINT, entityId));
        tv.add(new TypeValue(Types.BOOLEAN, true));
        tv.add(new TypeValue(Types.BOOLEAN, true));

        DBAccess.update(qry, tv);
    }

    /**
     * Removes the entity's override rows that have any non-NULL value in the named column; add and
     * ban rows with that column set are left alone.
     */
    private static void deleteOverrideEntityException(Long entityId,
            String fieldName) {
        String delete = "DELETE FROM entity_exception WHERE entity_id = ? AND "
                + columnName(fieldName) + " IS NOT NULL AND override='t'";

        // Set prepared statement parameter values.        
        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
        tv.add(new TypeValue(Types.BIGINT, entityId));
        DBAccess.update(delete, tv, null, "dbmasterwrite");

    }

    /**
     * Matches rows by their resolver value rather than by a column being set, and only those
     * flagged override.
     */
    private static void deleteLocationEntityException(Long entityId,
            String resolver) {
        String delete = "DELETE FROM entity_exception WHERE entity_id = ? "
                + "AND resolver = ? AND override='t'";

        // Set prepared statement parameter values.        
        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
        tv.add(new TypeValue(Types.BIGINT, entityId));
        tv.add(new TypeValue(Types.VARCHAR, resolver));
        DBAccess.update(delete, tv, null, "dbmasterwrite");
    }

    public static void addLocationOverride(Location loc,
            long entityId, String streetAddress,
            String zipcode, String city, String state, Double latitude, Double longitude) {


        // When every address and coordinate argument is null no row is written; a non-null loc
        // alone does not count as something to record.
        if (streetAddress == null && zipcode == null && city == null
                && state == null && latitude == null && longitude == null) {
            return; // Nothing to write
        }

        Double lat1 = latitude;
        Double lon1 = longitude;
        Integer locationId = null;
        // The given address parts are copied into loc, so the caller's object is modified before
        // updateLatLon geocodes it. The resulting location id is kept only when it is non-null and
        // non-zero.
        if (loc != null) {
            Location lc = updateLatLon(loc, streetAddress, zipcode, city, state);
            if (lc != null && lc.getLocationId() != null && lc.getLocationId() != 0) {
                locationId = lc.getLocationId();
            }
            // Coordinates missing or exactly 0,0 mean none were supplied, so the geocoded
            // location's coordinates replace them.
            if ((latitude == null || latitude == 0) && (longitude == null || longitude == 0) && lc != null) {
                // For example, latitude 0.0 with longitude null takes the geocoded coordinates.
                // Latitude 12.5 with longitude null keeps 12.5 and later writes no longitude
                // column.
                lat1 = lc.getLatitude();
                lon1 = lc.getLongitude();
            }
        }
        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
        tv.add(new TypeValue(Types.BIGINT, entityId));
        // The column list and the placeholder list grow together, and each optional column adds
        // its TypeValue in the same order; override is the literal 't', so entity_id is the only
        // parameter always bound. For example, only city "Oslo" with no loc yields INSERT INTO
        // entity_exception (entity_id,override,city, approved) VALUES (?,'t',?,null).
        String questionMarks = "?,'t'", qry = "INSERT INTO entity_exception (entity_id,override";
        if (streetAddress != null) {
            qry += ",address";
            questionMarks += ",?";
            tv.add(new TypeValue(Types.VARCHAR, streetAddress));
        }
        if (zipcode != null) {
            qry += ",zip";
            questionMarks += ",?";
            tv.add(new TypeValue(Types.VARCHAR, zipcode));
        }
        if (city != null) {
            qry += ",city";
            questionMarks += ",?";
            tv.add(new TypeValue(Types.VARCHAR, city));
        }
        if (state != null) {
            qry += ",state";
            questionMarks += ",?";
            tv.add(new TypeValue(Types.VARCHAR, state));
        }
        if (locationId != null) {
            qry += ",location_id";
            questionMarks += ",?";
            tv.add(new TypeValue(Types.INTEGER, locationId));
        }
        if (lat1 != null) {
            qry += ",latitude";
            questionMarks += ",?";
            tv.add(new TypeValue(Types.DOUBLE, lat1));
        }
        if (lon1 != null) {
            qry += ",longitude";
            questionMarks += ",?";
            tv.add(new TypeValue(Types.DOUBLE, lon1));
        }
        // approved is NULL, so the location override stays pending until approved or rejected.
        qry += ", approved) VALUES (" + questionMarks + ",null)";

        DBAccess.update(qry, tv, null, "dbmasterwrite");


    }

    public static void addCategoryOverride(long entityId, int categoryId) {
        // Zero and positive ids are written as an add row that is approved at once, and nothing
        // earlier is removed.
        if (categoryId < 0) {
            return; // No category specified
        }
        // Set prepared statement parameter values.        
        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
        String qry = "INSERT INTO entity_exception(category_id,"
                + " entity_id,add, approved) VALUES (?,?,'t',true)";

        tv.add(new TypeValue(Types.INTEGER, categoryId));
        tv.add(new TypeValue(Types.BIGINT, entityId));

        DBAccess.update(qry, tv, null, "dbmasterwrite");
    }

    public static void addDescriptionOverride(Long entityId,
            String description, String newDescriptionSourceURL,
            String newDescriptionCallToActionUrl) {
        // Set prepared statement parameter values.        
        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
        // Pending add row (approved NULL) holding the text with its source and call-to-action
        // URLs; earlier description rows are not removed.
        String qry = "INSERT INTO entity_exception (description, entity_id, "
                + "add,source_source_url, source_call_to_action_url, "
                + "approved) VALUES (?,?,'t',?,?,null)";
        tv.add(new TypeValue(Types.VARCHAR, description));
        tv.add(new TypeValue(Types.BIGINT, entityId));
        tv.add(new TypeValue(Types.VARCHAR, newDescriptionSourceURL));
        tv.add(new TypeValue(Types.VARCHAR, newDescriptionCallToActionUrl));

        DBAccess.update(qry, tv, null, "dbmasterwrite");
    }

    public static void addDirectionsOverride(Long entityId,
            String newDirections, String newDirectionsSourceURL,
            String newDirectionsCallToActionUrl) {
        // Set prepared statement parameter values.        
        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
        // Same shape as addDescriptionOverride, with the text in the directions column.
        String qry = "INSERT INTO entity_exception (directions, entity_id, "
                + "add,source_source_url, source_call_to_action_url, "
                + "approved) VALUES (?,?,'t',?,?,null)";
        tv.add(new TypeValue(Types.VARCHAR, newDirections));
        tv.add(new TypeValue(Types.BIGINT, entityId));
        tv.add(new TypeValue(Types.VARCHAR, newDirectionsSourceURL));
        tv.add(new TypeValue(Types.VARCHAR, newDirectionsCallToActionUrl));

        DBAccess.update(qry, tv, null, "dbmasterwrite");

    }

    public static void addClosedOverride(Long entityId) {
        // Replaces an earlier closed override. approved is not in the column list, so it takes the
        // table's default, unlike the pending add methods that set it NULL explicitly.
        deleteOverrideEntityException(entityId, "closed");
        String qry = "INSERT INTO entity_exception(entity_id,"
                + " closed, override) VALUES(?,?,?)";

        // Set prepared statement parameter values.
        // Entity ID, Closed, Override  
        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
        tv.add(new TypeValue(Types.BIGINT, entityId));
        tv.add(new TypeValue(Types.BOOLEAN, true));
        tv.add(new TypeValue(Types.BOOLEAN, true));
        DBAccess.update(qry, tv, null, "dbmasterwrite");
    }

    public static void addImageOverride(Long entityId,
            String newImage, String source, String callToAction) {
        // Set prepared statement parameter values.        
        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
        // Same shape as addDescriptionOverride, with the image value in the image column.
        String qry = "INSERT INTO entity_exception (image, entity_id, add, "
                + "source_source_url, source_call_to_action_url, approved) "
                + "VALUES (?,?,'t',?,?,null)";

        tv.add(new TypeValue(Types.VARCHAR, newImage));
        tv.add(new TypeValue(Types.BIGINT, entityId));
        tv.add(new TypeValue(Types.VARCHAR, source));
        tv.add(new TypeValue(Types.VARCHAR, callToAction));

        DBAccess.update(qry, tv, null, "dbmasterwrite");
    }

    public static void deleteOverrideEntityException(long entityId,
            List<String> fieldNames) {
        // Builds one OR condition over all named columns, so an override row goes if any listed
        // column is non-NULL. The trailing "OR " is cut by dropping the last three characters. For
        // example, latitude and longitude give AND ( "latitude" IS NOT NULL OR "longitude" IS NOT
        // NULL ). fieldNames must hold at least one name for the condition to stay well formed.
        String delete = "DELETE FROM entity_exception WHERE entity_id = ? AND ";
        delete += " override='t' "
                + " AND ( ";
        for (String fieldName : fieldNames) {
            delete += columnName(fieldName) + " IS NOT NULL OR ";
        }
        delete = delete.substring(0, delete.length() - 3) + ")";

        // Set prepared statement parameter values.        
        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
        tv.add(new TypeValue(Types.BIGINT, entityId));
        DBAccess.update(delete, tv);
    }

    public static void addReviewOverride(Long entityId, String review,
            Integer rating, int customerId, String source, String callToActionUrl, ReviewRating rr) {
        // Set prepared statement parameter values.        
        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
        // approved is left to the column default. selectUnapprovedCatalogEntryOverrides never
        // returns such rows when review or rating is set, because it requires both to be NULL.
        String qry = "INSERT INTO entity_exception "
                + "(review,rating, entity_id, add, source_source_url,"
                + " source_call_to_action_url, customer_id) VALUES (?,?,?,'t',?,?,?)";
        tv.add(new TypeValue(Types.VARCHAR, review));
        tv.add(new TypeValue(Types.INTEGER, rating));
        tv.add(new TypeValue(Types.BIGINT, entityId));
        tv.add(new TypeValue(Types.VARCHAR, source));
        tv.add(new TypeValue(Types.VARCHAR, callToActionUrl));
        tv.add(new TypeValue(Types.INTEGER, customerId));
        DBAccess.update(qry, tv, null, "dbmasterwrite");
    }

    /**
     * 
     * @param entityId
     * @param id (Category_id)
     */
    public static void addCategoryBan(Long entityId, Integer id) {

        // Set prepared statement parameter values.        
        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();

        //delete all rows having add, ban categories respectively
        // and insert a row having ban category for entityid
        String delete = "DELETE FROM entity_exception WHERE entity_id = ? AND (add='t' OR ban='t') "
                + "AND category_id = ?";
        // Clears earlier add and ban rows for this category, so the ban that follows replaces them
        // rather than sitting beside them.
        tv.add(new TypeValue(Types.BIGINT, entityId));
        tv.add(new TypeValue(Types.INTEGER, id));
        DBAccess.update(delete, tv, null, "dbmasterwrite");


        // banned categories must be retained after deleting add/ban categories
        String insert = "INSERT INTO entity_exception (entity_id, ban, category_id, approved) VALUES (?, 't', ?, null) ";
        // A fresh list is built for each statement because each one binds its own parameters in
        // its own order. The ban is inserted pending with approved NULL.
        tv = new ArrayList<TypeValue>();
        tv.add(new TypeValue(Types.BIGINT, entityId));
        tv.add(new TypeValue(Types.INTEGER, id));
        DBAccess.update(insert, tv, null, "dbmasterwrite");
        
        // Set status 'x' on the entity's plan step results for the banned category
        String update2= " UPDATE plan_step_result SET status='x'" +
            " WHERE plan_step_result_id  in (SELECT psr.plan_step_result_id FROM plan_step_result psr"+
             " JOIN plan_step ps  ON ps.plan_step_id =psr.plan_step_id "+
             " WHERE ps.category_id=? AND result_id in (select result_id FROM entity_result WHERE entity_id = ?))";
        // The rows reached are those whose plan step has this category and whose result is linked
        // to the entity through entity_result. The category id binds first, then the entity id,
        // matching placeholder order.
        tv = new ArrayList<TypeValue>();
        tv.add(new TypeValue(Types.INTEGER, id));
        tv.add(new TypeValue(Types.BIGINT, entityId));
        DBAccess.update(update2, tv, null, "dbmasterwrite");
    }

    /**
     * Applies the given address fields to the location and geocodes it.
     * @param loc
     * @param streetAddress
     * @param zipcode
     * @param city
     * @param state
     * @return the geocoded location
     */
    private static Location updateLatLon(Location loc,
            String streetAddress, String zipcode, String city, String state) {

        // Only non-null parts overwrite loc, so omitted parts keep the values loc already had when
        // DBLocation.parseFromGoogle receives it. addLocationOverride checks the returned location
        // for null before using it.
        if (streetAddress != null) {
            loc.setAddressLine1(streetAddress);
        }
        if (zipcode != null) {
            loc.setZipcode(zipcode);
        }
        if (city != null) {
            loc.setCity(city);
        }
        if (state != null) {
            loc.setState(state);
        }

        return DBLocation.parseFromGoogle(loc);
    }

    public static void update2Processed(Connection conn, long entityId) {
        // Sets status 1 on every exception row of the entity, whatever its flags or approval
        // state. It runs on the caller's connection, so it takes part in whatever transaction that
        // connection holds.
        String qry = "UPDATE entity_exception SET status=1 WHERE entity_id=?";

        // Set prepared statement parameter values.        
        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
        tv.add(new TypeValue(Types.BIGINT, entityId));

        DBAccess.update(qry, tv, conn);
    }
}
