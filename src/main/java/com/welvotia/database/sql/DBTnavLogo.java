/*
 * Looks up a single logo by id in masterdb and builds a TnavLogo from its row.
 */
package com.welvotia.database.sql;

import com.welvotia.database.containers.TnavLogo;
import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;
import com.welvotia.util.exception.DBRTException;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import javax.sql.rowset.CachedRowSet;

public class DBTnavLogo
{
    public static TnavLogo getTnavLogoById(String logoId)
    {
        TnavLogo result = null;
        String qry = "SELECT id, media_server_key FROM tnav_logo WHERE id=?";
        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
        tv.add(new TypeValue(Types.VARCHAR, logoId));
        CachedRowSet crs = DBAccess.select(qry, tv, "masterdb");
        try
        {
            // Only the first row is used; an unknown id yields null, while a read failure is
            // rethrown as DBRTException.
            if(crs.next())
            {
                result = new TnavLogo(crs);
            }
            return result;
        }
        catch(SQLException e)
        {
            throw new DBRTException(e);
        }
    }
}
