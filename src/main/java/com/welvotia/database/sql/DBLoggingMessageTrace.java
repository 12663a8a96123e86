/*
 * Stores a stack trace once per distinct normalized form and returns the id of the row for it. The
 * normalized text is hashed with MD5 to a long. The same select-or-insert statement used for
 * messages then either finds the existing row or creates it.
 */
package com.welvotia.database.sql;

import com.welvotia.database.util.DatabaseUtil;
import com.welvotia.util.HashingUtil;
import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.exception.ExceptionUtils;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * DB operations for storing traces of logging messages in the database.
 */
final class DBLoggingMessageTrace {

    private DBLoggingMessageTrace() {}

    /**
     * Traces that normalize to the same text share one row. msgId is stored only when that row is
     * first created, so an existing trace keeps the message id it was first saved with.
     */
    public static int insert(int msgId, String stackTrace, Connection conn) throws SQLException {
        final String insert = "WITH existing AS (SELECT id FROM logging_message_trace WHERE "
                + "hash = ?), inserted AS (INSERT INTO logging_message_trace "
                + "(logging_message_id, normalized_stack_trace, hash) \tSELECT ?, ?, ? \t"
                + "WHERE NOT EXISTS(SELECT id FROM existing) \tRETURNING id) SELECT id FROM inserted "
                + "UNION SELECT id FROM existing";

        String normalized = ExceptionUtils.normalizeStackTrace(stackTrace);
        long hash = HashingUtil.encodeMD5(normalized);

        List<TypeValue> tvs = new ArrayList<>();
        tvs.add(new TypeValue(Types.BIGINT, hash));
        tvs.add(new TypeValue(Types.INTEGER, msgId));
        tvs.add(new TypeValue(Types.VARCHAR, normalized));
        tvs.add(new TypeValue(Types.BIGINT, hash));

        // Returns the id of either the existing or the newly inserted row, on the caller's
        // connection.
        return DatabaseUtil.insert(insert, tvs, conn);
    }
}
