/*
 * Reads brand codes and brand rules from the tnav_brand tables, rethrowing each SQLException as
 * the unchecked DBRTException instead of returning partial data. The two full-brand queries join
 * each brand to its tags, so they return one TnavBrand per tag row, not per brand.
 */
package com.welvotia.database.sql;

import com.welvotia.database.containers.TnavBrand;
import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;
import com.welvotia.util.exception.DBRTException;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.sql.rowset.CachedRowSet;

public class DBTnavBrand
{
    /**
     * Returns the code from the first matching row, or null when no brand has this id.
     */
    public static String getBrandCodeById(int brandId)
    {
        String qry = "SELECT brand_code FROM tnav_brand WHERE brand_id = ?";
        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
        tv.add(new TypeValue(Types.INTEGER, brandId));
        CachedRowSet crs = DBAccess.select(qry, tv);
        try
        {
            if(crs.next())
            {
                return crs.getString("brand_code");
            }
            else
            {
                return null;
            }
        }
        catch(SQLException e)
        {
            throw new DBRTException(e);
        }
    }

    public static List<String> getAllBrandCodes()
    {
        String qry = "SELECT brand_code FROM tnav_brand";
        List<String> brandCodes = new ArrayList<String>();
        try
        {
            // An empty table gives an empty list.
            CachedRowSet crs = DBAccess.select(qry);
            while(crs.next())
            {
                brandCodes.add(crs.getString("brand_code"));
            }
            return brandCodes;
        }
        catch(SQLException e)
        {
            throw new DBRTException(e);
        }
    }

    public static Collection<TnavBrand> getAllTnavBrands()
    {
        // Ordered by rule_order; the inner join leaves out brands with no tag, and a brand with
        // three tags appears three times, each TnavBrand built from its current row.
        String qry = "SELECT tb.brand_id, tb.brand_code, tb.old_brand_code, tb.normalized_name, tb.source_aliases, tb.search_aliases, tb.logo_id, tb.region, tb.is_active, tb.is_dead, tbt.brand_tag_id, tbt.regex, tbt.rule_order FROM tnav_brand tb JOIN tnav_brand_tag tbt on tbt.brand_id = tb.brand_id ORDER BY tbt.rule_order";
        CachedRowSet crs = DBAccess.select(qry);
        LinkedList<TnavBrand> output = new LinkedList<TnavBrand>();
        try
        {
            while (crs.next())
            {
                output.add(new TnavBrand(crs));
            }
            return output;
        }
        catch(SQLException e)
        {
            throw new DBRTException(e);
        }
    }

    public static Collection<TnavBrand> getAllActiveTnavBrands()
    {
        // Filters on the tag's active flag, not the brand's is_active column, so an inactive brand
        // with active tags is still returned.
        String qry = "SELECT tb.brand_id, tb.brand_code, tb.old_brand_code, tb.normalized_name, tb.source_aliases, tb.search_aliases, tb.logo_id, tb.region, tb.is_active, tb.is_dead, tbt.brand_tag_id, tbt.regex, tbt.rule_order FROM tnav_brand tb JOIN tnav_brand_tag tbt on tbt.brand_id = tb.brand_id WHERE tbt.active is true ORDER BY tbt.rule_order";
        CachedRowSet crs = DBAccess.select(qry);
        LinkedList<TnavBrand> output = new LinkedList<TnavBrand>();
        try
        {
            while (crs.next())
            {
                output.add(new TnavBrand(crs));
            }
            return output;
        }
        catch(SQLException e)
        {
            throw new DBRTException(e);
        }
    }
}
