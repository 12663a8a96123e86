/*
 * Keeps free-form name/value properties per entity in entity_props on the masterdb pool and turns
 * them into display objects. getEntityProps reads every pair for an entity, wraps each as a
 * Property with a plain text syntax, and bundles them under one AdditionalInfo with a fixed
 * Source. Callers therefore get either an empty list or a one-element list. Inserts add one pair
 * per call without looking for an existing one; deleteEntityProps removes all pairs for the id on
 * the connection the caller passes in.
 */
package com.welvotia.database.sql;

import com.welvotia.database.containers.AdditionalInfo;
import com.welvotia.database.containers.Property;
import com.welvotia.database.containers.Source;
import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;
import com.welvotia.util.exception.DBRTException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.rowset.CachedRowSet;

public class DBEntityProps {
	// Checks for a record in entity_props table by entityId.
	public static boolean hasEntityProps(long entityId) {

		// LIMIT 1 suffices because only existence is tested; read errors become DBRTException.
		String qry = "SELECT * FROM entity_props WHERE entity_id=? LIMIT 1";

		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(java.sql.Types.BIGINT, entityId));
		CachedRowSet crs = DBAccess.select(qry, tv, "masterdb");

		try {
			if (crs.next())
				return true;
			else
				return false;
		} catch (SQLException e) {
			throw new DBRTException(e);
		}
	}

	/**
	 * No existing row for the name is looked up first, so each call adds the pair as given.
	 */
	public static void insertEntityProp(long entityId, String name, String value) {

		String qry = "INSERT INTO entity_props "
				+ "(entity_id, friendly_name, value) VALUES (?,?,?)";

		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(java.sql.Types.BIGINT, entityId));
		tv.add(new TypeValue(java.sql.Types.VARCHAR, name));
		tv.add(new TypeValue(java.sql.Types.VARCHAR, value));
		DBAccess.update(qry, tv, null, "masterdb");
	}

	public static List<AdditionalInfo> getEntityProps(long entityId) {
		List<AdditionalInfo> result = new ArrayList<AdditionalInfo>();

		String qry = "SELECT friendly_name, value FROM entity_props WHERE entity_id=?";

		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(java.sql.Types.BIGINT, entityId));
		CachedRowSet crs = DBAccess.select(qry, tv, null, "masterdb");

		List<Property> props = new ArrayList<Property>();

		try {
			while (crs.next()) {
                String name = crs.getString("friendly_name");
                String value = crs.getString("value");
				// The friendly name fills three argument positions and the value one, alongside a
				// fixed text syntax class name.
				Property p = new Property(name,
                        name,
                        value,
						"com.welvotia.wrapper.outputsyntax.TextSyntax",
                        name);
				props.add(p);
			}
		} catch (SQLException e) {
			throw new DBRTException(e);
		}

		// When the entity has no props, no Source or AdditionalInfo is built, so the result stays
		// empty instead of holding an empty group.
		if (props.size() > 0) {
			Source source = new Source("http://www.source.example/",
					"http://www.source.example/");
			AdditionalInfo ai = new AdditionalInfo(source, props);
			result.add(ai);
		}

		return result;
	}

	/**
	 * The caller's connection is handed to DBAccess.update along with the masterdb pool, so the
	 * delete runs on that connection.
	 */
	public static void deleteEntityProps(Connection conn, Long entityId) {
		String qry = "delete from entity_props where entity_id = ?";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(java.sql.Types.BIGINT, entityId));
		DBAccess.update(qry, tv, conn, "masterdb");
	}

}
