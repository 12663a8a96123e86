package com.welvotia.util.database;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.List;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import com.fenvovel.content.dns.ContextManager;
import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.exception.DBRTException;

/**
 * Runs SQL and hands back results as CachedRowSets.
 *
 * A statement runs either on the caller's Connection, which is left open and uncommitted for
 * the caller, or on a new connection to the named pool (the default pool for none), which is
 * committed and closed here. Parameters are bound in list order. Failures are rethrown as
 * DBRTException.
 */
public class DBAccess {

	private static Logger log = LogManager.getLogger(DBAccess.class);

	private static final String MASTER_DB = "dbmasterwrite";
	private static final String STANDALONE_MYSQL = "mysql.standalone";

	/**
	 * A connection to the default pool in auto-commit mode.
	 */
	public static Connection getConnection() {
		Connection conn = ContextManager.getConnection(null);
		try {
			conn.setAutoCommit(true);
		} catch (SQLException e) {
			throw new DBRTException(e);
		}
		return conn;
	}

	/**
	 * A connection to the named pool with auto-commit off: the caller commits and closes it.
	 */
	public static Connection getConnection(String pool) {
		return ContextManager.getConnection(pool);
	}

	/**
	 * A connection to the standalone MySQL database, with auto-commit off.
	 */
	public static Connection getStandaloneMySQLConnection() {
		return ContextManager.getConnection(STANDALONE_MYSQL);
	}

	// ---- select ----

	public static CachedRowSet select(CharSequence sql) {
		return select(sql, null, null, null);
	}

	public static CachedRowSet select(CharSequence sql, int timeoutSeconds) {
		return select(sql, null, timeoutSeconds);
	}

	public static CachedRowSet select(CharSequence sql, String pool, int timeoutSeconds) {
		return query(sql, null, null, pool, timeoutSeconds);
	}

	public static CachedRowSet select(CharSequence sql, String pool) {
		return select(sql, null, null, pool);
	}

	public static CachedRowSet select(CharSequence sql, List<TypeValue> tv) {
		return select(sql, tv, null, null);
	}

	public static CachedRowSet select(CharSequence sql, List<TypeValue> tv, String pool) {
		return select(sql, tv, null, pool);
	}

	public static CachedRowSet select(CharSequence sql, List<TypeValue> tv, Connection conn) {
		return select(sql, tv, conn, null);
	}

	/**
	 * Reads on the caller's connection and then closes it.
	 */
	public static CachedRowSet select(CharSequence sql, Connection conn) {
		return select(sql, conn, false);
	}

	/**
	 * Reads on the caller's connection; keepOpen false closes it afterwards.
	 */
	public static CachedRowSet select(CharSequence sql, Connection conn, boolean keepOpen) {
		try {
			return select(sql, null, conn, null);
		} finally {
			if (!keepOpen) {
				close(conn);
			}
		}
	}

	public static CachedRowSet select(CharSequence sql, List<TypeValue> tv, Connection conn, String pool) {
		return query(sql, tv, conn, pool);
	}

	// ---- update, insert ----

	public static int update(CharSequence sql) {
		return execute(sql, null, null, null);
	}

	public static int update(CharSequence sql, List<TypeValue> tv) {
		return execute(sql, tv, null, null);
	}

	public static int update(CharSequence sql, List<TypeValue> tv, String pool) {
		return execute(sql, tv, null, pool);
	}

	/**
	 * Runs on the caller's connection, or on the pool when it is null. The pool is a variable
	 * argument so that update(sql, null, pool) and update(sql, values, null) stay the
	 * (sql, values, pool) form.
	 */
	public static int update(CharSequence sql, Connection conn, String... pool) {
		return execute(sql, null, conn, pool.length > 0 ? pool[0] : null);
	}

	public static int update(CharSequence sql, List<TypeValue> tv, Connection conn, String... pool) {
		return execute(sql, tv, conn, pool.length > 0 ? pool[0] : null);
	}

	public static int update(CharSequence sql, List<TypeValue> tv, Connection conn, String pool) {
		return execute(sql, tv, conn, pool);
	}

	private static int execute(CharSequence sql, List<TypeValue> tv, Connection conn, String pool) {
		Connection c = conn != null ? conn : getConnection(pool);
		try (PreparedStatement ps = c.prepareStatement(sql.toString())) {
			bind(ps, tv);
			int count = ps.executeUpdate();
			if (conn == null) {
				c.commit();
			}
			return count;
		} catch (SQLException e) {
			throw failure(sql, e, conn == null ? c : null);
		} finally {
			if (conn == null) {
				close(c);
			}
		}
	}

	/**
	 * Writes to the master database.
	 */
	public static int updateToMasterDB(CharSequence sql, List<TypeValue> tv) {
		return execute(sql, tv, null, MASTER_DB);
	}

	public static int insert(CharSequence sql) {
		return execute(sql, null, null, null);
	}

	public static int insert(CharSequence sql, List<TypeValue> tv) {
		return execute(sql, tv, null, null);
	}

	public static int insert(CharSequence sql, List<TypeValue> tv, Connection conn) {
		return execute(sql, tv, conn, null);
	}

	// ---- statements that return rows (INSERT ... RETURNING) ----

	public static CachedRowSet updateWithReturn(CharSequence sql, List<TypeValue> tv) {
		return query(sql, tv, null, null);
	}

	public static CachedRowSet updateWithReturn(CharSequence sql, List<TypeValue> tv, String pool) {
		return query(sql, tv, null, pool);
	}

	public static CachedRowSet updateWithReturn(CharSequence sql, List<TypeValue> tv, Connection conn) {
		return query(sql, tv, conn, null);
	}

	public static CachedRowSet updateWithReturn(CharSequence sql, List<TypeValue> tv, Connection conn, String pool) {
		return query(sql, tv, conn, pool);
	}

	// ---- batches ----

	public static int[] batchInsert(String sql, List<? extends List<TypeValue>> batch, boolean atomic) {
		return batchUpdate(sql, batch, null, null, atomic);
	}

	public static int[] batchInsert(String sql, List<? extends List<TypeValue>> batch, Connection conn, String pool,
			boolean atomic) {
		return batchUpdate(sql, batch, conn, pool, atomic);
	}

	/**
	 * Runs the statement once for each list of values. On the caller's connection the caller's
	 * transaction holds it; on a pool connection, atomic true commits the whole batch at once and
	 * false commits each row as it is written.
	 */
	public static int[] batchUpdate(String sql, List<? extends List<TypeValue>> batch, Connection conn, String pool,
			boolean atomic) {
		return deleteAndbatchUpdate(null, sql, batch, conn, pool, atomic);
	}

	/**
	 * Runs deleteSql (when not null) and then the batch, on one connection.
	 */
	public static int[] deleteAndbatchUpdate(String deleteSql, String sql, List<? extends List<TypeValue>> batch,
			Connection conn, String pool, boolean atomic) {
		Connection c = conn != null ? conn : getConnection(pool);
		try {
			if (conn == null && !atomic) {
				c.setAutoCommit(true);
			}
			if (deleteSql != null) {
				try (Statement st = c.createStatement()) {
					st.executeUpdate(deleteSql);
				}
			}
			int[] counts;
			try (PreparedStatement ps = c.prepareStatement(sql.toString())) {
				for (List<TypeValue> tv : batch) {
					bind(ps, tv);
					ps.addBatch();
				}
				counts = ps.executeBatch();
			}
			if (conn == null && atomic) {
				c.commit();
			}
			return counts;
		} catch (SQLException e) {
			throw failure(sql, e, conn == null && atomic ? c : null);
		} finally {
			if (conn == null) {
				close(c);
			}
		}
	}

	// ---- sequences ----

	public static Integer getNextSeq(String sequence) {
		return getNextSeq(sequence, null, null);
	}

	/**
	 * Next value of the serial sequence of table.column.
	 */
	public static Integer getNextSeq(String table, String column) {
		return getNextSeq(table + "_" + column + "_seq");
	}

	public static Integer getNextSeq(String sequence, Connection conn, String pool) {
		List<TypeValue> tv = List.of(new TypeValue(Types.VARCHAR, sequence));
		CachedRowSet crs = query("SELECT nextval(?::regclass)", tv, conn, pool);
		return firstInt(crs);
	}

	// ---- transactions and closing ----

	public static void commit(Connection conn) {
		try {
			if (conn != null) {
				conn.commit();
			}
		} catch (SQLException e) {
			throw new DBRTException(e);
		}
	}

	public static void rollback(Connection conn) {
		try {
			if (conn != null && !conn.isClosed()) {
				conn.rollback();
			}
		} catch (SQLException e) {
			log.error("Rollback failed", e);
		}
	}

	public static void close(AutoCloseable resource) {
		if (resource != null) {
			try {
				resource.close();
			} catch (Exception e) {
				log.warn("Close failed", e);
			}
		}
	}

	public static void close(Connection conn, Statement stmt) {
		close(stmt);
		close(conn);
	}

	// ---- internals ----

	private static CachedRowSet query(CharSequence sql, List<TypeValue> tv, Connection conn, String pool) {
		return query(sql, tv, conn, pool, 0);
	}

	private static CachedRowSet query(CharSequence sql, List<TypeValue> tv, Connection conn, String pool, int timeoutSeconds) {
		Connection c = conn != null ? conn : getConnection(pool);
		try (PreparedStatement ps = c.prepareStatement(sql.toString())) {
			ps.setQueryTimeout(timeoutSeconds);
			bind(ps, tv);
			CachedRowSet crs = read(ps);
			if (conn == null) {
				c.commit();
			}
			return crs;
		} catch (SQLException e) {
			throw failure(sql, e, conn == null ? c : null);
		} finally {
			if (conn == null) {
				close(c);
			}
		}
	}

	private static CachedRowSet read(PreparedStatement ps) throws SQLException {
		CachedRowSet crs = RowSetProvider.newFactory().createCachedRowSet();
		boolean hasRows = ps.execute();
		while (!hasRows && ps.getUpdateCount() != -1) {
			hasRows = ps.getMoreResults();
		}
		if (hasRows) {
			try (ResultSet rs = ps.getResultSet()) {
				crs.populate(rs);
			}
		}
		return crs;
	}

	private static void bind(PreparedStatement ps, List<TypeValue> tv) throws SQLException {
		if (tv == null) {
			return;
		}
		int i = 1;
		for (TypeValue t : tv) {
			Object value = t.getValue();
			if (value == null) {
				ps.setNull(i++, t.getType());
			} else {
				if (value instanceof java.util.Date && !(value instanceof java.sql.Date
						|| value instanceof java.sql.Time || value instanceof java.sql.Timestamp)) {
					value = new java.sql.Timestamp(((java.util.Date) value).getTime());
				}
				if (t.getType() == Types.VARBINARY && !(value instanceof byte[])) {
					value = serialize(value);
				}
				ps.setObject(i++, value, t.getType());
			}
		}
	}

	/**
	 * An object bound as VARBINARY is stored Java-serialized; readers turn it back with ObjectInputStream.
	 */
	private static byte[] serialize(Object value) throws SQLException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ObjectOutputStream oos = new ObjectOutputStream(out)) {
			oos.writeObject(value);
		} catch (IOException e) {
			throw new SQLException("Cannot serialize " + value.getClass().getName(), e);
		}
		return out.toByteArray();
	}

	private static Integer firstInt(CachedRowSet crs) {
		try {
			return crs.next() ? crs.getInt(1) : null;
		} catch (SQLException e) {
			throw new DBRTException(e);
		}
	}

	private static DBRTException failure(CharSequence sql, SQLException e, Connection toRollBack) {
		rollback(toRollBack);
		SQLException cause = e.getNextException() != null ? e.getNextException() : e;
		log.error("Error executing statement: " + sql, cause);
		return new DBRTException("Error executing statement: " + sql + ": " + cause.getMessage(), e);
	}
}
