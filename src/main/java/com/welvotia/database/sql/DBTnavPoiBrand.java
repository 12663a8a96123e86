/*
 * Looks up one POI brand by its code in masterdb and builds a TnavPoiBrand from the row.
 */
package com.welvotia.database.sql;

import com.welvotia.database.containers.TnavPoiBrand;
import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;
import com.welvotia.util.exception.DBRTException;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import javax.sql.rowset.CachedRowSet;

public class DBTnavPoiBrand
{
    public static TnavPoiBrand getTnavPoiBrand(String brandCode)
    {
        String qry = "SELECT code, logo_id, name FROM tnav_poi_brand WHERE code=?";
        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
        tv.add(new TypeValue(Types.VARCHAR, brandCode));
        TnavPoiBrand result = null;
        CachedRowSet crs = DBAccess.select(qry, tv, "masterdb");
        try
        {
            // Only the first matching row is read; a code with no row returns null, and an
            // SQLException is rethrown as DBRTException.
            if(crs.next())
            {
                result = new TnavPoiBrand(crs);
            }
            return result;
        }
        catch(SQLException e)
        {
            throw new DBRTException(e);
        }
    }
}
