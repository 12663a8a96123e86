/*
 * Writes event URLs into the sitemap_url table and reads them back as fixed-size sitemap pages for
 * one site. The two insert methods add rows of type 'er' and 'ee', and deleteFromSitemapUrl
 * removes exactly those types, so a rebuild deletes before inserting. getSitemapCount and
 * getSitemap share PAGE_SIZE, the site filter and the extra category URLs for SCOUT_DOMAIN, so the
 * page count matches the pages that can be fetched.
 */
package com.welvotia.database.sql;

import com.welvotia.database.containers.SiteMapURL;
import com.welvotia.database.containers.URLSet;
import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.sql.rowset.CachedRowSet;

import org.apache.log4j.Logger;

public class DBSitemap 
{

	private static Logger log = Logger.getLogger(DBSitemap.class.getName());
	/**
	 * Rows per sitemap page; used both to count pages and to compute the fetch offset.
	 */
	private static final int PAGE_SIZE = 50000;
	/**
	 * Host written into every loc by the inserts; getSitemap swaps it for the requested site.
	 */
	private static final String GOBY_DOMAIN = "www.events-portal.example";
	private static final String SCOUT_DOMAIN = "www.nearby-portal.example";

	/**
	 * Adds one 'er' URL per group_id for recent, unfinished, time-sensitive events with a city and
	 * state, keeping only groups of more than five rows; category 'Live Music' in 'San Jose', 'CA'
	 * gives the path live-music--near--san-jose-ca/date-this-weekend.
	 */
	public static void insertWeekendEvents(){
		StringBuilder sb = new StringBuilder();
		sb.append(" INSERT INTO sitemap_url (loc,type, priority,change_freq) ");
		sb.append(" 	(SELECT DISTINCT ON (rim.group_id) 'http://www.events-portal.example/' || replace(lower(node_value), ' ', '-') ||'--near--' || replace(lower(city), ' ', '-') ||'-'|| lower(state) || '/date-this-weekend', 'er', 0.8, 'weekly' ");
		sb.append(" 	FROM ri_metadata rim   ");
		sb.append(" 	JOIN nodes n on n.node_id = rim.category_id ");
		sb.append(" 	WHERE rim.update_date > (now() - INTERVAL '1 month') ");
		sb.append(" 	and rim.end_time > now() ");
		sb.append(" 	and rim.city is not null ");
		sb.append(" 	and rim.state is not null ");
		sb.append(" 	and rim.time_sensitive is true ");
		sb.append(" 	GROUP BY group_id, city,state,category_id , node_value  ");
		sb.append(" 	having count(*)>5); ");
		DBAccess.insert(sb.toString());	
	}

	//list all upcoming events of crawlable entities, one event page URL (title--near--city-state/e-entityid) per entity
	public static void insertNewEvents(){
		StringBuilder sb = new StringBuilder();
		sb.append(" INSERT INTO sitemap_url (loc,type, priority,change_freq, entity_id) ");
		// Title 'Jazz Night' in 'Austin', 'TX' with group_id 42 gives the path
		// jazz-night--near--austin-tx/e-42, and 42 is also stored as entity_id.
		sb.append(" 	(SELECT DISTINCT ON (rim.group_id) 'http://www.events-portal.example/' || replace(lower(title), ' ', '-') ||'--near--' || replace(lower(rim.city), ' ', '-') ||'-'|| lower(rim.state) || '/e-' || rim.group_id, 'ee', 0.8, 'weekly', rim.group_id ");
		sb.append(" 	FROM ri_metadata rim   ");
		sb.append(" 	WHERE rim.time_sensitive is true ");
		sb.append(" 	and rim.end_time > now() ");
		sb.append(" 	and rim.city is not null  ");
		sb.append(" 	and rim.state is not null ");
		sb.append(" 	and exists (select 1 from entity_cube ec where ec.entity_id = rim.group_id and ec.is_crawlable is true) ");
		// If no result has status 'p' in the past month, the subquery gives NULL, the comparison
		// is never true and nothing is inserted.
		sb.append(" 	and rim.result_id > (select min(result_id) from result where status = 'p' and date_created > (now() - INTERVAL '1 month')) ");
		sb.append(" 	and rim.category_id<>-100); ");
		DBAccess.insert(sb.toString());	
	}

	public static void deleteFromSitemapUrl(){
		List<String> sqlList =
		 new ArrayList<String>(Arrays.asList("DELETE FROM sitemap_url WHERE type='er'","DELETE FROM sitemap_url WHERE type='ee'"));
		for(String sql: sqlList){
			DBAccess.update(sql);
		}
	}


	/**
	 * Returns the page count by ceiling division; site must not be null, since it is dereferenced
	 * below.
	 */
	public static Integer getSitemapCount(String site) {
		int count = 0;
		String sitePred = " and (site='all' OR site=?)";
		String qry = "SELECT count(sitemap_url_id) FROM sitemap_url WHERE loc is not null and length(btrim(loc))>0 " + sitePred;
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.VARCHAR, site));
		CachedRowSet crs = DBAccess.select(qry, tv, "masterdb");
		int total = 0;
		try{
			if (crs.next()) {
				total = crs.getInt(1);
			}
		}catch(SQLException e){
			log.error("Error while reading from row set.",e);
		}
		// Counts the category URLs that getSitemap unions in for this site.
		if(site.equalsIgnoreCase(SCOUT_DOMAIN)){
			total += DBDomain.selectVisibleCategories().size();
		}
		// Rounds up: 120001 URLs give 2 full pages plus 20001 left over, so 3; zero URLs give 0,
		// as does a read error.
		int modulo = total % PAGE_SIZE;
		count = total / PAGE_SIZE;
		count = modulo > 0 ? count + 1 : count;
		return count; 
	}

	/**
	 * index is 1-based: index 1 starts at offset 0, index 3 at offset 100000.
	 */
	public static URLSet getSitemap(int index, String site){
		Set<SiteMapURL> urlset = new HashSet<SiteMapURL>();
		String xlmns = "dd";
		int limit = PAGE_SIZE;
		int offset = (index-1)*PAGE_SIZE;
		String sitePred = " and (site='all' OR site=?)";
		String qry = "SELECT loc , change_freq , priority  FROM sitemap_url WHERE loc is not null and length(btrim(loc))>0 " + sitePred;
		if(site.equalsIgnoreCase(SCOUT_DOMAIN)){
			String nearbyUrlQry = "select 'http://www.nearby-portal.example/'||replace(lower(node_value),' ', '-') || '--near--me'"
					+ "   ,'weekly', 0.8 from nodes where visible='t'";
			qry += " UNION " + nearbyUrlQry;
			// The subquery makes LIMIT and OFFSET apply to the combined rows; UNION also drops
			// duplicate rows.
			qry = "SELECT loc, change_freq, priority FROM (" + qry +") AS FOO ";
		}
		qry += " LIMIT " + limit + " OFFSET " + offset;
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.VARCHAR, site));
		CachedRowSet crs = DBAccess.select(qry, tv, "masterdb");
		try {
			while (crs.next()) {
				String loc = crs.getString("loc");
				if(site != null && !site.isEmpty()){
					loc= loc.replaceAll(GOBY_DOMAIN, site);
				}
				SiteMapURL smu = new SiteMapURL(loc, crs.getString("change_freq"), crs.getFloat("priority"));
				// A set, so URLs equal under SiteMapURL's equality are kept once and row order is
				// lost.
				urlset.add(smu);
			}
		}catch(SQLException e){
			log.error(e.getMessage(),e);
		}
		return new URLSet(xlmns, urlset);
	}
}
