package com.welvotia.database.sql;

import com.welvotia.database.containers.EntityCube;
import com.welvotia.database.util.SQLStringUtil;
import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;
import com.welvotia.util.exception.DBRTException;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.sql.rowset.CachedRowSet;

/**
 * Reads entity_cube, the flattened current form of each entity (title, contact, primary and
 * secondary location, ratings, flags).
 */
public class DBEntityCube {

	/** The columns the search index takes from the cube, with the primary location only. */
	private static final String INDEXABLE_FIELDS = "entity_id, title, is_crawlable, phone, location_id, latitude, longitude, "
			+ "street_address, city, state, zip, price_rating, time_sensitive, avg_rating, total_no_of_ratings";

	/** The indexable columns plus both resolvers and the secondary ("_b") location. */
	private static final String INDEXABLE_FIELDS_TWO_LOCATIONS = INDEXABLE_FIELDS + ", resolver, resolver_b, location_id_b, "
			+ "latitude_b, longitude_b, street_address_b, city_b, state_b, zip_b";

	/**
	 * Every column of the entity's cube row; the row set is empty when the entity is not in the
	 * cube.
	 */
	public static CachedRowSet selectAllEntityCubeByEntityId(Long entityId) {
		String qry = "SELECT * FROM entity_cube WHERE entity_id = ?";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.BIGINT, entityId));
		return DBAccess.select(qry, tv);
	}

	/**
	 * The entity's cube row, or null when the entity is not in the cube.
	 */
	public static EntityCube getEntityCubeRow(Long entityId) {
		CachedRowSet crs = selectAllEntityCubeByEntityId(entityId);
		try {
			return crs.next() ? new EntityCube(crs) : null;
		} catch (SQLException e) {
			throw new DBRTException(e);
		}
	}

	public static CachedRowSet selectIndexableFields(List<Long> entityIds) {
		return selectByEntityIds(INDEXABLE_FIELDS, entityIds);
	}

	public static CachedRowSet selectIndexableFieldsWithTwoSetsOfLocations(List<Long> entityIds) {
		return selectByEntityIds(INDEXABLE_FIELDS_TWO_LOCATIONS, entityIds);
	}

	/**
	 * One BIGINT is bound per id, in list order; the list must not be empty.
	 */
	private static CachedRowSet selectByEntityIds(String fields, List<Long> entityIds) {
		String qry = "SELECT " + fields + " FROM entity_cube WHERE entity_id IN "
				+ SQLStringUtil.CollectionToSQLInParameters(entityIds);
		ArrayList<TypeValue> tvs = new ArrayList<TypeValue>();
		for (Long entityId : entityIds) {
			tvs.add(new TypeValue(Types.BIGINT, entityId));
		}
		return DBAccess.select(qry, tvs);
	}
}
