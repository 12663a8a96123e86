/*
 * Writes one logging_message_instance row per logged event in a single batch. Per-event values
 * come from index-aligned lists, while the host, process and application values repeat on every
 * row.
 */
package com.welvotia.database.sql;

import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * DB operations for storing logging message instances in the database.
 */
final class DBLoggingMessageInstance {

    private DBLoggingMessageInstance() {}

    public static void insert(List<Integer> msgIds,List<Integer> traceIds,
            String hostName, String processId, String appName, List<String> threadNames,
            List<Date> msgTimes, List<String> stackTraces, Connection conn) throws SQLException {
        String insert = "INSERT INTO logging_message_instance (logging_message_id, "
                + "logging_message_trace_id, host_name, process_id, application_name, thread_name, "
                + "message_time, raw_stack_trace) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";

        List<List<TypeValue>> batchTvs = new ArrayList<>();
        // msgIds sets the row count; every other list must hold at least as many entries, and
        // entries at the same index belong to the same row.
        for (int x = 0; x < msgIds.size(); x++) {
            List<TypeValue> tvs = new ArrayList<>(8);
            tvs.add(new TypeValue(Types.INTEGER, msgIds.get(x)));
            tvs.add(new TypeValue(Types.INTEGER, traceIds.get(x)));
            tvs.add(new TypeValue(Types.VARCHAR, hostName));
            tvs.add(new TypeValue(Types.VARCHAR, processId));
            tvs.add(new TypeValue(Types.VARCHAR, appName));
            tvs.add(new TypeValue(Types.VARCHAR, threadNames.get(x)));
            tvs.add(new TypeValue(Types.TIMESTAMP, msgTimes.get(x)));
            tvs.add(new TypeValue(Types.VARCHAR, stackTraces.get(x)));
            batchTvs.add(tvs);
        }

        DBAccess.batchInsert(insert, batchTvs, conn, null, true);
    }

}
