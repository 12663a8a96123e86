/*
 * Writes one row to sleeper_log per call: a message with an optional result id and entity id; the
 * class only has static methods and cannot be instantiated.
 */
package com.welvotia.database.sql;

import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

public class DBSleeperLog {

    private DBSleeperLog() {
    }

    public static final void insert(final Integer resultId, final Long entityId, final String msg) {
        String insert = "INSERT INTO sleeper_log (result_id, entity_id, message) VALUES (?, ?, ?)";
        List<TypeValue> tvs = new ArrayList<TypeValue>(3);
        tvs.add(new TypeValue(Types.INTEGER, resultId));
        tvs.add(new TypeValue(Types.BIGINT, entityId));
        tvs.add(new TypeValue(Types.VARCHAR, msg));
        DBAccess.insert(insert, tvs);
    }

    /**
     * Logs a message with both ids passed as null.
     */
    public static final void insert(final String msg) {
        insert(null, null, msg);
    }
}
