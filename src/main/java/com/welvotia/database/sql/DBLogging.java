/*
 * Stores access requests and log messages in the "reporting" database, replacing repeated strings
 * with ids from lookup tables. Request paths, request types and host names map to ids through
 * three in-memory maps. The maps are filled from their tables when the class loads and grow by
 * inserting values not yet seen. Access-request rows then reference those ids, written one at a
 * time or as a single batch. Log messages are deduplicated by a String hash plus a field-by-field
 * comparison, and each occurrence is stored as its own instance row pointing at the message.
 */
package com.welvotia.database.sql;

import com.welvotia.database.containers.logging.LoggingAccessRequestInstance;
import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;

import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.rowset.CachedRowSet;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class DBLogging {

    private static Logger log = LogManager.getLogger(DBLogging.class);

    /**
     * Name of the database passed to every DBAccess call in this class; it is public, so other
     * code can target the same database.
     */
    public static final String LOGGING_DB = "reporting";
    /**
     * Each cache maps a stored string to its row id in its lookup table. Loading keeps the last id
     * read for a string that occurs twice.
     */
    private static final Map<String, Integer> CACHED_REQUEST = new HashMap<>();
    private static final Map<String, Integer> CACHED_HOST_NAME = new HashMap<>();
    private static final Map<String, Integer> CACHED_REQUEST_TYPE = new HashMap<>();

    static {
        // Runs once at class initialization. A failed load is only logged and leaves that map
        // empty or partly filled, so later lookups fall back to inserting the value.
        loadCachedRequests();
        loadCachedHostNames();
        loadCachedRequestTypes();
    }

    private static void loadCachedRequests() {
        loadCachedValues("request", "logging_access_request", CACHED_REQUEST);
    }

    private static void loadCachedHostNames() {
        loadCachedValues("host_name", "logging_host_name", CACHED_HOST_NAME);
    }

    private static void loadCachedRequestTypes() {
        loadCachedValues("request_type", "logging_request_type", CACHED_REQUEST_TYPE);
    }

    /**
     * Reads every row of the lookup table into the given map. Because the map is filled in place,
     * rows read before an exception stay in it.
     */
    private static void loadCachedValues(String valueColumnName, String tableName, Map<String, Integer> cachedValues) {
        try {
            String query = "SELECT id, " + valueColumnName + " FROM " + tableName;
            CachedRowSet crs = DBAccess.select(query, LOGGING_DB);
            while (crs.next()) {
                Integer id = crs.getInt("id");
                String value = crs.getString(valueColumnName);
                cachedValues.put(value, id);
            }
        } catch (Exception ex) {
            log.error("Error while reading from row set.", ex);
        }
    }

    private static Integer getCachedRequestId(String request) {
        return getCachedValueId(request, "request", "logging_access_request", CACHED_REQUEST);
    }

    private static Integer getCachedHostNameId(String hostName) {
        return getCachedValueId(hostName, "host_name", "logging_host_name", CACHED_HOST_NAME);
    }

    private static Integer getCachedRequestTypeId(String requestType) {
        return getCachedValueId(requestType, "request_type", "logging_request_type", CACHED_REQUEST_TYPE);
    }

    /**
     * Returns the id for a value, inserting it first when the map lacks it. With INSERT ...
     * RETURNING id the new row's id comes back in a row set and is cached, so a second call for
     * the same value does no database work. Returns null when every step fails.
     */
    private static Integer getCachedValueId(String value, String valueColumnName, String tableName, Map<String, Integer> cachedValues) {
        Integer outputId = null;
        try {
            if (!cachedValues.containsKey(value)) {
                String query = "INSERT INTO " + tableName + " (" + valueColumnName + ") VALUES(?) RETURNING id";

                ArrayList<TypeValue> tv = new ArrayList<>();
                tv.add(new TypeValue(Types.VARCHAR, value));
                try {
                    CachedRowSet crs = DBAccess.updateWithReturn(query, tv, LOGGING_DB);
                    if (crs.next()) {
                        outputId = crs.getInt("id");
                    }
                    // A row set without a row leaves outputId null; throwing here sends that case
                    // into the reload path below rather than caching a null.
                    if (outputId == null) {
                        throw new Exception("Can't cache null id for " + value);
                    }
                    cachedValues.put(value, outputId);
                } catch (Exception ex) {
                    log.error("Failed to insert new cached value " + tableName + "." + valueColumnName + ":" + value + ".  Reloading cache.", ex);
                    // After a failed insert, the id is read from a freshly loaded copy of the
                    // table. A value already stored there, for example by another process, still
                    // yields its id; otherwise the lookup below returns null. The fresh map
                    // replaces only the local reference.
                    cachedValues = new HashMap<>();
                    loadCachedValues(valueColumnName, tableName, cachedValues);
                }
            }
            //value was in or was populated into map.
            outputId = cachedValues.get(value);
        } catch (Exception ex) {
            log.error("Error getting cached value id.", ex);
        }
        return outputId;
    }

    /**
     * Writes one access-request row from ids that are already resolved. Parameters are bound in
     * column order, and a database failure is logged, not thrown.
     */
    public static void insertLoggingAccessRequestInstance(Integer loggingAccessRequestId,
            String requestParameters, Integer loggingAccessRequestTypeId, Timestamp requestTime,
            Integer httpStatus, Integer responseSizeInBytes, Integer loggingHostNameId,
            String ip, Integer processId, Integer threadId, Integer responseDurationInMs) {
        String query = "INSERT INTO logging_access_request_instance (logging_access_request_id, request_parameters, logging_access_request_type_id, "
                + "request_time, http_status, response_size_in_bytes, logging_host_name_id, ip, process_id, thread_id, response_duration_in_ms)"
                + "VALUES(?,?,?,?,?,?,?,?,?,?,?)";
        ArrayList<TypeValue> tv = new ArrayList<>();
        tv.add(new TypeValue(Types.INTEGER, loggingAccessRequestId));
        tv.add(new TypeValue(Types.VARCHAR, requestParameters));
        tv.add(new TypeValue(Types.INTEGER, loggingAccessRequestTypeId));
        tv.add(new TypeValue(Types.TIMESTAMP, requestTime));
        tv.add(new TypeValue(Types.INTEGER, httpStatus));
        tv.add(new TypeValue(Types.INTEGER, responseSizeInBytes));
        tv.add(new TypeValue(Types.INTEGER, loggingHostNameId));
        tv.add(new TypeValue(Types.VARCHAR, ip));
        tv.add(new TypeValue(Types.INTEGER, processId));
        tv.add(new TypeValue(Types.INTEGER, threadId));
        tv.add(new TypeValue(Types.INTEGER, responseDurationInMs));
        try {
            DBAccess.update(query, tv, null, LOGGING_DB);
        } catch (Exception ex) {
            log.error("Failed to insert logging access request instance", ex);
        }
    }

    /**
     * Resolves each instance's three ids through the caches and writes them back into the caller's
     * objects before binding. All rows are then sent in one batch call. A failed lookup leaves a
     * null id bound for that row, and a failed batch is only logged.
     */
    public static void batchInsertLoggingAccessRequestInstances(List<LoggingAccessRequestInstance> loggingAccessRequestInstances) {
        String query = "INSERT INTO logging_access_request_instance (logging_access_request_id, request_parameters, logging_access_request_type_id, "
                + "request_time, http_status, response_size_in_bytes, logging_host_name_id, ip, process_id, thread_id, response_duration_in_ms)"
                + "VALUES(?,?,?,?,?,?,?,?,?,?,?)";
        ArrayList<List<TypeValue>> batchTypeValues = new ArrayList<>();
        for (LoggingAccessRequestInstance loggingAccessRequestInstance : loggingAccessRequestInstances) {
            loggingAccessRequestInstance.setLoggingAccessRequestId(getCachedRequestId(loggingAccessRequestInstance.getRequest()));
            loggingAccessRequestInstance.setLoggingAccessRequestTypeId(getCachedRequestTypeId(loggingAccessRequestInstance.getRequestType()));
            loggingAccessRequestInstance.setLoggingHostNameId(getCachedHostNameId(loggingAccessRequestInstance.getHostName()));
            ArrayList<TypeValue> typeValues = new ArrayList<>();
            typeValues.add(new TypeValue(Types.INTEGER, loggingAccessRequestInstance.getLoggingAccessRequestId()));
            typeValues.add(new TypeValue(Types.VARCHAR, loggingAccessRequestInstance.getRequestParameters()));
            typeValues.add(new TypeValue(Types.INTEGER, loggingAccessRequestInstance.getLoggingAccessRequestTypeId()));
            typeValues.add(new TypeValue(Types.TIMESTAMP, loggingAccessRequestInstance.getRequestTime()));
            typeValues.add(new TypeValue(Types.INTEGER, loggingAccessRequestInstance.getHttpStatus()));
            typeValues.add(new TypeValue(Types.INTEGER, loggingAccessRequestInstance.getResponseSizeInBytes()));
            typeValues.add(new TypeValue(Types.INTEGER, loggingAccessRequestInstance.getLoggingHostNameId()));
            typeValues.add(new TypeValue(Types.VARCHAR, loggingAccessRequestInstance.getIP()));
            typeValues.add(new TypeValue(Types.INTEGER, loggingAccessRequestInstance.getProcessId()));
            typeValues.add(new TypeValue(Types.INTEGER, loggingAccessRequestInstance.getThreadId()));
            typeValues.add(new TypeValue(Types.INTEGER, loggingAccessRequestInstance.getResponseDurationInMS()));
            batchTypeValues.add(typeValues);
        }
        try {
            DBAccess.batchUpdate(query, batchTypeValues, null, LOGGING_DB, true);
        } catch (Exception ex) {
            log.error("Failed to insert logging access request instance", ex);
        }
    }

    /**
     * Unlike the batch path, this overload throws if any of the three ids cannot be resolved. A
     * failure of the insert itself is still only logged by the overload it delegates to.
     * requestSizeInBytes is bound to the response_size_in_bytes column.
     */
    public static void insertLoggingAccessRequestInstance(String request, String requestParameters,
            String requestType, Timestamp requestTime, Integer httpStatus,
            Integer requestSizeInBytes, String hostName, String ip, Integer processId, Integer threadId, Integer responseDurationInMs) throws Exception {

        Integer loggingAccessRequestId = getCachedRequestId(request);
        if (loggingAccessRequestId == null) {
            throw new Exception("Failed to locate loggingAccessRequestId");
        }
        Integer loggingAccessRequestTypeId = getCachedRequestTypeId(requestType);
        if (loggingAccessRequestTypeId == null) {
            throw new Exception("Failed to locate loggingAccessRequestTypeId");
        }
        Integer loggingHostNameId = getCachedHostNameId(hostName);
        if (loggingHostNameId == null) {
            throw new Exception("Failed to locate logginghostNameId");
        }

        insertLoggingAccessRequestInstance(loggingAccessRequestId, requestParameters, loggingAccessRequestTypeId,
                requestTime, httpStatus, requestSizeInBytes, loggingHostNameId, ip, processId, threadId, responseDurationInMs);

    }

    /**
     * Deduplicates by hash and by the stored fields. Messages share one row only when all of their
     * fields are equal, a blank field counting as null.
     */
    public static Integer insertLoggingMessageIfNotExists(String loggerName, String rawMessage, String sourceClass, String sourceMethod, String loggingLevel) {
        // The hash alone is not unique, because fields are concatenated without separators; the
        // select below also compares each field.
        Integer hash = generateLoggingMessageHash(loggerName, rawMessage, sourceClass, sourceMethod, loggingLevel);
        Integer loggingMessageId = selectLoggingMessageId(hash, loggerName, rawMessage, sourceClass, sourceMethod, loggingLevel);
        if (loggingMessageId == null) {
            String query = "INSERT INTO logging_message (id, logger_name, raw_message, source_class, source_method, logging_level, hash)"
                    + " VALUES(?,?,?,?,?,?,?)";
            // The id is taken from the sequence before the insert so that it can be returned
            // without reading the row back.
            loggingMessageId = DBAccess.getNextSeq("logging_message_id_seq", null, LOGGING_DB);
            ArrayList<TypeValue> tv = new ArrayList<>();
            tv.add(new TypeValue(Types.INTEGER, loggingMessageId));
            tv.add(new TypeValue(Types.VARCHAR, loggerName));
            tv.add(new TypeValue(Types.VARCHAR, rawMessage));
            tv.add(new TypeValue(Types.VARCHAR, sourceClass));
            tv.add(new TypeValue(Types.VARCHAR, sourceMethod));
            tv.add(new TypeValue(Types.VARCHAR, loggingLevel));
            tv.add(new TypeValue(Types.INTEGER, hash));
            DBAccess.update(query, tv, null, LOGGING_DB);
        }
        return loggingMessageId;
    }

    /**
     * Matches on the hash only. Since different field sets can share a hash, the id returned may
     * belong to a different message; which row wins is not fixed, because the query has no ORDER
     * BY.
     */
    public static Integer selectLoggingMessageIdByHash(Integer hash) {
        Integer loggingMessageId = null;
        try {
            String query = "SELECT id FROM logging_message WHERE hash=?";
            ArrayList<TypeValue> tv = new ArrayList<>();
            tv.add(new TypeValue(Types.INTEGER, hash));
            CachedRowSet crs = DBAccess.select(query, tv, null, LOGGING_DB);
            if (crs.next()) {
                loggingMessageId = crs.getInt("id");
            }
        } catch (Exception ex) {
            log.error("Error while reading from row set.", ex);
        }
        return loggingMessageId;
    }

    private static Integer selectLoggingMessageId(Integer hash, String loggerName, String rawMessage, String sourceClass, String sourceMethod, String loggingLevel) {
        Integer loggingMessageId = null;
        try {
            String query = "SELECT id, logger_name, raw_message, source_class, source_method, logging_level FROM logging_message WHERE hash=?";
            ArrayList<TypeValue> tv = new ArrayList<>();
            tv.add(new TypeValue(Types.INTEGER, hash));
            CachedRowSet crs = DBAccess.select(query, tv, null, LOGGING_DB);
            // Stops at the first row whose five fields all match; rows that share the hash but
            // differ in a field are skipped.
            while (loggingMessageId == null && crs.next()) {
                if (sameField(crs.getString("logger_name"), loggerName) && sameField(crs.getString("raw_message"), rawMessage)
                        && sameField(crs.getString("source_class"), sourceClass) && sameField(crs.getString("source_method"), sourceMethod)
                        && sameField(crs.getString("logging_level"), loggingLevel)) {
                    loggingMessageId = crs.getInt("id");
                }
            }
        } catch (Exception ex) {
            log.error("Error while reading from row set.", ex);
        }
        return loggingMessageId;
    }

    // As in the hash, a blank or null field counts as absent.
    private static boolean sameField(String stored, String given) {
        // This is not symmetric in form: a non-blank stored value needs an exactly equal given
        // value, so stored "INFO" against given null is false, while stored "  " against given
        // null is true.
        return StringUtils.isBlank(stored) ? StringUtils.isBlank(given) : stored.equals(given);
    }

    /**
     * Concatenates the non-blank fields and returns String.hashCode. Example: loggerName "ab" with
     * rawMessage "c" and loggerName "a" with rawMessage "bc" both hash "abc", which is why
     * selectLoggingMessageId compares fields.
     */
    public static Integer generateLoggingMessageHash(String loggerName, String rawMessage, String sourceClass, String sourceMethod, String loggingLevel) {
        String stringToHash = StringUtils.isBlank(loggerName) ? "" : loggerName;
        stringToHash += StringUtils.isBlank(rawMessage) ? "" : rawMessage;
        stringToHash += StringUtils.isBlank(sourceClass) ? "" : sourceClass;
        stringToHash += StringUtils.isBlank(sourceMethod) ? "" : sourceMethod;
        stringToHash += StringUtils.isBlank(loggingLevel) ? "" : loggingLevel;
        return stringToHash.hashCode();
    }

    /**
     * First finds or creates the logging_message row, then adds an instance row with its own
     * sequence id and returns that instance id. processId and threadId arrive as strings but are
     * bound with the INTEGER type.
     */
    public static Integer insertLoggingMessageInstance(String loggerName, String rawMessage, String sourceClass, String sourceMethod, String loggingLevel,
            String hostName, String ip, String processId, String threadId, Timestamp messageTime) {
        Integer loggingMessageId = insertLoggingMessageIfNotExists(loggerName, rawMessage, sourceClass, sourceMethod, loggingLevel);
        String query = "INSERT INTO logging_message_instance (id, logging_message_id, host_name, ip, process_id, thread_id, message_time) VALUES(?,?,?,?,?,?,?)";
        Integer loggingMessageIntanceId = DBAccess.getNextSeq("logging_message_instance_id_seq", null, LOGGING_DB);
        ArrayList<TypeValue> tv = new ArrayList<>();
        tv.add(new TypeValue(Types.INTEGER, loggingMessageIntanceId));
        tv.add(new TypeValue(Types.INTEGER, loggingMessageId));
        tv.add(new TypeValue(Types.VARCHAR, hostName));
        tv.add(new TypeValue(Types.VARCHAR, ip));
        tv.add(new TypeValue(Types.INTEGER, processId));
        tv.add(new TypeValue(Types.INTEGER, threadId));
        tv.add(new TypeValue(Types.TIMESTAMP, messageTime));
        DBAccess.update(query, tv, null, LOGGING_DB);
        return loggingMessageIntanceId;
    }
}
