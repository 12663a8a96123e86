/*
 * Checks whether a schema, or a table within a schema, exists in a data source by running a select
 * against information_schema through DBAccess.select. Names are placed into the SQL as quoted
 * literals after escapeLiteral, and the answer is whether any row came back.
 */
package com.fenvovel.database.util;

import com.welvotia.util.database.DBAccess;

import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;

public class DBUtils {

    public static boolean isTableExist(String dsName, String schemaName, String tableName) {
        String sql = "select 1 from information_schema.tables where table_schema = '" + escapeLiteral(schemaName) + "' and table_name = '" + escapeLiteral(tableName) + "'";
        CachedRowSet rs = DBAccess.select(sql, dsName);
        try {
            // True when the cached result has at least one row; a SQLException while reading it is
            // rethrown unchecked, naming the data source, schema and table.
            return rs.next();
        } catch (SQLException e) {
            throw new RuntimeException(String.format("check table exists fail %s/%s/%s", dsName, schemaName, tableName), e);
        }
    }

    public static boolean isSchemaExist(String dsName, String schemaName) {
        String sql = "select 1 FROM information_schema.schemata WHERE schema_name = '" + escapeLiteral(schemaName) + "'";
        CachedRowSet rs = DBAccess.select(sql, dsName);
        try {
            return rs.next();
        } catch (SQLException e) {
            throw new RuntimeException(String.format("check schema exists fail %s/%s", dsName, schemaName), e);
        }
    }

    // Doubles single quotes so the value stays inside its SQL string literal.
    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

}
