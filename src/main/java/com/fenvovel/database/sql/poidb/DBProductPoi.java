/*
 * Reads place records from a caller-named schema and writes them back through DBAccess against the
 * data source dsName. The read methods query place_full_view, place_full_view_static or
 * place_embeded_ids and return either plain int id arrays or ProductPoi objects built by convert
 * or convertForGeocoder. Those builders decode gathered text columns by splitting first on SPLIT
 * between entries and then on SEPERATOR between fields. The write methods bind each tab-separated
 * input line as one TypeValue row and run one batch per table on a single connection. They commit
 * once after every table is done, roll back and rethrow on failure, and always close the
 * connection.
 */
package com.fenvovel.database.sql.poidb;

import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;
import com.fenvovel.content.dns.GlobalNaming;
import com.fenvovel.content.product.model.Address;
import com.fenvovel.content.product.model.Brand;
import com.fenvovel.content.product.model.Chain;
import com.fenvovel.content.product.model.EntityField;
import com.fenvovel.content.product.model.LangTriple;
import com.fenvovel.content.product.model.ProductPoi;
import com.fenvovel.content.product.model.Relation;
import com.fenvovel.content.product.model.ValueSourceTriple;

import java.sql.Array;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.sql.rowset.CachedRowSet;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class DBProductPoi {
	private static Logger log = LogManager.getLogger(DBProductPoi.class);

	public static boolean createProductSchema(String productSchema, String dsName) {
		throw new UnsupportedOperationException();
	}

	public static boolean removeProductSchema(String productSchema, String dsName) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Select one record from fixed table with given PoiId
	 * 
	 * @param entityId
	 *            The key.
	 */
	public static ProductPoi select(int entityId, String productSchema, String dsName) {
		// The id is appended to the SQL as a number. Only the first matching row is converted. The
		// method returns null when no row matches, and also when convert or next throws, because
		// ret is assigned only after convert returns.
		String sql = "select * from " + productSchema + ".place_full_view " + "where poi_id = " + entityId;
		ProductPoi ret = null;

		CachedRowSet crs = DBAccess.select(sql, dsName);
		try {
			if (crs.next()) {
				ret = convert(crs);
			}
		}
		catch (SQLException e) {
			log.error("ds=" + dsName + ", sql=" + sql, e);
		}

		return ret;
	}

	/**
	 * when we need only poi's address and country for geocoding
	 */
	public static Set<ProductPoi> selectForGeocoding(Integer entityId[], String productSchema, String dsName) {
		// An empty array returns an immutable empty set before any connection is opened, and a
		// null array throws NullPointerException here. The connection is borrowed only to build
		// the SQL array; the query itself runs through the dsName overload of DBAccess.select.
		if (entityId.length == 0)
			return Collections.emptySet();
		String sql = "";
		Connection conn = DBAccess.getConnection(dsName);
		Set<ProductPoi> ret = new HashSet<ProductPoi>();
		try {
			ArrayList<TypeValue> typeValues = new ArrayList<TypeValue>();
			sql = "select poi_id, address_gather, country from " + productSchema + ".place_full_view_static " + "where poi_id = ANY(?)";
			// The Integer ids become one int8 SQL array bound to the single ANY(?) placeholder, so
			// any number of ids costs one query.
			typeValues.add(new TypeValue(Types.ARRAY, conn.createArrayOf("int8", entityId)));

			CachedRowSet crs = DBAccess.select(sql, typeValues, dsName);
			// Results go into a HashSet, so the database row order is not kept.
			while (crs.next()) {
				ret.add(convertForGeocoder(crs));
			}

		}
		catch (SQLException e) {
			log.error("ds=" + dsName + ", sql=" + sql, e);
		}
		finally {
			// The close runs in finally whether the query worked or not. A failure to close is
			// printed to stderr rather than logged.
			try {
				conn.close();
			}
			catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	public static Set<ProductPoi> selectForGeocodingWithSql(String whereCondition, String productSchema, String dsName) {
		String sql = "";
		Connection conn = DBAccess.getConnection(dsName);
		Set<ProductPoi> ret = new HashSet<ProductPoi>();
		try {
			// whereCondition is appended right after the table alias static, so it must start with
			// its own keyword, for example "where static.country = ?"-style text with the values
			// already inlined. It may use the alias to name columns. An empty string selects every
			// row.
			sql = "select poi_id, address_gather, country from " + productSchema + ".place_full_view_static static " + whereCondition;
			CachedRowSet crs = DBAccess.select(sql, dsName);
			while (crs.next()) {
				ret.add(convertForGeocoder(crs));
			}

		}
		catch (SQLException e) {
			log.error("ds=" + dsName + ", sql=" + sql, e);
		}
		finally {
			try {
				conn.close();
			}
			catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	public static boolean isEmbeded(int entityId, String productSchema, String dsName) {
		// Returns true as soon as at least one row matches. It returns false both when no row
		// exists and when reading the result throws, in which case the error is logged.
		String sql = "select poi_id from " + productSchema + ".place_embeded_ids " + "where poi_id = " + entityId;

		CachedRowSet crs = DBAccess.select(sql, dsName);
		try {
			if (crs.next()) {
				return true;
			}
		}
		catch (SQLException e) {
			log.error("ds=" + dsName + ", sql=" + sql, e);
		}
		return false;
	}

	/**
	 * Select one record from fixed table with given PpId
	 * 
	 * @param ppid
	 *            The key.
	 */
	public static ProductPoi selectByPPID(String ppid, String productSchema, String dsName) {
		// Unlike select, the key is bound as a VARCHAR parameter. The first matching row is
		// converted, and the method returns null when there is none or when reading fails.
		String sql = "select * from " + productSchema + ".place_full_view " + "where ppid = ?";
		ProductPoi ret = null;

		ArrayList<TypeValue> typeValues = new ArrayList<TypeValue>();
		typeValues.add(new TypeValue(Types.VARCHAR, ppid));
		CachedRowSet crs = DBAccess.select(sql, typeValues, dsName);
		try {
			if (crs.next()) {
				ret = convert(crs);
			}
		}
		catch (SQLException e) {
			log.error("ds=" + dsName + ", sql=" + sql, e);
		}

		return ret;
	}

	public static int[] selectPoiIdsByLimit(String productSchema, String dsName, int limit, int offset) {
		// The list capacity is preset to limit, so a negative limit throws
		// IllegalArgumentException before any query runs.
		List<Integer> ids = new ArrayList<Integer>(limit);

		// Ordering by poi_id makes the pages stable across calls. For example, limit=1000 and
		// offset=2000 returns the 2001st through 3000th ids in ascending order.
		String sql = "select poi_id from " + productSchema + ".place_full_view order by poi_id " + " limit " + limit + " offset " + offset;
		int count = 0;
		try {
			CachedRowSet crs = DBAccess.select(sql, dsName);
			while (crs.next()) {
				ids.add(crs.getInt("poi_id"));
				count++;
			}
		}
		catch (SQLException e) {
			log.error("ds=" + dsName + ", sql=" + sql, e);
		}
		// If reading fails part way, the ids read so far are still returned. A NULL poi_id reads
		// as 0 through getInt.
		int[] ret = new int[ids.size()];

		int len = ids.size();
		for (int i = 0; i < len; i++) {
			ret[i] = ids.get(i);
		}
		ids = null;
		return ret;
	}

	/**
	 * The caller supplies the whole query, and its result must have a column named place_id rather
	 * than poi_id. If that column is absent, getInt throws, the error is logged, and an empty
	 * array comes back.
	 */
	public static int[] selectPoiIdsBySql(String sql, String dsName) {
		List<Integer> ids = new ArrayList<Integer>();

		int count = 0;
		try {
			CachedRowSet crs = DBAccess.select(sql, dsName);
			while (crs.next()) {
				ids.add(crs.getInt("place_id"));
				count++;
			}
		}
		catch (SQLException e) {
			log.error("ds=" + dsName + ", sql=" + sql, e);
		}
		int[] ret = new int[ids.size()];

		int len = ids.size();
		for (int i = 0; i < len; i++) {
			ret[i] = ids.get(i);
		}
		ids = null;
		return ret;
	}

	/**
	 * The parameter order here is offset then limit, the reverse of selectPoiIdsByLimit. The
	 * suffix is appended as is, so sql must not already carry its own limit, offset or trailing
	 * semicolon, and it needs an order by for pages to repeat reliably.
	 */
	public static int[] selectPoiIdsBySqlAndLimit(String sql, String dsName, int offset, int limit) {
		List<Integer> ids = new ArrayList<Integer>();

		int count = 0;
		sql = sql + " limit " + limit + " offset " + offset;
		try {
			CachedRowSet crs = DBAccess.select(sql, dsName);
			while (crs.next()) {
				ids.add(crs.getInt("place_id"));
				count++;
			}
		}
		catch (SQLException e) {
			log.error("ds=" + dsName + ", sql=" + sql, e);
		}
		int[] ret = new int[ids.size()];

		int len = ids.size();
		for (int i = 0; i < len; i++) {
			ret[i] = ids.get(i);
		}
		ids = null;
		return ret;
	}

	public static int[] selectEmbededPoiIdsByLimit(String productSchema, String dsName, int limit, int offset) {
		List<Integer> ids = new ArrayList<Integer>(limit);

		// This follows the same paging rule as selectPoiIdsByLimit but reads the place_embeded_ids
		// table.
		String sql = "select poi_id from " + productSchema + ".place_embeded_ids order by poi_id " + " limit " + limit + " offset " + offset;
		int count = 0;
		try {
			CachedRowSet crs = DBAccess.select(sql, dsName);
			while (crs.next()) {
				ids.add(crs.getInt("poi_id"));
				count++;
			}
		}
		catch (SQLException e) {
			log.error("ds=" + dsName + ", sql=" + sql, e);
		}
		int[] ret = new int[ids.size()];

		int len = ids.size();
		for (int i = 0; i < len; i++) {
			ret[i] = ids.get(i);
		}
		ids = null;
		return ret;
	}

	public static int[] selectEmbededPoiIdsByPoiIds(int[] poiIds, String productSchema, String dsName) {
		// Returns the subset of poiIds that appear in place_embeded_ids. An empty input array
		// matches nothing and yields an empty result.
		String sql = "select poi_id from " + productSchema + ".place_embeded_ids where poi_id = ANY (?)";
		Connection conn = DBAccess.getConnection(dsName);
		List<Integer> ids = new ArrayList<Integer>();
		try {
			ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
			// The int4 array is created on the same connection that then runs the query, through
			// the Connection overload of DBAccess.select. That connection is closed in finally
			// through DBAccess.close.
			tv.add(new TypeValue(Types.ARRAY, conn.createArrayOf("int4", ArrayUtils.toObject(poiIds))));
			CachedRowSet crs = DBAccess.select(sql, tv, conn);
			while (crs.next()) {
				ids.add(crs.getInt("poi_id"));
			}
		}
		catch (SQLException e) {
			log.error("ds=" + dsName + ", sql=" + sql, e);
		}
		finally {
			DBAccess.close(conn);
			conn = null;
		}
		// The result follows the database row order, not the order of poiIds. Ids that are not in
		// the table are simply missing from it.
		int[] intArray = ArrayUtils.toPrimitive(ids.toArray(new Integer[ids.size()]));
		ids = null;
		return intArray;
	}

	public static int selectEmbededPoiCountInSchema(String productSchema, String dsName) {
		// The value is read from a column labelled count, which is the name PostgreSQL gives an
		// unaliased count(1). A result of -1 means either no row was returned or reading failed.
		String sql_count = "select count(1) from " + productSchema + ".place_embeded_ids";
		int count = -1;
		try {
			CachedRowSet crs = DBAccess.select(sql_count, dsName);
			if (crs.next()) {
				count = crs.getInt("count");
			}
		}
		catch (SQLException e) {
			log.error("ds=" + dsName + ", sql=" + sql_count, e);
		}
		return count;
	}

	public static int selectPoiCountInSchema(String productSchema, String dsName) {

		// This uses the same count and -1 failure rule as selectEmbededPoiCountInSchema, but
		// counts place_full_view.
		String sql_count = "select count(1) from " + productSchema + ".place_full_view";
		int count = -1;
		try {
			CachedRowSet crs = DBAccess.select(sql_count, dsName);
			if (crs.next()) {
				count = crs.getInt("count");
			}
		}
		catch (SQLException e) {
			log.error("ds=" + dsName + ", sql=" + sql_count, e);
		}
		return count;
	}

	/**
	 * @param productSchema
	 * @param dsName
	 * @return int[] of all POI IDs in the product table specified by
	 *         'productSchema'
	 */
	public static int[] selectPoiIdsSimpleInSchema(String productSchema, String dsName) {
		// A failed count returns an empty array. Otherwise the array starts at the count taken
		// before the id query runs and is resized to the number of ids read.
		int total = selectPoiCountInSchema(productSchema, dsName);
		int[] ret = new int[0];
		// return if the count fetch failed or strange
		if (total < 0)
			return ret;
		// The count and the id query are separate statements, so rows added or removed between
		// them make total differ from the number of ids actually read.
		ret = new int[total];
		int count = 0;
		String sql = "select poi_id from " + productSchema + ".place_full_view";
		try {
			CachedRowSet crs = DBAccess.select(sql, dsName);
			while (crs.next()) {
				// The array grows by doubling when more rows arrive than were counted. For
				// example, total 4 and a fifth row gives length 8. Math.max(1, …) handles a count
				// of 0, where the first row grows the array to length 1 instead of staying at 0.
				if (count == ret.length)
					ret = Arrays.copyOf(ret, Math.max(1, count * 2));
				ret[count] = crs.getInt("poi_id");
				count++;
				// Prints a progress line to stdout after every 1,000,000 ids read, to track long
				// dumps.
				if (count % 1000000 == 0) {
					System.out.println(count + " dumped");
				}
			}
		}
		catch (SQLException e) {
			log.error("ds=" + dsName + ", sql=" + sql, e);
		}
		// Trims the spare slots. For example, a length of 8 after doubling with 5 ids read becomes
		// 5, and a total of 5 with only 3 read becomes 3.
		if (count < ret.length)
			ret = Arrays.copyOf(ret, count);
		return ret;
	}

	public static int[] selectPoiIdsOnlyInBaseSchema(String baseSchema, String workSchema, String dsName) {
		// This is an anti-join: it keeps every poi_id in the base schema's view that has no row
		// with the same poi_id in the work schema's view. There is no order by, so the order of
		// the ids is whatever the database returns.
		String sql = "select poi_id from " + baseSchema + ".place_full_view a " + "where not exists (" + "select null from " + workSchema
				+ ".place_full_view b where a.poi_id = b.poi_id)";
		CachedRowSet crs = DBAccess.select(sql, dsName);
		List<Integer> ids = new ArrayList<Integer>();
		try {
			while (crs.next()) {
				ids.add(crs.getInt("poi_id"));
			}
		}
		catch (SQLException e) {
			log.error("ds=" + dsName + ", sql=" + sql, e);
		}
		int[] ret = new int[ids.size()];
		int len = ids.size();
		for (int i = 0; i < len; i++) {
			ret[i] = ids.get(i);
		}
		ids = null;
		return ret;
	}

	public static int[] selectEmbededPoiIdsOnlyInBaseSchema(String baseSchema, String workSchema, String dsName) {
		// This is the same anti-join as selectPoiIdsOnlyInBaseSchema, applied to the
		// place_embeded_ids tables of the two schemas.
		String sql = "select poi_id from " + baseSchema + ".place_embeded_ids a " + "where not exists " + "(select null from " + workSchema
				+ ".place_embeded_ids b where a.poi_id = b.poi_id)";
		CachedRowSet crs = DBAccess.select(sql, dsName);
		List<Integer> ids = new ArrayList<Integer>();
		try {
			while (crs.next()) {
				ids.add(crs.getInt("poi_id"));
			}
		}
		catch (SQLException e) {
			log.error("ds=" + dsName + ", sql=" + sql, e);
		}
		int[] ret = new int[ids.size()];
		int len = ids.size();
		for (int i = 0; i < len; i++) {
			ret[i] = ids.get(i);
		}
		ids = null;
		return ret;
	}

	public static int[] selectEmbededPoiIdsOnlyInBaseSchemaByPoiIds(int[] poiIds, String baseSchema, String workSchema, String dsName) {
		// Narrows the anti-join to the given ids. The outer unqualified poi_id refers to alias a,
		// because the subquery is closed before the ANY clause.
		String sql = "select poi_id from " + baseSchema + ".place_embeded_ids a where " + " not exists (select null from " + workSchema
				+ ".place_embeded_ids b where a.poi_id = b.poi_id)" + " and poi_id = ANY (?)";
		Connection conn = DBAccess.getConnection(dsName);
		List<Integer> ids = new ArrayList<Integer>();
		try {
			ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
			tv.add(new TypeValue(Types.ARRAY, conn.createArrayOf("int4", ArrayUtils.toObject(poiIds))));
			CachedRowSet crs = DBAccess.select(sql, tv, conn);
			while (crs.next()) {
				ids.add(crs.getInt("poi_id"));
			}
		}
		catch (SQLException e) {
			log.error("ds=" + dsName + ", sql=" + sql, e);
		}
		finally {
			DBAccess.close(conn);
			conn = null;
		}
		int[] intArray = ArrayUtils.toPrimitive(ids.toArray(new Integer[ids.size()]));
		ids = null;
		return intArray;
	}

	public static boolean insertOrUpdate(ProductPoi poi, String productSchema, String dsName) {
		throw new UnsupportedOperationException();
	}

	public static void batchDeleteProduct(int[] entityIds, String productSchema, String dsName) {
		// Null or empty input returns before any connection is opened.
		if (entityIds == null || entityIds.length == 0) {
			return;
		}

		Connection conn = DBAccess.getConnection(dsName);

		String sqlPlaceMain = "delete from " + productSchema + ".place_main where id = ?";
		String sqlPlaceAddress = "delete from " + productSchema + ".place_address where place_id = ?";
		String sqlPlaceAttributes = "delete from " + productSchema + ".place_attributes where place_id = ?";
		String sqlPlaceCategory = "delete from " + productSchema + ".place_category where place_id = ?";
		String sqlPlaceChain = "delete from " + productSchema + ".place_chain where place_id = ?";
		String sqlPlaceName = "delete from " + productSchema + ".place_name where place_id = ?";
		// Phoneme rows are matched by name id prefix. The Java text yields the SQL literal '\_%',
		// and backslash is the default LIKE escape, so \_ matches a real underscore. For id 42 the
		// pattern is 42\_%, which matches 42_1 but not 420_1.
		String sqlPlacePhoneme = "delete from " + productSchema + ".place_phoneme where place_name_id like ? || '\\_%'";
		String sqlPlaceRawCategory = "delete from " + productSchema + ".place_raw_category where place_id = ?";

		List<List<TypeValue>> tvs = new ArrayList<List<TypeValue>>();
		// Each id becomes a one-parameter row. The same list is reused for all eight delete
		// statements, since every statement takes the id as its only parameter.
		for (int entityId : entityIds) {
			ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
			tv.add(new TypeValue(Types.INTEGER, entityId));
			tvs.add(tv);
		}
		try {
			// All eight batches share one connection, and the only commit comes after the last of
			// them. Together with the rollback in the catch blocks, this makes the deletes
			// all-or-nothing, provided the connection does not auto-commit.
			DBAccess.batchUpdate(sqlPlaceMain, tvs, conn, dsName, true);
			DBAccess.batchUpdate(sqlPlaceAddress, tvs, conn, dsName, true);
			DBAccess.batchUpdate(sqlPlaceAttributes, tvs, conn, dsName, true);
			DBAccess.batchUpdate(sqlPlaceCategory, tvs, conn, dsName, true);
			DBAccess.batchUpdate(sqlPlaceChain, tvs, conn, dsName, true);
			DBAccess.batchUpdate(sqlPlaceName, tvs, conn, dsName, true);
			DBAccess.batchUpdate(sqlPlacePhoneme, tvs, conn, dsName, true);
			DBAccess.batchUpdate(sqlPlaceRawCategory, tvs, conn, dsName, true);

			conn.commit();
		}
		catch (BatchUpdateException e) {
			// For a batch failure, the chained next exception is logged, because that is where the
			// driver places the statement-level cause.
			log.error("ds=" + dsName, e.getNextException());
			rollbackQuietly(conn);
			// The failure is wrapped and rethrown after the rollback, so callers always see it.
			// The finally block still closes the connection.
			throw new RuntimeException(e);
		}
		catch (Exception e) {
			log.error("ds=" + dsName, e);
			rollbackQuietly(conn);
			throw new RuntimeException(e);
		}
		finally {
			try {
				conn.close();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each list feeds one table, and each String[] in a list holds tab-separated lines, one line
	 * per row. Only placeMainResults must be non-empty. The other lists may be null or empty,
	 * because each insert helper then skips its table.
	 */
	public static void batchInsertProduct(List<String[]> placeMainResults, List<String[]> placeAddressResults, List<String[]> placeAttrResults,
			List<String[]> placeCategoryResults, List<String[]> placeChainResults, List<String[]> placeNameResults, List<String[]> placePhonemeResults,
			List<String[]> placeRawCategoryResults, List<String[]> placeRelationshipResults, String productSchema, String dsName) {
		if (placeMainResults == null || placeMainResults.isEmpty()) {
			log.info("No place main info!");
			return;
		}

		Connection conn = DBAccess.getConnection(dsName);

		try {

			// The calls run in this fixed order on one connection, so place_main rows reach the
			// database before the rows of every other table. A parse error or SQL error in any
			// helper aborts the remaining ones and rolls back everything.
			insertPlaceMain(conn, placeMainResults, productSchema, dsName);
			insertPlaceAddress(conn, placeAddressResults, productSchema, dsName);
			insertPlaceAttributes(conn, placeAttrResults, productSchema, dsName);
			insertPlaceCategory(conn, placeCategoryResults, productSchema, dsName);
			insertPlaceChain(conn, placeChainResults, productSchema, dsName);
			insertPlaceName(conn, placeNameResults, productSchema, dsName);
			insertPlacePhoneme(conn, placePhonemeResults, productSchema, dsName);
			insertPlaceRawCategory(conn, placeRawCategoryResults, productSchema, dsName);
			insertPlaceRelationship(conn, placeRelationshipResults, productSchema, dsName);

			conn.commit();
		}
		catch (BatchUpdateException e) {
			// Falls back to the exception itself when it has no chained next exception, so the log
			// always carries a cause.
			log.error("ds=" + dsName, e.getNextException() != null ? e.getNextException() : e);
			rollbackQuietly(conn);
			throw new RuntimeException(e);
		}
		catch (Exception e) {
			log.error("ds=" + dsName, e);
			rollbackQuietly(conn);
			throw new RuntimeException(e);
		}
		finally {
			try {
				conn.close();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * A failed rollback is logged and swallowed, so the caller rethrows the original error rather
	 * than the rollback error.
	 */
	private static void rollbackQuietly(Connection conn) {
		try {
			conn.rollback();
		}
		catch (Exception e) {
			log.error("rollback failed", e);
		}
	}

	/**
	 * Each line must have at least 11 fields because values[10] is read directly. Fields 1, 3–6
	 * and 10 turn blank into SQL NULL, while field 0 must parse as an int or the whole batch
	 * fails. create_time and update_time are set by now().
	 */
	private static void insertPlaceMain(Connection conn, List<String[]> results, String productSchema, String dsName) {
		if (results == null || results.isEmpty()) {
			return;
		}

		String sql = "insert into " + productSchema
				+ ".place_main (id,version_id,vendor_name,nav_lat,nav_lon,dis_lat,dis_lon,country,map_link_id,side_of_street,primary_category_id,create_time,update_time)"
				+ " values (?,?,?,?,?,?,?,?,?,?,?,now(),now())";
		List<List<TypeValue>> tvs = new ArrayList<List<TypeValue>>();
		for (String[] strs : results) {
			for (String csv : strs) {
				// The split keeps empty fields, so "7\t\tx" gives ["7","","x"] and each field
				// keeps its position even when a value is missing.
				String[] values = StringUtils.splitByWholeSeparatorPreserveAllTokens(csv, "\t");
				ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
				tv.add(new TypeValue(Types.INTEGER, Integer.parseInt(values[0])));
				tv.add(new TypeValue(Types.INTEGER, StringUtils.isBlank(values[1]) ? null : Integer.parseInt(values[1])));
				tv.add(new TypeValue(Types.VARCHAR, getValue(values, 2)));
				tv.add(new TypeValue(Types.DOUBLE, StringUtils.isBlank(values[3]) ? null : Double.parseDouble(values[3])));
				tv.add(new TypeValue(Types.DOUBLE, StringUtils.isBlank(values[4]) ? null : Double.parseDouble(values[4])));
				tv.add(new TypeValue(Types.DOUBLE, StringUtils.isBlank(values[5]) ? null : Double.parseDouble(values[5])));
				tv.add(new TypeValue(Types.DOUBLE, StringUtils.isBlank(values[6]) ? null : Double.parseDouble(values[6])));
				tv.add(new TypeValue(Types.VARCHAR, getValue(values, 7)));
				tv.add(new TypeValue(Types.VARCHAR, getValue(values, 8)));
				tv.add(new TypeValue(Types.VARCHAR, getValue(values, 9)));
				tv.add(new TypeValue(Types.INTEGER, StringUtils.isBlank(values[10]) ? null : Integer.parseInt(values[10])));

				tvs.add(tv);
			}
		}
		DBAccess.batchUpdate(sql, tvs, conn, dsName, true);
	}

	private static void insertPlaceAddress(Connection conn, List<String[]> results, String productSchema, String dsName) {
		if (results == null || results.isEmpty()) {
			return;
		}

		// There is no column list, so the six values plus the two now() timestamps must match the
		// table's column order. Fields 0 and 1 are parsed with no blank check, so an empty id
		// throws NumberFormatException.
		String sql = "insert into " + productSchema + ".place_address values (?,?,?,?,?,?,now(),now())";
		List<List<TypeValue>> tvs = new ArrayList<List<TypeValue>>();
		for (String[] strs : results) {
			for (String csv : strs) {
				String[] values = StringUtils.splitByWholeSeparatorPreserveAllTokens(csv, "\t");
				ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
				tv.add(new TypeValue(Types.INTEGER, Integer.parseInt(values[0])));
				tv.add(new TypeValue(Types.INTEGER, Integer.parseInt(values[1])));
				tv.add(new TypeValue(Types.VARCHAR, getValue(values, 2)));
				tv.add(new TypeValue(Types.VARCHAR, getValue(values, 3)));
				tv.add(new TypeValue(Types.VARCHAR, getValue(values, 4)));
				tv.add(new TypeValue(Types.VARCHAR, getValue(values, 5)));

				tvs.add(tv);
			}
		}
		DBAccess.batchUpdate(sql, tvs, conn, dsName, true);

	}

	/**
	 * Strips one pair of surrounding double quotes only when the value both starts and ends with
	 * one. For example, "\"abc\"" becomes abc, "\"abc" is unchanged, and a lone quote becomes an
	 * empty string. An index past the end of the array returns null, so short lines bind NULL
	 * instead of failing.
	 */
	private static String getValue(String[] strs, int index) {
		if (index < strs.length) {
			String value = strs[index];
			if (StringUtils.startsWith(value, "\"") && StringUtils.endsWith(value, "\"")) {
				value = StringUtils.removeStart(value, "\"");
				value = StringUtils.removeEnd(value, "\"");
			}
			return value;
		}
		else {
			return null;
		}
	}

	private static void insertPlaceAttributes(Connection conn, List<String[]> results, String productSchema, String dsName) {
		if (results == null || results.isEmpty()) {
			return;
		}

		// Five bound values followed by two now() timestamps, again relying on the table's column
		// order.
		String sql = "insert into " + productSchema + ".place_attributes values (?,?,?,?,?,now(),now())";
		List<List<TypeValue>> tvs = new ArrayList<List<TypeValue>>();
		for (String[] strs : results) {
			for (String csv : strs) {
				String[] values = StringUtils.splitByWholeSeparatorPreserveAllTokens(csv, "\t");
				ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
				tv.add(new TypeValue(Types.INTEGER, Integer.parseInt(values[0])));
				tv.add(new TypeValue(Types.INTEGER, Integer.parseInt(values[1])));
				// attribute 56 carries CSV-escaped double quotes
				if ("56".equals(values[1])) {
					String value = getValue(values, 2);
					if (StringUtils.isNotBlank(value)) {
						// The regex turns every doubled quote into a single one after getValue has
						// removed the outer pair. For example, the field "a ""b""" first becomes a
						// ""b"" and then a "b".
						value = value.replaceAll("\"\"", "\"");
					}
					tv.add(new TypeValue(Types.VARCHAR, value));

				}
				else {
					tv.add(new TypeValue(Types.VARCHAR, getValue(values, 2)));
				}

				tv.add(new TypeValue(Types.VARCHAR, getValue(values, 3)));

				tv.add(new TypeValue(Types.VARCHAR, getValue(values, 4)));

				tvs.add(tv);
			}
		}
		DBAccess.batchUpdate(sql, tvs, conn, dsName, true);

	}

	private static void insertPlaceCategory(Connection conn, List<String[]> results, String productSchema, String dsName) {
		if (results == null || results.isEmpty()) {
			return;
		}

		// Category rows are two integers, from fields 0 and 1, plus two timestamps.
		String sql = "insert into " + productSchema + ".place_category values (?,?,now(),now())";
		List<List<TypeValue>> tvs = new ArrayList<List<TypeValue>>();
		for (String[] strs : results) {
			for (String csv : strs) {
				String[] values = StringUtils.splitByWholeSeparatorPreserveAllTokens(csv, "\t");
				ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
				tv.add(new TypeValue(Types.INTEGER, Integer.parseInt(values[0])));
				tv.add(new TypeValue(Types.INTEGER, Integer.parseInt(values[1])));

				tvs.add(tv);
			}
		}
		DBAccess.batchUpdate(sql, tvs, conn, dsName, true);
	}

	private static void insertPlaceChain(Connection conn, List<String[]> results, String productSchema, String dsName) {
		if (results == null || results.isEmpty()) {
			return;
		}

		// Chain rows are two integers, from fields 0 and 1, plus two timestamps.
		String sql = "insert into " + productSchema + ".place_chain values (?,?,now(),now())";
		List<List<TypeValue>> tvs = new ArrayList<List<TypeValue>>();
		for (String[] strs : results) {
			for (String csv : strs) {
				String[] values = StringUtils.splitByWholeSeparatorPreserveAllTokens(csv, "\t");
				ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
				tv.add(new TypeValue(Types.INTEGER, Integer.parseInt(values[0])));
				tv.add(new TypeValue(Types.INTEGER, Integer.parseInt(values[1])));

				tvs.add(tv);
			}
		}
		DBAccess.batchUpdate(sql, tvs, conn, dsName, true);
	}

	private static void insertPlaceName(Connection conn, List<String[]> results, String productSchema, String dsName) {
		if (results == null || results.isEmpty()) {
			return;
		}

		// Field 0 is bound as text, not as an integer. Fields 1 and 8 must parse as ints, and
		// field 9 is read directly, so each line needs at least 10 fields.
		String sql = "insert into " + productSchema + ".place_name values (?,?,?,?,?,?,?,?,?,?,now(),now())";
		List<List<TypeValue>> tvs = new ArrayList<List<TypeValue>>();
		for (String[] strs : results) {
			for (String csv : strs) {
				String[] values = StringUtils.splitByWholeSeparatorPreserveAllTokens(csv, "\t");
				ArrayList<TypeValue> tv = new ArrayList<TypeValue>();

				tv.add(new TypeValue(Types.VARCHAR, getValue(values, 0)));
				tv.add(new TypeValue(Types.INTEGER, Integer.parseInt(values[1])));
				tv.add(new TypeValue(Types.VARCHAR, getValue(values, 2)));
				tv.add(new TypeValue(Types.VARCHAR, getValue(values, 3)));
				tv.add(new TypeValue(Types.VARCHAR, getValue(values, 4)));
				tv.add(new TypeValue(Types.VARCHAR, getValue(values, 5)));
				tv.add(new TypeValue(Types.VARCHAR, getValue(values, 6)));
				tv.add(new TypeValue(Types.VARCHAR, getValue(values, 7)));
				tv.add(new TypeValue(Types.INTEGER, Integer.parseInt(values[8])));

				// Field 9 is a brace list such as {A,B}. It is turned into a varchar SQL array on
				// this same connection.
				Array sourceVendors = parseCsvArrayStr(conn, values[9]);
				tv.add(new TypeValue(Types.ARRAY, sourceVendors));

				tvs.add(tv);
			}
		}
		DBAccess.batchUpdate(sql, tvs, conn, dsName, true);
	}

	private static void insertPlacePhoneme(Connection conn, List<String[]> results, String productSchema, String dsName) {
		if (results == null || results.isEmpty()) {
			return;
		}

		// All seven fields go through getValue, so a short line binds NULL for its missing fields
		// instead of throwing.
		String sql = "insert into " + productSchema + ".place_phoneme values (?,?,?,?,?,?,?,now(),now())";
		List<List<TypeValue>> tvs = new ArrayList<List<TypeValue>>();
		for (String[] strs : results) {
			for (String csv : strs) {
				String[] values = StringUtils.splitByWholeSeparatorPreserveAllTokens(csv, "\t");
				ArrayList<TypeValue> tv = new ArrayList<TypeValue>();

				tv.add(new TypeValue(Types.VARCHAR, getValue(values, 0)));
				tv.add(new TypeValue(Types.VARCHAR, getValue(values, 1)));
				tv.add(new TypeValue(Types.VARCHAR, getValue(values, 2)));
				tv.add(new TypeValue(Types.VARCHAR, getValue(values, 3)));
				tv.add(new TypeValue(Types.VARCHAR, getValue(values, 4)));
				tv.add(new TypeValue(Types.VARCHAR, getValue(values, 5)));
				tv.add(new TypeValue(Types.VARCHAR, getValue(values, 6)));

				tvs.add(tv);
			}
		}
		DBAccess.batchUpdate(sql, tvs, conn, dsName, true);
	}

	private static void insertPlaceRawCategory(Connection conn, List<String[]> results, String productSchema, String dsName) {
		if (results == null || results.isEmpty()) {
			return;
		}

		// Only three values and a single now() timestamp are inserted. Field 0 must be an int, and
		// fields 1 and 2 are text.
		String sql = "insert into " + productSchema + ".place_raw_category values (?,?,?,now())";
		List<List<TypeValue>> tvs = new ArrayList<List<TypeValue>>();
		for (String[] strs : results) {
			for (String csv : strs) {
				String[] values = StringUtils.splitByWholeSeparatorPreserveAllTokens(csv, "\t");
				ArrayList<TypeValue> tv = new ArrayList<TypeValue>();

				tv.add(new TypeValue(Types.INTEGER, Integer.parseInt(values[0])));
				tv.add(new TypeValue(Types.VARCHAR, getValue(values, 1)));
				tv.add(new TypeValue(Types.VARCHAR, getValue(values, 2)));

				tvs.add(tv);
			}
		}
		DBAccess.batchUpdate(sql, tvs, conn, dsName, true);
	}

	private static void insertPlaceRelationship(Connection conn, List<String[]> results, String productSchema, String dsName) {
		if (results == null || results.isEmpty()) {
			return;
		}

		// Relationship rows are three required integers; a blank field throws
		// NumberFormatException and fails the whole batch.
		String sql = "insert into " + productSchema + ".place_relationship values (?,?,?,now(),now())";
		List<List<TypeValue>> tvs = new ArrayList<List<TypeValue>>();
		for (String[] strs : results) {
			for (String csv : strs) {
				String[] values = StringUtils.splitByWholeSeparatorPreserveAllTokens(csv, "\t");
				ArrayList<TypeValue> tv = new ArrayList<TypeValue>();

				tv.add(new TypeValue(Types.INTEGER, Integer.parseInt(values[0])));
				tv.add(new TypeValue(Types.INTEGER, Integer.parseInt(values[1])));
				tv.add(new TypeValue(Types.INTEGER, Integer.parseInt(values[2])));

				tvs.add(tv);
			}
		}
		DBAccess.batchUpdate(sql, tvs, conn, dsName, true);
	}

	/**
	 * Maps one place_full_view row onto EntityField keys. The gathered columns are decoded by the
	 * parse helpers, each of which returns null for a blank value. raw_category_gather, however,
	 * is stored as the raw string without being split.
	 */
	private static ProductPoi convert(CachedRowSet row) throws SQLException {
		ProductPoi poi = new ProductPoi();

		poi.set(EntityField.poiId, row.getInt("poi_id"));
		poi.set(EntityField.ppid, row.getString("ppid"));
		poi.set(EntityField.vendorPoiId, row.getString("vendor_poi_id"));
		poi.set(EntityField.vendorCode, row.getString("vendor_code"));

		poi.set(EntityField.country, row.getString("country"));
		poi.set(EntityField.airportCode, row.getString("airport_code"));
		poi.set(EntityField.nationalImportance, row.getString("is_national"));
		poi.set(EntityField.stateImportance, row.getString("is_state_importance"));
		poi.set(EntityField.cityImportance, row.getString("is_city_importance"));
		poi.set(EntityField.fax, parseValueSource(row.getString("fax")));
		poi.set(EntityField.encodePhone, parseValueSource(row.getString("encoded_phone")));
		poi.set(EntityField.email, parseValueSource(row.getString("email")));
		poi.set(EntityField.webUrl, parseValueSource(row.getString("WEB_URL")));

		poi.set(EntityField.parentPoiId_gather, parseRelation(row.getString("parent_gather")));
		poi.set(EntityField.childPoiId_gather, parseRelation(row.getString("child_gather")));

		poi.set(EntityField.catIds, parseCategory(row.getString("category_id_gather")));
		poi.set(EntityField.vendorCatId, row.getString("raw_category_gather"));

		poi.set(EntityField.brand_gather, parseBrandName(row.getString("brand_name_gather")));

		// parseAddress never returns null, so latitude and longitude can always be attached.
		// getDouble yields 0.0 when the column is NULL.
		Address addr = parseAddress(row.getString("address_gather"));
		addr.set(EntityField.lat, row.getDouble("latitude"));
		addr.set(EntityField.lon, row.getDouble("longitude"));
		poi.set(EntityField.address_gather, addr);

		poi.set(EntityField.chain_gather, parseChain(row.getString("chain_gather")));
		poi.set(EntityField.brandIcon, parseBrandIcon(row.getString("rich_attributes")));

		return poi;
	}

	/**
	 * Reads only poi_id, address_gather and country, which are exactly the columns the geocoding
	 * queries select. convert would fail on those rows because it reads columns that are not
	 * present.
	 */
	private static ProductPoi convertForGeocoder(CachedRowSet row) throws SQLException {
		ProductPoi poi = new ProductPoi();
		poi.set(EntityField.poiId, row.getInt("poi_id"));

		Address addr = parseAddress(row.getString("address_gather"));
		poi.set(EntityField.address_gather, addr);
		poi.set(EntityField.country, row.getString("country"));

		return poi;
	}

	private static ValueSourceTriple[] parseBrandIcon(Object string) {
		if (string == null || StringUtils.isBlank((String) string))
			return null;
		ValueSourceTriple[] ret = null;
		List<ValueSourceTriple> vstList = new ArrayList<ValueSourceTriple>();
		String[] splits = StringUtils.splitByWholeSeparatorPreserveAllTokens((String) string, SPLIT);
		for (String split : splits) {
			String[] parts = StringUtils.splitByWholeSeparatorPreserveAllTokens(split, SEPERATOR);
			String meta_id = parts[0];
			// Entries with a blank first field are skipped. An entry "13" with no separator would
			// throw ArrayIndexOutOfBoundsException at parts[1].
			if (!StringUtils.isEmpty(meta_id) && !StringUtils.isBlank(meta_id)) {
				if ("13".equals(meta_id)) {
					ValueSourceTriple vst = new ValueSourceTriple();
					vst.setValue(parts[1]);
					vstList.add(vst);
				}
			}

		}
		if (!vstList.isEmpty()) {
			ret = new ValueSourceTriple[vstList.size()];
			vstList.toArray(ret);
		}

		return ret;
	}

	private static Relation[] parseRelation(String string) {
		if (StringUtils.isBlank(string)) {
			return null;
		}
		String[] splits = StringUtils.splitByWholeSeparatorPreserveAllTokens(string, SPLIT);
		List<Relation> relations = new ArrayList<Relation>();
		for (String split : splits) {
			Relation relation = new Relation();
			String[] parts = StringUtils.splitByWholeSeparatorPreserveAllTokens(split, SEPERATOR);

			relation.set(EntityField.poiId, parts[0]);
			relation.set(EntityField.associate_type, parts[1]);
			relations.add(relation);
		}
		return relations.toArray(new Relation[relations.size()]);
	}

	/**
	 * SPLIT separates the entries of a gathered column, and SEPERATOR separates the fields inside
	 * one entry.
	 */
	private static final String SPLIT = "``";
	private static final String SEPERATOR = "@-@";

	private static ValueSourceTriple[] parseValueSource(Object string) {
		if (string == null || StringUtils.isBlank((String) string))
			return null;
		// Unlike the other parsers, this splits directly on SEPERATOR. Each piece becomes one
		// triple, with the piece as the first constructor argument and null as the second. For
		// example, "a@-@b" gives two triples.
		String[] splits = StringUtils.splitByWholeSeparatorPreserveAllTokens((String) string, SEPERATOR);
		ValueSourceTriple[] ret = new ValueSourceTriple[splits.length];

		int len = splits.length;
		for (int i = 0; i < len; i++) {
			ret[i] = new ValueSourceTriple(splits[i], null);
		}
		return ret;
	}

	private static Chain[] parseChain(Object string) {
		if (string == null || StringUtils.isBlank((String) string))
			return null;
		String[] splits = StringUtils.splitByWholeSeparatorPreserveAllTokens((String) string, SPLIT);
		List<Chain> chains = new ArrayList<Chain>();
		for (String split : splits) {
			String[] parts = StringUtils.splitByWholeSeparatorPreserveAllTokens(split, SEPERATOR);

			Chain chain = new Chain();
			chain.set(EntityField.chain_id, parts[0]);
			// Each entry needs at least three fields: the id, then the two values that build the
			// chain name's LangTriple.
			chain.set(EntityField.chain_name, new LangTriple(parts[1], parts[2]));

			chains.add(chain);
		}
		return chains.toArray(new Chain[chains.size()]);
	}

	private static Brand[] parseBrandName(Object string) {
		if (string == null || StringUtils.isBlank((String) string))
			return null;
		String[] splits = StringUtils.splitByWholeSeparatorPreserveAllTokens((String) string, SPLIT);
		List<Brand> brands = new ArrayList<Brand>();
		for (String split : splits) {
			String[] parts = StringUtils.splitByWholeSeparatorPreserveAllTokens(split, SEPERATOR);
			Brand brand = new Brand();
			// Fields 0–1 form the original name, fields 3–4 the translated name, and field 6 the
			// metaDictId. Fields 2 and 5 are not read, and an entry with fewer than seven fields
			// throws.
			brand.set(EntityField.brand_orig, new LangTriple(parts[0], parts[1]));
			brand.set(EntityField.brand_tran, new LangTriple(parts[3], parts[4]));
			brand.set(EntityField.metaDictId, parts[6]);
			brands.add(brand);
		}
		return brands.toArray(new Brand[brands.size()]);
	}

	@SuppressWarnings("unused")
	private static GlobalNaming.VendorKey[] parseSourceVendors(String str) {
		if (StringUtils.isBlank(str)) {
			return null;
		}
		// Tokens are split on "-", and each one goes through valueOf. A token that valueOf rejects
		// is logged as a warning and dropped, so "A-B" with B rejected gives [A].
		String[] vendors = str.split("-");
		List<GlobalNaming.VendorKey> ret = new ArrayList<GlobalNaming.VendorKey>();
		for (int i = 0; i < vendors.length; i++) {
			try {
				ret.add(GlobalNaming.VendorKey.valueOf(vendors[i]));
			}
			catch (Exception e) {
				log.warn(e);
			}
		}
		return ret.toArray(new GlobalNaming.VendorKey[ret.size()]);
	}

	/**
	 * Blank input gives an empty Address rather than null. Each entry's first field is looked up
	 * through EntityField.get, and entries with an unknown id are ignored.
	 */
	private static Address parseAddress(Object string) {
		Address addr = new Address();
		if (string == null || StringUtils.isBlank((String) string))
			return addr;
		String[] splits = StringUtils.splitByWholeSeparatorPreserveAllTokens((String) string, SPLIT);
		Map<EntityField, List<LangTriple>> buf = new HashMap<EntityField, List<LangTriple>>();
		for (String split : splits) {
			String[] parts = StringUtils.splitByWholeSeparatorPreserveAllTokens(split, SEPERATOR);

			String metaDictId = parts[0];
			EntityField field = EntityField.get(metaDictId);
			if (field != null) {
				// Array-valued fields collect a LangTriple from fields 1 and 2 for every entry,
				// and the arrays are set once after the loop, so repeated ids keep their input
				// order. Scalar fields are set directly, so the last entry for the same id wins.
				if (field.getClassOfValue().isArray()) {
					LangTriple obj = new LangTriple(parts[1], parts[2]);
					List<LangTriple> list = buf.get(field);
					if (list == null) {
						list = new ArrayList<LangTriple>();
						buf.put(field, list);
					}
					list.add(obj);
				}
				else {
					addr.set(field, parse(field.getClassOfValue(), parts));
				}
			}
		}

		for (Entry<EntityField, List<LangTriple>> entry : buf.entrySet()) {
			List<LangTriple> list = entry.getValue();
			addr.set(entry.getKey(), list.toArray(new LangTriple[list.size()]));
		}

		return addr;
	}

	private static Array parseCsvArrayStr(Connection conn, String str) {
		if (StringUtils.isBlank(str)) {
			return null;
		}
		String ret = str;
		// Removes one leading "{" and one trailing "}", then splits on commas. For example,
		// "{A,B}" gives ["A","B"], and "{}" gives a one-element array holding an empty string.
		// Blank input returns null.
		ret = StringUtils.removeStart(str, "{");
		ret = StringUtils.removeEnd(ret, "}");
		String[] array = ret.split(",");

		try {
			Array sqlArray = conn.createArrayOf("varchar", array);
			return sqlArray;
		}
		catch (SQLException e) {
			// Wrapped unchecked so it escapes the insert loop. batchInsertProduct then catches it
			// and rolls back.
			throw new RuntimeException(e);
		}

	}

	@SuppressWarnings("unchecked")
	private static <T> T parse(Class<T> classOfValue, String[] parts) {
		if (classOfValue == String.class) {
			return (T) parts[1];
		}
		else if (classOfValue == LangTriple.class) {
			return (T) new LangTriple(parts[1], parts[2]);
		}
		return null;
	}

	private static int[] parseCategory(Object string) {
		if (string == null || StringUtils.isBlank((String) string))
			return null;
		// Ids are parsed and then sorted ascending, so "30``12" gives [12, 30]. A single bad
		// piece, including an empty one from "12````30", makes the whole result null after the
		// stack trace is printed.
		String[] splits = StringUtils.splitByWholeSeparatorPreserveAllTokens((String) string, SPLIT);
		int[] ids = new int[splits.length];

		try {
			int len = splits.length;
			for (int i = 0; i < len; i++) {
				ids[i] = Integer.parseInt(splits[i]);
			}

			Arrays.sort(ids);
			return ids;
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
