/*
 * Reads and writes entity rows and related tables through DBAccess, and assembles entities for
 * display from the entity_cube row plus URL, date, category, description, review and venue
 * lookups. On the main read path, getEntities splits a comma-separated id list and calls
 * selectEntity2 for each id. selectEntity2 tries the cube row first and builds it with
 * extractEntity2, then falls back to entity_redirect, then to the expired-event lookup.
 * selectEntities builds a ri_metadata query with a date predicate and optional category exclusion,
 * and selectResultsForTextSearch collapses its rows to one Result per group id, split into
 * sponsored and all. The only shared mutable state is the static catMap, loaded on the first
 * createFakeResult call. Write paths use inline or bound SQL against a named pool or DBAccess's
 * default.
 */
package com.welvotia.database.sql;

import com.welvotia.database.containers.AdditionalInfo;
import com.welvotia.database.containers.AffiliateActionFacet;
import com.welvotia.database.containers.CatalogEntry;
import com.welvotia.database.containers.DateTimeFacet;
import com.welvotia.database.containers.DecoratedEntity;
import com.welvotia.database.containers.DomainFacet;
import com.welvotia.database.containers.Entity;
import com.welvotia.database.containers.EntityRedirect;
import com.welvotia.database.containers.Facet;
import com.welvotia.database.containers.KnownFacets;
import com.welvotia.database.containers.LocationFacet;
import com.welvotia.database.containers.OverallRating;
import com.welvotia.database.containers.OverallRatingFacet;
import com.welvotia.database.containers.PriceRatingFacet;
import com.welvotia.database.containers.Property;
import com.welvotia.database.containers.Result;
import com.welvotia.database.containers.ResultProp;
import com.welvotia.database.containers.ReviewRating;
import com.welvotia.database.containers.ReviewRatingFacet;
import com.welvotia.database.containers.Source;
import com.welvotia.database.containers.StringValueFacet;
import com.welvotia.database.containers.Venue;
import com.welvotia.database.containers.VenueFacet;
import com.welvotia.database.util.FacetUtil;
import com.welvotia.database.util.PropUtil;
import com.welvotia.database.util.SQLStringUtil;
import com.welvotia.util.PropertyManager;
import com.welvotia.util.StringManip;
import com.welvotia.util.containers.Affiliate;
import com.welvotia.util.containers.AffiliateAction;
import com.welvotia.util.containers.Category;
import com.welvotia.util.containers.Location;
import com.welvotia.util.containers.NameValue;
import com.welvotia.util.containers.Pair;
import com.welvotia.util.containers.ResultProps;
import com.welvotia.util.containers.TimePoint;
import com.welvotia.util.containers.TimeRange;
import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;
import com.welvotia.util.exception.DBRTException;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.RowSet;
import javax.sql.rowset.CachedRowSet;

import org.apache.log4j.Logger;

/**
 * Holds only static members; the private constructor below keeps it from being instantiated.
 */
public final class DBEntity {
    private static final Logger log = Logger.getLogger(DBEntity.class.getName());
    /**
     * Evaluated once when the class loads, so a later change to the logger level does not switch
     * the debug output below on or off.
     */
    private static final boolean DEBUG = log.isDebugEnabled();

    /**
     * Filled lazily by createFakeResult from DBDomain.getCategoryMap and kept for the life of the
     * class; extractEntity2 and selectEntityVenueByVenueEntityId build and pass their own local
     * maps of the same name instead.
     */
    private static Map<Integer, Category> catMap = null;

    public static final String SCOUT_ME_URL = "http://www.scout.me/";
    public static final String GOOGLE_URL = "http://www.google.com/";

    /**
     * These site review ids are matched against Source ids in IMAGE_SOURCE_ORDER;
     * SCOUT_ME_SITE_REVIEW_ID is also the fallback key in processCollectionMap.
     */
    public static final int SCOUT_ME_SITE_REVIEW_ID = 14836;
    public static final int GOOGLE_SITE_REVIEW_ID = -100;
    public static final int USER_EDIT_SITE_REVIEW_ID = -1;
    public static final String TITLE_FIELD = "title";
    public static final String PHONE_FIELD = "phone";
    public static final String CATEGORY_ADD = "add";
    public static final String CATEGORY_BAN = "ban";

    private DBEntity() {
    }

    /**
     * Runs a bound single-column lookup and reports true when at least one row comes back; a
     * SQLException while reading is logged and the method answers false.
     */
    public static boolean entityIdExists(long entityId, String dbPool) {
        boolean exists = false;
        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
        tv.add(new TypeValue(Types.BIGINT, Long.valueOf(entityId)));
        String qry = "SELECT entity_id FROM entity WHERE entity_id = ?";
        CachedRowSet crs = DBAccess.select(qry, tv, null, dbPool);
        try {
            if (crs.next()) {
                exists = true;
            }
        } catch (SQLException e) {
            log.error("Error while reading from row set.", e);
        }
        return exists;
    }

    /**
     * Records that entityId was split into each id of newEntityIds, with one row per new id and
     * change type 's'. It does nothing unless dbPool equals "dbmasterwrite" ignoring case, so
     * calls on other pools are silently skipped.
     */
    public static void writeSplitLog(Connection connection, String dbPool, long entityId, List<Long> newEntityIds) {

        if (dbPool != null && dbPool.equalsIgnoreCase("dbmasterwrite")) {
            String update =
                    "INSERT INTO entity_change (old_entity, new_entity, type_of_change) VALUES";
            // For entityId 7 and new ids [8, 9] the loop builds "...VALUES(7,8,'s'),(7,9,'s'),"
            // and the trailing comma is cut next.
            for (Long id : newEntityIds) {
                update += "(" + entityId + "," + id + ",'" + "s" + "'),";
            }
            // Drops the comma after the last tuple, so the list must hold at least one id for the
            // statement to be complete.
            update = update.substring(0, update.length() - 1);

            DBAccess.update(update, connection, dbPool);

        }
    }

    /**
     * Mirror of writeSplitLog: each old entity id gets a row pointing at the single newEntityId
     * with change type 'm', and the write happens only on the "dbmasterwrite" pool.
     */
    public static void writeMergeLog(Connection connection, String dbPool, List<Long> entityIds, long newEntityId) {

        if (dbPool != null && dbPool.equalsIgnoreCase("dbmasterwrite")) {
            String update =
                    "INSERT INTO entity_change (old_entity, new_entity, type_of_change) VALUES";
            // For old ids [3, 4] merged into 10 this yields "(3,10,'m'),(4,10,'m')," before the
            // final comma is removed.
            for (Long oldEntity : entityIds) {
                update += "(" + oldEntity + "," + newEntityId + ",'" + "m"
                        + "'),";
            }
            update = update.substring(0, update.length() - 1);

            DBAccess.update(update, connection, dbPool);
        }
    }

    /**
     * Orders entries only by whether any of their sources has exactly SCOUT_ME_URL as its URL.
     * Boolean.compareTo puts false before true, so in an ascending sort entries with such a source
     * come after those without, and entries with the same flag compare equal.
     */
    public static final Comparator<CatalogEntry> UGC_ORDER =
            new Comparator<CatalogEntry>() {
                public int compare(CatalogEntry e1, CatalogEntry e2) {
                    Set<Source> source1 = e1.source;
                    Set<Source> source2 = e2.source;

                    Boolean gobyReview1 = source1.stream().anyMatch(s -> SCOUT_ME_URL.equals(s.getSourceURL()));
                    Boolean gobyReview2 = source2.stream().anyMatch(s -> SCOUT_ME_URL.equals(s.getSourceURL()));

                    return gobyReview1.compareTo(gobyReview2);
                }
            };

    /**
     * Sorts by count in descending order because the arguments are swapped; counts 3 and 5 sort as
     * 5 then 3, and a null count throws on compareTo.
     */
    public static final Comparator<CatalogEntry> COUNT_ORDER =
            new Comparator<CatalogEntry>() {
                public int compare(CatalogEntry e1, CatalogEntry e2) {

                    return e2.count.compareTo(e1.count);
                }
            };

    /**
     * Mutates the Location held by the facet in place and returns that same object, so the facet
     * sees the new casing too. Street and city are always camel-cased, and parents are fetched
     * using the updated city.
     */
    static Location properCaseLocation(LocationFacet lf) {
        Location l = lf.value;
        String streetAddress = l.getStreetAddress();
        streetAddress = StringManip.toCamelCase(streetAddress);
        String city = l.getCity();
        city = StringManip.toCamelCase(city);
        String state = l.getState();
        // Only states longer than two characters after trimming are re-cased, so a two-letter code
        // keeps its original letters while a spelled-out name is camel-cased.
        if (state != null && state.trim().length() > 2) state = StringManip.toCamelCase(state);

        l.setStreetAddress(streetAddress);
        l.setCity(city);
        l.setState(state);
        l.setParents(DBLocation.getAllParentLocations(l.getLocationId(), city));

        return l;
    }

    /**
     * Builds new CatalogEntry objects whose sources carry numeric ids looked up by URL in
     * sourceIdMap, leaving the input entries untouched. Sources that are null or have a null URL
     * are dropped.
     */
    static List<CatalogEntry> setSourceIds(List<CatalogEntry> entries,
                                           Map<String, Integer> sourceIdMap) {
        List<CatalogEntry> newEntries = new ArrayList<CatalogEntry>();

        for (CatalogEntry ce : entries) {
            Set<Integer> set = new HashSet<Integer>();
            Facet f = ce.facet;
            Set<Source> sources = ce.source;
            Set<Source> newSources = new HashSet<Source>();

            for (Source s : sources) {
                if (s != null && s.getSourceURL() != null) {
                    Integer sourceId = sourceIdMap.get(s.getSourceURL());
                    if (sourceId == null) {
                        // A second lookup is made with the URL's last character removed, so a URL
                        // stored without a trailing slash still matches when the entry's URL has
                        // one.
                        sourceId = sourceIdMap.get(s.getSourceURL().substring(0,
                                s.getSourceURL().length() - 1));
                    }

                    Source newSource = new Source(sourceId);
                    // De-duplicates on the resolved id. A URL found in neither form still adds a
                    // Source with a null id, which makes newSources non-empty.
                    boolean unique = set.add(sourceId);

                    if (unique) {
                        newSources.add(newSource);
                    }
                }
            }

            // An entry that ended up with no source at all falls back to the SCOUT_ME_URL id. If
            // that URL is also absent from the map, the entry keeps an empty source set.
            if (newSources.size() == 0) {
                Integer sourceId = sourceIdMap.get(SCOUT_ME_URL);
                if (sourceId != null) {
                    Source newSource = new Source(sourceId);
                    newSources.add(newSource);
                }
            }

            newEntries.add(new CatalogEntry(f, newSources));
        }

        return newEntries;
    }

    /**
     * Exact-URL lookup only, with no trailing-character retry and no de-duplication; a URL missing
     * from sourceIdMap yields a Source with a null id. A null list gives an empty result.
     */
    static List<AdditionalInfo> setSourceIdsForAdditionalInfo(List<AdditionalInfo> entries,
                                                              Map<String, Integer> sourceIdMap) {
        List<AdditionalInfo> newEntries = new ArrayList<AdditionalInfo>();

        if (entries != null) {
            for (AdditionalInfo ce : entries) {
                List<Property> props = ce.getProps();
                Source s = ce.getSource();
                Source newSource = new Source(sourceIdMap.get(s.getSourceURL()));
                newEntries.add(new AdditionalInfo(newSource, props));
            }
        }

        return newEntries;
    }

    /**
     * Returns one (result_id, AdditionalInfo) pair per site_review_id among the entity's results,
     * because of DISTINCT ON. The entity id is concatenated into the query text. Any exception,
     * including deserialisation or cast failures, is logged and the pairs gathered so far are
     * returned.
     */
    public static List<Pair<Integer, AdditionalInfo>> getAdditionalInfoFull(Long entityId) {
        List<Pair<Integer, AdditionalInfo>> list = new ArrayList<Pair<Integer, AdditionalInfo>>();
        String qry =
                "SELECT DISTINCT ON (site_review_id) rm.result_id, props, call_to_action_url FROM ri_props rp "
                        + "JOIN ri_metadata rm ON rm.result_id=rp.result_id WHERE group_id=" + entityId;

        CachedRowSet crs = DBAccess.select(qry);
        try {
            while (crs.next()) {
                List<Property> props = null;
                // The props column holds a Java-serialised ArrayList of Property, read back with
                // ObjectInputStream; a null column leaves props null.
                byte[] propsBuf = crs.getBytes("props");
                int resultId = crs.getInt("result_id");

                if (propsBuf != null) {
                    ObjectInputStream objectIn =
                            new ObjectInputStream(new ByteArrayInputStream(propsBuf));
                    Object obj = objectIn.readObject();
                    props = (ArrayList<Property>) obj;
                }

                String callToAction = crs.getString("call_to_action_url");
                // The call-to-action URL is used for both Source constructor arguments.
                Source source = new Source(callToAction, callToAction);
                List<Property> cleanProps = new ArrayList<Property>();

                // The fresh list built just above is replaced by the deserialised list itself, so
                // AdditionalInfo receives null when the column was null.
                cleanProps = props;
                list.add(new Pair<Integer, AdditionalInfo>(resultId, new AdditionalInfo(source,
                        cleanProps)));
            }
        } catch (Exception e) {
            log.error("Error while getting additional info.", e);
        }
        return list;
    }

    /**
     * Flattens every stored property of each result belonging to the entity into one ResultProp
     * per value; a field "phone" holding two values gives two ResultProp objects.
     */
    public static Map<Integer, List<ResultProp>> getResultPropsForEntity(long entityId) {
        Map<Integer, List<ResultProp>> result = new HashMap<Integer, List<ResultProp>>();

        List<Integer> resultIds = DBEntityResult.selectResultIdsByEntityId(entityId, null);

        for (Integer resultId : resultIds) {
            ResultProps props = DBResultProps.getResultProps(resultId);
            // Each result id is present in the returned map even when it has no stored props, in
            // which case its list is empty.
            if (props == null) props = new ResultProps();
            List<ResultProp> list = new ArrayList<ResultProp>();

            for (String fieldName : props) {
                List<String> values = props.getValue(fieldName);
                if (values != null) {
                    for (String value : values) {
                        ResultProp rp = new ResultProp(resultId, fieldName, value);
                        list.add(rp);
                    }
                }
            }
            result.put(resultId, list);
        }
        return result;
    }

    /**
     * Converts the map from getResultPropsForEntity into (resultId, name/value list) pairs. Pair
     * order follows HashMap key iteration, not result id order.
     */
    public static List<Pair<Integer, List<NameValue>>> getAllResultProps(long entityId) {

        Map<Integer, List<ResultProp>> props = getResultPropsForEntity(entityId);
        List<Pair<Integer, List<NameValue>>> resultList =
                new ArrayList<Pair<Integer, List<NameValue>>>(props.size());

        for (Integer resultId : props.keySet()) {
            List<ResultProp> resultProps = props.get(resultId);
            List<NameValue> resultNV = new ArrayList<>(resultProps.size());

            for (ResultProp resultProp : resultProps) {
                resultNV.add(new NameValue(resultProp.getName(), resultProp.getValue()));
            }

            Pair<Integer, List<NameValue>> p = new Pair<Integer, List<NameValue>>(resultId, resultNV);
            resultList.add(p);
        }

        return resultList;
    }

    /**
     * Returns the subset of props to keep rather than removing anything: a property survives when
     * its field name is listed for the result's wrapper or PropUtil.isTNPOIProp accepts it. The
     * result id is concatenated into the query.
     */
    public static List<Property> removeTaggedProps(List<Property> props, int resultId) {

        String qry =
                "SELECT field_name FROM result_v_wrapper rvw JOIN v_wrapper_field_name fn ON fn.v_wrapper_id = rvw.v_Wrapper_id WHERE Result_id = "
                        + resultId;
        List<Property> addList = new ArrayList<Property>();

        List<String> fieldNameList = new ArrayList<String>();
        try {
            ResultSet rs = DBAccess.select(qry);

            while (rs.next()) {
                fieldNameList.add(rs.getString("field_name"));
            }
        } catch (SQLException e) {
            log.error("Error while reading from row set.", e);
        }

        for (Property prop : props) {
            if (fieldNameList.contains(prop.getFieldName()) || PropUtil.isTNPOIProp(prop.getFieldName())) {
                addList.add(prop);
            }
        }
        return addList;
    }

    /**
     * Answers true when no wrapper row matches this result id and field name, and false when one
     * does. It reads through the "masterdb" pool, and a SQLException is rethrown as the unchecked
     * DBRTException.
     */
    public static boolean isTaggedProp(Property prop, int resultId) {

        String qry =
                "SELECT field_name FROM result_v_wrapper rvw JOIN v_wrapper_field_name fn ON fn.v_wrapper_id = rvw.v_Wrapper_id WHERE Result_id = ? AND field_name=?";
        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
        tv.add(new TypeValue(Types.INTEGER, Integer.valueOf(resultId)));
        tv.add(new TypeValue(Types.VARCHAR, prop.getFieldName()));

        CachedRowSet crs = DBAccess.select(qry, tv, "masterdb");
        try {
            // checking for no result
            if (crs.next() == false) {
                return true;
            }
        } catch (SQLException e) {
            throw new DBRTException(e);
        }
        return false;
    }

    /**
     * Returns an empty string when the entity has no row, unlike selectEntityStatus, which returns
     * null; read errors are rethrown as DBRTException.
     */
    public static String getEntityStatus(Long entityId) {

        String qry = "SELECT status FROM entity WHERE entity_id=?";
        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
        tv.add(new TypeValue(Types.BIGINT, entityId));

        CachedRowSet crs = DBAccess.select(qry, tv);
        String result = "";
        try {
            if (crs.next()) {
                result = crs.getString("status");
            }
        } catch (SQLException e) {
            throw new DBRTException(e);
        }
        return result;
    }

    /**
     * Rebuilds location and category for an entity that only survives in entity_redirect. A
     * ZIPCODE location is widened to its city, and only the first comma-separated category id is
     * used. Any failure, such as null or non-numeric category_ids, is logged at warn level and
     * yields null.
     */
    private static EntityRedirect selectExpiredEvent(long masterEntityId) {
        String qry =
                "SELECT source_entity_id, l.*, category_ids  FROM entity_redirect er JOIN locations l on l.location_id = er.location_id WHERE source_entity_id = "
                        + masterEntityId;
        CachedRowSet crs = DBAccess.select(qry, "masterdb");
        EntityRedirect expiredEntity;
        try {
            if (!crs.next()) return null;
            String categoryIds = crs.getString("category_ids");
            Location loc = DBLocation.crs2LocationSingle(crs, null);
            if (loc.getType().equals(Location.LocationType.ZIPCODE)) {
                loc = DBLocation.getCityByZip(loc);
            }
            // For category_ids "12, 40" only "12" is trimmed, parsed and looked up.
            String[] cats = categoryIds.split(",");
            Category cat = DBDomain.selectCategoryById(Integer.parseInt(cats[0].trim()));
            expiredEntity = new EntityRedirect(loc, cat);

        } catch (Exception e) {
            log.warn("Encountered exception in selectExpiredEvent", e);
            return null;
        }
        return expiredEntity;
    }

    /**
     * Follows the redirect to its target and reads the target's title, city, state and crawlable
     * flag from entity_cube. Only the first row is used, and the location type is always passed as
     * an empty string. Read errors are logged and return null.
     */
    public static EntityRedirect selectEntityFromEntityRedirect(Long entityId) {
        String qry =
                "SELECT target_entity_id, is_crawlable,  title, city, state  FROM entity_redirect er JOIN entity_cube rm ON rm.entity_id = er.target_entity_id WHERE source_entity_id = "
                        + entityId;
        CachedRowSet crs = DBAccess.select(qry, "masterdb");

        try {

            if (!crs.next()) return null;
            // first one found.
            long eid = crs.getLong("target_entity_id");

            String entityTitle = crs.getString("title");
            String entityLocName = crs.getString("city");
            String entityLocType = "";
            String state = crs.getString("state");

            boolean isCrawlable = crs.getBoolean("is_crawlable");

            return new EntityRedirect(eid, entityTitle, entityLocName, entityLocType, state,
                    isCrawlable);

        } catch (SQLException e) {
            log.error("Error while reading from row set.", e);
        }

        return null;
    }

    /**
     * Runs a caller-supplied query and reads one long per row from entity_id when the query text
     * contains "entity_id" anywhere, including in a WHERE clause; otherwise it reads group_id.
     * Read errors are logged and the ids read so far are returned.
     */
    public static List<Long> selectEntityIdsByQuery(String q) {

        String fieldName = q.contains("entity_id") ? "entity_id" : "group_id";
        List<Long> results = new ArrayList<Long>();
        CachedRowSet crs = DBAccess.select(q);
        try {
            while (crs.next()) {
                results.add(crs.getLong(fieldName));
            }
        } catch (SQLException e) {
            log.error("encountered error while trying to select entityIds using=" + q, e);
        }

        return results;
    }


    /**
     * Sets the status unconditionally through bound parameters, skipping the immutable-status
     * check that updateEntityStatus performs.
     */
    public static void updateEntityStatusForce(Long entityId, String status) {

        String qry = "UPDATE entity SET status = ? WHERE entity_id = ?";

        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
        tv.add(new TypeValue(Types.VARCHAR, status));
        tv.add(new TypeValue(Types.BIGINT, entityId));

        DBAccess.update(qry, tv);
    }

    /**
     * Because && binds tighter than ||, the update runs when checkStatusFirst is false or when the
     * entity's status is not 'c' or 'd'. Returns the affected row count, or 0 when the check
     * blocks it; an entity with status 'c' and checkStatusFirst true is left as it is.
     */
    public static int updateEntityStatus(Connection connection, String dbPool, Long entityId,
                                         String status, Boolean checkStatusFirst) {
        int cnt = 0;
        if (checkStatusFirst && !DBEntity.isImmutableEntityStatus(entityId) || !checkStatusFirst) {

            // Single quotes in status are doubled by escapeQuotes before being placed inside the
            // literal; the id is appended as a number.
            String qryUpdate = "UPDATE entity SET status = '" + escapeQuotes(status) + "' WHERE entity_id =" + entityId;

            cnt = DBAccess.update(qryUpdate, connection, dbPool);
        }
        return cnt;
    }

    /**
     * Checks the current status first and passes a null connection and pool on to DBAccess.
     */
    public static int updateEntityStatus(Long entityId, String status) {

        return updateEntityStatus(null, null, entityId, status, true);
    }

    public static int updateEntityStatus(Connection connection, String dbPool, Long entityId,
                                         String status) {
        return updateEntityStatus(connection, dbPool, entityId, status, true);
    }

    /**
     * Also checks status first, with a null connection and the given pool.
     */
    public static int updateEntityStatus(Long entityId, String status, String dbPool) {
        return updateEntityStatus(null, dbPool, entityId, status);
    }

    /**
     * Reads through the "masterdb" pool and returns null both when no row exists and when any
     * exception occurs, which is logged.
     */
    public static String selectEntityStatus(Long entityId) {
        String status = null;
        try {
            CachedRowSet crs =
                    DBAccess.select("select status from entity where entity_id = " + entityId,
                            "masterdb");
            if (crs.next()) {
                status = crs.getString("status");
            }

        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return status;
    }

    /**
     * Builds an in-memory Result with id 1 from loose fields for display, writing nothing to the
     * database. A zero latitude, longitude or locationId is treated as not set and left off the
     * Location. Text fields become facets only when non-blank, while IMAGE1 is always added even
     * when image is null.
     */
    public static Result createFakeResult(long entityId, String customerId, String title,
                                          String description, List<Category> categories, double latitude, double longitude,
                                          String streetAddress, String city, String state, String zip, int locationId, String email,
                                          String website, String phone, String hours, String directions, String venueName, String image,
                                          TimeRange date, int rating, String review, String author, String authorUrl, String authorPhoto) {

        List<Facet> facs = new ArrayList<Facet>();
        List<Property> props = new ArrayList<Property>();

        Location loc = new Location();

        loc.setStreetAddress(streetAddress);
        loc.setCity(city);
        loc.setState(state);
        loc.setZipcode(zip);

        if (latitude != 0) {
            loc.setLatitude(Double.valueOf(latitude));
        }

        if (longitude != 0) {
            loc.setLongitude(Double.valueOf(longitude));
        }

        if (locationId != 0) {
            loc.setLocationId(Integer.valueOf(locationId));
        }

        LocationFacet locationFacet = new LocationFacet("OUT", "LOC1", loc);
        facs.add(locationFacet);

        // Loads the shared category map on first use; it is not refreshed later.
        if (catMap == null) {
            catMap = DBDomain.getCategoryMap();
        }

        for (Category c : categories) {
            facs.add(new DomainFacet("OUT", KnownFacets.CATEGORY.toString(), c));
        }

        if (date != null) {
            facs.add(new DateTimeFacet("OUT", "DateTime", date));
        }

        facs.add(new StringValueFacet("OUT", "IMAGE1", image));

        if (nonNullNonZeroLengthString(title)) {
            facs.add(new StringValueFacet("OUT", "TITLE", title));
        }

        if (nonNullNonZeroLengthString(description)) {
            facs.add(new StringValueFacet("OUT", "DESCRIPTION", description));
        }

        if (nonNullNonZeroLengthString(email)) {
            facs.add(new StringValueFacet("OUT", "EMAIL", email));
        }

        if (nonNullNonZeroLengthString(phone)) {
            facs.add(new StringValueFacet("OUT", "PHONE", phone));
        }

        if (nonNullNonZeroLengthString(hours)) {
            facs.add(new StringValueFacet("OUT", "HOURS", hours));
        }

        if (nonNullNonZeroLengthString(directions)) {
            facs.add(new StringValueFacet("OUT", "DIRECTIONS", directions));
        }

        if (nonNullNonZeroLengthString(venueName)) {
            facs.add(new StringValueFacet("OUT", "VENUE_NAME", venueName));
        }

        // The review facet needs non-blank review text; it stores the rating, author details and
        // customerId together.
        if (nonNullNonZeroLengthString(review)) {
            facs.add(new ReviewRatingFacet("OUT", "REVIEW", new ReviewRating(review,
                    rating, author, authorUrl, authorPhoto, customerId)));
        }
        // A positive rating also produces an overall rating that counts as one vote, so rating 4
        // gives OverallRating(1, 4.0).
        if (rating > 0) {
            facs.add(new OverallRatingFacet("OUT", "OVERALL_RATING", new OverallRating(
                    Integer.valueOf(1), Double.valueOf((double) rating))));
        }

        Result result = new Result(1, facs, props);
        return result;
    }

    /**
     * Whitespace-only text counts as empty because the length is taken after trim.
     */
    private static boolean nonNullNonZeroLengthString(String str) {
        return str != null && str.trim().length() > 0;
    }

    // doubles single quotes for use inside an SQL string literal
    private static String escapeQuotes(String str) {
        return str == null ? null : str.replace("'", "''");
    }

    /**
     * Returns a Pair of (sponsored results, all results) for the given entity ids, keeping only
     * results whose category is not time-sensitive or whose event time fits the date window. An
     * empty id list returns two empty lists without querying.
     */
    public static Pair<List<Result>, List<Result>> selectEntities(List<Long> resIds,
                                                                  Location location,
                                                                  TimeRange timeRange, boolean props,
                                                                  List<Integer> excludedCategories,
                                                                  Integer page, Integer pageSize,
                                                                  Map<Integer, Affiliate> affiliates, Map<Integer, String> catMap,
                                                                  Map<Integer, Boolean> timeSenMap, String profileStr,
                                                                  Map<Integer, String> catImageMap, Double pinLat, Double pinLon, String imageServerVersion) {

        if (resIds.size() == 0) return new Pair(new ArrayList<Result>(), new ArrayList<Result>());

        String qry = null;

        String fields = " * ";
        // With props set the column list becomes " * ,props".
        if (props) fields += ",props";

        String pred = "(";
        for (Long resId : resIds) {
            pred += resId + ",";
        }

        // Ids [5, 9] become "(5,9)"; the list is non-empty here because of the early return above.
        pred = pred.substring(0, pred.length() - 1) + ")";

        // don't show events that are over

        // add dates.
        String dateFormatNow = "MM-dd-yyyy";
        // HOUR and MINUTE are zeroed, but the format has no time part, so only today's date
        // reaches the predicate.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR, 0);
        cal.set(Calendar.MINUTE, 0);
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormatNow);
        String datePred = "";

        // Without a range, time-sensitive rows must end on or after today.
        if (timeRange == null) {
            datePred =
                    " ( (cl.time_sensitive = 'f') OR (cl.time_sensitive = 't' AND end_time>= '"
                            + sdf.format(cal.getTime()) + "'  AND end_time != '2038-02-01 00:00:00' )) ";

        } else {
            TimePoint start = timeRange.getStart();
            TimePoint end = timeRange.getEnd();

            // With a range, time-sensitive rows must overlap from the start day at 00:00 to the
            // end day at 23:59. Month and day come from TimePoint values and are written without
            // zero padding.
            String startTime =
                    "'" + start.getYear() + "-" + start.getMonthOrdinal() + "-" + start.getDay()
                            + " 00:00'";
            String endTime =
                    "'" + end.getYear() + "-" + end.getMonthOrdinal() + "-" + end.getDay()
                            + " 23:59'";

            datePred =
                    " ( (cl.time_sensitive = 'f') OR (cl.time_sensitive = 't' AND end_time >= "
                            + startTime + " AND start_time <= " + endTime
                            + " AND end_time != '2038-02-01 00:00:00' )) ";
        }

        // get the discrete list of result ids
        qry =
                "SELECT  " + fields + " FROM ri_metadata cl WHERE cl.group_id IN " + pred + " AND "
                        + datePred;

        // With no excluded categories the first query is run as is; page and pageSize are applied
        // only in the branch below.
        if (excludedCategories.size() == 0) {
            return selectResultsForTextSearch(qry, catMap, timeSenMap, profileStr, catImageMap,
                    timeRange, location, pinLat, pinLon, imageServerVersion);
        } else {
            // When categories are excluded, a lighter query fetches result_id and category_id
            // first, so excluded results can be removed before the full rows are read.
            qry =
                    "SELECT result_id, category_id FROM ri_metadata cl where cl.group_id IN " + pred
                            + " AND " + datePred;
            List<Integer> ids = new ArrayList<Integer>();
            List<Integer> removeIds = new ArrayList<Integer>();

            CachedRowSet crs = DBAccess.select(qry);
            try {
                while (crs.next()) {
                    Integer rid = crs.getInt("result_id");

                    ids.add(rid);

                    Integer cid = crs.getInt("category_id");
                    if (excludedCategories.contains(cid)) {
                        removeIds.add(rid);
                    }
                }
            } catch (SQLException e) {
                log.error("Error while reading from row set.", e);
            }
            // removeAll drops every occurrence of each excluded id, so a result id seen twice is
            // removed completely.
            ids.removeAll(removeIds);

            // If every result was excluded, two empty lists are returned and the second query is
            // skipped.
            if (ids.size() == 0)
                return new Pair(new ArrayList<Result>(), new ArrayList<Result>());

            qry =
                    "SELECT " + fields + " FROM  ri_metadata cl  WHERE cl.result_id IN (";

            for (Integer resId : ids) {
                qry += resId + ",";
            }

            qry = qry.substring(0, qry.length() - 1) + ")";

            // Zero-based paging: page 2 with pageSize 20 appends "LIMIT 20 OFFSET 40".
            if (page != null) {
                qry +=
                        " LIMIT " + pageSize + " OFFSET " + (page * pageSize) + "";
            }

            return selectResultsForTextSearch(qry, catMap, timeSenMap, profileStr, catImageMap,
                    timeRange, location, pinLat, pinLon, imageServerVersion);
        }
    }

    /**
     * Turns rows into Result objects with DBResult.extractResult and keeps one per group id. Later
     * rows replace earlier ones for the same group unless that would put a non-sponsored result in
     * place of a sponsored one. A group's result is also added to the sponsored list when it is
     * sponsored.
     */
    private static Pair<List<Result>, List<Result>> selectResultsForTextSearch(String qry,
                                                                               Map<Integer, String> catMap, Map<Integer, Boolean> timeSenMap, String profileStr,
                                                                               Map<Integer, String> catImageMap, TimeRange dates, Location qLocation, Double pinLat,
                                                                               Double pinLon, String imageServerVersion) {

        Set<Long> sponsoredEntities = new HashSet<Long>();
        List<Result> sponsored = new ArrayList<Result>();
        CachedRowSet crs = DBAccess.select(qry);

        // one result per entity (group id)
        Map<Long, Result> map = new HashMap<Long, Result>();

        try {
            while (crs.next()) {

                boolean filtered = false;
                // filterForDate receives only the date range and an empty string, nothing from the
                // current row, so it gives the same answer for every row.
                filtered = DBResult.filterForDate(dates, "");

                if (filtered) continue;

                Result r =
                        DBResult.extractResult(crs, catMap, timeSenMap, qLocation, pinLat, pinLon,
                                profileStr, false, catImageMap, 0, imageServerVersion);

                boolean isSponsored = r.isSponsored();

                // never replace a sponsored result with a non-sponsored one for the same entity.
                Result old = map.get(r.getGroupId());
                if (old != null && old.isSponsored() && !isSponsored) {
                    continue;
                }

                map.put(r.getGroupId(), r);
                if (isSponsored) sponsoredEntities.add(r.getGroupId());

            }
        } catch (SQLException e) {
            log.error("Error while reading from row set.", e);
        }

        // Result order comes from HashMap iteration over group ids, not from the order of the
        // query rows.
        List<Result> finalList = new ArrayList<Result>();
        Set<Long> entityIdSet = new HashSet<Long>();
        for (Result r : map.values()) {
            // if unique, insert it...else the first one is already in.
            boolean unique = entityIdSet.add(r.getGroupId());
            if (unique) {
                finalList.add(r);
                if (sponsoredEntities.contains(r.getGroupId())) {
                    sponsored.add(r);
                }
            }
        }

        return new Pair<List<Result>, List<Result>>(sponsored, finalList);
    }

    /**
     * Inserts a pending override row in entity_exception through the "dbmasterwrite" pool. The
     * lowercased tag is used as the column name, so tag "TITLE" writes to column title; value is
     * bound as a parameter and id is appended as a number.
     */
    public static void addSingleStrValueOverride(Long id, String value, String tag) {

        if (value == null || value.trim().length() == 0) {
            // TODO need to throw error
            return;
        }

        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
        String qry =
                "INSERT INTO entity_exception (" + tag.toLowerCase()
                        + ", entity_id, override, approved) VALUES (?," + id + ",'t',null)";
        tv.add(new TypeValue(Types.VARCHAR, value));
        DBAccess.update(qry, tv, null, "dbmasterwrite");
    }

    /**
     * Replaces the entity's redirect row with one that stores a location id and a comma-separated
     * list of its time-sensitive category ids. Each LocationFacet overwrites locationId, so the
     * last one in the list wins. If none resolves, 0 is stored.
     */
    public static void redirectEvent(long entityId, List<Facet> facets) throws SQLException {
        String txt = "";
        int locationId = 0;
        for (Facet f : facets) {
            if (f instanceof LocationFacet) {
                LocationFacet lf = (LocationFacet) f;
                Location l = lf.value;
                // A stored non-zero location id is taken directly; otherwise the first locations
                // row matching city and state is used, or state alone when the city is null, with
                // ILIKE making the match case-insensitive.
                if (l.getLocationId() != null && l.getLocationId() != 0) {
                    locationId = l.getLocationId();
                } else if (l.getCity() != null) {
                    CachedRowSet crs =
                            DBAccess.select("SELECT location_id FROM locations WHERE city ILIKE '"
                                    + l.getCity().replaceAll("'", "''") + "' AND state ilike '"
                                    + escapeQuotes(l.getState()) + "'");
                    if (crs.next()) {
                        locationId = crs.getInt(1);
                    }
                } else {
                    CachedRowSet crs =
                            DBAccess.select("SELECT location_id FROM locations WHERE state ilike '"
                                    + escapeQuotes(l.getState()) + "'");
                    if (crs.next()) {
                        locationId = crs.getInt(1);
                    }
                }

            }
        }

        CachedRowSet categoryCrs =
                DBAccess.select("SELECT DISTINCT category_id FROM ri_metadata WHERE time_sensitive='t' AND group_id="
                        + entityId);
        // Categories 12 and 40 give "12,40,", and the final comma is cut next.
        while (categoryCrs.next()) {
            txt += categoryCrs.getInt(1) + ",";
        }
        // At least one time-sensitive category row must exist; with none, substring(0, -1) throws
        // and neither the delete nor the insert runs.
        txt = txt.substring(0, txt.length() - 1);

        // The delete comes before the insert so that the entity keeps a single redirect row.
        DBEntityRedirect.deleteFromEntityRedirectBySourceEntityId(null, null, Arrays.asList(entityId));

        DBEntityRedirect.insertToEntityRedirect(entityId, txt, locationId);

    }

    /**
     * Mutates facetsNew in place. The time-sensitivity lookup comes first, so non-event results
     * cost only that one query.
     */
    public static void facetVenueFromLocation(int resultId, List<Facet> facetsNew) {
        // for an event without a venue facet, look up a venue by its location
        // and add it as a venue facet.

        boolean isEvent = DBDomain.selectTimeSensitive(resultId);
        if (!isEvent) return;

        boolean hasVenueFacet = FacetUtil.findVenueFromFacetList(facetsNew) != null;
        if (hasVenueFacet) return;

        Location loc = FacetUtil.findLocationFacet(facetsNew);
        if (loc == null) return;

        // The venue found by location is appended only when one exists; otherwise the list is left
        // unchanged.
        Venue venue = DBVenue.getVenueByLocation(loc);
        if (venue != null) {
            facetsNew.add(new VenueFacet("OUT", "VENUE", venue));
        }
    }

    /**
     * True only when the entity row exists and its status is 'c' or 'd'. A SQLException is logged
     * and treated as false, which lets updateEntityStatus go ahead with the update.
     */
    public static boolean isImmutableEntityStatus(Long entityId) {
        String qry =
                "SELECT status FROM entity WHERE entity_id = ? and (status = ? or status = ?)";

        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
        tv.add(new TypeValue(Types.BIGINT, entityId));
        tv.add(new TypeValue(Types.VARCHAR, "c"));
        tv.add(new TypeValue(Types.VARCHAR, "d"));

        CachedRowSet crs = DBAccess.select(qry, tv);

        try {
            if (crs.next() == false) {
                return false;
            }

        } catch (SQLException e) {
            log.error("entityId: " + entityId + " - " + e.getMessage(), e);
            return false;
        }

        return true;
    }

    /**
     * A missing row or a read error leaves status as "", so the method answers false in those
     * cases.
     */
    public static boolean isClosedBusiness(Long entityId) {
        String qry = "SELECT status FROM entity WHERE entity_id = ?";
        String status = "";
        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
        tv.add(new TypeValue(Types.BIGINT, entityId));

        CachedRowSet crs = DBAccess.select(qry, tv);
        try {
            if (crs.next()) {
                status = crs.getString("status");
            }
        } catch (SQLException e) {
            log.error("Error while reading from row set.", e);
        }
        return status.equals("c");
    }

    /**
     * Same as the full overload with redirect tracing turned off.
     */
    public static List<Entity> getEntities(String eventIds, Map<Integer, Affiliate> affiliates,
                                           Map<Integer, String> catStrMap, Map<Integer, Boolean> timeSenMap,
                                           boolean includeVenueResults, String profileStr, Map<Integer, String> catImageMap,
                                           String imageServerVersion, String geocoder) {
        boolean traceRedirectedEntity = false;
        int maxNoOfRedirectTrace = 0;
        return getEntities(eventIds, affiliates, catStrMap, timeSenMap, includeVenueResults, profileStr, catImageMap, imageServerVersion,geocoder, traceRedirectedEntity,
                maxNoOfRedirectTrace);
    }

    /**
     * Parses the comma-separated ids with Long.parseLong, so blank or padded pieces throw
     * NumberFormatException. Each id is loaded through selectEntity2, and the resulting Entity is
     * placed at that id's position in the input. Anything other than a DecoratedEntity, such as a
     * redirect or null, yields an Entity with no entries that is still marked not expired.
     */
    public static List<Entity> getEntities(String eventIds, Map<Integer, Affiliate> affiliates,
                                           Map<Integer, String> catStrMap, Map<Integer, Boolean> timeSenMap,
                                           boolean includeVenueResults, String profileStr, Map<Integer, String> catImageMap,
                                           String imageServerVersion, String geocoder,
                                           boolean traceRedirectedEntity, int maxNoOfRedirectTrace) {
        List<Long> entityIds = new ArrayList<Long>();
        List<Entity> entityList = new ArrayList<Entity>();
        String[] entityIdStrs = eventIds.split(",");

        for (String entityIdStr : entityIdStrs) {
            entityIds.add(Long.parseLong(entityIdStr));
        }

        Entity[] entityArray = new Entity[entityIds.size()];
        for (Long entityId : entityIds) {
            boolean timeSensitive = false;
            List<CatalogEntry> entries = new ArrayList<CatalogEntry>();

            Object obj =
                    selectEntity2(entityId, affiliates, catStrMap, timeSenMap, includeVenueResults, profileStr,
                            catImageMap, imageServerVersion, geocoder);
            long originalEntityId = entityId;

            // With tracing on, a redirect is followed up to maxNoOfRedirectTrace hops, stopping at
            // the first non-redirect result. With "5" redirecting to 7, and 7 in the cube, one hop
            // returns entity 7's data under id 7 in slot 0.
            if (obj instanceof EntityRedirect && traceRedirectedEntity) {
                for (int currentNoOfRedirectTrace = 1; currentNoOfRedirectTrace <= maxNoOfRedirectTrace; currentNoOfRedirectTrace++) {
                    EntityRedirect er = (EntityRedirect) obj;
                    long redirectedEntityId = er.getEntityId();

                    log.info("Tracing redirected entity | src: " + entityId + ", dest: " + redirectedEntityId +
                            " | current try: " + currentNoOfRedirectTrace + ", max try: " + maxNoOfRedirectTrace);

                    obj = selectEntity2(redirectedEntityId, affiliates, catStrMap,
                            timeSenMap, includeVenueResults, profileStr, catImageMap, imageServerVersion, geocoder);
                    entityId = redirectedEntityId;
                    if (!(obj instanceof EntityRedirect)) {
                        break;
                    }
                }
            }

            if (obj instanceof DecoratedEntity) {
                DecoratedEntity de = (DecoratedEntity) obj;
                entries = de.getEntity().getEntries();
                timeSensitive = de.getEntity().isTimeSensitive();
            }
            Entity e = new Entity(entries);
            e.setId(entityId);
            e.setTimeSensitive(timeSensitive);
            // The slot is found through the original id, not the final redirect target. With
            // duplicate ids indexOf returns the first position each time, so later copies
            // overwrite that slot and the duplicates' own slots stay null.
            entityArray[entityIds.indexOf(originalEntityId)] = e;
        }

        for (int i = 0; i < entityArray.length; i++) {
            Entity e = entityArray[i];
            if (e != null) {
                e.setIsExpired(false);
                entityList.add(e);

            } else {
                // Only slots that were never filled, which happens only with duplicate input ids,
                // become empty entities marked expired and carrying the id from the input list.
                Entity expiredEntity = new Entity(new ArrayList<CatalogEntry>());
                expiredEntity.setIsExpired(true);
                expiredEntity.setId(entityIds.get(i));
                entityList.add(expiredEntity);
            }
        }

        return entityList;
    }

    /**
     * Uses the TA resolver name as the geocoder and passes Integer.MAX_VALUE as maxDates.
     */
    public static Object selectEntity2(Long entityId, Map<Integer, Affiliate> affiliates,
                                       Map<Integer, String> catStrMap, Map<Integer, Boolean> timeSenMap,
                                       boolean includeVenueResults, String profileStr, Map<Integer, String> catImageMap,String imageServerVersion) {
        return selectEntity2(entityId, affiliates, catStrMap,
                timeSenMap, includeVenueResults, profileStr, catImageMap, imageServerVersion, Location.Resolver.TA.name());
    }

    /**
     * Uses the TA resolver name as the geocoder with the caller's date limit.
     */
    public static Object selectEntity2(Long entityId, Map<Integer, Affiliate> affiliates,
                                       Map<Integer, String> catStrMap, Map<Integer, Boolean> timeSenMap,
                                       boolean includeVenueResults, String profileStr, Map<Integer, String> catImageMap,
                                       String imageServerVersion, int maxDates) {
        return selectEntity2(entityId, affiliates, catStrMap,
                timeSenMap, includeVenueResults, profileStr, catImageMap, imageServerVersion, Location.Resolver.TA.name(),
                maxDates);
    }

    /**
     * Passes Integer.MAX_VALUE as maxDates for the given geocoder.
     */
    public static Object selectEntity2(Long entityId, Map<Integer, Affiliate> affiliates,
                                       Map<Integer, String> catStrMap, Map<Integer, Boolean> timeSenMap,
                                       boolean includeVenueResults, String profileStr, Map<Integer, String> catImageMap,
                                       String imageServerVersion, String geocoder) {
        return selectEntity2(entityId, affiliates, catStrMap,
                timeSenMap, includeVenueResults, profileStr, catImageMap, imageServerVersion, geocoder,
                Integer.MAX_VALUE);
    }

    /**
     * Returns one of four outcomes, which callers must tell apart with instanceof: a
     * DecoratedEntity built from the cube row (or null if building it fails), an EntityRedirect
     * pointing at a target entity, an EntityRedirect carrying only location and category for an
     * expired event, or null. Any exception is logged and gives null.
     */
    public static Object selectEntity2(Long entityId, Map<Integer, Affiliate> affiliates,
                                       Map<Integer, String> catStrMap, Map<Integer, Boolean> timeSenMap,
                                       boolean includeVenueResults, String profileStr, Map<Integer, String> catImageMap,
                                       String imageServerVersion, String geocoder, int maxDates) {
        EntityRedirect ee = null;
        try {

            CachedRowSet crs = DBEntityCube.selectAllEntityCubeByEntityId(entityId);
            if (crs.next()) {
                return extractEntity2(crs, affiliates, Boolean.valueOf(includeVenueResults), imageServerVersion,geocoder, maxDates);
            }

            log.info("Entity not found in cube: " + entityId);
            ee = selectEntityFromEntityRedirect(entityId);
            if (ee != null) {
                log.info("entityRedirect for entity: " + entityId);
                return ee;
            }

            // last ditch effort...not in the cube and not redirected, maybe it's an expired event.
            ee = selectExpiredEvent(entityId);
            if (ee == null)
                return null;

            log.info("expiredEntity for entity: " + entityId);
            return ee;
        } catch (Exception e) {
            log.error("entityId: " + entityId + " - " + e.getMessage(), e);
            return null;
        }
    }

    enum EntityError {
        MissingEntity
    }

    /**
     * The message is stored in its own field and not passed to the Exception constructor, so the
     * inherited getMessage() returns null.
     */
    public static class EntityException extends Exception {
        private static final long serialVersionUID = -3449953556747111675L;

        private final EntityError code;

        private final String message;

        EntityException(EntityError c, String message) {
            this.message = message;
            code = c;
        }
    }

    private static String cleanUrl(String txt) {
        if (txt != null) {
            txt = txt.toLowerCase().trim();
            if (txt.startsWith("http://") == false)
                txt = "http://" + StringManip.stripHTML(txt);
        }

        return txt;
    }

    /**
     * Builds a small Result for each upcoming event at the venue, with title, first date range and
     * categories looked up in catMap. Events with no date rows are skipped. Any exception ends the
     * loop and returns the results built so far.
     */
    private static List<Result> selectEntityVenueByVenueEntityId(long entityId,
                                                                 Map<Integer, Category> catMap) {
        List<Result> results = new ArrayList<Result>();
        TimePoint currentTime = new TimePoint();

        try {

            CachedRowSet crs = selectAllEntityVenueByVenueEntityId(entityId);

            while (crs.next()) {
                List<Facet> facets = new ArrayList<Facet>();
                long childEntityId = crs.getLong("entity_id");
                String title = crs.getString("title");

                List<TimeRange> dateTimeList =
                        DBEntityDatetime.selectEntityDateTimeByEntityId(childEntityId);

                if (dateTimeList != null && dateTimeList.size() != 0) {
                    TimeRange tr = dateTimeList.get(0);
                    facets.add(new StringValueFacet("OUT", "TITLE", title));
                    facets.add(new DateTimeFacet("OUT", "DateTime", tr));
                    List<Integer> categoryList = DBEntityCategory.getCategoryIds(childEntityId);
                    for (Integer categoryId : categoryList) {
                        Category referenceCategory = catMap.get(categoryId);
                        // Copies id and name into a new Category rather than reusing the map's
                        // object.
                        facets.add(new DomainFacet(
                                "OUT",
                                "CATEGORY",
                                new Category(referenceCategory.getId(), referenceCategory.getName())));
                    }

                    Result r = new Result(0, facets, null);
                    r.setGroupId(childEntityId);
                    r.setTimeRange(tr);
                    results.add(r);
                }
            }

        } catch (Exception e) {
            log.error("entityId: " + entityId + " - " + e.getMessage(), e);
        }
        return results;
    }

    /**
     * Returns the first venue linked to the event, with its location type fixed to "CITY"; no link
     * or any error gives null.
     */
    public static Venue selectEntityVenueByEventEntityId(long entityId) {

        Venue venue = null;
        try {

            CachedRowSet crs = selectAllEntityVenueByEventEntityId(entityId);

            if (crs.next()) {
                long venueEntityId = crs.getLong("entity_id");
                String title = crs.getString("title");
                String city = crs.getString("city");
                String state = crs.getString("state");

                venue = new Venue(Long.valueOf(venueEntityId), title, city, "CITY", state);
            }
        } catch (Exception e) {
            log.error("entityId: " + entityId + " - " + e.getMessage(), e);
        }

        return venue;
    }

    /**
     * Builds one placeholder per id with SQLStringUtil and binds the ids as BIGINT in the same
     * order, using the default pool. In each row the venue's id is aliased venue_entity_id and the
     * event's id is aliased entity_id.
     */
    public static CachedRowSet selectEntityVenueByEventEntityId(List<Long> entityIds) {
        String qry =
                "select ec.entity_id as venue_entity_id, ev.child_entity_id AS entity_id, ec.title, ec.city, ec.state from entity_venue ev, entity_cube ec "
                        + "where ec.entity_id = ev.entity_id and ev.child_entity_id IN "
                        + SQLStringUtil.CollectionToSQLInParameters(entityIds);

        ArrayList<TypeValue> tvs = new ArrayList<TypeValue>();
        for (Long entityId : entityIds) {
            tvs.add(new TypeValue(Types.BIGINT, entityId));
        }
        CachedRowSet crs = DBAccess.select(qry, tvs);

        return crs;
    }

    /**
     * Today's date is written as an unpadded year-month-day literal. DISTINCT ON (ec.entity_id)
     * keeps an event with several date rows from appearing more than once, and LIMIT caps the rows
     * at five.
     */
    public static CachedRowSet selectAllEntityVenueByVenueEntityId(long entityId) {
        TimePoint today = DBResult.getToday();

        String endTimeStr =
                "'" + today.getYear() + "-" + today.getMonthOrdinal() + "-" + today.getDay() + "'";
        String qry =
                "select DISTINCT ON (ec.entity_id) ec.* from entity_venue ev, entity_cube ec, entity_datetime ed "
                        + "where ec.entity_id = ev.child_entity_id  AND ec.entity_id = ed.entity_id AND ev.entity_id = ? AND end_time>="
                        + endTimeStr + " LIMIT 5";

        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
        tv.add(new TypeValue(Types.BIGINT, Long.valueOf(entityId)));
        CachedRowSet crs = DBAccess.select(qry, tv, "masterdb");

        return crs;
    }

    /**
     * Returns the raw row set of venues linked to one event through the "masterdb" pool; the
     * caller reads and closes it.
     */
    public static CachedRowSet selectAllEntityVenueByEventEntityId(long entityId) {

        String qry =
                "select ec.entity_id, ec.title, ec.city, ec.state from entity_venue ev, entity_cube ec "
                        + "where ec.entity_id = ev.entity_id and ev.child_entity_id = ? ";

        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
        tv.add(new TypeValue(Types.BIGINT, Long.valueOf(entityId)));

        CachedRowSet crs = DBAccess.select(qry, tv, "masterdb");

        return crs;
    }

    /**
     * Adds one string facet per site review id, holding that Source's call-to-action URL and
     * tagged with the Source's id.
     */
    private static void processURLMap(Map<Integer, Source> map, List<CatalogEntry> entries,
                                      String tagName) {
        if (map != null) {
            for (Integer siteReviewId : map.keySet()) {
                entries.add(new CatalogEntry(new StringValueFacet("OUT", tagName, map
                        .get(siteReviewId).getCallToActionURL()), map.get(siteReviewId).getId().intValue()));
            }
        }
    }

    /**
     * Each site review id's list of strings becomes one facet. Its source is looked up in urlMap
     * key 4, falling back to the SCOUT_ME_SITE_REVIEW_ID entry and then to 0. urlMap must contain
     * key 4 whenever map is non-empty, because get(4) is dereferenced directly.
     */
    private static void processCollectionMap(List<CatalogEntry> entries,
                                             Map<Integer, Map<Integer, Source>> urlMap, Map<Integer, List<String>> map,
                                             String tagName) {
        if (map != null) {
            for (Integer siteReviewId : map.keySet()) {

                Source source = urlMap.get(4).get(siteReviewId);
                source =
                        source == null ? urlMap.get(Integer.valueOf(4)).get(
                                Integer.valueOf(SCOUT_ME_SITE_REVIEW_ID)) : source;
                int sourceId = source == null ? 0 : source.getId();
                entries.add(new CatalogEntry(new StringValueFacet("OUT", tagName, map
                        .get(siteReviewId)), sourceId));
            }
        }
    }

    /**
     * Public entry point that fixes the geocoder to the TA resolver and passes Integer.MAX_VALUE
     * as maxDates; the row set must already be positioned on a row.
     */
    public static DecoratedEntity extractEntity2(CachedRowSet crs,
                                                 Map<Integer, Affiliate> affiliates, Boolean includeVenueResults, String imageServerVersion) {
        return extractEntity2(crs, affiliates, includeVenueResults, imageServerVersion, Location.Resolver.TA.name(), Integer.MAX_VALUE);
    }

    /**
     * Reads the current cube row, so the caller must have called next(). It gathers facets from
     * several tables into CatalogEntry objects and wraps the Entity, the key-4 sources and any
     * venue events in a DecoratedEntity. Any exception is logged and yields null.
     */
    private static DecoratedEntity extractEntity2(CachedRowSet crs,
                                                 Map<Integer, Affiliate> affiliates, Boolean includeVenueResults,
                                                 String imageServerVersion, String geocoder, int maxDates) {

        try {
            long entityId = crs.getLong("entity_id");
            boolean isCrawlable = crs.getBoolean("is_crawlable");
            boolean timeSensitive = crs.getBoolean("time_sensitive");
            String lastModified = crs.getString("last_modified");
            String title = crs.getString("title");
            String hours = crs.getString("hours");
            String email = crs.getString("email");
            String phone = crs.getString("phone");
            String website = crs.getString("website");
            String streetAddress = crs.getString("street_address");
            String city = crs.getString("city");
            String state = crs.getString("state");
            String zip =
                    crs.getString("zip");
            double latitude = crs.getDouble("latitude");
            double longitude = crs.getDouble("longitude");
            int locationId = crs.getInt("location_id");
            String resolver = crs.getString("resolver");

            // Primary location columns are used unless their resolver differs from the requested
            // geocoder and the secondary resolver_b matches it; in that case every _b column
            // replaces the primary one. With resolver "X", geocoder "TA" and resolver_b "TA", the
            // _b values are used.
            if(resolver == null || !resolver.equalsIgnoreCase(geocoder)) {
                // fall back to the secondary location if that one was resolved by the requested geocoder
                String resolver_b = crs.getString("resolver_b");

                if (resolver_b != null && resolver_b.equalsIgnoreCase(geocoder)) {
                    streetAddress = crs.getString("street_address_b");
                    city = crs.getString("city_b");
                    state = crs.getString("state_b");
                    zip = crs.getString("zip_b");
                    latitude = crs.getDouble("latitude_b");
                    longitude = crs.getDouble("longitude_b");
                    locationId = crs.getInt("location_id_b");
                    resolver = crs.getString("resolver_b");
                } else {
                    if (DEBUG) log.debug("Location is not resolved by " + geocoder + ". Use default.");
                }
            }

            // getDouble and getInt return 0 for SQL NULL, so missing ratings read as 0.
            double priceRating = crs.getDouble("price_rating");
            double avgRating = crs.getDouble("avg_rating");
            int totalNoOfRatings = crs.getInt("total_no_of_ratings");

            List<CatalogEntry> entries = new ArrayList<CatalogEntry>();

            FacetUtil.addSingleStringFacet(entries, title, "TITLE", null);
            FacetUtil.addSingleStringFacet(entries, hours, "HOURS", null);
            FacetUtil.addSingleStringFacet(entries, email, "EMAIL", null);
            FacetUtil.addSingleStringFacet(entries, phone, "PHONE", null);
            FacetUtil.addSingleStringFacet(entries, cleanUrl(website), "WEBSITE", null);
            entries.add(new CatalogEntry(FacetUtil.createTrustedLocationFacet(locationId, latitude,
                    longitude, streetAddress, null, zip, city, state, null, null, resolver), null));

            // The overall rating facet is always added, even with zero ratings, while a price
            // rating appears only when it is positive.
            entries.add(new CatalogEntry(new OverallRatingFacet("OUT",
                    "OVERALL_RATING", new OverallRating(Integer.valueOf(totalNoOfRatings), Double
                    .valueOf(avgRating))), null));

            if (priceRating > 0) {
                entries.add(new CatalogEntry(new PriceRatingFacet("OUT",
                        "PRICE_RATING", priceRating), null));
            }

            // BEGIN DateTime
            // grab the datetime and plop it into the facet.
            List<TimeRange> timeRangeList =
                    DBEntityDatetime.selectEntityDateTimeByEntityId(entityId, true, maxDates);

            // Each date range, up to maxDates, becomes its own DateTime facet.
            for (TimeRange tr : timeRangeList) {
                if (DEBUG) log.debug(tr.toString());
                entries.add(new CatalogEntry(new DateTimeFacet("OUT", "DateTime", tr),
                        null));
            }
            // END DateTime

            Map<Integer, Map<Integer, Source>> urlMap = DBEntityUrl.selectEntityURLByEntityId(entityId);

            // Order matters: IMAGE1 entries must already be in the list before
            // hasGoogleGraphicCallInImage1 scans them, because that result decides whether
            // IMAGEAPICALL URLs are rewritten. Each group is sorted on its own and appended, so
            // IMAGE2 entries stay ahead of IMAGE1.
            processImageURLMap(urlMap.get(2), entries, "IMAGE2", imageServerVersion, false);
            processImageURLMap(urlMap.get(1), entries, "IMAGE1", imageServerVersion, false);
            boolean hasGoogleGraphicCallInImage1 = hasGoogleGraphicCallInImage1(entries);
            processImageURLMap(urlMap.get(3), entries, "IMAGEAPICALL", imageServerVersion, hasGoogleGraphicCallInImage1);
            // Entries under urlMap key 4 become CALL_TO_ACTION_URL facets and those under key 6
            // become MENU_URL facets.
            processURLMap(urlMap.get(4), entries, "CALL_TO_ACTION_URL");
            processURLMap(urlMap.get(6), entries, "MENU_URL");

            // Passed by value, so addAffiliateEntry's changes to this flag are not seen here; at
            // most one affiliate entry is added.
            boolean hasTicketLink = false;
            Map<Integer, Source> affiliateMap = urlMap.get(4);
            addAffiliateEntry(affiliates, entries, urlMap, hasTicketLink, affiliateMap);

            // grab the category ids
            Set<Integer> allowedCats = DBDomain.selectHierarchyFromParentId(62000);
            // Categories are fetched only for the ids in allowedCats, and entity categories
            // outside that set are skipped below.
            Map<Integer, Category> catMap = DBDomain.getCategoryMap(allowedCats);

            List<Integer> categoryList = DBEntityCategory.getCategoryIds(entityId);
            for (Integer categoryId : categoryList) {
                // check if the categoryId is one of the few that we allow.
                if (allowedCats.contains(categoryId))
                    entries.add(new CatalogEntry(new DomainFacet("OUT", "CATEGORY",
                            catMap.get(categoryId)), null));
            }

            // Descriptions and reviews both draw their sources from urlMap key 4, so urlMap must
            // hold that key when either map has entries.
            processCollectionMap(entries, urlMap,
                    DBEntityDescription.selectEntityDescriptionByEntityId(entityId), "DESCRIPTION");
            processCollectionMap(entries, urlMap,
                    DBEntityReview.selectEntityReviewMapByEntityId(entityId), "REVIEWS");

            List<Result> entityResults = null;

            // Venue events are sorted by Result.DATE_ORDER, cut to the first ten, numbered from 0,
            // and given an IMAGE1 facet; when includeVenueResults is false, entityResults stays
            // null.
            if (includeVenueResults) {
                entityResults = selectEntityVenueByVenueEntityId(entityId, catMap);

                Collections.sort(entityResults, Result.DATE_ORDER);

                // limit the number of events from a venue.
                entityResults = entityResults.size() > 10 ? new ArrayList<Result>(entityResults.subList(0, 10)) : entityResults;

                int ordinal = 0;
                for (Result r : entityResults) {
                    r.ordinal = ordinal++;
                    r.getFacets().add(new StringValueFacet("OUT", "IMAGE1", DBEntityUrl.selectEntityImageUrl(r.getGroupId(), imageServerVersion)));
                }
            }

            // see if venue information is available for the entity - add a venue facet
            Venue venue = selectEntityVenueByEventEntityId(entityId);

            if (venue != null) {
                entries.add(new CatalogEntry(new VenueFacet("OUT", "VENUE", venue),
                        null));
            }

            Entity entity = new Entity(entries);
            entity.setId(entityId);
            // Additional info starts as an empty list.
            entity.setAdditionalInfo(new ArrayList<AdditionalInfo>());
            entity.setTimeSensitive(timeSensitive);
            entity.setCrawlable(isCrawlable);
            entity.setLastModified(lastModified);

            // Must run after all entries are created, because it rewrites Source ids in urlMap and
            // in the entries in place. The source list built next therefore holds the renumbered
            // key-4 Source objects.
            fabricateSourceIds(entries, urlMap);

            List<Source> sourceList = urlMap.get(Integer.valueOf(4)) == null ? new ArrayList<Source>()
                    : new ArrayList<Source>(urlMap.get(Integer.valueOf(4)).values());

            return new DecoratedEntity(entity, sourceList, entityResults);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }

        return null;
    }

    /**
     * Casts every IMAGE1 facet to StringValueFacet and reports true as soon as one of its values
     * contains "getGoogleGraphic_".
     */
    private static boolean hasGoogleGraphicCallInImage1(List<CatalogEntry> entries) {

        for (CatalogEntry ce : entries) {

            if (ce.facet.getTagName().equals("IMAGE1")) {
                StringValueFacet svf = (StringValueFacet) ce.facet;
                for (String val : svf.getValue()) {
                    if (val.contains("getGoogleGraphic_")) {
                        return true;
                    }
                }

            }
        }

        return false;
    }

    /**
     * Goes through the key-4 site review ids in HashMap order and adds an AffiliateActionFacet for
     * the first one that is a known affiliate, then returns. "Check Tickets" affiliates are
     * skipped only when hasTicketLink arrives true; with false the first affiliate found is used
     * whatever its label. affiliates must be non-null whenever affiliateMap is.
     */
    private static void addAffiliateEntry(Map<Integer, Affiliate> affiliates, List<CatalogEntry> entries, Map<Integer, Map<Integer, Source>> urlMap, boolean hasTicketLink, Map<Integer, Source> affiliateMap) {
        if (affiliateMap != null) {
            for (int siteReviewId : affiliateMap.keySet()) {

                if (affiliates.keySet().contains(siteReviewId)) {
                    Affiliate aa = affiliates.get(siteReviewId);

                    if (aa.getCallToActionLabel().equalsIgnoreCase("Check Tickets") && !hasTicketLink) {
                        hasTicketLink = true;
                    } else if (aa.getCallToActionLabel().equalsIgnoreCase("Check Tickets") && hasTicketLink) {
                        continue;
                    }

                    // The URL comes from urlMap key 4, the same map as affiliateMap in the call
                    // from extractEntity2.
                    Source source = urlMap.get(4).get(siteReviewId);
                    AffiliateAction ac =
                            new AffiliateAction(aa, source
                                    .getCallToActionURL());

                    entries.add(new CatalogEntry(new AffiliateActionFacet("OUT",
                            "AffiliateAction", ac), source.getId().intValue()));

                    // just show one for now
                    return;

                }
            }
        }
    }

    /**
     * Each URL is resolved through toUrlWithImageServer and optionally rewritten to the graphic
     * form. The group is sorted with IMAGE_SOURCE_ORDER and then appended, so the sort never mixes
     * entries from different tags. The sort runs before fabricateSourceIds, on the ids as loaded.
     */
    private static void processImageURLMap(Map<Integer, Source> map, List<CatalogEntry> entries, String tagName, String imageServerVersion, boolean hasGoogleGraphicInImage1) {
        List<CatalogEntry> imgEntries = new ArrayList<CatalogEntry>();
        if (map != null) {
            for (int siteReviewId : map.keySet()) {
                String imageUrl = toUrlWithImageServer(map.get(siteReviewId).getCallToActionURL(), imageServerVersion);
                if (hasGoogleGraphicInImage1) {
                    imageUrl = convertUrlToGoogleGraphic(imageUrl);
                }
                imgEntries.add(new CatalogEntry(new StringValueFacet("OUT", tagName,
                        imageUrl), map.get(siteReviewId).getId().intValue()));
            }

            Collections.sort(imgEntries, IMAGE_SOURCE_ORDER);
            entries.addAll(imgEntries);
        }
    }

    /**
     * replaceAll takes a regular expression, but the pattern is plain letters, so every literal
     * occurrence is replaced.
     */
    private static String convertUrlToGoogleGraphic(String imageUrl) {
        return imageUrl.replaceAll("googleImageAPI", "googleGraphicAPI");
    }

    /**
     * Three-level ordering where false sorts before true: entries whose sources include
     * GOOGLE_SITE_REVIEW_ID go last, then among ties those with USER_EDIT_SITE_REVIEW_ID, then
     * those with SCOUT_ME_SITE_REVIEW_ID. An entry with the user-edit id sorts after one with only
     * the SCOUT_ME id, because the user-edit test decides first.
     */
    public static final Comparator<CatalogEntry> IMAGE_SOURCE_ORDER =
            new Comparator<CatalogEntry>() {
                public int compare(CatalogEntry e1, CatalogEntry e2) {
                    Set<Source> source1 = e1.source;
                    Set<Source> source2 = e2.source;

                    Set<Integer> sourceIds1 = new HashSet<Integer>();
                    Set<Integer> sourceIds2 = new HashSet<Integer>();
                    for(Source s1: source1) {
                        sourceIds1.add(s1.getId());
                    }
                    for(Source s2: source2) {
                        sourceIds2.add(s2.getId());
                    }

                    Boolean containsGoogle1 = sourceIds1.contains(GOOGLE_SITE_REVIEW_ID);
                    Boolean containsGoogle2 = sourceIds2.contains(GOOGLE_SITE_REVIEW_ID);

                    if(containsGoogle1 != containsGoogle2) {
                        return containsGoogle1.compareTo(containsGoogle2);
                    }

                    Boolean containsUserEdit1 = sourceIds1.contains(USER_EDIT_SITE_REVIEW_ID);
                    Boolean containsUserEdit2 = sourceIds2.contains(USER_EDIT_SITE_REVIEW_ID);

                    if(containsUserEdit1 != containsUserEdit2) {
                        return containsUserEdit1.compareTo(containsUserEdit2);
                    }

                    Boolean containsScoutMe1 = sourceIds1.contains(SCOUT_ME_SITE_REVIEW_ID);
                    Boolean containsScoutMe2 = sourceIds2.contains(SCOUT_ME_SITE_REVIEW_ID);

                    return containsScoutMe1.compareTo(containsScoutMe2);
                }
            };

    /**
     * Relative URLs containing "googleImageAPI" are prefixed with the property
     * "<imageServerVersion>.imageServerURL"; every other URL goes to DBImage.processImageLink with
     * the "106x106" profile. The property is read and trimmed on every call, even when it is not
     * used.
     */
    public static String toUrlWithImageServer(String callToActionURL, String imageServerVersion) {
	    final String internalImageServerUrl = PropertyManager.getProperty(imageServerVersion+".imageServerURL").trim();
	    final String profileStr = "106x106";
	    if (isRelativeInternalImageUrl(callToActionURL)) {
	        return internalImageServerUrl + callToActionURL;
        } else {
	        return DBImage.processImageLink(callToActionURL, profileStr, imageServerVersion);
        }
    }

	private static boolean isRelativeInternalImageUrl(String url) {
        return url.contains("googleImageAPI") && isRelativeUrl(url);
    }

    /**
     * A string that URI cannot parse counts as relative; a parsed URI is relative when it has no
     * scheme.
     */
    private static boolean isRelativeUrl(String url) {
	    URI u;
	    try {
	        u = new URI(url);
        } catch (URISyntaxException e) {
	        return true;
        }
        return !u.isAbsolute();
    }

    /**
     * Replaces site review ids with small sequential numbers starting at 1. A site review id under
     * several URL types gets the same number, but the numbering follows HashMap iteration, so it
     * can differ between calls. Each entry's non-null Source id is then looked up as a key of this
     * map, and an id with no mapping becomes null.
     */
    private static void fabricateSourceIds(List<CatalogEntry> entries, Map<Integer, Map<Integer, Source>> urlMap) {
        Map<Integer, Integer> fabricatedIdMap = new HashMap<Integer, Integer>();
        int i = 1;
        for (Integer urlTypeId: urlMap.keySet()) {
            Map<Integer, Source> siteReviewMap = urlMap.get(urlTypeId);
            for(Integer siteReviewId: siteReviewMap.keySet()) {
                if(!fabricatedIdMap.containsKey(siteReviewId)) {
                    fabricatedIdMap.put(siteReviewId, i++);
                }
                siteReviewMap.get(siteReviewId).setId(fabricatedIdMap.get(siteReviewId));
            }
        }

        for (CatalogEntry c : entries) {
            if (c.source != null) {
                for (Source s : c.source) {
                    if (s != null && s.getId() != null) {
                        s.setId(fabricatedIdMap.get(s.getId()));
                    }
                }
            }
        }
    }

    /**
     * Defaults to a null connection and the "dbmasterwrite" pool.
     */
    public static Long insertEntity(String status) {
        return insertEntity(null, "dbmasterwrite", status);
    }

    /**
     * Uses RETURNING to get the generated id in the same statement; any failure is logged and
     * returns null.
     */
    public static Long insertEntity(Connection connection, String dbPool, String status) {
        Long entityId = null;
        try {
            String query =
                    "INSERT INTO entity(status) VALUES (?) RETURNING entity_id";
            ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
            tv.add(new TypeValue(Types.VARCHAR, status));
            CachedRowSet crs =
                    DBAccess.updateWithReturn(query, tv, connection, dbPool);
            if (crs.next()) {
                entityId = crs.getLong("entity_id");
            }

        } catch (Exception ex) {
            log.error("Failed to insert entity", ex);
        }
        return entityId;
    }

    /**
     * Inserts with a caller-chosen id through the default pool; failures are logged and not
     * rethrown.
     */
    public static void insertEntity(Long entityId, String status) {
        try {
            String query =
                    "INSERT INTO entity(entity_id, status) VALUES (?,?)";
            ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
            tv.add(new TypeValue(Types.BIGINT, entityId));
            tv.add(new TypeValue(Types.VARCHAR, status));
            DBAccess.update(query, tv);
        } catch (Exception ex) {
            log.error("Failed to insert merging_execution", ex);
        }
    }

    /**
     * Runs on the caller's connection, which lets it join that connection's transaction; errors
     * are not caught here.
     */
    public static void deleteEntity(Connection conn, Long entityId) {
        String qry = "delete from entity where entity_id = ?";
        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
        tv.add(new TypeValue(Types.BIGINT, entityId));
        DBAccess.update(qry, tv, conn, "masterdb");
    }

    public static void setEntityPreferred(long entityId, boolean preferred) {
        String qry = "UPDATE entity SET preferred=? WHERE entity_id=?";
        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
        tv.add(new TypeValue(Types.BOOLEAN, preferred));
        tv.add(new TypeValue(Types.BIGINT, entityId));
        DBAccess.update(qry, tv, null, "masterdb");
    }

    /**
     * Returns false when no row exists, and JDBC getBoolean also maps SQL NULL to false; read
     * errors are rethrown as DBRTException.
     */
    public static Boolean getEntityPreferred(long entityId) {
        String qry = "SELECT preferred FROM entity WHERE entity_id=?";
        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
        tv.add(new TypeValue(Types.BIGINT, entityId));
        CachedRowSet crs = DBAccess.select(qry, tv, "masterdb");
        try {
            if (crs.next()) {
                return crs.getBoolean("preferred");
            }
        } catch (SQLException e) {
            throw new DBRTException(e);
        }
        return false;
    }

    /**
     * Collects the ids into a set, so repeated rows collapse; SQLException is passed on to the
     * caller.
     */
    public static final Set<Long> getIdsForBrandCode(final String brandCode)
            throws SQLException {
        final String select = "SELECT entity_id FROM entity_cube WHERE brand_code = ?";
        final RowSet rs = DBAccess.select(select,
                Arrays.asList(new TypeValue(Types.VARCHAR, brandCode)));
        final Set<Long> entityIds = new HashSet<Long>();
        while (rs.next()) {
            entityIds.add(rs.getLong("entity_id"));
        }
        return entityIds;
    }
}
