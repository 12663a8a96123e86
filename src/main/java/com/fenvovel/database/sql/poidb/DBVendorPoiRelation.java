/*
 * Reads accepted rows of a schema's entity_result table in id-ordered pages, and finds the
 * smallest result id used there. Both methods build their SQL around the given schema name and run
 * it through DBAccess on the named data source. On an SQL failure they log it and return what they
 * have instead of throwing.
 */
package com.fenvovel.database.sql.poidb;

import com.welvotia.util.database.DBAccess;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.rowset.CachedRowSet;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class DBVendorPoiRelation {

    private static Logger log = LogManager.getLogger(DBVendorPoiRelation.class);
    
    public static int[][] selectRelationByLimit(final String schema, final String dsName, final int limit, final int offset) {
        // Rows are gathered flat, three ints per row in column order, and split into triples
        // afterwards.
        List<Integer> ids = new ArrayList<Integer>(limit*3);    // each row has 3 cols
        String sql = new StringBuilder().append("select result_id, group_result_id, entity_id from ")
                .append(schema).append(".entity_result where accepted order by id ")
                .append(" limit ").append(limit)
                .append(" offset ").append(offset).toString();
        try {
            CachedRowSet crs = DBAccess.select(sql, dsName);
            while(crs.next()) {
                ids.add(crs.getInt("result_id"));
                ids.add(crs.getInt("group_result_id"));
                ids.add(crs.getInt("entity_id"));
            }
        } catch (SQLException e) {
            // Rows read before the failure are kept, so a failed query can still give a partial or
            // empty array.
            log.error("ds=" + dsName + ", sql=" + sql, e);
        }
        
        // Each triple becomes one row; for example, two fetched rows give six ints and a 2 by 3
        // array.
        int[][] ret = new int[ids.size()/3][3];
        int i = 0, j = 0, len = ids.size();
        while(i < len) {
            ret[j][0] = ids.get(i++);
            ret[j][1] = ids.get(i++);
            ret[j][2] = ids.get(i++);
            j++;
        }
        
        
        return ret;
    }
    
    public static int getMinResultIdFromRelation(final String schema, final String dsName) {
        String sql = "select min(result_id) as min1, min(group_result_id) as min2 FROM " + schema + ".entity_result";
        try {
            CachedRowSet crs = DBAccess.select(sql, dsName);
            if (!crs.next()) {
                return 0;
            }
            // An empty table gives NULL minimums, which getInt reads as 0; minimums of 5 and 3
            // give 3.
            int min1 = crs.getInt("min1");
            int min2 = crs.getInt("min2");
            return Math.min(min1, min2);
        } catch (SQLException e) {
            log.error("ds=" + dsName + ", sql=" + sql, e);
            return 0;
        }
    }
}
