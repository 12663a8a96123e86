/*
 * Sets the logo id for an entity in entity_logo: it checks for an existing row on the masterdb
 * pool, then updates logo_id or inserts a new row. A failure reading the check result is rethrown
 * as DBRTException, so nothing is written.
 */
package com.welvotia.database.sql;

import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;
import com.welvotia.util.exception.DBRTException;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import javax.sql.rowset.CachedRowSet;

public class DBEntityLogo {

	public static void insertOrUpdateEntityLogo(long entityId, String logoId) {
		String qry = "SELECT * FROM entity_logo WHERE entity_id=?";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.BIGINT, entityId));
		CachedRowSet crs = DBAccess.select(qry, tv, "masterdb");	
		
		try {
			if(crs.next()) {
				qry = "UPDATE entity_logo SET logo_id=? WHERE entity_id=?";
				tv = new ArrayList<TypeValue>();
				tv.add(new TypeValue(Types.VARCHAR, logoId));
				tv.add(new TypeValue(Types.BIGINT, entityId));
				// The update names masterdb with a null connection, while the insert below calls
				// DBAccess.insert without a pool argument.
				DBAccess.update(qry, tv, null, "masterdb");
			} else {
				qry = "INSERT INTO entity_logo(entity_id, logo_id) VALUES(?,?)";
				tv = new ArrayList<TypeValue>();
				tv.add(new TypeValue(Types.BIGINT, entityId));
				tv.add(new TypeValue(Types.VARCHAR, logoId));
				DBAccess.insert(qry, tv);
			}
		} catch (SQLException e) {
			throw new DBRTException(e);
		}
	}
}
