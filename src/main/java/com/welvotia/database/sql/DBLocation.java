package com.welvotia.database.sql;

import com.welvotia.database.util.SQLStringUtil;
import com.welvotia.util.PropertyManager;
import com.welvotia.util.containers.Location;
import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;
import com.welvotia.util.exception.DBRTException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.sql.rowset.CachedRowSet;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the locations table (states, counties, cities, zip codes, ... each with a type, its
 * city, state and coordinates) and location_rel (parent contains child), and geocodes addresses
 * through the HTTP geocoding service named by the setting geocodingServiceURL.
 */
public class DBLocation {

	private static Logger log = LogManager.getLogger(DBLocation.class);

	private static final String GEOCODING_URL = "geocodingServiceURL";
	private static final String CITY_TYPES = "('city/town', 'usps city/town')";

	public static Location getLocationById(int locationId) {
		String qry = "SELECT * FROM locations WHERE location_id = ?";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, locationId));
		return first(DBAccess.select(qry, tv));
	}

	/**
	 * The location the entity has in the cube, or null.
	 */
	public static Location getEntityLocation(long entityId) {
		String qry = "SELECT l.* FROM entity_cube ec JOIN locations l ON l.location_id = ec.location_id WHERE ec.entity_id = ?";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.BIGINT, entityId));
		return first(DBAccess.select(qry, tv));
	}

	/**
	 * Every location that contains locationId, directly or through others, by location id. When
	 * city is given, a containing city of another name (a zip code may lie in several) is left out.
	 */
	public static List<Location> getAllParentLocations(Integer locationId, String city) {
		String qry = "WITH RECURSIVE ancestors(location_id) AS (SELECT parent FROM location_rel WHERE child = ? "
				+ "UNION SELECT lr.parent FROM location_rel lr JOIN ancestors a ON lr.child = a.location_id) "
				+ "SELECT l.* FROM locations l JOIN ancestors a ON a.location_id = l.location_id";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, locationId));
		if (city != null) {
			qry += " WHERE l.type NOT IN " + CITY_TYPES + " OR lower(l.name) = lower(?)";
			tv.add(new TypeValue(Types.VARCHAR, city));
		}
		CachedRowSet crs = DBAccess.select(qry + " ORDER BY l.location_id", tv);
		List<Location> parents = new ArrayList<Location>();
		try {
			while (crs.next()) {
				parents.add(crs2LocationSingle(crs, null));
			}
		} catch (SQLException e) {
			throw new DBRTException(e);
		}
		return parents;
	}

	/**
	 * The city that contains the location's zip code, or null.
	 */
	public static Location getCityByZip(Location zipLocation) {
		String qry = "SELECT l.* FROM location_rel lr JOIN locations l ON l.location_id = lr.parent "
				+ "WHERE lr.child IN (SELECT location_id FROM locations WHERE type = 'zipcode' AND name = ?) "
				+ "AND l.type IN " + CITY_TYPES + " ORDER BY l.location_id LIMIT 1";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.VARCHAR, zipLocation.getZipcode()));
		return first(DBAccess.select(qry, tv));
	}

	/**
	 * The location named name (case-insensitively) in one of the states, a city before other
	 * types, or null. An empty state list does not restrict.
	 */
	public static Location getBestMatch(String name, List<String> states) {
		String qry = "SELECT * FROM locations WHERE lower(name) = lower(?)";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.VARCHAR, name.trim()));
		if (!states.isEmpty()) {
			qry += " AND state IN " + SQLStringUtil.CollectionToSQLInParameters(states);
			for (String state : states) {
				tv.add(new TypeValue(Types.VARCHAR, state));
			}
		}
		qry += " ORDER BY type IN " + CITY_TYPES + " DESC, location_id LIMIT 1";
		return first(DBAccess.select(qry, tv));
	}

	/**
	 * "TX" to "Texas", from the state's row; null for an unknown state.
	 */
	public static String toStateFullName(String state) {
		String qry = "SELECT state_alias FROM locations WHERE type = 'state' AND upper(name) = upper(?) LIMIT 1";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.VARCHAR, state));
		CachedRowSet crs = DBAccess.select(qry, tv);
		try {
			return crs.next() ? crs.getString("state_alias") : null;
		} catch (SQLException e) {
			throw new DBRTException(e);
		}
	}

	/**
	 * Fills loc (a new Location when null) from the locations row the cursor is on. The row's name
	 * is also the zip code of a zip code row, the city of a city row, the county of a county row and
	 * the state of a state row.
	 */
	public static Location crs2LocationSingle(CachedRowSet crs, Location loc) throws SQLException {
		if (loc == null) {
			loc = new Location();
		}
		String type = crs.getString("type");
		Location.LocationType locationType = type == null ? null
				: type.endsWith("city/town") ? Location.LocationType.CITY
				: Location.LocationType.valueOf(type.toUpperCase());
		loc.setLocationId(crs.getInt("location_id"));
		loc.setName(crs.getString("name"));
		loc.setType(locationType);
		loc.setPrecision(locationType);
		loc.setLatitude(crs.getDouble("latitude"));
		loc.setLongitude(crs.getDouble("longitude"));
		loc.setCity(locationType == Location.LocationType.CITY ? crs.getString("name") : crs.getString("city"));
		loc.setState(locationType == Location.LocationType.STATE ? crs.getString("name") : crs.getString("state"));
		if (locationType == Location.LocationType.COUNTY) {
			loc.setCounty(crs.getString("name"));
		} else if (locationType == Location.LocationType.ZIPCODE) {
			loc.setZipcode(crs.getString("name"));
		}
		return loc;
	}

	/**
	 * Geocodes the location's address (street line, city, state, zip code) through the geocoding
	 * service. Returns a new Location with the coordinates, city, state and zip code the service
	 * found and the street line given, or null when it finds nothing or cannot be asked.
	 */
	public static Location parseFromGoogle(Location loc) {
		StringBuilder address = new StringBuilder();
		StringBuilder components = new StringBuilder();
		for (String part : new String[] { loc.getAddressLine1(), loc.getCity(), loc.getState(), loc.getZipcode() }) {
			if (part != null) {
				address.append(address.length() > 0 ? ", " : "").append(part);
			}
		}
		addComponent(components, "postal_code", loc.getZipcode());
		addComponent(components, "locality", loc.getCity());
		addComponent(components, "administrative_area", loc.getState());
		String url = PropertyManager.getProperty(GEOCODING_URL) + "?address="
				+ URLEncoder.encode(address.toString(), StandardCharsets.UTF_8) + "&components="
				+ URLEncoder.encode(components.toString(), StandardCharsets.UTF_8);
		try (InputStream in = new URL(url).openStream()) {
			JSONObject answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			if (!"OK".equals(answer.optString("status"))) {
				log.info("Geocoding gave " + answer.optString("status") + " for " + address);
				return null;
			}
			JSONObject result = answer.getJSONArray("results").getJSONObject(0);
			JSONObject latLng = result.getJSONObject("geometry").getJSONObject("location");
			Location geocoded = new Location();
			geocoded.setAddressLine1(loc.getAddressLine1());
			geocoded.setLatitude(latLng.getDouble("lat"));
			geocoded.setLongitude(latLng.getDouble("lng"));
			JSONArray parts = result.getJSONArray("address_components");
			for (int i = 0; i < parts.length(); i++) {
				JSONObject part = parts.getJSONObject(i);
				String partType = part.getJSONArray("types").optString(0);
				if (partType.equals("locality")) {
					geocoded.setCity(part.getString("long_name"));
				} else if (partType.equals("administrative_area_level_1")) {
					geocoded.setState(part.getString("short_name"));
				} else if (partType.equals("postal_code")) {
					geocoded.setZipcode(part.getString("long_name"));
				}
			}
			return geocoded;
		} catch (IOException | JSONException e) {
			log.error("Geocoding failed for " + address, e);
			return null;
		}
	}

	private static void addComponent(StringBuilder components, String name, String value) {
		if (value != null) {
			components.append(components.length() > 0 ? "|" : "").append(name).append(':').append(value);
		}
	}

	private static Location first(CachedRowSet crs) {
		try {
			return crs.next() ? crs2LocationSingle(crs, null) : null;
		} catch (SQLException e) {
			throw new DBRTException(e);
		}
	}
}
