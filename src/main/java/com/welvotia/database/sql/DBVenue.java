/*
 * Reads and writes venue rows and turns result rows into Venue objects, each with a Location
 * attached. Lookups by name, street address, entity id or proximity build a query, bind its
 * parameters as TypeValue lists and run it through DBAccess. Rows are mapped in one of two ways:
 * addPossibleVenues, which also looks up each entity's location through DBLocation, or initVenue,
 * which fills the entity-location fields from the venue's own city and state. Writes cover
 * insert-or-reuse of a venue, reassigning or clearing entity ids, and deletion. Artist lookups
 * with their genres reuse the same query helpers.
 */
package com.welvotia.database.sql;

import com.welvotia.database.containers.Artist;
import com.welvotia.database.containers.Venue;
import com.welvotia.database.util.DatabaseUtil;
import com.welvotia.util.containers.Category;
import com.welvotia.util.containers.Location;
import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.sql.RowSet;
import javax.sql.rowset.CachedRowSet;

import org.apache.log4j.Logger;

/**
 * Implements DatabaseUtil.IDBInitializer so generic row-mapping code can turn a RowSet row into a
 * Venue through init; every other member is static.
 */
public class DBVenue implements DatabaseUtil.IDBInitializer<Venue> {
	private static Logger log = Logger.getLogger(DBVenue.class.getName());
	/**
	 * Read once when the class loads, so changing the log level later does not switch the query
	 * logging in insertVenue on or off.
	 */
	private static boolean DEBUG = log.isDebugEnabled();
	
	/**
	 * Tries a case-insensitive name match within the location's state, joined to entity_cube so
	 * that only venues with an entity row qualify. Only when that finds nothing does it retry on
	 * the exact street address in the same state. location must not be null, since its state is
	 * read for both queries.
	 */
	public static List<Venue> getVenues(String venueName, Location location)
	{
		String select = "SELECT v.venue_id, v.venue_name, v.venue_address, v.venue_city, v.venue_state, v.venue_zip," +
				" v.entity_id FROM venue v, entity_cube ec WHERE v.entity_id = ec.entity_id AND v.venue_name ILIKE ? AND v.venue_state = ? ";
		
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		String venueClean = venueName;

		if( venueClean != null )
		{
			// Backslashes are removed because ILIKE treats backslash as its escape character; %
			// and _ in the name still act as wildcards.
			venueClean = venueClean.replaceAll("\\\\", ""); // fix backslashes
		}
		tv.add(new TypeValue(Types.VARCHAR, venueClean));
		tv.add(new TypeValue(Types.VARCHAR, location.getState()));
		CachedRowSet crs = DBAccess.select(select, tv);
		
		List<Venue> possibleVenues = new ArrayList<Venue>();
		
		// A read failure is logged and any rows already added are kept; the address fallback runs
		// only if the list is still empty.
		try { addPossibleVenues(crs, possibleVenues); } 
		catch (SQLException e) { log.error("Error adding possible venues.", e); }
		
		if (possibleVenues.size() == 0) {
			// The regex keeps only rows whose venue_address begins with one or more digits, e.g.
			// '12 Main St' passes and 'Main St' does not.
			String noNumberVenueAddressPred = "(v.venue_address ~ ('^(\\d+).*?$'))";	
			
			// search on street address
			select = "SELECT v.venue_id, v.venue_name, v.venue_address, v.venue_city, v.venue_state, v.venue_zip," +
			" v.entity_id FROM venue v, entity_cube ec WHERE v.entity_id = ec.entity_id AND v.venue_address=? AND v.venue_state = ? AND " + noNumberVenueAddressPred;
			
			String streetAddress = location.getStreetAddress() == null ? location.getAddressLine1() : location.getStreetAddress();
			tv = new ArrayList<TypeValue>();
			tv.add(new TypeValue(Types.VARCHAR, streetAddress));
			tv.add(new TypeValue(Types.VARCHAR, location.getState()));
			CachedRowSet crs2 = DBAccess.select(select, tv);
			try { addPossibleVenues(crs2, possibleVenues); } 
			catch (SQLException e) { log.error("Error adding possible venues.", e); }
		}
		
		return possibleVenues;
	}

	/**
	 * @return the list of venues found in ri metadata and not yet opened up to any venues 
	 * in which time sensitive IS false and venue_id IS null
	 */
	public static List<Venue> getPossibleVenuesFromRiMetadata(Location location, Long entityId) 
	{
		// Passes hasEntityCube as false, so rows do not need a matching entity_cube row.
		return getPossibleVenuesFromRiMetadata(location, entityId, false);
	}
	
	/**
	 * @param entityId if not null, ri entries with this group id are excluded from the query result.
	 * @param hasEntityCube whether only ri entries with a corresponding entity_cube row are returned.
	 * 
	 * @return the list of venues found in ri metadata and not yet opened up to any venues, in which venue_id IS null,  
	 */
	public static List<Venue> getPossibleVenuesFromRiMetadata(Location location, Long entityId,  boolean hasEntityCube) 
	{	
		List<Venue> possibleVenues = new ArrayList<Venue>();
		try {
			// Columns are aliased to the venue column names so addPossibleVenues can map these
			// rows unchanged; venue_id is fixed at -1, and group_id stands in the entity_id slot.
			String select = "SELECT -1 as venue_id, title AS venue_name, street_address AS venue_address," +
				" city AS venue_city, state AS venue_state, zip AS venue_zip, group_id AS entity_id FROM ri_metadata" +
				" WHERE NOT time_sensitive " +
				"	AND venue_id IS NULL" +
				"	AND lower(street_address)=? AND state=?";
				// The optional clauses are appended in the same order as their parameters are
				// bound below: street address, state, then entityId.
				if (entityId != null) {
					select += " AND group_id<>?";
				}
				if (hasEntityCube) {
					select += " AND EXISTS (SELECT entity_id FROM entity_cube WHERE entity_id = ri_metadata.group_id)";
				}
		
			// The address is lowercased to compare against lower(street_address), so the match is
			// exact except for case, with no wildcards.
			String streetAddress = location.getAddressLine1() == null ? location.getStreetAddress() : location.getAddressLine1();
			streetAddress = streetAddress == null ? null : streetAddress.toLowerCase();
			ArrayList<TypeValue> typeValues = new ArrayList<TypeValue>();
			typeValues.add(new TypeValue(Types.VARCHAR, streetAddress));
			typeValues.add(new TypeValue(Types.VARCHAR, location.getState()));
			if (entityId != null) {
				typeValues.add(new TypeValue(Types.BIGINT, entityId));
			}
			CachedRowSet csr = DBAccess.select(select, typeValues);
			// Every exception, including a null location, is caught and logged, so the caller gets
			// the rows mapped so far or an empty list.
			addPossibleVenues(csr, possibleVenues);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
		}
		return possibleVenues;
	}

	/**
	 * Maps the seven aliased columns into a Venue whose Location holds the street address, city,
	 * state and zip. Each row then triggers one DBLocation.getEntityLocation query. The
	 * entity-location name, type and state are set only when that lookup returns a location. A
	 * NULL entity_id or venue_id reads as 0 under JDBC getLong and getInt.
	 */
	private static void addPossibleVenues(CachedRowSet crs,
			List<Venue> possibleVenues) throws SQLException 
	{
		while (crs.next()) 
		{
			int venueId = crs.getInt("venue_id");
			String venueName = crs.getString("venue_name");
			String venueAddress = crs.getString("venue_address");
			String venueCity = crs.getString("venue_city");
			String venueState = crs.getString("venue_state");
			String venueZip = crs.getString("venue_zip");
			long entityId = crs.getLong("entity_id");
			Venue v = new Venue(venueId);
			v.setName(venueName);
			v.setEntityId(entityId);
			Location l = new Location();
			l.setStreetAddress(venueAddress);
			l.setCity(venueCity);
			l.setState(venueState);
			l.setZipcode(venueZip);
			v.setLocation(l);
			Location entityLoc = DBLocation.getEntityLocation(entityId);
			if( entityLoc != null ) 
			{
				v.setEntityLocName(getEntityLoc(entityLoc, "name"));
				v.setEntityLocType(getEntityLoc(entityLoc, "type"));
				v.setEntityLocState(entityLoc.getState());
			}
			possibleVenues.add(v);
		}
	}
	
	/**
	 * Replaces the ZIPCODE precision and a named POINT precision in getEntityLoc, and is the fixed
	 * type initVenue assigns.
	 */
	public static final String DEFAULT_LOCATION_TYPE = "CITY";

	/**
	 * Derives either the display name or the type of an entity location from its precision. With a
	 * city, the name is the city; COUNTY without a city gives the county; STATE without a city
	 * gives the full state name. ZIPCODE, and POINT with a name, become CITY. POINT without any
	 * name keeps type POINT and takes the full state name. For example, precision ZIPCODE with
	 * city Austin gives name Austin and type CITY.
	 */
	private static String getEntityLoc(Location entityLoc, String type) 
	{
		Location l = entityLoc;
		// The only caller already skips null locations; this keeps the helper total.
		if(l == null) 
		{ 
			return null;
		}
		// getPrecision must not return null, since name() is called on it directly.
		String locType = l.getPrecision().name();
		String locName = null; 
		String city = l.getCity();
		if(city!=null) 
		{
			locName = city;
		}
		else if(locType.equals("COUNTY"))
		{
			locName = l.getCounty();
		}
		if(locType.equals("ZIPCODE")) 
		{
			locType = DEFAULT_LOCATION_TYPE;
		}
		else if(locType.equals("POINT") && locName != null)
		{
			locType = DEFAULT_LOCATION_TYPE;
		}
		if (locName == null && locType.equals("STATE")) 
		{
			locName = DBLocation.toStateFullName(l.getState());
		}
		if(locName != null) 
		{
			// Each single quote in the name is doubled, e.g. O'Hare becomes O''Hare; this runs
			// before the POINT fallback below sets a state name.
			locName = locName.replaceAll("'", "''");
		}
		if(locType.equals("POINT") && locName == null)
		{
			locName = DBLocation.toStateFullName(l.getState());
		}
		// The type argument selects the result; any value other than "name" or "type" returns
		// null.
		if(type.equals("name")) 
		{
			return locName;
		}
		else if(type.equals("type")) 
		{
			return locType;
		}
		else 
		{
			return null;
		}
	}

	/**
	 * Loads artists whose name is in the list, keeping one row per freebase_music_artist_id
	 * through DISTINCT ON. It then loads genres for those ids in a second query and attaches a
	 * non-null genre list to each artist. An empty input list returns an empty list without
	 * querying.
	 */
	public static List<Artist> getArtists(List<String> artistNames) {
		List<Artist> artists = new ArrayList<Artist>();
		if (artistNames.isEmpty()) {
			return artists;
		}
		String select = "SELECT DISTINCT ON (freebase_music_artist_id) * " +
				"FROM freebase_music_artist WHERE name in (";
		for (int i = 0; i < artistNames.size(); i++) {
			select += "?,";
		}
		// Drops the trailing comma and closes the list, e.g. three names give "?,?,?," which
		// becomes "?,?,?)".
		select = select.substring(0, select.length() - 1) + ")";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		for (String an : artistNames) {
			tv.add(new TypeValue(Types.VARCHAR, an));
		}
		CachedRowSet crs = DBAccess.select(select, tv);
		try {
			while (crs.next()) {
				int freebaseMusicArtistId = crs.getInt("freebase_music_artist_id");
				String name = crs.getString("name");
				String description = crs.getString("description");
				Artist artist = new Artist(freebaseMusicArtistId, name);
				artist.setArtistDescription(description);
				artists.add(artist);
			}
		} catch (SQLException e) {
			log.error("Error while reading from row set.", e);
		}
		// Returning here also keeps the id list built below from being empty.
		if (artists.size() == 0) {
			return artists;
		}
		Map<Integer, List<Category>> artistGenreList = new HashMap<Integer, List<Category>>();
		select = "select distinct n.node_id,n.node_value, freebase_music_artist_id from " +
				"freebase_music_genre  fmg JOIN freebase_music_artist fma " +
				"on fma.freebase_music_genre_id = fmg.freebase_music_genre_id " +
				"JOIN nodes  n on n.node_id=fmg.node_id  WHERE freebase_music_artist_id in (";
		for (Artist artist : artists) {
			// Artist ids are ints, so they are written into the IN list directly instead of being
			// bound.
			select += artist.getArtistId() + ",";
		}
		select = select.substring(0, select.length() - 1) + ")";
		CachedRowSet crs2 = DBAccess.select(select);
		try {
			while (crs2.next()) {
				int freebaseMusicArtistId = crs2.getInt("freebase_music_artist_id");
				int nodeId = crs2.getInt("node_id");
				String nodeValue = crs2.getString("node_value");
				// Genres are grouped per artist id; put after add re-stores the same list when it
				// already existed.
				List<Category> lis = artistGenreList.get(freebaseMusicArtistId);
				if (lis == null) {
					lis = new ArrayList<Category>();
				}
				lis.add(new Category(nodeId, nodeValue));
				artistGenreList.put(freebaseMusicArtistId, lis);
			}
		} catch (SQLException e) {
			log.error("Error while reading from row set.", e);
		}
		// Artists without genre rows get an empty list rather than null.
		for (Artist a : artists) {
			List<Category> lis = artistGenreList.get(a.getArtistId());
			if (lis == null) {
				a.setGenres(new ArrayList<Category>());
			} else {
				a.setGenres(lis);
			}
		}
		return artists;
	}

	/**
	 * Finds autosuggest venues matching a location predicate built by DBResult, one row per
	 * entity_id, optionally narrowed by a name substring. The results are sorted by geo_distance
	 * from the location, with no row limit. A positive locationId takes precedence over latitude
	 * and longitude.
	 */
	public static List<Venue> getVenuesByLocation(int locationId, String latitude, String longitude, String filter) {
		String qry = "SELECT DISTINCT ON (entity_id) * FROM venue WHERE autosuggest='t' AND ";
		Location loc = constructLocation(locationId, latitude, longitude);
		String pred = DBResult.createLocationPredForUserQuerySelection(loc,0);
		pred = pred.substring(4);	//omit the AND keyword from beginning since it is not needed in this query
		qry += pred;
		List<Venue> possibleVenues = new ArrayList<Venue>();
		// Every occurrence of these words in the query text is rewritten, turning the predicate's
		// latitude, longitude and state columns into the venue table's column names.
		qry = qry.replaceAll("latitude", "venue_latitude");
		qry = qry.replaceAll("longitude", "venue_longitude");
		qry = qry.replaceAll("state", "venue_state");
		// the filter is appended after the column renames so its text is not rewritten
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		if (filter != null && filter.length() > 0) {
			qry += " AND venue_name ILIKE ?";
			// The filter is wrapped in % on both sides, so "jazz" matches any venue name
			// containing it in any case.
			tv.add(new TypeValue(Types.VARCHAR, "%" + filter + "%"));
		}
		// DISTINCT ON in the inner query picks one row per entity first; the outer query then
		// orders those rows by distance to the location's coordinates.
		qry = "SELECT * FROM (" + qry + ") AS FOO ORDER BY " + "geo_distance(point(venue_longitude,venue_latitude), point("+loc.getLongitude()+","+loc.getLatitude()+")) ";
		// The parameterless select is used when no filter was bound.
		CachedRowSet crs = tv.isEmpty() ? DBAccess.select(qry) : DBAccess.select(qry, tv);
		extractVenues(possibleVenues, crs);
		return possibleVenues;
	}
	
	/**
	 * Maps each row with initVenue and skips rows it returns null for. An SQLException from next()
	 * ends the loop, and the partial list is kept after logging.
	 */
	public static void extractVenues(List<Venue> possibleVenues, RowSet crs) 
	{
		try {
			while (crs.next()) {
				Venue venue = initVenue(crs);
				if (venue!=null) {
					possibleVenues.add(venue);
				}
			}
		} catch (SQLException e) {
			log.error("Error while reading from row set.", e);
		}
	}
	
	/**
	 * A positive id loads the stored location. Otherwise the coordinates are parsed, so a null or
	 * non-numeric string throws, and the result is a POINT location with id -1.
	 */
	private static Location constructLocation(int locationId, String latitude, String longitude) {
		if (locationId > 0) {					
			Location loc = DBLocation.getLocationById(locationId);
			return loc;
		}
		else {
			Location loc = new Location();
			loc.setLatitude(Double.parseDouble(latitude));
			loc.setLongitude(Double.parseDouble(longitude));
			loc.setType(Location.LocationType.POINT);
			loc.setLocationId(-1);
			return loc;
		}
	}

	/**
	 * Works like getVenuesByLocation, but with a required name prefix, no autosuggest restriction
	 * and at most 100 rows nearest first. prefix must not be null.
	 */
	public static List<Venue> getVenueSuggestions(String prefix, String lat, String lon, int locationId) {
		String qry = "SELECT DISTINCT ON (entity_id) * FROM venue WHERE ";
		Location loc = constructLocation(locationId, lat, lon);
		String pred = DBResult.createLocationPredForUserQuerySelection(loc,0);
		pred = pred.substring(4);	//omit the AND keyword from beginning since it is not needed in this query
		qry += pred;
		List<Venue> possibleVenues = new ArrayList<Venue>();
		qry = qry.replaceAll("latitude", "venue_latitude");
		qry = qry.replaceAll("longitude", "venue_longitude");
		qry = qry.replaceAll("state", "venue_state");
		qry += " AND venue_name ILIKE ?";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		// A prefix such as "Blue" becomes "Blue%", matching "Blue Note" but not "The Blue Room".
		tv.add(new TypeValue(Types.VARCHAR, prefix.toString() + "%"));
		qry = "SELECT * FROM (" + qry + ") AS FOO ORDER BY " + "geo_distance(point(venue_longitude,venue_latitude), point("+loc.getLongitude()+","+loc.getLatitude()+")) LIMIT 100";
		CachedRowSet crs = DBAccess.select(qry, tv);
		extractVenues(possibleVenues, crs);
		return possibleVenues;
	}

	/**
	 * Matches the exact street address and state among venues that have an entity. A venue is
	 * returned only when exactly one row matches; zero or several matches give null.
	 */
	public static Venue getVenueByLocation(Location loc) {
		List<Venue> possibleVenues = new ArrayList<Venue>();
		String select = "SELECT venue_id, venue_name, venue_address, venue_city, venue_state, venue_zip," +
				" entity_id FROM venue WHERE entity_id IS NOT NULL AND venue_address=? AND venue_state = ? ";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.VARCHAR, loc.getStreetAddress()));
		tv.add(new TypeValue(Types.VARCHAR, loc.getState()));
		CachedRowSet crs2 = DBAccess.select(select,tv);
		try { addPossibleVenues(crs2, possibleVenues); } 
		catch (SQLException e) { log.error("Error adding possible venues.", e); }	
		if (possibleVenues.size() ==1) {
			return possibleVenues.get(0);
		}
		else {
			return null;
		}
	}

	/**
	 * Returns the row with the highest venue_id for the entity, or null when none exists or
	 * mapping fails.
	 */
	public static Venue getVenueByEntityId(long entityId) {
		Venue v = null;
		String select = "SELECT venue_id, venue_name, venue_address, venue_city, venue_state, venue_zip," +
				" entity_id FROM venue WHERE entity_id = ? ORDER BY venue_id DESC LIMIT 1";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.BIGINT, entityId));
		CachedRowSet crs = DBAccess.select(select, tv);
		try {
			// With LIMIT 1 the loop body runs at most once.
			while (crs.next()) {
				v = initVenue(crs);
			}
		} catch (SQLException e) {
			log.error("Error populating venues.", e);
		}			
		return v;
	}

	/**
	 * Moves every venue row from one entity id to another; a null toEntityId sets entity_id to
	 * NULL, as removeReferencesToDanglingVenue uses it.
	 */
	public static void updateVenueEntityId(Connection connection, String dbPool, Long fromEntityId, Long toEntityId) {
		String select = "update venue set entity_id = ? WHERE entity_id = ? ";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.BIGINT, toEntityId));
		tv.add(new TypeValue(Types.BIGINT, fromEntityId));
		DBAccess.update(select, tv, connection, dbPool);
	}
	
	/**
	 * Inserts venue if not exists and returns id of inserted
	 * or existing venue.
	 * 
	 * TODO: what about partial matches?
	 * 
	 * @param venue
	 * @return id of inserted or existing venue
	 * @throws SQLException 
	 */
	public static Integer insertVenue(Venue venue) throws SQLException {
		// A null venue is logged and yields null without touching the database.
		if (venue == null) {
			log.warn("Attempt to persist null venue.");
			return null;
		}

		try {
			Location venueLocation = venue.getLocation();
			
			// A venue without a location stores NULL in all six location columns.
			String streetAddress = (venueLocation != null? venueLocation.getStreetAddress() : null);
			String city = venueLocation != null? venueLocation.getCity() : null;
			String state = venueLocation != null? venueLocation.getState() : null;
			String zipCode = venueLocation != null? venueLocation.getZipcode() : null;
			Double latitude = venueLocation != null? venueLocation.getLatitude() : null;
			Double longitude = venueLocation != null? venueLocation.getLongitude() : null;
						
			// The existing CTE finds the newest row equal on all ten fields. The inserted CTE adds
			// a row only when existing is empty. The UNION yields the id from whichever CTE
			// produced a row. The parameter lists below assume each equality clause has a
			// placeholder only for a non-null value.
			String query = "WITH existing AS (SELECT venue_id " +
					"	FROM venue " + 
					"	WHERE entity_id " + DatabaseUtil.getEqualityClause(venue.getEntityId()) + " " + 
					"	AND venue_name " + DatabaseUtil.getEqualityClause(venue.getName()) + " " +
					"	AND venue_address " + DatabaseUtil.getEqualityClause(streetAddress) + " " +
					"	AND venue_city " + DatabaseUtil.getEqualityClause(city) + " " +
					"	AND venue_state " + DatabaseUtil.getEqualityClause(state) + " " +
					"	AND venue_zip " + DatabaseUtil.getEqualityClause(zipCode) + " " +
					"	AND entity_loc_name " + DatabaseUtil.getEqualityClause(venue.getEntityLocName()) + " " +
					"	AND entity_loc_type " + DatabaseUtil.getEqualityClause(venue.getEntityLocType()) + " " +
					"	AND venue_latitude " + DatabaseUtil.getEqualityClause(latitude) + " " +
					"	AND venue_longitude " + DatabaseUtil.getEqualityClause(longitude) + " " +
					"	ORDER BY venue_id DESC " +
					"	LIMIT 1), " +
					"inserted AS (INSERT INTO venue (entity_id, venue_name, venue_address, venue_city, venue_state, venue_zip, entity_loc_name, entity_loc_type, venue_latitude, venue_longitude) " +
					"	SELECT ?, ?, ?, ?, ?, ?, ?, ?, ?, ? " +
					"	WHERE NOT EXISTS (SELECT * FROM existing) " +
					"	RETURNING venue_id) " +
					"SELECT * " +
					"FROM existing " +
					"UNION " +
					"SELECT * " +
					"FROM inserted";

			if (DEBUG) log.info("Base insert query: " + query);
			
			List<TypeValue> insertTvs = new ArrayList<TypeValue>();
			List<TypeValue> selectTvs = new ArrayList<TypeValue>();
			
			// The call order must match both the column order of the existing WHERE clause and the
			// INSERT column list.
			setTypeValue(Types.BIGINT, venue.getEntityId(), insertTvs, selectTvs);
			setTypeValue(Types.VARCHAR, venue.getName(), insertTvs, selectTvs);
			setTypeValue(Types.VARCHAR, streetAddress, insertTvs, selectTvs);
			setTypeValue(Types.VARCHAR, city, insertTvs, selectTvs);
			setTypeValue(Types.VARCHAR, state, insertTvs, selectTvs);
			setTypeValue(Types.VARCHAR, zipCode, insertTvs, selectTvs);
			setTypeValue(Types.VARCHAR, venue.getEntityLocName(), insertTvs, selectTvs);
			setTypeValue(Types.VARCHAR, venue.getEntityLocType(), insertTvs, selectTvs);
			setTypeValue(Types.DOUBLE, latitude, insertTvs, selectTvs);
			setTypeValue(Types.DOUBLE, longitude, insertTvs, selectTvs);  
			
			// Select parameters come first because the existing CTE's placeholders precede the
			// INSERT's in the text, e.g. a venue with only a null zip binds 9 select values and
			// then 10 insert values.
			selectTvs.addAll(insertTvs);
	        return DatabaseUtil.insert(query, selectTvs);
		} catch (SQLException ex) {
			// The failure is logged and rethrown to the caller.
			log.error("Error inserting venue " + venue.getName(), ex);
			throw ex;
		}
	}
	
	/**
	 * Every value, null included, is bound for the INSERT, while only non-null values are bound
	 * for the existing lookup.
	 */
	private static <T> void setTypeValue(int type, T value, Collection<TypeValue> insertTvs, Collection<TypeValue> selectTvs) {
		insertTvs.add(new TypeValue(type, value));
		if (value != null)
			selectTvs.add(new TypeValue(type, value));
	}
	
	/**
	 * A null id returns 0 without a query. Any failure is logged and also returns 0; otherwise the
	 * row count reported by DBAccess.update is returned.
	 */
	public static Integer deleteVenue(Integer venueId) {
		if (venueId == null) {
			log.warn("Attempt to delete with null venue id.");
			return 0;
		}
				
		Integer deletedCount = 0;
		try {
			String qry = "DELETE FROM venue WHERE venue_id = ?";
			ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
			tv.add(new TypeValue(Types.INTEGER, venueId));
			deletedCount = DBAccess.update(qry, tv);
		}
		catch (Exception ex) {
			log.error(ex.getMessage(), ex);
		}
		
		return deletedCount;
	}

	/**
	 * @return a collection of venues that no longer have a corresponding
	 * entity.
	 */
	public static List<Venue> getDanglingVenues() {
		// The LEFT JOIN leaves ec.entity_id null when no entity_cube row matches, which includes
		// venues whose own entity_id is NULL.
		List<Venue> venues = new ArrayList<Venue>();
		String select = "SELECT v.venue_id, v.venue_name, v.venue_address, v.venue_city, v.venue_state, v.venue_zip," +
				" v.entity_id FROM venue v LEFT JOIN entity_cube ec on v.entity_id=ec.entity_id where ec.entity_id is null";
		CachedRowSet crs = DBAccess.select(select);
		try {
			while (crs.next()) {
				Venue v = initVenue(crs);
				venues.add(v);
			}
		} catch (SQLException e) {
			log.error(e.getMessage(), e);
		}
		return venues;
	}
	
	/**
	 * Clears the venue, ri metadata and entity venue references to the given entity id.
	 */
	public static void removeReferencesToDanglingVenue(final Long fromEntityId) {
		// Sets entity_id to NULL on every venue row pointing at fromEntityId; the next two calls
		// clear the same id from ri metadata and entity_venue.
		updateVenueEntityId(null, null, fromEntityId, null);
		DBRiMetadata.updateRiMetadataSetVenueNull(fromEntityId);
		DBEntityVenue.deleteEntityVenueEntityId(fromEntityId);
	}
	
	/**
	 * Gets the set of all entity ids corresponding to events that will be
	 * hosted at the venue with the specified id.
	 * 
	 * @param venueId The entity id of the venue record.
	 * @return A non-null set of event ids, possibly empty if the venue does
	 * not have any future events scheduled.
	 */
	public static final HashSet<Long> getEventEntityIds(long venueId) {
		// ev.entity_id is the venue's entity id. Each child whose datetime row ends after the
		// database's current time is collected, and the set drops duplicates when a child has
		// several such rows.
		String childEntityQuery = 
			"SELECT child_entity_id FROM entity_venue ev, entity_datetime ed WHERE " + 
			"ev.entity_id = ? AND ev.child_entity_id = ed.entity_id AND ed.end_time > NOW()";
		
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>(1);
		tv.add(new TypeValue(Types.BIGINT, venueId));
		
		CachedRowSet rs = DBAccess.select(childEntityQuery, tv);
		HashSet<Long> eventIds = new HashSet<Long>();
		
		try {
			while (rs.next()) {
				eventIds.add(rs.getLong(1));
			}
		} catch (SQLException e) {
			// The failure is logged as a warning and the ids read so far are returned.
			log.warn(String.format("Error retrieving child entites for venue id %d: %s", venueId, e.toString()), e);
		}
		
		return eventIds;
	}
	
	/**
	 * Delegates to initVenue, so a row that cannot be read yields null here too.
	 */
	@Override
	public final Venue init(final RowSet rs) throws SQLException { 
		return initVenue(rs);	
	}

	private static Venue initVenue(final RowSet rs) throws SQLException {
		Venue v = null;
		try {
			String venueCity = rs.getString("venue_city");
			String venueState = rs.getString("venue_state");

			v = new Venue(rs.getInt("venue_id"));
			v.setName(rs.getString("venue_name"));
			Location l = new Location();
			l.setAddressLine1(rs.getString("venue_address"));
			l.setCity(venueCity);
			l.setState(venueState);
			l.setZipcode(rs.getString("venue_zip"));
			l.setResolver(Location.Resolver.TA);
			v.setLocation(l);
			v.setEntityId(rs.getLong("entity_id"));
			v.setEntityLocName(venueCity);
			v.setEntityLocType(DEFAULT_LOCATION_TYPE);
			v.setEntityLocState(venueState);
		} catch (SQLException e) {
			log.error("Error while reading from row set.", e);
			v = null;
		}
		return v;
	}
}
