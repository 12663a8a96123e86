/*
 * Persists a list of log4j events on one caller-supplied connection. Each event's class, method,
 * level and message text are upserted into logging_message, keyed by an MD5-derived hash. A
 * non-blank stack trace is stored through DBLoggingMessageTrace. DBLoggingMessageInstance then
 * writes one instance row per event in a single batch.
 */
package com.welvotia.database.sql;

import com.welvotia.database.util.DatabaseUtil;
import com.welvotia.util.HashingUtil;
import com.welvotia.util.containers.TypeValue;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.spi.LocationInfo;
import org.apache.log4j.spi.LoggingEvent;

/**
 * DB operations for storing LoggingEvent objects in the database.
 */
public final class DBLoggingMessage {

    private DBLoggingMessage() {}

    public static void insert(List<LoggingEvent> events, String hostName, String processId,
            String appName, Connection conn) throws SQLException {
        // Returns the id of the row with this hash if one exists, otherwise inserts a row and
        // returns its new id. Both hash parameters must carry the same value.
        String insert = "WITH existing AS (SELECT id FROM logging_message WHERE hash = ?), "
                + "inserted AS (INSERT INTO logging_message (class, method, logging_level, message, hash) "
                + "\tSELECT ?, ?, ?, ?, ? \tWHERE NOT EXISTS(SELECT id FROM existing) \tRETURNING id) SELECT id FROM inserted "
                + "UNION SELECT id FROM existing";

        // These five lists are index-aligned: position x in each describes the x-th event, and
        // DBLoggingMessageInstance reads them by that shared index.
        List<Integer> msgIds = new ArrayList<>(events.size());
        List<Integer> traceIds = new ArrayList<>(events.size());
        List<String> threadNames = new ArrayList<>(events.size());
        List<Date> msgTimes = new ArrayList<>(events.size());
        List<String> stackTraces = new ArrayList<>(events.size());
        for (LoggingEvent event : events) {
            LocationInfo location = event.getLocationInformation();
            String clazz = location.getClassName();
            String method = location.getMethodName();
            String level = event.getLevel().toString();
            Object oMsg = event.getMessage();
            String message = oMsg == null ? StringUtils.EMPTY : oMsg.toString();
            // The hash covers the concatenated fields without separators, and the query matches on
            // the hash alone.
            long hash = HashingUtil.encodeMD5(clazz+method+level+message);
            List<TypeValue> tvs = new ArrayList<>(6);
            tvs.add(new TypeValue(Types.BIGINT, hash));
            tvs.add(new TypeValue(Types.VARCHAR, clazz));
            tvs.add(new TypeValue(Types.VARCHAR, method));
            tvs.add(new TypeValue(Types.VARCHAR, level));
            tvs.add(new TypeValue(Types.VARCHAR, message));
            tvs.add(new TypeValue(Types.BIGINT, hash));
            int msgId = DatabaseUtil.insert(insert, tvs, conn);
            msgIds.add(msgId);
            // StringUtils.join returns null when the event has no throwable, so such events get a
            // null trace id below.
            String stackTrace = StringUtils.join(event.getThrowableStrRep(), LINE_SEP);
            stackTraces.add(stackTrace);
            Integer traceId = null;
            if (StringUtils.isNotBlank(stackTrace)) {
                traceId = DBLoggingMessageTrace.insert(msgId, stackTrace, conn);
            }
            traceIds.add(traceId);
            threadNames.add(event.getThreadName());
            msgTimes.add(new Date(event.getTimeStamp()));
        }

        DBLoggingMessageInstance.insert(msgIds, traceIds, hostName, processId, appName, threadNames, msgTimes, stackTraces, conn);
    }

    /**
     * Separates the lines of the throwable's string form when they are joined into one stack
     * trace.
     */
    private final static String LINE_SEP = System.getProperty("line.separator");

}
