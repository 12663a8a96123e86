/*
 * Reads batches of points of interest from the pipeline_geocoder tables, writes geocoding results
 * back to them, and copies results into a target schema. The select methods page rows with limit
 * and offset and turn each row into a GeocodingPOI. The set methods write results back with one
 * batch statement on the caller's connection. updateCriteriaResults runs getWorkPOIs, then
 * separateUpsert, then handleUpdates and handleInserts in that order, on a connection it opens
 * itself. The methods share no mutable state, only the pool name and the identifier pattern.
 */
package com.fenvovel.database.sql.poidb;

import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;
import com.fenvovel.content.autobahn.model.GeographicalCoordinate;
import com.fenvovel.content.flow.Execution;
import com.fenvovel.content.geocoder.datatype.GeocodingPOI;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.sql.rowset.CachedRowSet;

public class DBGeocodingPoi
{
	/**
	 * Only updateCriteriaResults and publishToSchema take a connection from this pool and close it
	 * themselves; every other public method works on the connection it is given.
	 */
	private static final String POOLNAME = "ds.RELEASE";
	/**
	 * A name must start with a letter or underscore and go on with letters, digits, underscores or
	 * dollar signs. "release" matches, while "a.b" or "x;y" does not, so a schema name that passes
	 * can be pasted into SQL as is.
	 */
	private static final Pattern IDENTIFIER = Pattern.compile("[\\p{L}_][\\p{L}\\p{N}_$]*");
	
	/**
	 * Writes one failedresponses row per map key, with the key as poi and the mapped value as
	 * response.
	 */
	public static void logResponses(Connection conn, Map<String, String> responses)
	{
		String sql = "insert into pipeline_geocoder.failedresponses(poi, response) values (?, ?)";
		List<List<TypeValue>> tvs = new ArrayList<List<TypeValue>>();
		for(String poi : responses.keySet())
		{
			ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
			tv.add(new TypeValue(Types.VARCHAR, poi));
			tv.add(new TypeValue(Types.VARCHAR, responses.get(poi)));
			tvs.add(tv);
		}
		DBAccess.batchUpdate(sql, tvs, conn, null, true);
	}
	
	/**
	 * Same insert as the map overload, fed from entries; duplicate keys among the entries each
	 * become their own row.
	 */
	public static void logResponses(Connection conn, Set<Map.Entry<String, String>> failed)
	{
		String sql = "insert into pipeline_geocoder.failedresponses(poi, response) values (?, ?)";
		List<List<TypeValue>> tvs = new ArrayList<List<TypeValue>>();
		for(Map.Entry<String, String> poi : failed)
		{
			ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
			tv.add(new TypeValue(Types.VARCHAR, poi.getKey()));
			tv.add(new TypeValue(Types.VARCHAR, poi.getValue()));
			tvs.add(tv);
		}
		DBAccess.batchUpdate(sql, tvs, conn, null, true);
	}
	/**
	 * Update geocoded display coordinates
	 * @param conn
	 * @param pois
	 */
	public static void setDisplayGeocode(Connection conn, Set<GeocodingPOI> pois)
	{
		// Rows that got a display coordinate and rows that got none both end up with try = true,
		// so selectPOIsToGeocodeBylimitForDisplay, which reads try = false, will not return either
		// again.
		String sql = "update pipeline_geocoder.results set dis_lat = ?, dis_lon = ?, location_type = ?, try = true, "
				+ " display_updated = now() where place_id = ?";
		String setTrySql = "update pipeline_geocoder.results set try = true where place_id in ";
		List<List<TypeValue>> tvs = new ArrayList<List<TypeValue>>();
		Set<Integer> noresponse = new HashSet<Integer>();
		for(GeocodingPOI onepoi: pois )
		{
			ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
			GeographicalCoordinate discord = onepoi.getDisplayCoordinate();
			if(discord == null)
			{
				noresponse.add(onepoi.getPlace_id());
				continue;
			}
			// The bind order lat, lon, type, place_id must match the four placeholders in sql.
			tv.add(new TypeValue(Types.DOUBLE, discord.getLatitude()));
			tv.add(new TypeValue(Types.DOUBLE, discord.getLongitude()));
			tv.add(new TypeValue(Types.VARCHAR, discord.getType()));
			tv.add(new TypeValue(Types.INTEGER, onepoi.getPlace_id()));
			tvs.add(tv);
		}
		DBAccess.batchUpdate(sql, tvs, conn, null, true);
		// getNRIds needs at least one id, so the IN update runs only when some POI had no display
		// coordinate.
		if(noresponse.size() > 0)
		{
			String finalSql = setTrySql + getNRIds(noresponse);
			DBAccess.update(finalSql, conn);
		}
	}
	

	/**
	 * Sorts POIs into three batches by which coordinates are present, because each case updates a
	 * different set of columns. location_type comes from the display coordinate when there is one,
	 * and otherwise from the navigation coordinate. A POI with neither coordinate only gets try =
	 * true.
	 */
	public static void setDMTIGeocode(Connection conn, Set<GeocodingPOI> pois)
	{
		String bothSql = "update pipeline_geocoder.results_dmti set dis_lat = ?, dis_lon = ?, location_type = ?, nav_lat = ?, nav_lon = ? , try = true, "
				+ " display_updated = now() where place_id = ?";
		String onlyDisSql = "update pipeline_geocoder.results_dmti set dis_lat = ?, dis_lon = ?, location_type = ? , try = true, "
				+ " display_updated = now() where place_id = ?";
		String onlyNavSql = "update pipeline_geocoder.results_dmti set nav_lat = ?, nav_lon = ?, location_type = ? , try = true, "
				+ " display_updated = now() where place_id = ?";
		String setTrySql = "update pipeline_geocoder.results_dmti set try = true where place_id in ";
		List<List<TypeValue>> both = new ArrayList<List<TypeValue>>();
		List<List<TypeValue>> onlyDis = new ArrayList<List<TypeValue>>();
		List<List<TypeValue>> onlyNav = new ArrayList<List<TypeValue>>();
		Set<Integer> noresponse = new HashSet<Integer>();
		for(GeocodingPOI onepoi: pois )
		{
			ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
			GeographicalCoordinate discord = onepoi.getDisplayCoordinate();
			GeographicalCoordinate navcord = onepoi.getNavigationCoordinate();
			// For example, display present and navigation null goes to onlyDis; both null goes to
			// noresponse.
			if(discord == null && navcord == null)
			{
				noresponse.add(onepoi.getPlace_id());
			}
			else if(discord == null)
			{
				// Navigation values fill the nav_lat, nav_lon and location_type placeholders of
				// onlyNavSql, with place_id last.
				tv.add(new TypeValue(Types.DOUBLE, navcord.getLatitude()));
				tv.add(new TypeValue(Types.DOUBLE, navcord.getLongitude()));
				tv.add(new TypeValue(Types.VARCHAR, navcord.getType()));
				tv.add(new TypeValue(Types.INTEGER, onepoi.getPlace_id()));
				onlyNav.add(tv);
			}
			else if(navcord == null)
			{
				tv.add(new TypeValue(Types.DOUBLE, discord.getLatitude()));
				tv.add(new TypeValue(Types.DOUBLE, discord.getLongitude()));
				tv.add(new TypeValue(Types.VARCHAR, discord.getType()));
				tv.add(new TypeValue(Types.INTEGER, onepoi.getPlace_id()));
				onlyDis.add(tv);
			}
			else
			{
				tv.add(new TypeValue(Types.DOUBLE, discord.getLatitude()));
				tv.add(new TypeValue(Types.DOUBLE, discord.getLongitude()));
				tv.add(new TypeValue(Types.VARCHAR, discord.getType()));
				// The both batch binds six values: three display values, then nav lat and lon,
				// then place_id.
				tv.add(new TypeValue(Types.DOUBLE, navcord.getLatitude()));
				tv.add(new TypeValue(Types.DOUBLE, navcord.getLongitude()));
				tv.add(new TypeValue(Types.INTEGER, onepoi.getPlace_id()));
				both.add(tv);
			}
		}
		// Each batch runs only if it has rows, so an empty bucket issues no statement.
		if(both.size() > 0)
			DBAccess.batchUpdate(bothSql, both, conn, null, true);
		if(onlyDis.size() > 0)
			DBAccess.batchUpdate(onlyDisSql, onlyDis, conn, null, true);
		if(onlyNav.size() > 0)
			DBAccess.batchUpdate(onlyNavSql, onlyNav, conn, null, true);
		if(noresponse.size() > 0)
		{
			String finalSql = setTrySql + getNRIds(noresponse);
			DBAccess.update(finalSql, conn);
		}
	}
	
	
	/**
	 * Update Geocoded navigation coordinates
	 * @param conn
	 * @param pois
	 */
	public static void setNavigationGeocode(Connection conn, List<GeocodingPOI> pois)
	{
		// try is not touched here, and POIs without a navigation coordinate are skipped. Their
		// nav_lat stays null, so selectPOIsToGeocodeBylimitForNavigation keeps returning them.
		String sql = "update pipeline_geocoder.results set nav_lat = ?, nav_lon = ?, navigation_updated = now() where place_id = ?";
		List<List<TypeValue>> tvs = new ArrayList<List<TypeValue>>();
		for(GeocodingPOI onepoi: pois )
		{
			ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
			GeographicalCoordinate navCord = onepoi.getNavigationCoordinate();
			if(navCord == null)
				continue;//do not handle no response situation here.
			tv.add(new TypeValue(Types.DOUBLE, navCord.getLatitude()));
			tv.add(new TypeValue(Types.DOUBLE, navCord.getLongitude()));
			tv.add(new TypeValue(Types.INTEGER, onepoi.getPlace_id()));
			tvs.add(tv);
		}
		DBAccess.batchUpdate(sql, tvs, conn, null, true);
	}
	
	/**
	 * Stores each POI's toMD5 value so that getWorkPOIs can later find rows whose content is
	 * unchanged.
	 */
	public static void setMD5(Connection conn, Set<GeocodingPOI> pois)
	{
		String sql = "update pipeline_geocoder.results set md5 = ? where place_id = ?";
		List<List<TypeValue>> tvs = new ArrayList<List<TypeValue>>();
		for(GeocodingPOI onepoi : pois)
		{
			ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
			tv.add(new TypeValue(Types.VARCHAR, onepoi.toMD5()));
			tv.add(new TypeValue(Types.INTEGER, onepoi.getPlace_id()));
			tvs.add(tv);
		}
		DBAccess.batchUpdate(sql, tvs, conn, null, true);
	}
	
	/**
	 * The map goes from place_id to geohash string. Rows written here get a non-null geohashprec6
	 * and so drop out of selectPOIsByLimitTemp.
	 */
	public static void setgeohashtemp(Connection conn, Map<Integer, String> pois)
	{
		String sql = "update pipeline_geocoder.forgeohash set geohashprec6 = ? where place_id = ?";
		List<List<TypeValue>> tvs = new ArrayList<List<TypeValue>>();
		for(Integer onepoi : pois.keySet())
		{
			ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
			tv.add(new TypeValue(Types.VARCHAR, pois.get(onepoi)));
			tv.add(new TypeValue(Types.INTEGER, onepoi));
			tvs.add(tv);
		}
		DBAccess.batchUpdate(sql, tvs, conn, null, true);
	}
	/**
	 * Select POIs from system
	 * @param conn
	 * @return
	 */
	public static Set<GeocodingPOI> selectPOIsByLimit(Connection conn, int limit, int offset)
	{
		// Pages the whole results table in place_id order. On SQLException the stack trace is
		// printed and whatever was read before the failure is returned.
		Set<GeocodingPOI> pois = new HashSet<GeocodingPOI>();
		String sql = "SELECT place_id, street_address, city, state, country FROM pipeline_geocoder.results " + " order by place_id asc limit " + limit
				+ " offset " + offset;
		CachedRowSet crs;
		try
		{
			crs = DBAccess.select(sql, conn, true);
			while(crs.next())
				pois.add(convert(crs));
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}
		return pois;
	}

	public static Map<Integer, GeographicalCoordinate> selectPOIsByLimitTemp(Connection conn, int limit, int offset)
	{
		// Only forgeohash rows with no geohash yet are read. A NULL dis_lat or dis_lon comes back
		// from getDouble as 0.0, not as null.
		Map<Integer, GeographicalCoordinate> ret = new HashMap<Integer, GeographicalCoordinate>();
		String sql = "SELECT place_id, dis_lat, dis_lon FROM pipeline_geocoder.forgeohash where geohashprec6 is null" + " order by place_id asc limit "
				+ limit + " offset " + offset;
		CachedRowSet crs;
		try
		{
			crs = DBAccess.select(sql, conn, true);
			while(crs.next())
			{
				Double lat = crs.getDouble("dis_lat");
				Double lon = crs.getDouble("dis_lon");
				Integer place_id = crs.getInt("place_id");
				ret.put(place_id, new GeographicalCoordinate(lat, lon));
			}
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}

		return ret;
	}
	
	public static Set<GeocodingPOI> selectPOIsToGeocodeBylimitForDisplay(Connection conn, int limit, int offset)
	{
		// Only rows with try = false are returned. Each call to setDisplayGeocode moves rows out
		// of this filter, so the same offset can cover different rows from one call to the next.
		Set<GeocodingPOI> pois = new HashSet<GeocodingPOI>();
		String sql = "SELECT place_id, street_address, city, state, country FROM pipeline_geocoder.results where try = false "
				+ " order by place_id limit " + limit + " offset "
				+ offset;
		System.out.println(sql);
		CachedRowSet crs;
		try
		{
			crs = DBAccess.select(sql, conn, true);
			while(crs.next())
				pois.add(convert(crs));
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}
		return pois;
	}
	
	public static List<GeocodingPOI> selectPOIsToGeocodeBylimitForNavigation(Connection conn, int limit, int offset)
	{
		// Ordering by country, state and city keeps addresses of the same area next to each other.
		// A List is returned so that this order survives, which a HashSet would not keep.
		List<GeocodingPOI> pois = new ArrayList<GeocodingPOI>();
		String sql = "SELECT place_id, street_address, city, state, country FROM pipeline_geocoder.results where nav_lat is null"
				+ " order by country, state, city, place_id limit " + limit + " offset "
				+ offset;
		CachedRowSet crs;
		try
		{
			crs = DBAccess.select(sql, conn, true);
			while(crs.next())
				pois.add(convert(crs));
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}
		return pois;
	}
	
	public static Set<GeocodingPOI> selectDMTIPOIsToGeocode(Connection conn, int limit, int offset)
	{
		// Also reads the original coordinates, through convertWithOrig, for the results_dmti rows
		// that have not been tried yet.
		Set<GeocodingPOI> pois = new HashSet<GeocodingPOI>();
		String sql = "SELECT place_id, street_address, city, state, country, orig_lat, orig_lon FROM pipeline_geocoder.results_dmti where try = false "
				+ " order by place_id limit " + limit + " offset "
				+ offset;
		System.out.println(sql);
		CachedRowSet crs;
		try
		{
			crs = DBAccess.select(sql, conn, true);
			while(crs.next())
				pois.add(convertWithOrig(crs));
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}
		return pois;
	}
	
	public static Execution updateCriteriaResults(Set<GeocodingPOI> pois)
	{
		// Opens and closes its own connection. The sets of POIs to update and to insert start
		// empty and are filled by separateUpsert.
		Execution trace = new Execution();
		Connection conn = DBAccess.getConnection(POOLNAME);
		Set<GeocodingPOI> updatePOIs = new HashSet<GeocodingPOI>();
		Set<GeocodingPOI> insertPOIs = new HashSet<GeocodingPOI>();
		// getWorkPOIs empties the caller's pois set, so after this call the argument holds
		// nothing.
		Set<GeocodingPOI> workPois = getWorkPOIs(pois, conn);
		trace.record("Number of POIs to be updated or inserted", workPois.size());
		if(workPois.size() > 0){
			// separateUpsert empties workPois while it fills updatePOIs and insertPOIs.
			separateUpsert(workPois, updatePOIs, insertPOIs, conn);
			trace.record("Number of POIs to be updated", updatePOIs.size());
			trace.record("Number of POIs to be inserted", insertPOIs.size());
			if(updatePOIs.size() > 0)
			{
				handleUpdates(updatePOIs, conn);
			}
			if(insertPOIs.size() > 0)
			{
				handleInserts(insertPOIs, conn);
			}
		}
		DBAccess.close(conn);
		return trace;
	}
	
	/**
	 * Builds snapshot_<schema> in pipeline_geocoder and clears coordinates whose distance is above
	 * the threshold. It then inserts the remaining values into place_geocoded in the given schema
	 * and refreshes rich_attributes_mv. All steps run in order on one connection and end with one
	 * commit.
	 */
	public static void publishToSchema(String schema, String distanceThreshold)
	{
		schema = checkIdentifier(schema);
		// Normalises the threshold through BigDecimal before it is pasted into SQL. " 500 "
		// becomes "500" and "1e3" becomes "1000". A value that is not a number throws
		// NumberFormatException.
		distanceThreshold = new BigDecimal(distanceThreshold.trim()).toPlainString();
		String snapshotName = "snapshot_" + schema;
		String setPathToGeocoder = "set search_path to pipeline_geocoder;";
		
		// create_snapshot is called through select because it is a function call. The cleaning
		// statements below then work on snapshot_<schema>.
		String createSnapshot = "select create_snapshot('" + schema + "');";
		
		//clean some invalid results here
		String cleanDistance = "update " + snapshotName
				+ " set dis_lat = null, dis_lon = null, location_type = null where dis_distance >" + distanceThreshold + ";";
		String cleanNavigation = "update " + snapshotName + " set nav_lat = null, nav_lon = null where nav_distance >" + distanceThreshold + ";";
		//all steps above are taken on pipeline_geocoder
		
		String setpath = "set search_path to " + schema + ";";
		// Turns each non-null coordinate column into its own row: ids 70 to 74 go with dis_lat,
		// dis_lon, location_type, nav_lat and nav_lon. Values are cast to text, and only place_ids
		// present in the target schema's place_main are inserted.
		String getFromRepo = "insert into place_geocoded " + "with cte as( " + "select place_id, 70 as metadata_dictionary_id, cast(dis_lat as text) as value "
				+ " from pipeline_geocoder." + snapshotName + " where dis_lat is not null "
				+ " union all " + "select place_id, 71 as metadata_dictionary_id, cast(dis_lon as text) as value " + " from pipeline_geocoder." + snapshotName
				+ " where dis_lon is not null " + " union all "
				+ "select place_id, 72 as metadata_dictionary_id, location_type as value" + " from pipeline_geocoder." + snapshotName + " where location_type is not null "
				+ " union all " + "select place_id, 73 as metadata_dictionary_id, cast(nav_lat as text) as value " + " from pipeline_geocoder." + snapshotName
				+ " where nav_lat is not null "
				+ " union all " + "select place_id, 74 as metadata_dictionary_id, cast(nav_lon as text) as value " + " from pipeline_geocoder." + snapshotName
				+ " where nav_lon is not null "
				+ " ) " + "select * from cte where exists(select 1 from place_main m where m.id = cte.place_id);";
		
		String refreshRich =  "REFRESH MATERIALIZED VIEW rich_attributes_mv WITH DATA;";
		// Every statement shares this one session, which is why the search_path set earlier still
		// applies to the later unqualified names.
		Connection conn = DBAccess.getConnection(POOLNAME);
		DBAccess.update(setPathToGeocoder, conn);
		DBAccess.select(createSnapshot, conn, true);
		DBAccess.update(cleanDistance, conn);
		DBAccess.update(cleanNavigation, conn);
		DBAccess.update(setpath, conn);
		DBAccess.update(getFromRepo, conn);
		DBAccess.update(refreshRich, conn);
		DBAccess.commit(conn);
		DBAccess.close(conn);
	}
	
	
	private static GeocodingPOI convert(CachedRowSet crs) throws SQLException
	{
		GeocodingPOI poi = new GeocodingPOI();
		// getInt returns 0 for a NULL place_id.
		poi.setPlace_id(crs.getInt("place_id"));
		poi.setStreet_address(crs.getString("street_address"));
		poi.setCity(crs.getString("city"));
		poi.setState(crs.getString("state"));
		poi.setCountry(crs.getString("country"));
		return poi;
	}
	
	private static GeocodingPOI convertWithOrig(CachedRowSet crs) throws SQLException
	{
		GeocodingPOI poi = new GeocodingPOI();
		poi.setPlace_id(crs.getInt("place_id"));
		poi.setStreet_address(crs.getString("street_address"));
		poi.setCity(crs.getString("city"));
		poi.setState(crs.getString("state"));
		poi.setCountry(crs.getString("country"));
		// NULL orig_lat or orig_lon becomes 0.0 through getDouble.
		poi.setOriginalCoordinate(new GeographicalCoordinate(crs.getDouble("orig_lat"), crs.getDouble("orig_lon")));
		return poi;
	}
	
	/**
	 * Rewrites the address and md5 of rows that already exist, and clears every coordinate while
	 * setting try = false. The POI then matches both the display query (try = false) and the
	 * navigation query (nav_lat is null) again. Exceptions are printed, not rethrown.
	 */
	private static void handleUpdates(Set<GeocodingPOI> pois, Connection conn)
	{
		try
		{
			String sql = "update pipeline_geocoder.results set street_address = ?, city = ?, state = ?, country = ?, "
					+ "md5 = ?, dis_lat = null, dis_lon = null, location_type = null, nav_lat = null, nav_lon = null, display_updated = now(), "
					+ "navigation_updated = now(), try = false where place_id = ?";
			List<List<TypeValue>> tvs = new ArrayList<List<TypeValue>>();
			for(GeocodingPOI onepoi : pois)
			{
				ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
				tv.add(new TypeValue(Types.VARCHAR, onepoi.getStreet_address()));
				tv.add(new TypeValue(Types.VARCHAR, onepoi.getCity()));
				tv.add(new TypeValue(Types.VARCHAR, onepoi.getState()));
				tv.add(new TypeValue(Types.VARCHAR, onepoi.getCountry()));
				tv.add(new TypeValue(Types.VARCHAR, onepoi.toMD5()));
				tv.add(new TypeValue(Types.INTEGER, onepoi.getPlace_id()));
				tvs.add(tv);
			}
			DBAccess.batchUpdate(sql, tvs, conn, null, true);
			conn.commit();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * New rows start with null coordinates and try = false, so both geocoding passes will pick
	 * them up.
	 */
	private static void handleInserts(Set<GeocodingPOI> pois, Connection conn)
	{
		try
		{
			String sql = "insert into pipeline_geocoder.results(place_id, street_address, city, state, country, "
					+ "md5, display_updated, navigation_updated, try) values(?,?,?,?,?,?, now(), now(), false)";
			List<List<TypeValue>> tvs = new ArrayList<List<TypeValue>>();
			for(GeocodingPOI onepoi : pois)
			{
				ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
				tv.add(new TypeValue(Types.INTEGER, onepoi.getPlace_id()));
				tv.add(new TypeValue(Types.VARCHAR, onepoi.getStreet_address()));
				tv.add(new TypeValue(Types.VARCHAR, onepoi.getCity()));
				tv.add(new TypeValue(Types.VARCHAR, onepoi.getState()));
				tv.add(new TypeValue(Types.VARCHAR, onepoi.getCountry()));
				tv.add(new TypeValue(Types.VARCHAR, onepoi.toMD5()));
				tvs.add(tv);
			}
			DBAccess.batchUpdate(sql, tvs, conn, null, true);
			conn.commit();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Splits workPois by whether a results row with the same place_id already exists, found with
	 * one ANY(array) query. Existing ids go to updates and new ids go to inserts.
	 */
	private static void separateUpsert(Set<GeocodingPOI> workPois, Set<GeocodingPOI> updates, Set<GeocodingPOI> inserts, Connection conn)
	{
		Integer[] placeIds = getPlaceIds(workPois);
		Set<Integer> updatePlaceIds = new HashSet<Integer>();
		try
		{
			String sql = "select place_id from pipeline_geocoder.results where place_id = ANY(?)";
			ArrayList<TypeValue> typeValues = new ArrayList<TypeValue>();
			// The ids are bound as a single int8 array, so the query is one round trip whatever
			// the batch size.
			typeValues.add(new TypeValue(Types.ARRAY, conn.createArrayOf("int8", placeIds)));
			CachedRowSet crs = DBAccess.select(sql, typeValues, conn);
			while(crs.next())
				updatePlaceIds.add(crs.getInt("place_id"));
		}
		catch(Exception e)
		{
			e.printStackTrace();
			workPois.clear();
			return;
		}
		
		// If the lookup failed, no POI is routed to updates or inserts.
		for(GeocodingPOI poi : workPois)
		{
			if(updatePlaceIds.contains(poi.getPlace_id()))
				updates.add(poi);
			else
				inserts.add(poi);
		}
		// Emptying workPois leaves the POIs held only in the two output sets.
		workPois.clear();
	}
	
	/**
	 * Computes every POI's MD5 and looks up stored rows carrying any of those hashes. For example,
	 * if POI 7 hashes to X and row 7 stores X, POI 7 is unchanged and skipped; if row 7 stores Y
	 * and no POI in the batch hashes to Y, POI 7 is kept. The caller's set is emptied on both
	 * paths.
	 */
	private static Set<GeocodingPOI> getWorkPOIs(Set<GeocodingPOI> criteriaPOIs, Connection conn)
	{
		String[] md5s = getMd5s(criteriaPOIs);
		Set<Integer> legacyPlaces = new HashSet<Integer>();
		Set<GeocodingPOI> ret = new HashSet<GeocodingPOI>();
		try
		{
			// A POI is dropped when its place_id is among the rows whose md5 equals any hash in
			// the batch. If the query fails, every POI is dropped.
			String sql = "select place_id from pipeline_geocoder.results where md5 = ANY(?)";
			ArrayList<TypeValue> typeValues = new ArrayList<TypeValue>();
			typeValues.add(new TypeValue(Types.ARRAY, conn.createArrayOf("text", md5s)));
			CachedRowSet crs = DBAccess.select(sql, typeValues, conn);
			while(crs.next())
				legacyPlaces.add(crs.getInt("place_id"));
		}
		catch(Exception e)
		{
			e.printStackTrace();
			criteriaPOIs.clear();
			return ret;
		}
		
		for(GeocodingPOI poi : criteriaPOIs)
		{
			if(!legacyPlaces.contains(poi.getPlace_id()))
				ret.add(poi);
		}
		criteriaPOIs.clear();
		
		return ret;
	}
	
	/**
	 * The array has one slot per POI, filled in the set's iteration order.
	 */
	private static String[] getMd5s(Set<GeocodingPOI> pois)
	{
		String[] md5s = new String[pois.size()];
		int index = 0;
		for(GeocodingPOI poi : pois)
		{
			md5s[index] = poi.toMD5();
			index++;
		}
		return md5s;
	}
	
	private static Integer[] getPlaceIds(Set<GeocodingPOI> pois)
	{
		Integer[] place_ids = new Integer[pois.size()];
		int i = 0;
		for(GeocodingPOI poi : pois)
		{
			place_ids[i] = poi.getPlace_id();
			i++;
		}
		return place_ids;
	}
	
	/**
	 * When two POIs share a place_id, the one iterated later replaces the earlier one in the map.
	 */
	private static Map<Integer, GeocodingPOI> makeMap(Set<GeocodingPOI> pois)
	{
		Map<Integer, GeocodingPOI> retMap = new HashMap<Integer, GeocodingPOI>();
		for(GeocodingPOI poi : pois)
			retMap.put(poi.getPlace_id(), poi);
		return retMap;
	}
	
	/**
	 * Returns the name unchanged if it fully matches IDENTIFIER; otherwise, or on null, throws
	 * IllegalArgumentException.
	 */
	private static String checkIdentifier(String name)
	{
		if(name == null || !IDENTIFIER.matcher(name).matches())
			throw new IllegalArgumentException("Invalid schema name: " + name);
		return name;
	}
	
	/**
	 * Builds an SQL IN list, such as {3, 9} giving "(3,9)" in HashSet order. The trailing comma is
	 * cut at lastIndexOf, so an empty set would make substring throw.
	 */
	private static String getNRIds(Set<Integer> noresponse)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("(");
		for(int a : noresponse)
		{
			sb.append(a);
			sb.append(",");
		}
		String ret = sb.toString();
		ret = ret.substring(0, ret.lastIndexOf(","));
		return ret + ")";
	}
}
