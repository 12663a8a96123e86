/*
 * Reads front-end settings: up to nine top-category overrides for a location, optionally narrowed
 * to a partner, and a partner matched by host name. Partner is a plain holder for the result of
 * the partner lookup.
 */
package com.welvotia.database.sql;

import com.welvotia.util.containers.Category;
import com.welvotia.util.containers.Pair;
import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.sql.rowset.CachedRowSet;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class DBFrontEnd
{
	
	
	/**
	 * Returns category and override-image pairs for rows tied to the location or to no location,
	 * at most nine, ordered by location_id. With a partner, both kinds of row must also match its
	 * partner code. Read errors propagate as SQLException.
	 */
	public static List<Pair<Category, String>> selectTopCategoryOverrides(int locationId, Integer partnerID) throws SQLException
	{
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, locationId));
		
		String query = "SELECT\ttco.node_id, n.node_value," +
				" tco.override_img_url" +
				" FROM top_category_overrides tco, nodes n WHERE ";
		
		if (partnerID != null)
		{
			// Placeholder order is location id, partner code, partner code; the partner id is
			// bound twice as a string to match.
			query += "((location_id = ? AND partner_code = ?) OR (location_id is null AND partner_code = ?))";
			tv.add(new TypeValue(Types.VARCHAR, String.valueOf(partnerID)));
			tv.add(new TypeValue(Types.VARCHAR, String.valueOf(partnerID)));
		}
		else
		{
			query += "(location_id = ? OR location_id is null)";
		}
		
		query += " AND tco.node_id = n.node_id ORDER BY location_id LIMIT 9";
		
		CachedRowSet crs = DBAccess.select(query, tv);
		List<Pair<Category, String>> results = new ArrayList<Pair<Category,String>>();
		while (crs.next())
		{
			Category cat = new Category(crs.getInt(1), crs.getString(2));
			String override = crs.getString(3);
			Pair<Category, String> p = new Pair<Category, String>(cat, override);
			results.add(p);
		}
		return results;
	}

	/**
	 * Holder for a partner's id, name and host name.
	 */
	public static class Partner
	{
		public Partner(Integer id, String name, String hostname) {
			super();
			this.hostname = hostname;
			this.id = id;
			this.name = name;
		}

		public Integer getId()
		{
			return id;
		}

		public void setId(Integer id)
		{
			this.id = id;
		}

		public String getName()
		{
			return name;
		}

		public void setName(String name)
		{
			this.name = name;
		}

		public String getHostname()
		{
			return hostname;
		}

		public void setHostname(String hostname)
		{
			this.hostname = hostname;
		}

		private Integer id;
		private String name;
		private String hostname;
	}
	
	/**
	 * Looks up a partner by host name with ILIKE, a case-insensitive match. Returns the first row,
	 * or null when none matches or reading fails.
	 */
	public static Partner selectPartnerByHostName(String hostName)
	{
		Partner p = null;

		String qry = "SELECT partner_id, partner_name, hostname FROM partner WHERE " +
				"hostname ILIKE ?";

		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.VARCHAR, hostName));

		CachedRowSet crs = DBAccess.select(qry, tv);

		try
		{
			if (crs.next())// Only interested in the first row returned
			{
				Integer id = crs.getInt("partner_id");				
				String partnerName = crs.getString("partner_name");
		        // The partner keeps the hostName argument as passed, not the stored hostname
		        // column.
		        p = new Partner(id, partnerName, hostName);
			}
		}
		catch (SQLException e)
		{
			LOGGER.error("Error reading from database.", e);
		}
		return p;
	}
	
	/**
	 * The Database logger
	 */
	private final static Logger LOGGER = LogManager.getLogger(DBFrontEnd.class);
}
