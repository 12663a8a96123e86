/*
 * Compares the source_id to poi_id mapping of a work schema with that of a reference schema, to
 * find source ids whose POI id has shifted. Each method checks both schema names against
 * IDENTIFIER before pasting them into SQL. It then runs one query on the named data source, logs
 * any SQLException and returns -1 or an empty result.
 */
package com.fenvovel.database.sql.poidb;

import com.welvotia.util.database.DBAccess;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.sql.rowset.CachedRowSet;

import org.apache.log4j.Logger;

public class DBIdShift {

	private static final Logger logger = Logger.getLogger(DBIdShift.class);
	/**
	 * Same rule as in DBGeocodingPoi: a letter or underscore first, then letters, digits,
	 * underscores or dollar signs.
	 */
	private static final Pattern IDENTIFIER = Pattern.compile("[\\p{L}_][\\p{L}\\p{N}_$]*");

	private static String checkIdentifier(String name)
	{
		if(name == null || !IDENTIFIER.matcher(name).matches())
			throw new IllegalArgumentException("Invalid schema name: " + name);
		return name;
	}

	/**
	 * A source that exists only in the work schema gives b.poi_id NULL, and NULL <> x is not true,
	 * so only sources in both schemas with different POI ids are counted. Returns -1 when the
	 * query fails or yields no row.
	 */
	public static int selectIdShiftCount(String workSchema, String refSchema, String dsName)
	{
		workSchema = checkIdentifier(workSchema);
		refSchema = checkIdentifier(refSchema);
		int count = -1;
		String sql = "select count(*) from " + workSchema + ".place_source_id_poi_id a left join " + refSchema + 
					".place_source_id_poi_id b on a.source_id = b.source_id where a.poi_id <> b.poi_id";
		try
		{
			CachedRowSet crs = DBAccess.select(sql, dsName);
			if(crs.next() )
				count = crs.getInt("count");
		}
		catch(SQLException e)
		{
			logger.error("ds=" + dsName + ", sql=" + sql, e);
		}
		
		return count;
	}
	
	/**
	 * Takes the slice of `limit` shifted rows ordered by work POI id, starting at fetchOffset, and
	 * then picks fetchLimit of them at random. With limit 1000, fetchOffset 2000 and fetchLimit
	 * 50, that is 50 random rows from positions 2001 to 3000. A POI with several shifted source
	 * ids can appear more than once.
	 */
	public static int[] selectIdShiftPoiByLimit(String workSchema, String refSchema, String dsName, 
			int limit, int fetchLimit, int fetchOffset)
	{
		workSchema = checkIdentifier(workSchema);
		refSchema = checkIdentifier(refSchema);
		// limit is only the starting capacity here; a negative value throws
		// IllegalArgumentException.
		List<Integer> ids = new ArrayList<Integer> (limit);
		String sql = new StringBuilder().append("select source_id, work_poi_id, ref_poi_id from (select a.source_id as source_id, a.poi_id as work_poi_id, b.poi_id as ref_poi_id from ").append(workSchema)
				.append(".place_source_id_poi_id a left join ").append(refSchema).append(".place_source_id_poi_id b on a.source_id = b.source_id ")
				.append("where a.poi_id <> b.poi_id  order by a.poi_id ").append("limit ")
				.append(limit).append(" offset ").append(fetchOffset)
				.append(") c order by RANDOM() limit ").append(fetchLimit).toString();
		try
		{
			CachedRowSet crs = DBAccess.select(sql, dsName);
			while(crs.next() )
				ids.add(crs.getInt("work_poi_id"));
		}
		catch(SQLException e)
		{
			logger.error("ds=" + dsName + ", sql=" + sql, e);
		}
		
		int ret[] = new int[ids.size()];
		int len = ids.size();
		for(int i = 0; i < len; i ++)
			ret[i] = ids.get(i);
		
		ids = null;
		return ret;
	}	
	
	/**
	 * Get ID shifts by POI id
	 * @param poiId
	 * @param dsName: like "ds.MAIN.RELEASE"
	 * @param workSchema: like "release"
	 * @param refSchema: like "stg_prod"
	 * @return
	 */
	public static List<String> getIdShiftSourceIdByPoiId(int poiId, String dsName, String workSchema, String refSchema)
	{
		workSchema = checkIdentifier(workSchema);
		refSchema = checkIdentifier(refSchema);
		String sql = "select * from (select a.source_id as source_id, a.poi_id as work_poi_id, "
				+ "b.poi_id as ref_poi_id from " + workSchema + ".place_source_id_poi_id a "
				+ "left join " + refSchema + ".place_source_id_poi_id b on a.source_id = b.source_id "
				+ "where a.poi_id <> b.poi_id) c where c.work_poi_id = " + poiId;
		List<String> sourceIds = new ArrayList<String>();
		try
		{
			CachedRowSet crs = DBAccess.select(sql, dsName);
			while(crs.next())
				sourceIds.add(crs.getString("source_id"));
		}
		catch(SQLException e)
		{
			logger.error("ds=" + dsName + ", sql=" + sql, e);
		}
		return sourceIds;
	}
}
