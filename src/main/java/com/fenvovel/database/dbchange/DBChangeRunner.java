/*
 * Applies a classpath SQL change script to PostgreSQL schemas of a data source, one transaction
 * per schema. With no schema argument, main reads the schema list from a resource named after the
 * data source; with "all" it uses every schema owned by the connecting user; otherwise it uses the
 * named schema. For each schema, doDbChange splits the script, prepends set search_path, runs
 * everything as one batch, commits, then grants read access to a read-only role if that role
 * exists. A failing schema is logged and rolled back, and looping continues with the next.
 */
package com.fenvovel.database.dbchange;

import com.welvotia.util.database.DBAccess;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.sql.rowset.CachedRowSet;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class DBChangeRunner {

	private static final String SCHEMAS_ROOT_PATH = "/db_change_schemas/";
	private static final String SCRIPTS_ROOT_PATH = "/poidb_change/";
	private static final Logger log = LogManager.getLogger(DBChangeRunner.class);

	public static void main(String[] args) throws SQLException, IOException {

		// Expects the data source name and a script name under /poidb_change/; fewer than two
		// arguments throws ArrayIndexOutOfBoundsException.
		String dsName = args[0];
		String dbChangeScript = args[1];
		String schema = null;

		// Only exactly three arguments set a schema; four or more fall through to the configured
		// schema list.
		if (args.length == 3) {
			schema = args[2];
		}

		if (StringUtils.isEmpty(schema)) {
			doDbChangeForConfiguredSchemas(dsName, dbChangeScript);
		} else if (schema.equalsIgnoreCase("all")) {
			dbDbChangeForAllSchemas(dsName, dbChangeScript);
		} else {
			doDbChange(dsName, schema, dbChangeScript);
		}
	}

	private static void dbDbChangeForAllSchemas(String dbName, String dbChangeScript) throws SQLException, IOException {
		List<String> allSchemas = getAllSchemas(dbName);
		if (CollectionUtils.isNotEmpty(allSchemas)) {
			for (String schema : allSchemas) {
				doDbChange(dbName, schema, dbChangeScript);
			}
		}

	}

	private static void doDbChangeForConfiguredSchemas(String dbName, String dbChangeScript) throws IOException, SQLException {
		List<String> schemas = getSchemas(dbName);
		for (String schema : schemas) {
			doDbChange(dbName, schema, dbChangeScript);
		}
	}

	/**
	 * The script is read and split again for every schema.
	 */
	private static void doDbChange(String dsName, String schema, String dbChangeScript) throws SQLException, IOException {
		log.info("do db change " + dbChangeScript + " for schema " + schema + "...");
		Connection conn = null;
		Statement stmt = null;
		try {
			conn = DBAccess.getConnection(dsName);
			// Autocommit is off so the search_path change and all statements commit together or
			// roll back together.
			conn.setAutoCommit(false);
			stmt = conn.createStatement();
			List<String> sqls = getSqls(dbChangeScript);
			String setSchemaSql = "set search_path=" + schema;
			// Put first so unqualified names in later statements resolve in the target schema;
			// inserting works because getSqls returns a mutable ArrayList.
			sqls.add(0, setSchemaSql);
			for (String sql : sqls) {
				// Whitespace-only pieces, such as text after the last semicolon, are skipped.
				if (StringUtils.isNotBlank(sql)) {
					stmt.addBatch(sql);
				}
			}
			stmt.executeBatch();
			conn.commit();
			grantReadPreviledge(dsName, schema);
		} catch (SQLException e) {
			String msg = "Failed to execute script " + dbChangeScript + " in schema " + schema + " in db " + dsName + ". exmsg: " + e.getMessage();
			log.warn(msg, e.getNextException());
			DBAccess.rollback(conn);
		} finally {
			DBAccess.close(conn, stmt);
		}
	}

	private static List<String> getAllSchemas(String dsName) throws SQLException {
		Connection conn = null;
		Statement stmt = null;
		List<String> schemas = new ArrayList<String>();
		try {
			conn = DBAccess.getConnection(dsName);
			stmt = conn.createStatement();
			String userName = conn.getMetaData().getUserName();
			// Schemas are those owned by the user name reported in the connection metadata.
			String sql = "select schema_name from information_schema.schemata where schema_owner='" + userName + "'";
			CachedRowSet rs = DBAccess.select(sql, conn);
			while (rs.next()) {
				schemas.add(rs.getString("schema_name"));
			}
		} finally {
			DBAccess.close(conn, stmt);
		}
		return schemas;
	}

	private static void grantReadPreviledge(String dsName, String schema) throws SQLException {
		String sql = "SELECT  1 from pg_roles where rolname='r_denali_readonly'";
		CachedRowSet rs = DBAccess.select(sql, DBAccess.getConnection(dsName));

		// Grants run only when the role lookup returns a row.
		if (rs.next()) {
			Connection conn = DBAccess.getConnection(dsName);
			Statement stmt = null;
			try {
				stmt = conn.createStatement();
				// USAGE lets the role see the schema; ALL TABLES covers the tables existing at
				// grant time.
				String grantSql1 = "GRANT USAGE ON SCHEMA " + schema + " TO r_denali_readonly;";
				String grantSql2 = "grant select ON ALL TABLES IN SCHEMA " + schema + " TO r_denali_readonly;";
				stmt.addBatch(grantSql1);
				stmt.addBatch(grantSql2);
				stmt.executeBatch();
				conn.commit();
			} catch (Exception e) {
				// A grant failure is only logged; the schema change is already committed.
				log.warn("grant grantReadPreviledge for schema " + schema + " failed. ", e);
			} finally {
				DBAccess.close(conn, stmt);
			}
		}
	}

	private static List<String> getSqls(String dbChangeScript) throws IOException {
		String scriptFile = SCRIPTS_ROOT_PATH + dbChangeScript;
		InputStream in = DBChangeRunner.class.getResourceAsStream(scriptFile);
		String script;
		try {
			script = IOUtils.toString(in);
		} finally {
			IOUtils.closeQuietly(in);
		}
		// Every semicolon ends a piece, whatever its context; split drops trailing empty strings,
		// and whitespace-only pieces are filtered in doDbChange.
		String[] sqls = script.split(";");
		List<String> sqlList = new ArrayList<String>();
		Collections.addAll(sqlList, sqls);
		return sqlList;
	}

	private static List<String> getSchemas(String dbName) throws IOException {
		// E.g. "ds.POI_NA" reads the resource "/db_change_schemas/POI_NA".
		if (dbName.startsWith("ds.")) {
			dbName = StringUtils.removeStart(dbName, "ds.");
		}
		String schemasFile = SCHEMAS_ROOT_PATH + dbName;
		InputStream in = DBChangeRunner.class.getResourceAsStream(schemasFile);
		List<String> lines;
		try {
			// Each line is taken as one schema name, in file order.
			lines = IOUtils.readLines(in);
		} finally {
			IOUtils.closeQuietly(in);
		}
		return lines;
	}

}
