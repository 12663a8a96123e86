/*
 * Persists and reads geocoded address rows in the rim_location table, each tied to a result id and
 * a geo resolver. Writes go through parameterized statements built as a column list plus a
 * matching TypeValue list. Reads build a select string and hand a new DBRimLocation to
 * DatabaseUtil, whose init turns the current row into a RimLocation. Rows are inserted one
 * location at a time, updated by the result id and geo resolver pair, and deleted for a whole
 * result id at once.
 */
package com.welvotia.database.sql.rim;

import com.welvotia.database.containers.rim.RimLocation;
import com.welvotia.database.util.DatabaseUtil;
import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.sql.RowSet;

/**
 * Instances hold no state; one is created per select only to supply init.
 */
public class DBRimLocation implements DatabaseUtil.IDBInitializer<RimLocation>
{
	/**
	 * Issues one insert statement per list element, in list order, and the ids each insert returns
	 * are not kept; an empty list does nothing.
	 */
	public static void insert(List<RimLocation> locs) throws SQLException
	{
		for(RimLocation l : locs)
		{
			// Arguments follow the parameter order of the wide overload, where geoResolver is
			// twelfth, even though its SQL puts geo_resolver second.
			insert(l.getResultId(), l.getLocationId(), l.getLatitude(), l.getLongitude(), l.getStreetAddress(), l.getStreetAddress2(),
					l.getCity(), l.getState(), l.getZip(), l.getCounty(), l.getCountry(), l.getGeoResolver(), l.getLocationConfidence(),
					l.getBuildingName(), l.getDoorNumber(), l.getStreetDirection(), l.getStreetName(), l.getStreetBody(), l.getStreetType(),
					l.getSubLocality(), l.getSubStreet(), l.getSuite(), l.getLocale(), l.getLocality(), l.getGeocodeTimezone(),
					l.getGeocodeStatus(), l.getGeocodeSubstatus(), l.getGeocodeRating());
		}
	}
	
	/**
	 * Returns the new rim_location_id that the returning clause makes the database report, as
	 * passed back through DatabaseUtil.insert.
	 */
	public static Integer insert(int resultId, Integer locationId, Double latitude, Double longitude, String streetAddress, String streetAddress2, String city, String state, String zip, String county, String country,
			String geoResolver, String locationConfidence, String buildingName, String doorNumber, String streetDirection, String streetName, String streetBody, String streetType, String subLocality, String subStreet,
			String suite, String locale, String locality, String geocodeTimezone, String geocodeStatus, String geocodeSubstatus, Double geocodeRating) throws SQLException
	{
		// The statement names 28 columns and has 28 placeholders (rows of ten, ten and eight). The
		// TypeValue list below must add its values in exactly this column order: result_id first,
		// geo_resolver second, then location_id onward.
		String qry = "insert into rim_location (";
		qry += "result_id, ";
		qry += "geo_resolver, ";
		qry += "location_id, ";
		qry += "latitude, ";
		qry += "longitude, ";
		qry += "street_address, ";
		qry += "street_address2, ";
		qry += "city, ";
		qry += "state, ";
		qry += "zip, ";
		qry += "county, ";
		qry += "country, ";
		qry += "location_confidence, ";
		qry += "building_name, ";
		qry += "door_number, ";
		qry += "street_direction, ";
		qry += "street_name, ";
		qry += "street_body, ";
		qry += "street_type, ";
		qry += "sub_locality, ";
		qry += "sub_street, ";
		qry += "suite, ";
		qry += "locale, ";
		qry += "locality, ";
		qry += "geocode_timezone, ";
		qry += "geocode_status, ";
		qry += "geocode_substatus, ";
		// The last column has no trailing comma before the closing parenthesis, so adding a column
		// means adding a comma here and one more placeholder below.
		qry += "geocode_rating ";
		qry += ") values (";
		qry += "?,?,?,?,?,?,?,?,?,?,";
		qry += "?,?,?,?,?,?,?,?,?,?,";
		qry += "?,?,?,?,?,?,?,?";
		qry += ") returning rim_location_id";
		
		// Binding order mirrors the column list rather than the argument list; for example,
		// position 2 is geoResolver and position 3 is locationId.
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, resultId));
		tv.add(new TypeValue(Types.VARCHAR, geoResolver));
		tv.add(new TypeValue(Types.INTEGER, locationId));
		tv.add(new TypeValue(Types.DOUBLE, latitude));
		tv.add(new TypeValue(Types.DOUBLE, longitude));
		tv.add(new TypeValue(Types.VARCHAR, streetAddress));
		tv.add(new TypeValue(Types.VARCHAR, streetAddress2));
		tv.add(new TypeValue(Types.VARCHAR, city));
		tv.add(new TypeValue(Types.VARCHAR, state));
		tv.add(new TypeValue(Types.VARCHAR, zip));
		tv.add(new TypeValue(Types.VARCHAR, county));
		tv.add(new TypeValue(Types.VARCHAR, country));
		tv.add(new TypeValue(Types.VARCHAR, locationConfidence));
		tv.add(new TypeValue(Types.VARCHAR, buildingName));
		tv.add(new TypeValue(Types.VARCHAR, doorNumber));
		tv.add(new TypeValue(Types.VARCHAR, streetDirection));
		tv.add(new TypeValue(Types.VARCHAR, streetName));
		tv.add(new TypeValue(Types.VARCHAR, streetBody));
		tv.add(new TypeValue(Types.VARCHAR, streetType));
		tv.add(new TypeValue(Types.VARCHAR, subLocality));
		tv.add(new TypeValue(Types.VARCHAR, subStreet));
		tv.add(new TypeValue(Types.VARCHAR, suite));
		tv.add(new TypeValue(Types.VARCHAR, locale));
		tv.add(new TypeValue(Types.VARCHAR, locality));
		tv.add(new TypeValue(Types.VARCHAR, geocodeTimezone));
		tv.add(new TypeValue(Types.VARCHAR, geocodeStatus));
		tv.add(new TypeValue(Types.VARCHAR, geocodeSubstatus));
		tv.add(new TypeValue(Types.DOUBLE, geocodeRating));
		return DatabaseUtil.insert(qry, tv);
	}
	
	/**
	 * Overwrites every descriptive column of the row whose result_id and geo_resolver match the
	 * location, and returns DBAccess.update's int result; rim_location_id and the key pair
	 * themselves are not changed.
	 */
	public static Integer update(RimLocation l)
	{
		String qry = "update rim_location set ";
		qry += "location_id=?, ";
		qry += "latitude=?, ";
		qry += "longitude=?, ";
		qry += "street_address=?, ";
		qry += "street_address2=?, ";
		qry += "city=?, ";
		qry += "state=?, ";
		qry += "zip=?, ";
		qry += "county=?, ";
		qry += "country=?, ";
		qry += "location_confidence=?, ";
		qry += "building_name=?, ";
		qry += "door_number=?, ";
		qry += "street_direction=?, ";
		qry += "street_name=?, ";
		qry += "street_body=?, ";
		qry += "street_type=?, ";
		qry += "sub_locality=?, ";
		qry += "sub_street=?, ";
		qry += "suite=?, ";
		qry += "locale=?, ";
		qry += "locality=?, ";
		qry += "geocode_timezone=?, ";
		qry += "geocode_status=?, ";
		qry += "geocode_substatus=?, ";
		qry += "geocode_rating=? ";
		// All 26 set placeholders come before these two key placeholders, so the TypeValue list
		// must end with resultId and then geoResolver.
		qry += " WHERE result_id=? AND geo_resolver=? ";
		
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, l.getLocationId()));
		tv.add(new TypeValue(Types.DOUBLE, l.getLatitude()));
		tv.add(new TypeValue(Types.DOUBLE, l.getLongitude()));
		tv.add(new TypeValue(Types.VARCHAR, l.getStreetAddress()));
		tv.add(new TypeValue(Types.VARCHAR, l.getStreetAddress2()));
		tv.add(new TypeValue(Types.VARCHAR, l.getCity()));
		tv.add(new TypeValue(Types.VARCHAR, l.getState()));
		tv.add(new TypeValue(Types.VARCHAR, l.getZip()));
		tv.add(new TypeValue(Types.VARCHAR, l.getCounty()));
		tv.add(new TypeValue(Types.VARCHAR, l.getCountry()));
		tv.add(new TypeValue(Types.VARCHAR, l.getLocationConfidence()));
		tv.add(new TypeValue(Types.VARCHAR, l.getBuildingName()));
		tv.add(new TypeValue(Types.VARCHAR, l.getDoorNumber()));
		tv.add(new TypeValue(Types.VARCHAR, l.getStreetDirection()));
		tv.add(new TypeValue(Types.VARCHAR, l.getStreetName()));
		tv.add(new TypeValue(Types.VARCHAR, l.getStreetBody()));
		tv.add(new TypeValue(Types.VARCHAR, l.getStreetType()));
		tv.add(new TypeValue(Types.VARCHAR, l.getSubLocality()));
		tv.add(new TypeValue(Types.VARCHAR, l.getSubStreet()));
		tv.add(new TypeValue(Types.VARCHAR, l.getSuite()));
		tv.add(new TypeValue(Types.VARCHAR, l.getLocale()));
		tv.add(new TypeValue(Types.VARCHAR, l.getLocality()));
		tv.add(new TypeValue(Types.VARCHAR, l.getGeocodeTimezone()));
		tv.add(new TypeValue(Types.VARCHAR, l.getGeocodeStatus()));
		tv.add(new TypeValue(Types.VARCHAR, l.getGeocodeSubstatus()));
		tv.add(new TypeValue(Types.DOUBLE, l.getGeocodeRating()));
		// These two key values must stay last and in this order to fill the where clause.
		tv.add(new TypeValue(Types.INTEGER, l.getResultId()));
		tv.add(new TypeValue(Types.VARCHAR, l.getGeoResolver()));
		return DBAccess.update(qry, tv);
	}
	
	/**
	 * Removes every location row for the result, whatever its geo resolver, and returns
	 * DBAccess.update's int result.
	 */
	public static int delete(int resultId) throws SQLException
	{
		String qry = "delete from rim_location where result_id = ?";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, resultId));
		return DBAccess.update(qry, tv);
	}

	/**
	 * Returns all location rows carrying this result id, across all geo resolvers.
	 */
	public static List<RimLocation> getRimLocationByResultId(int resultId) throws SQLException
	{
		String qry = "select * from rim_location where result_id = " + resultId;
		return DatabaseUtil.selectMany(qry, new DBRimLocation());
	}
	
	/**
	 * Looks up the single row for one result id and resolver pair; DatabaseUtil.selectSingleton
	 * declares InvalidResultException for a result it does not accept.
	 */
	public static RimLocation getRimLocationByResultIdGeoResolver(int resultId, String geoResolver) throws SQLException, DatabaseUtil.InvalidResultException
	{
		// escape quotes so the value stays a string literal
		String safeGeoResolver = geoResolver == null ? null : geoResolver.replace("'", "''");
		// The resolver sits between single quotes after any quote inside it is doubled, e.g. o'x
		// becomes 'o''x'.
		String qry = "select * from rim_location where result_id = " + resultId + " and geo_resolver = '" + safeGeoResolver + "'";
		return DatabaseUtil.selectSingleton(qry, new DBRimLocation());
	}
	
	/**
	 * Reads columns by name, so their order in the table does not matter. JDBC getInt and
	 * getDouble return 0 for SQL NULL, so a missing location_id, latitude, longitude or
	 * geocode_rating comes back as 0 rather than null. A null rs yields null.
	 */
	@Override
	public RimLocation init(RowSet rs) throws SQLException
	{
		RimLocation location = null;
		if (rs != null)
			location = new RimLocation(rs.getInt("rim_location_id"), rs.getInt("result_id"), rs.getInt("location_id"), rs.getDouble("latitude"), rs.getDouble("longitude"), rs.getString("street_address"), rs.getString("street_address2"),
					rs.getString("city"), rs.getString("state"), rs.getString("zip"), rs.getString("county"), rs.getString("country"), rs.getString("geo_resolver"), rs.getString("location_confidence"), rs.getString("building_name"),
					rs.getString("door_number"), rs.getString("street_direction"), rs.getString("street_name"), rs.getString("street_body"), rs.getString("street_type"), rs.getString("sub_locality"), rs.getString("sub_street"),
					rs.getString("suite"), rs.getString("locale"), rs.getString("locality"), rs.getString("geocode_timezone"), rs.getString("geocode_status"), rs.getString("geocode_substatus"), rs.getDouble("geocode_rating"));
		return location;
	}
	
}
