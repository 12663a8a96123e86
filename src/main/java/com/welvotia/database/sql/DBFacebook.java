/*
 * Reads and writes the tables that link Facebook page ids to category nodes, brands, venues,
 * search terms and user likes, with every method static and holding no state. Each method builds
 * SQL text with ? placeholders and a parallel TypeValue list, whose order must match the
 * placeholders, then hands both to DBAccess. Methods that expand a list into VALUES groups or an
 * IN list skip the query when the list is empty, because the generated SQL would otherwise be
 * invalid. Venue matching works as a queue: getNextVenueEntityIds samples unchecked rows, and the
 * two update methods mark them checked so they leave the pool. SQLExceptions while reading results
 * are rethrown wrapped in DBRTException.
 */
package com.welvotia.database.sql;

import com.welvotia.database.containers.Artist;
import com.welvotia.database.containers.TnavBrand;
import com.welvotia.database.containers.Venue;
import com.welvotia.util.containers.Category;
import com.welvotia.util.containers.Pair;
import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;
import com.welvotia.util.exception.DBRTException;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.sql.rowset.CachedRowSet;

public class DBFacebook {

	/**
	 * Inserts one row per page id in a single statement; for two page ids the SQL ends "VALUES
	 * (?,?,?),(?,?,?)" with six bindings in node, page, flag order. Duplicates are not filtered
	 * here, which is what deleteDupFBPageNodes later prunes.
	 */
	public static void insertToFBPageNodes(Integer id, List<Long> pageIds, boolean isPlace) {
		if(pageIds.size()==0){
			return;
		}
		ArrayList<TypeValue> tv=new ArrayList<TypeValue>();

		String insert="INSERT INTO facebook_page_node (node_id, page_id, is_place) VALUES ";
		for(Long pageId:pageIds){
			insert+="(?,?,?),";
			tv.add(new TypeValue(Types.INTEGER, id));
			tv.add(new TypeValue(Types.BIGINT, pageId));
			tv.add(new TypeValue(Types.BOOLEAN,isPlace));
		}
		// Drops the trailing comma left by the last appended group.
		insert=insert.substring(0,insert.length()-1);


		DBAccess.updateToMasterDB(insert, tv);				
	}


	/**
	 * Removes every page link of one node for one is_place flag, leaving the other flag's rows
	 * untouched.
	 */
	public static void deleteFBPageNodes(Integer categoryId, boolean isPlace) {
		ArrayList<TypeValue> tv=new ArrayList<TypeValue>();

		String delete="DELETE FROM facebook_page_node WHERE node_id = ? AND is_place = ?";
		tv.add(new TypeValue(Types.INTEGER, categoryId));
		tv.add(new TypeValue(Types.BOOLEAN, isPlace));
		DBAccess.updateToMasterDB(delete, tv);
	}




	/**
	 * Replaces the node's term set for one fbtype: the old rows are deleted first, so an empty
	 * termList leaves the node with no terms of that type.
	 */
	public static void updateTermTable(Integer categoryId, List<String> termList, String type) {
		ArrayList<TypeValue> tv=new ArrayList<TypeValue>();

		String delete="DELETE FROM facebook_node_term WHERE fbtype = ? AND node_id = ?";
		tv.add(new TypeValue(Types.VARCHAR, type));
		tv.add(new TypeValue(Types.INTEGER, categoryId));
		DBAccess.updateToMasterDB(delete, tv);

		if(termList.isEmpty()){
			return;
		}

		// A fresh list is needed because the delete's two bindings must not prefix the insert's.
		tv=new ArrayList<TypeValue>();

		String insert="INSERT INTO facebook_node_term (node_id, term, fbtype) VALUES ";
		for(String term:termList){
			insert+="(?,?,?),";
			tv.add(new TypeValue(Types.INTEGER, categoryId));
			tv.add(new TypeValue(Types.VARCHAR,term));
			tv.add(new TypeValue(Types.VARCHAR,type));
		}
		insert=insert.substring(0,insert.length()-1);


		DBAccess.updateToMasterDB(insert, tv);
	}

	/**
	 * Results come back in whatever order the database returns them, since the query has no ORDER
	 * BY.
	 */
	public static List<String> getTermList(Integer categoryId, String type) {
		List<String> termList=new ArrayList<String>();
		ArrayList<TypeValue> tv=new ArrayList<TypeValue>();

		String select="SELECT term FROM facebook_node_term WHERE fbtype = ? AND node_id = ?";
		tv.add(new TypeValue(Types.VARCHAR, type));
		tv.add(new TypeValue(Types.INTEGER, categoryId));
		CachedRowSet crs=DBAccess.select(select,tv,"masterdb");
		try {
			while(crs.next()){
				termList.add(crs.getString("term"));
			}
		} catch (SQLException e) {
			throw new DBRTException(e);
		}
		return termList;
	}

	/**
	 * Each page id is bound twice, once per half of the UNION, so n ids give 2n parameters. UNION
	 * merges matches from facebook_page_node and facebook_page_category and drops exact duplicate
	 * rows; a category linked to several liked pages still appears once per page.
	 */
	public static List<Pair<Category,Long>> getCategoriesByPageIds(List<Long> likeIds) {
		List<Pair<Category,Long>> categories = new ArrayList<Pair<Category,Long>>();

		if(likeIds.size()==0){
			return categories;
		}

		ArrayList<TypeValue> tv=new ArrayList<TypeValue>();

		String select="SELECT n.* , fpc.page_id FROM nodes n JOIN facebook_page_node fpc ON fpc.node_id = n.node_id WHERE fpc.page_id IN (";
		for(Long likeId : likeIds){
			select += "?,";
			tv.add(new TypeValue(Types.BIGINT,likeId));
		}
		// Trims the final comma and closes the first IN list before the second query is appended.
		select=select.substring(0,select.length()-1)+")";
		select+=" UNION SELECT n.* , fpc.page_id FROM nodes n JOIN facebook_page_category fpc ON fpc.category_id = n.node_id WHERE fpc.page_id IN ( ";

		for(Long likeId : likeIds){
			select += "?,";
			tv.add(new TypeValue(Types.BIGINT,likeId));
		}
		select=select.substring(0,select.length()-1)+")";

		CachedRowSet crs=DBAccess.select(select, tv, "masterdb");
		try{
			while(crs.next()){
				int nodeId=crs.getInt("node_id");
				String nodeName=crs.getString("node_value");
				int depth=crs.getInt("node_depth");
				boolean timeSensitive=crs.getBoolean("time_sensitive");
				boolean visible=crs.getBoolean("visible");
				String image=crs.getString("node_image");
				Category cat=new Category(nodeId,nodeName);
				cat.setDepth(depth);
				cat.setTimeSensitive(timeSensitive);
				cat.setVisible(visible);
				cat.setThumbnail(image);
				// The page id is kept beside the category so callers know which liked page
				// produced each match.
				Long pageId = crs.getLong("page_id");
				categories.add(new Pair<Category,Long>(cat,pageId));
			}
		}
		catch(SQLException e){
			throw new DBRTException(e);
		}

		return categories;
	}

	/**
	 * Returns one pair per brand/page link, so a brand linked to two liked pages appears twice.
	 */
	public static List<Pair<TnavBrand,Long>> getBrandsByPageIds(List<Long> likeIds) {
		List<Pair<TnavBrand,Long>> tnavBrandPagePairs = new ArrayList<Pair<TnavBrand,Long>>();

		if(likeIds.size()==0){
			return tnavBrandPagePairs;
		}

		ArrayList<TypeValue> tv=new ArrayList<TypeValue>();

		String select="SELECT tb.* , fpb.page_id FROM tnav_brand tb JOIN facebook_page_brand fpb ON fpb.brand_id = tb.brand_id WHERE fpb.page_id IN (";
		for(Long likeId : likeIds){
			select += "?,";
			tv.add(new TypeValue(Types.BIGINT,likeId));
		}
		select=select.substring(0,select.length()-1)+")";

		CachedRowSet crs=DBAccess.select(select, tv, "masterdb");
		try{
			while(crs.next()){
				// TnavBrand reads its own columns from the current row; page_id is read separately
				// because it comes from the join.
				TnavBrand tb=new TnavBrand(crs);
				Long pageId = crs.getLong("page_id");
				tnavBrandPagePairs.add(new Pair<TnavBrand,Long>(tb,pageId));
			}
		}
		catch(SQLException e){
			throw new DBRTException(e);
		}

		return tnavBrandPagePairs;
	}

	/**
	 * Matches names case-insensitively with ILIKE, so % or _ inside a name act as wildcards.
	 * DISTINCT ON keeps one row per artist id even when several names match it.
	 */
	public static List<Artist> getArtists(List<String> artistNames) {
		List<Artist> artists=new ArrayList<Artist>();
		if(artistNames.size()==0){
			return artists;
		}
		String qry="SELECT DISTINCT ON (freebase_music_artist_id) freebase_music_artist_id, name FROM freebase_music_artist WHERE ";
		ArrayList<TypeValue> tv=new ArrayList<TypeValue>();
		for(String artistName:artistNames){
			tv.add(new TypeValue(Types.VARCHAR, artistName));
			qry+="name ilike ? OR ";
		}
		// Cuts the final "OR " three characters; for names a and b the clause becomes "name ilike
		// ? OR name ilike ? ".
		qry=qry.substring(0, qry.length()-3);

		CachedRowSet crs=DBAccess.select(qry, tv);

		try {
			while(crs.next()){
				Artist artist=new Artist(crs.getInt("freebase_music_artist_id"),crs.getString("name"));
				artists.add(artist);
			}
		} catch (SQLException e) {
			throw new DBRTException(e);
		}

		return artists;
	}

	/**
	 * DBVenue.extractVenues reads the row set into the list, so its error handling applies here.
	 */
	public static List<Venue> getVenues(List<Long> likeIds) {
		List<Venue> venues=new ArrayList<Venue>();
		if(likeIds.size()==0){
			return venues;
		}
		ArrayList<TypeValue> tv=new ArrayList<TypeValue>();

		String qry="SELECT v.* FROM facebook_page_venue fpv JOIN venue v ON v.entity_id = fpv.venue_entity_id  WHERE fpv.page_id IN (";
		for(Long likeId:likeIds){
			qry+="?,";
			tv.add(new TypeValue(Types.BIGINT, likeId));
		}
		qry=qry.substring(0, qry.length()-1)+")";

		CachedRowSet crs=DBAccess.select(qry,tv);

		DBVenue.extractVenues(venues, crs);

		return venues;
	}

	/**
	 * Marks the venue checked and records the page it was matched to, removing it from the
	 * getNextVenueEntityIds pool.
	 */
	public static void updateFacebookPageVenue(Long entityId, long pageId) {
		ArrayList<TypeValue> tv=new ArrayList<TypeValue>();

		String update="UPDATE facebook_page_venue SET checked='true', page_id = ? WHERE venue_entity_id = ?";
		tv.add(new TypeValue(Types.BIGINT, pageId));
		tv.add(new TypeValue(Types.BIGINT, entityId));

		DBAccess.updateToMasterDB(update, tv);

	}

	/**
	 * ORDER BY random() gives a different sample each call, so concurrent workers are unlikely to
	 * pick the same batch; limit is appended as text, not bound.
	 */
	public static List<Long> getNextVenueEntityIds(int limit) {
		List<Long> venueEntityIds=new ArrayList<Long>();

		String qry="SELECT venue_entity_id FROM facebook_page_venue WHERE checked='false' ORDER BY random() LIMIT "+limit;
		CachedRowSet crs=DBAccess.select(qry);
		try {
			while(crs.next()){
				venueEntityIds.add(crs.getLong("venue_entity_id"));
			}
		} catch (SQLException e) {
			throw new DBRTException(e);
		}

		return venueEntityIds;
	}

	/**
	 * Used when no page is recorded, still taking the venue out of the unchecked pool.
	 */
	public static void updateFacebookPageVenueChecked(Long entityId) {
		ArrayList<TypeValue> tv=new ArrayList<TypeValue>();

		String update="UPDATE facebook_page_venue SET checked='true' WHERE venue_entity_id = ?";
		tv.add(new TypeValue(Types.BIGINT, entityId));

		DBAccess.updateToMasterDB(update, tv);				
	}

	/**
	 * For one node and flag, deletes every row for which an earlier row (smaller
	 * facebook_page_node_id) has the same page_id, so only the first inserted link per page
	 * survives. The node and flag are bound twice because the subquery repeats the filter.
	 */
	public static void deleteDupFBPageNodes(Integer categoryId, boolean isPlace) {
		ArrayList<TypeValue> tv=new ArrayList<TypeValue>();

		String delete="DELETE FROM facebook_page_node test "+
				"WHERE node_id = ? AND is_place=? "+
				"AND EXISTS (SELECT 'x' FROM facebook_page_node i "+ 
				" WHERE node_id= ? AND is_place=? AND i.is_place = test.is_place AND i.node_id = test.node_id AND i.page_id = test.page_id "+ 
				" AND i.facebook_page_node_id < test.facebook_page_node_id);";
		tv.add(new TypeValue(Types.INTEGER, categoryId));
		tv.add(new TypeValue(Types.BOOLEAN, isPlace));
		tv.add(new TypeValue(Types.INTEGER, categoryId));
		tv.add(new TypeValue(Types.BOOLEAN, isPlace));
		DBAccess.updateToMasterDB(delete, tv);
	}

	/**
	 * Returns nodes that have lowercase place terms but no place page links yet, in ascending
	 * node_id order; EXCEPT also removes repeated node ids.
	 */
	public static List<Integer> getUnprocessedPlaceNodeIds(int limit) {
		List<Integer> nodeIds = new ArrayList<Integer>();
		String qry="SELECT * FROM (SELECT node_id FROM facebook_node_term WHERE fbtype='place' AND lower(term)=term EXCEPT "+
				"SELECT node_id FROM facebook_page_node WHERE is_place='t')   AS foo  ORDER BY node_id LIMIT "+limit;
		CachedRowSet crs=DBAccess.select(qry);
		try {
			while(crs.next()){
				nodeIds.add(crs.getInt(1));
			}
		} catch (SQLException e) {
			throw new DBRTException(e);
		}
		return nodeIds;
	}

	/**
	 * Builds one (?,?) group per like, repeating the user name in each row.
	 */
	public static void insertUserLikes(String userName, List<Long> likeIds) {
		if(likeIds.size()==0){
			return;
		}
		ArrayList<TypeValue> tv=new ArrayList<TypeValue>();

		String insert="INSERT INTO facebook_user_like (username, like_id) VALUES ";
		for(Long likeId:likeIds){
			insert+="(?,?),";
			tv.add(new TypeValue(Types.VARCHAR, userName));
			tv.add(new TypeValue(Types.BIGINT, likeId));
		}
		insert=insert.substring(0,insert.length()-1);


		DBAccess.updateToMasterDB(insert, tv);		
	}

	/**
	 * Removes every brand/page link in one statement, after which getUnfoundBrands reports every
	 * active tagged brand.
	 */
	public static void deleteFBPageBrand() {
		String delete="TRUNCATE facebook_page_brand";
		DBAccess.update(delete);
	}

	/**
	 * Same multi-row pattern as insertToFBPageNodes, two bindings per page id.
	 */
	public static void insertToFBPageBrand(Integer brandId, List<Long> pageIds) {
		if(pageIds.size()==0){
			return;
		}
		ArrayList<TypeValue> tv=new ArrayList<TypeValue>();

		String insert="INSERT INTO facebook_page_brand (brand_id, page_id) VALUES ";
		for(Long pageId:pageIds){
			insert+="(?,?),";
			tv.add(new TypeValue(Types.INTEGER, brandId));
			tv.add(new TypeValue(Types.BIGINT, pageId));
		}
		insert=insert.substring(0,insert.length()-1);


		DBAccess.updateToMasterDB(insert, tv);	
	}

	public static List<String> getFacebookBrandTerms(Integer brandId) {
		List<String> termList=new ArrayList<String>();
		ArrayList<TypeValue> tv=new ArrayList<TypeValue>();

		// Only terms flagged approved are returned.
		String select="SELECT term FROM facebook_brand_term WHERE approved='t' AND brand_id = ?";
		tv.add(new TypeValue(Types.INTEGER, brandId));
		CachedRowSet crs=DBAccess.select(select,tv,"masterdb");
		try {
			while(crs.next()){
				termList.add(crs.getString("term"));
			}
		} catch (SQLException e) {
			throw new DBRTException(e);
		}
		return termList;
	}


	/**
	 * Finds active brands that have at least one tag row but no facebook_page_brand link. DISTINCT
	 * ON (tb.brand_id) without ORDER BY keeps one arbitrary tag row per brand, so the tag columns
	 * passed to TnavBrand may differ between runs for brands with several tags.
	 */
	public static List<TnavBrand> getUnfoundBrands() {
		List<TnavBrand> unfoundBrands=new ArrayList<TnavBrand>();

		String select="SELECT DISTINCT ON (tb.brand_id) tb.brand_id, tb.brand_code, tb.old_brand_code, tb.normalized_name, tb.source_aliases, tb.search_aliases, tb.logo_id, tb.region, tb.is_active, tb.is_dead, tbt.brand_tag_id, tbt.regex, tbt.rule_order "+
				"FROM tnav_brand tb "+
				"JOIN tnav_brand_tag tbt on tbt.brand_id = tb.brand_id "+
				"LEFT JOIN facebook_page_brand fpb ON fpb.brand_id = tb.brand_id "+
				"WHERE fpb.brand_id is null and is_active='t'";
		CachedRowSet crs=DBAccess.select(select);
		try {
			while(crs.next()){
				TnavBrand tb=new TnavBrand(crs);
				unfoundBrands.add(tb);
			}
		} catch (SQLException e) {
			throw new DBRTException(e);
		}
		return unfoundBrands;
	}
}
