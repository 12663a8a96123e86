/*
 * Reads a category tree from the nodes, node_rel and node_types tables, plus the funfeed and
 * wrapper-mapping tables, and returns it as raw CachedRowSets or as maps, sets and Category
 * objects built from the rows. Most methods run one query through DBAccess.select and walk the
 * rows. The overloads that take a Connection leave opening and closing it to the caller, and the
 * no-connection wrappers open and close one themselves. The only shared state is the node depth
 * cache, filled on the first getCategoryDepth call. Most methods log a SQLException and return
 * whatever they built so far, while a few rethrow it as DBRTException.
 */
package com.welvotia.database.sql;

import com.welvotia.database.containers.CatalogEntry;
import com.welvotia.database.containers.DomainFacet;
import com.welvotia.database.containers.Facet;
import com.welvotia.database.util.SQLStringUtil;
import com.welvotia.util.containers.Category;
import com.welvotia.util.containers.Pair;
import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;
import com.welvotia.util.exception.DBRTException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.RowSet;
import javax.sql.rowset.CachedRowSet;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public final class DBDomain {	
	/**
	 * Top node of the tree. getParentsAndGrandParents leaves it out of ancestor sets, and
	 * getFrontendDisplayableCategories starts its walk from it.
	 */
	private static final int ROOT_CATEGORY_ID = 62000;
	
	private static Logger log = LogManager.getLogger(DBDomain.class);	
	/**
	 * Maps node id to depth. It stays null until getCategoryDepth first runs, is filled once, and
	 * is never reloaded after that.
	 */
	private static Map<Integer,Integer> categoryDepthMap = null;
	
	/**
	 * Private so the class is used only through its static methods.
	 */
	private DBDomain(){
	}	
	
	/**
	 * Returns raw rows pairing each funfeed parent with its related child nodes, with visibility,
	 * time sensitivity, display order and default flags for both sides.
	 */
	public static CachedRowSet selectFunFeedDomains(String type) {		
		String qry = "SELECT n2.visible as parent_visible , n2.node_type_id parent_node_type_id, n2.node_id as parent, " +
		"n2.node_value as parent_name, n2.time_sensitive as parent_time_sensitive, fnr.display_order as child_display_order, n2.display_order as parent_display_order," +
		" n1.visible as child_visible, n1.node_type_id child_node_type_id, child ,  fnr.child_name as child_name, " +
		" n1.time_sensitive as child_time_sensitive, is_default, n2.default as parent_default"  +
		" FROM funfeed_nodes  n2  LEFT JOIN funfeed_node_rel fnr on fnr.parent = n2.node_id  LEFT JOIN nodes n1 " +
		"ON fnr.child = n1.node_id WHERE n2.type = ?  AND fnr.type = ?";
		ArrayList<TypeValue> tv = new ArrayList<>();
		tv.add(new TypeValue(Types.VARCHAR, type));
		// The same type is bound twice, once for funfeed_nodes.type and once for
		// funfeed_node_rel.type.
		tv.add(new TypeValue(Types.VARCHAR, type));
		return DBAccess.select(qry, tv);
	}
	
	/**
	 * Matches userTxt case-insensitively (ilike) against node names or keywords, keeping only
	 * nodes that appear as a child in funfeed_node_rel. userTxt is bound as given, so any %
	 * wildcards must come from the caller.
	 */
	public static Map<Integer,String> getAlternativeHierarchyCategory(String userTxt) {						
		Map<Integer,String> map = new HashMap<>();
		ArrayList<TypeValue> tv = new ArrayList<>();
		String qry = "SELECT nodes.node_id as id, nodes.node_value as name, node_keywords.keyword as keyword "+
				"FROM nodes  LEFT JOIN node_keywords ON nodes.node_id = node_keywords.node_id "+
				"WHERE (nodes.node_value ilike ? OR keyword ilike ?) AND " +
				"nodes.node_id in (SELECT child FROM funfeed_node_rel)";
		tv.add(new TypeValue(Types.VARCHAR,userTxt));
		tv.add(new TypeValue(Types.VARCHAR,userTxt));
		CachedRowSet crs = DBAccess.select(qry,tv);        
		try{
		    while(crs.next()) {
		    	// A node with several matching keywords yields one row per keyword, but the map
		    	// key collapses them into one entry.
		    	map.put(crs.getInt("id"), crs.getString("name"));
		    }
		}catch (SQLException e) {
			log.error("Error while reading from row set.", e);
		}
		return map;
	}

	/**
	 * Builds, for each node, the set of its visible ancestors up to three levels above it. Each
	 * row of the query is one parent, grandparent and great-grandparent chain.
	 */
	public static Map<Integer, Set<Integer>> getParentsAndGrandParents(
			String nodeType) {
		Map<Integer, Set<Integer>> map = new HashMap<>();
		String qry = "SELECT n.node_id, nr.parent, nr2.parent, nr3.parent "
				+ "FROM nodes n "
				+ "join node_rel nr ON n.node_id = nr.child "
				+ "LEFT JOIN node_rel  nr2 on nr.parent = nr2.child "
				+ "LEFT JOIN nodes n2 ON n2.node_id = nr.parent "
				+ "LEFT JOIN nodes n3 ON n3.node_id = nr2.parent "
				+ "LEFT JOIN node_rel nr3 on nr2.parent = nr3.child "
				+ "LEFT JOIN nodes n4 ON n4.node_id = nr3.parent "
				+ "WHERE n.node_type_id=5 "
				+ "AND (n2.visible='t' OR n2.visible IS NULL) "
				+ "AND (n3.visible='t' OR n3.visible IS NULL) "
				+ "AND (n4.visible='t' OR n4.visible IS NULL)";
	    // Runs against the "masterdb" data source instead of the default one.
	    CachedRowSet crs = DBAccess.select(qry,"masterdb");        
		try{
		    while(crs.next()) {
		    	// getInt returns 0 for SQL NULL, so a missing level from the LEFT JOINs shows up
		    	// as 0 and is skipped below.
		    	int grandChild = crs.getInt(1);
		    	int parent = crs.getInt(2);
		    	int grandParent = crs.getInt(3);
		    	int grandGrandParent = crs.getInt(4);
		    	
		    	// A node with several parents produces several rows, and each row's ancestors are
		    	// merged into the same set.
		    	Set<Integer> set = map.get(grandChild);
		    	if (set==null){
		    		set = new HashSet<>();
		    	}
		    	if(parent!=0){
		    		set.add(parent);
		    	}
		    	if(grandParent!=0){
		    		set.add(grandParent);
		    	}
		    	// The root is dropped only at the third level. For example, a chain 10→20→30→ROOT
		    	// gives 10 the set {20, 30}.
		    	if(grandGrandParent!=0 && grandGrandParent !=ROOT_CATEGORY_ID){
		    		set.add(grandGrandParent);
		    	}
		    	map.put(grandChild,set);
		    }
		}catch (SQLException e) {
			log.error("Error while reading from row set.", e);
		}
		return map;
	}
	
	/**
	 * Uses the node type codes "domain" and "backend".
	 */
	public static CachedRowSet selectAllDomainsAndKeywords() {
		return selectAllDomainsAndKeywords("domain", "backend");
	}

	/**
	 * Returns visible nodes of either type code, one row per keyword (or a single row with a null
	 * keyword), ordered by node id so that all rows for a node are adjacent.
	 */
	public static CachedRowSet selectAllDomainsAndKeywords(String type1, String type2) {
		String qry ="(SELECT nodes.node_id as id, nodes.node_value as name, node_keywords.keyword as keyword, "+
				"nodes.node_type_id as nodetypeid, nodes.time_sensitive "+
				"FROM nodes LEFT JOIN node_keywords ON nodes.node_id = node_keywords.node_id "+
				"JOIN node_types ON node_types.node_type_id = nodes.node_type_id "+
				"WHERE visible='t' AND (node_types.node_type_code = ? " + 
				"OR node_types.node_type_code = ?) "+
				"ORDER BY nodes.node_id)";
		ArrayList<TypeValue> tv = new ArrayList<>();
		tv.add(new TypeValue(Types.VARCHAR, type1));
		tv.add(new TypeValue(Types.VARCHAR, type2));
		return DBAccess.select(qry, tv);
	}
	
	/**
	 * Opens a default connection, delegates, and closes the connection afterwards.
	 */
	public static Map<Integer, Category> getAllNodes(String type) {
		Connection conn = DBAccess.getConnection();
		Map<Integer, Category> map = getAllNodes(conn,type);
		DBAccess.close(conn);		
		return map;
	}


	/**
	 * Loads every node of the given type code into a Category with depth, time sensitivity,
	 * visibility and thumbnail. The caller owns conn and must close it.
	 */
	public static Map<Integer, Category> getAllNodes(Connection conn, String type) {
		Map<Integer, Category> results = new HashMap<>();		 
		String qry = "select n.* from " +
				"	nodes n, node_types nt " +
				"where n.node_type_id = nt.node_type_id " +
				"and nt.node_type_code = ?";
		// Try-with-resources closes the statement, and closing a JDBC Statement also closes its
		// ResultSet.
		try (PreparedStatement ps = conn.prepareStatement(qry)) {
			ps.setString(1, type);
			ResultSet rs = ps.executeQuery();
			// Fetch size is only a hint to the driver for how many rows to pull per round trip.
			rs.setFetchSize(500);
			while (rs.next()) {
				int nodeId		= rs.getInt("node_id");
				String nodeName	= rs.getString("node_value");
				int depth = rs.getInt("node_depth");
				boolean timeSensitive = rs.getBoolean("time_sensitive");
				boolean visible = rs.getBoolean("visible");
				String image = rs.getString("node_image");
				Category cat = new Category(nodeId, nodeName);
				cat.setDepth(depth);
				cat.setTimeSensitive(timeSensitive);
				cat.setVisible(visible);
				cat.setThumbnail(image);
				results.put(nodeId, cat);
			}
		} catch (SQLException e) {
			log.error("Error while reading from row set.", e);
		}	
		return results;
	}
	
	/**
	 * Collects the ids of time-sensitive nodes of the given type code on the caller's connection.
	 * On a SQL error it returns the ids read so far.
	 */
	private static Set<Integer> getTimeSensitiveSet(Connection conn, String type) {
		Set<Integer> timeSensitiveSet = null;
		if (timeSensitiveSet==null){
			timeSensitiveSet = new HashSet<Integer>();
			String qry = "SELECT n.node_id FROM nodes n, node_types nt WHERE n.node_type_id = nt.node_type_id and n.time_sensitive='t' and nt.node_type_code = ?";
			try (PreparedStatement ps = conn.prepareStatement(qry)) {
				ps.setString(1, type);
				ResultSet rs = ps.executeQuery();
				while(rs.next()){
					timeSensitiveSet.add(rs.getInt("node_id"));
				}
			} catch (SQLException e) {
				log.error("Error while reading from row set.", e);
			}
		}		
		return timeSensitiveSet;
	}
	
	/**
	 * Opens a "masterdb" connection and closes it in finally. It returns null if getting the
	 * connection fails.
	 */
	public static Set<Integer> getTimeSensitiveSet(String type){
		Connection conn = null;
		Set<Integer> result = null;
		try {
			conn = DBAccess.getConnection("masterdb");
			result = getTimeSensitiveSet(conn, type);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		} finally {
			DBAccess.close(conn);
		}
		
		return result;
	}
	
	/**
	 * Maps each parent of the given type code to its children, whatever type the children have.
	 * For example, rows (1,2), (1,3), (4,2) give {1:{2,3}, 4:{2}}.
	 */
	public static Map<Integer,Set<Integer>> getNodeHierarchyMap(Connection conn, String type){
		Map<Integer,Set<Integer>> resultMap = new HashMap<>();
		String qry = "select p.node_id as parent_id, c.node_id as child_id " +
		"from nodes c, nodes p, node_rel r, node_types nt " +
		"where p.node_id = r.parent " +
		"and c.node_id = r.child " +	
		"and p.node_type_id = nt.node_type_id " +
		"and nt.node_type_code = ?";
		
		ArrayList<TypeValue> tv = new ArrayList<>();	
		tv.add(new TypeValue(Types.VARCHAR, type));
		try{
			ResultSet rs = DBAccess.select(qry, tv,conn);
			rs.setFetchSize(2000);
			while(rs.next()){
				int parentId = rs.getInt("parent_id");
				int childId = rs.getInt("child_id");
				// Reuses the existing set when the parent was seen before, so a parent's children
				// accumulate across rows.
				Set<Integer> children = resultMap.get(parentId)==null?new HashSet<Integer>():resultMap.get(parentId);
				children.add(childId);
				resultMap.put(parentId, children);				
			}
		} catch (SQLException e) {
			log.error(e.getMessage(), e);
		}
		return resultMap;
	}
	
	/**
	 * Same query as getNodeHierarchyMap, but keyed by child. The rows (1,2), (1,3), (4,2) give
	 * {2:{1,4}, 3:{1}}.
	 */
	public static Map<Integer,Set<Integer>> getNodeHierarchyReverseMap(Connection conn, String type){
		Map<Integer,Set<Integer>> resultMap = new HashMap<>();
		String qry = "select p.node_id as parent_id, c.node_id as child_id " +
		"from nodes c, nodes p, node_rel r, node_types nt " +
		"where p.node_id = r.parent " +
		"and c.node_id = r.child " +	
		"and p.node_type_id = nt.node_type_id " +
		"and nt.node_type_code = ?";
		ArrayList<TypeValue> tv = new ArrayList<>();	
		tv.add(new TypeValue(Types.VARCHAR, type));
		try{
			ResultSet rs = DBAccess.select(qry,tv,conn);
			rs.setFetchSize(2000);
			while(rs.next()){
				int parentId = rs.getInt("parent_id");
				int childId = rs.getInt("child_id");
				Set<Integer> parents = resultMap.get(childId)==null?new HashSet<Integer>():resultMap.get(childId);
				parents.add(parentId);
				resultMap.put(childId, parents);				
			}
		} catch (SQLException e) {
			log.error(e.getMessage(), e);
		}
		return resultMap;
	}
	
	/**
	 * Uses the "domain" type code.
	 */
	public static Map<Integer, Category> getCategoryMap() {
		return getCategoryMap("domain");
	}

	/**
	 * Builds id→Category with name, time sensitivity and visibility from selectAllCategories. Any
	 * exception is logged and the partial map is returned.
	 */
	public static Map<Integer, Category> getCategoryMap(String type) {
		Map<Integer, Category> map = new HashMap<>();
		CachedRowSet crs = selectAllCategories(type);
	    try{
	    	while(crs.next()){
	    		Category cat = new Category(crs.getInt("node_id"),crs.getString("node_value"));
	    		cat.setTimeSensitive(crs.getBoolean("time_sensitive"));
	    		cat.setVisible(crs.getBoolean("visible"));
	    		map.put(crs.getInt("node_id"), cat);
	    	}	    	
	    } catch (Exception e) {
			log.error(e.getMessage(), e);
		} 
		return map;
	}
	
	/**
	 * Puts both parents and children of "domain" nodes into one flat id→Category map. A node that
	 * is already present is kept as first built, so its time-sensitive flag comes from the first
	 * row that mentions it.
	 */
	public static Map<Integer,Category> getParentChildCategoryMap(){
		Map<Integer,Category> catMap = new HashMap<>();
		CachedRowSet crs = selectAllParentChildDomains();
		try{
			while(crs.next()){
				int parentId = crs.getInt("parent");
				String parentName = crs.getString("parent_name");				
				int childId = crs.getInt("child");
				String childName = crs.getString("child_name");
				boolean childTimeSensitive = crs.getBoolean("child_time_sensitive");
				boolean parentTimeSensitive = crs.getBoolean("parent_time_sensitive");

				Category child = catMap.get(childId);
				Category parent = catMap.get(parentId);
				if (child==null){
					child = new Category(childId,childName);
					child.setTimeSensitive(childTimeSensitive);
				}
				if (parent==null){
					parent =  new Category(parentId,parentName);
					parent.setTimeSensitive(parentTimeSensitive);
				}
				// Writes back into the map even when the Category was already there; the put just
				// replaces it with the same object.
				catMap.put(childId,child);
				catMap.put(parentId,parent);
			}
		} catch (SQLException e) {
			log.error(e.getMessage(), e);
		}
		return catMap;
	}

	/**
	 * Returns distinct node ids of the given type code, in no set order.
	 */
	public static List<Integer> getCategoryIdList(String type) {
		List<Integer> list = new ArrayList<>();
		String qry = "select distinct node_id from nodes n, node_types nt where "+
				"n.node_type_id = nt.node_type_id and nt.node_type_code = ?";
		ArrayList<TypeValue> tv = new ArrayList<>();
		tv.add(new TypeValue(Types.VARCHAR, type));
		
		CachedRowSet crs = DBAccess.select(qry, tv);
		try {
			while(crs.next()){
				list.add(crs.getInt("node_id"));
			}			
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		} 
		return list;		
	}

	
	/**
	 * Uses the "domain" type code.
	 */
	public static CachedRowSet selectVisibleCategories() {
		return selectVisibleCategories("domain");
	}
	
	private static CachedRowSet selectVisibleCategories(String type) {
		String qry = "SELECT n.* FROM nodes n, node_types nt WHERE "+
				"n.node_type_id = nt.node_type_id and "+
				"n.visible='t' and nt.node_type_code = ?";
		ArrayList<TypeValue> tv = new ArrayList<>();
		tv.add(new TypeValue(Types.VARCHAR, type));		
		return DBAccess.select(qry,tv);
	}

	/**
	 * Wraps the single type in a one-element list for the list overload.
	 */
	public static CachedRowSet selectParentChildDomains(String type) {				
		return selectParentChildDomains(Arrays.asList(type));
	}
	
	/**
	 * Like selectAllParentChildDomains but for several type codes. Because of the LEFT JOINs, a
	 * parent with no children still appears, with null child columns.
	 */
	public static CachedRowSet selectParentChildDomains(List<String> typeList) {				
		StringBuilder sb = new StringBuilder();
		sb.append(" SELECT n2.visible as parent_visible, n2.node_type_id parent_node_type_id, n2.node_id as parent, " +
		"n2.node_value as parent_name, n2.time_sensitive as parent_time_sensitive, display_order, " +
		"n1.visible as child_visible, n1.node_type_id child_node_type_id, child , n1.node_value as child_name, " +
		"n1.time_sensitive as child_time_sensitive ");				
		sb.append(" FROM nodes  n2 ");
		sb.append(" LEFT JOIN node_rel on node_rel.parent = n2.node_id ");
		sb.append(" LEFT JOIN nodes n1 ON node_rel.child = n1.node_id  ");
		sb.append(" LEFT JOIN node_types nt ON nt.node_type_id = n2.node_type_id ");		
		sb.append(" where nt.node_type_code in  ");		
		// The IN list is built as text by SQLStringUtil instead of being bound as a parameter.
		sb.append(SQLStringUtil.CollectionToSQLInStringValues(typeList));
		return DBAccess.select(sb.toString());
		
	}
	
	public static CachedRowSet selectAllParentChildDomains(){
		return selectAllParentChildDomains("domain");
	}
	
	/**
	 * Rows are ordered by parent id, so all children of one parent come out together.
	 */
	private static CachedRowSet selectAllParentChildDomains(String type){
		StringBuilder sb = new StringBuilder();
		sb.append(" SELECT n2.node_id as parent, n2.node_value as parent_name, n2.time_sensitive as parent_time_sensitive, n2.visible as parent_visible, ");
		sb.append(" display_order, child , n1.node_value as child_name, n1.visible as child_visible, n1.time_sensitive as child_time_sensitive ");
		sb.append(" FROM nodes n2 ");
		sb.append(" LEFT JOIN node_rel  ON node_rel.parent = n2.node_id "); 
		sb.append(" LEFT JOIN nodes  n1 ON node_rel.child = n1.node_id  ");		
		sb.append(" LEFT JOIN node_types nt ON nt.node_type_id = n2.node_type_id ");
		sb.append(" where nt.node_type_code = ? ");
		sb.append(" order by parent ");
		ArrayList<TypeValue> tv = new ArrayList<>();
		tv.add(new TypeValue(Types.VARCHAR, type));
		return DBAccess.select(sb.toString(),tv);
	}
	
	public static CachedRowSet selectAllCategories(){
		return selectAllCategories("domain");
	}
	
	/**
	 * Returns id, name, time sensitivity and visibility for nodes of the type code, ordered by
	 * name.
	 */
	public static CachedRowSet selectAllCategories(String type){
		String qry = "SELECT n.node_id, n.node_value, n.time_sensitive, n.visible FROM nodes n, node_types nt where " +
				"n.node_type_id = nt.node_type_id and nt.node_type_code = ? ORDER BY node_value";
				
		ArrayList<TypeValue> tv = new ArrayList<>();
		tv.add(new TypeValue(Types.VARCHAR, type));
		return DBAccess.select(qry, tv);
	}
	
	/**
	 * Adds each node of the given type code to its own set in the caller's map, creating a set
	 * when the node has none. It changes and returns the same map. For example, {7:{8}} with nodes
	 * 7 and 9 becomes {7:{7,8}, 9:{9}}.
	 */
	public static Map<Integer, Set<Integer>> getDistinctNodes(Connection conn, Map<Integer, Set<Integer>> map, String type) {
		String qry = "select distinct n.node_id from " +
				"	nodes n, node_types nt " +
				"where n.node_type_id = nt.node_type_id " +
				"and nt.node_type_code = ?";
		
		try (PreparedStatement ps = conn.prepareStatement(qry.toString())) {
			ps.setString(1, type);
			ResultSet rs = ps.executeQuery();
			rs.setFetchSize(2000);
			while (rs.next()) {
				int parentId = rs.getInt("node_id");								
				Set<Integer> children = map.get(parentId)==null?new HashSet<Integer>():map.get(parentId);
				children.add(parentId);
				map.put(parentId, children);				
			}
		} catch (SQLException e) {
			log.error("Error while reading from row set.", e);
		}
		return map;
	}
	
	
	/**
	 * Groups grandchildren of catId under the child they hang from. For example, catId 5 with
	 * child 6 (grandchildren 8, 9) and child 7 (none) gives {6:[8,9], 7:[0]}, because getInt
	 * returns 0 for a missing grandchild.
	 */
	public static Map<Category, List<Integer>> catChildGrandChildCategories(int catId){
		Map<Category, List<Integer>> map = new HashMap<>();
		String qry = "select nr.child, nr2.child from node_rel nr LEFT JOIN node_rel nr2 " +
				" on nr.child = nr2.parent where nr.parent="+catId;
		CachedRowSet crs = DBAccess.select(qry);
		try{
			while(crs.next()){
				int parent = crs.getInt(1);
				int child = crs.getInt(2);
				// A new Category is built for each lookup, so rows are grouped under one key only
				// as far as Category's equality makes two instances with the same id match.
				List<Integer> children = map.get(new Category(parent));
				if (children==null){
					children = new ArrayList<>();
				}
				children.add(child);
				map.put(new Category(parent),children);
			}
		} catch (SQLException e) {
			log.error("Error while reading from row set.", e);
		}
		return map;
	}
	
	/**
	 * Returns true as soon as any listed node is time-sensitive. A null or empty list returns
	 * false without querying.
	 */
	public static Boolean selectTimeSensitive(List<Integer> categoryIds) {
		if (categoryIds==null || categoryIds.size()==0){
			return false;
		}
		String qry = "SELECT time_sensitive FROM nodes WHERE node_id IN (" + StringUtils.join(categoryIds,",") + ")";
		CachedRowSet crs = DBAccess.select(qry);
		try{
			while(crs.next()){
				boolean ts = crs.getBoolean(1);			
				if (ts){
					return true;
				}			
			}
		} catch (SQLException e) {
			log.error("Error while reading from row set.", e);
		}
		return false;
	}
	
	/**
	 * Returns true if any category used by a plan step of this result, with step status 'p', is
	 * time-sensitive.
	 */
	public static boolean selectTimeSensitive(Integer resultId) {
		String qry = "SELECT time_sensitive FROM nodes n JOIN plan_step ps on ps.category_id = n.node_id " +
				     "JOIN plan_Step_Result psr ON ps.plan_step_id = psr.plan_step_id WHERE result_id = " + resultId +
					 " AND psr.status='p'";
		CachedRowSet crs = DBAccess.select(qry);
		try{
			while(crs.next()){
				boolean ts = crs.getBoolean(1);			
				if (ts){
					return true;
				}			
			}
		} catch (SQLException e) {
			log.error("Error while reading from row set.", e);
		}
		return false;
	}
	
	/**
	 * Returns parentId plus every node below it, using a recursive query over node_rel. For
	 * example, edges 1→2 and 2→3 with parentId 1 give {1, 2, 3}.
	 */
	public static Set<Integer> selectHierarchyFromParentId(Integer parentId) {
		Set<Integer> set = new HashSet<Integer>();
		// The final UNION with parentId keeps the parent in the result even when it has no
		// children, and it also removes duplicate ids.
		String qry = ("WITH RECURSIVE tree(child) AS (" + 			
			"select child from node_rel where parent=" + parentId + " " + 
			"UNION ALL " + 
			"select rn.child  " + 
			"from node_rel rn, tree t " +
			"where rn.parent in (t.child) " +
			") " + 
			"SELECT child as node_id from tree " + 
			"UNION select " + parentId);
		CachedRowSet crs = DBAccess.select(qry);		
		try{
			while(crs.next()) {
				set.add(crs.getInt("node_id"));
			}
		} catch(SQLException e) {
			log.warn(e.getMessage(), e);
		}
		return set;
	}
	
	/**
	 * Lists the children of parentId with level 1 and their children with level 2, in the order
	 * the rows arrive. For example, parent 5 with child 6 (grandchildren 8, 9) and child 7 gives
	 * [(6,1), (8,2), (9,2), (7,1)].
	 */
	public static List<Pair<Category, Integer>> selectChildDomains(Integer parentId) {
		List<Pair<Category, Integer>> subdomains = new ArrayList<Pair<Category, Integer>>();
		String qry = "SELECT distinct nr1.parent, nr1.child as child, n1.node_value as child_name , nr2.child as grandchild , n2.node_value as grandchild_name FROM  node_rel nr1  LEFT JOIN node_rel nr2 ON nr2.parent = nr1.child " +
					" JOIN nodes n1 on nr1.child = n1.node_id LEFT JOIN nodes n2 on nr2.child = n2.node_id  WHERE nr1.parent  = " + parentId ;
		CachedRowSet crs = DBAccess.select(qry);		
		Set<Integer> children = new HashSet<Integer>();
		try{
			while (crs.next()) {
				int child = crs.getInt("child");
				// A child with several grandchildren comes back on several rows, so the set makes
				// sure it is added only once.
				if (children.add(child) == true) {
					String childName = crs.getString("child_name");
					subdomains.add(new Pair<Category, Integer>(new Category(child, childName), 1));
				}
				int grandchild = crs.getInt("grandchild");
				// 0 means the LEFT JOIN found no grandchild on this row.
				if (grandchild != 0) {
					String grandChildName = crs.getString("grandchild_name");
					subdomains.add(new Pair<Category, Integer>(new Category(grandchild, grandChildName), 2));
				}
			}
		} catch(SQLException e) {
			log.warn(e.getMessage(), e);
		}
		return subdomains;
	}

	
	/**
	 * Loads depths for all nodes on the first call. After that it reads the cached map, and it
	 * returns null for an id that was not present at load time.
	 */
	public static Integer getCategoryDepth(int id){
		if(categoryDepthMap==null){
			initializeCategoryDepthMap();
		}
		return categoryDepthMap.get(id);
	}
	
	/**
	 * Each row holds the node id in column 1 and up to five ancestors in columns 2 to 6. The depth
	 * is the highest column that is not 0.
	 */
	private static void initializeCategoryDepthMap(){
		categoryDepthMap = new HashMap<>();		
		String qry =  "SELECT node_id, nr1.parent, nr2.parent, nr3.parent, nr4.parent, nr5.parent " +
					  "from nodes n " +
					  "left join node_rel nr1 on n.node_id = nr1.child  " +
					  "left join node_rel nr2 on nr2.child = nr1.parent " +
					  "left join node_rel nr3 on nr3.child = nr2.parent " +
					  "left join node_rel nr4 on nr4.child = nr3.parent  " +
					  "left join node_rel nr5 on nr5.child = nr4.parent " +
					  "left join node_rel nr6 on nr6.child = nr5.parent ";
		CachedRowSet crs = DBAccess.select(qry);
		try{
			while(crs.next()){
				int child = crs.getInt("node_id");
				int depth=0;
				
				// Scans from the deepest ancestor column down. A node with no parent stops at
				// column 1, which is its own id, so it gets depth 1. A node with a parent and a
				// grandparent gets depth 3.
				for(int i=6;i>0;i--){
					int someParent = crs.getInt(i);
					if(someParent!=0){
						depth = i;
						break;
					}
				}
				
				// A node with several parent paths has several rows, and the last row read sets
				// its depth.
				categoryDepthMap.put(child,depth);				
			}
		} catch (SQLException e) {
			log.warn(e.getMessage(), e);
		}
	}
	
	/**
	 * Reads the image of every node on the caller's connection. The ResultSet is closed in finally
	 * through DBAccess.close.
	 */
	private static Map<Integer,String> getCategoryImageStr(Connection conn){
		Map<Integer,String> catMap = new HashMap<>();
		String qry = "SELECT node_id, node_image FROM nodes";
		ResultSet rs = null;
		try (Statement st = conn.createStatement()) {
			rs = st.executeQuery(qry);
			while(rs.next()){
				catMap.put(rs.getInt("node_id"),rs.getString("node_image"));
			}
		} catch (SQLException e) {
			log.error("Error while reading from row set.", e);
		} finally {
			DBAccess.close(rs);		
		}
		return catMap;
	}
	/**
	 * Opens a default connection, delegates, and closes the connection afterwards.
	 */
	public static Map<Integer,String> getCategoryImageStr(){
		Connection conn = DBAccess.getConnection();
		Map<Integer,String> catMap = getCategoryImageStr(conn);
		DBAccess.close(conn);		
		return catMap;
	}
	
	/**
	 * Returns the node as a Category with type id, time sensitivity and visibility, or null when
	 * no row matches. Unlike most methods here, a SQL error is rethrown as DBRTException.
	 */
	public static Category selectCategoryById(int nodeId){
		String qry = "SELECT * FROM nodes WHERE node_id = " + nodeId;
		Category c = null;
		CachedRowSet crs = DBAccess.select(qry);
		try {
			while(crs.next()){
				int id = crs.getInt("node_id");
				String nodeName = crs.getString("node_value");
				boolean timeSensitive = crs.getBoolean("time_sensitive");
				int nodeTypeId = crs.getInt("node_type_id");
				c = new Category(id, nodeName);
				c.setTimeSensitive(timeSensitive);
				c.setNodeTypeId(nodeTypeId);
				c.setVisible(crs.getBoolean("visible"));
			}
			return c;
		} catch (SQLException e) {
			throw new DBRTException(e);
		}		
	}
	
	/**
	 * Returns a Category for each listed id that exists, in database order. An empty list returns
	 * at once, and a null list throws NullPointerException on size().
	 */
	public static List<Category> selectCategoriesByIds(List<Integer> categoryIds){
		List<Category> cats = new ArrayList<>();
		if (categoryIds.size()==0){
			return cats;
		}
		String qry = "SELECT node_id, node_value FROM nodes WHERE node_id IN (";
		for (Integer id : categoryIds){
			qry += id + ",";
		}
		// Removes the trailing comma, so [3, 4] becomes "IN (3,4)".
		qry = qry.substring(0, qry.length()-1) + ")";
		CachedRowSet crs = DBAccess.select(qry);
		try{
			while(crs.next()){
				cats.add(new Category(crs.getInt("node_id"),crs.getString("node_value")));
			}
		} catch (SQLException e) {
			log.error(e.getMessage(),e);
		}
		return cats;
	}
	
	/**
	 * Returns null when the node does not exist. A SQL error is rethrown as DBRTException.
	 */
	public static String selectNodeName(Integer nodeId){
		String retval = null;
		String qry = "SELECT node_value FROM nodes WHERE node_id = " + nodeId;
		CachedRowSet crs = DBAccess.select(qry);
		try {
			if (crs.next()){
				retval = crs.getString("node_value");
			}
			return retval;
		} catch (SQLException e) {
			throw new DBRTException(e);
		}
	}
	
	/**
	 * Returns the static classification of the wrapper only when exactly one exists. Zero or
	 * several matches give null.
	 */
	public static Category getStaticCategory(int vwrapperId){
		String qry = "SELECT domain_id as node_id, node_value FROM v_wrapper_static_classification vwsc " +
					 "JOIN nodes on vwsc.domain_id = nodes.node_id WHERE v_wrapper_id = " + vwrapperId;
		CachedRowSet crs = DBAccess.select(qry);
		List<Category> cList = new ArrayList<>(); 
		try {
			while(crs.next()){
				int id = crs.getInt("node_id");
				String nodeName = crs.getString("node_value");
				Category c = new Category(id, nodeName);
				cList.add(c);
			}
		} catch (SQLException e) {
			throw new DBRTException(e);
		}
		if (cList.size()==1){
			return cList.get(0);
		}
		return null;
	}

	/**
	 * Returns distinct node ids mapped from inputs of the wrapper's fields that have use_map set.
	 * Each Category carries only its id.
	 */
	public static List<Category> selectMappableCategories(Integer vWrapperId) {
		List<Category> categories = new ArrayList<>();
		String qry = "SELECT DISTINCT wfim.node_id as node_id " +
						"FROM v_wrapper_fields vwf " +
						"JOIN wrapper_field_inputs wfi ON vwf.wrapper_field_id = wfi.wrapper_field_id " +
						"LEFT JOIN wrapper_field_input_mapping wfim ON wfi.wrapper_field_input_id =  "+ 
						"wfim.wrapper_field_input_id  " +
						"JOIN wrapper_fields wf ON wf.field_id = vwf.wrapper_field_id " +
						"WHERE v_wrapper_id = " + vWrapperId + " AND use_map = 'true' AND wfim.node_id IS NOT NULL";
		CachedRowSet crs = DBAccess.select(qry);
		try {
			while(crs.next() ) {
				categories.add(new Category(crs.getInt("node_id")));
			}
		} catch (SQLException e) {
			log.error("Error while reading from row set.",e);
		}
		return categories;
	}

	/**
	 * First looks for a "backend" node whose name equals the given name, ignoring case. A null
	 * name throws NullPointerException from toLowerCase. It returns null when neither query finds
	 * a node.
	 */
	public static Category getNaiveBestMatch(String inFriendlyName) {
		String qry = "SELECT node_id, node_value FROM nodes n, node_types nt WHERE n.node_type_id = nt.node_type_id and nt.node_type_code = 'backend' and lower(node_value)=?";
		ArrayList<TypeValue> tv = new ArrayList<>();
		tv.add(new TypeValue(Types.VARCHAR,  inFriendlyName.toLowerCase()));
		CachedRowSet crs = DBAccess.select(qry,tv);
		try {
			if (crs.next()){
				// With several exact matches, the first row returned wins, because the query has
				// no ORDER BY.
				return new Category(crs.getInt("node_id"),crs.getString("node_value"));
			} 
		} catch (SQLException e) {
			log.error(e.getMessage(),e);		
		}
		
		// The fallback looks for backend nodes mapped from wrapper field inputs that have this
		// friendly name; the node mapped most often wins.
		qry = "SELECT n.node_id,node_value FROM nodes n, node_types nt, ( " +
					 " SELECT wfim.node_id, count(input_friendly_name) AS mapped " +
					 "FROM wrapper_field_input_mapping wfim JOIN wrapper_field_inputs wfi ON wfi.wrapper_field_input_id = wfim.wrapper_field_input_id " + 
					 "WHERE lower(input_friendly_name) = ? AND wfim.node_id is not null GROUP by wfim.node_id) m " +
				"WHERE m.node_id = n.node_id and n.node_type_id = nt.node_type_id and nt.node_type_code = 'backend' ORDER BY m.mapped DESC";
		// Reuses tv, so the same lower-cased name is bound to the fallback query.
		crs = DBAccess.select(qry, tv);
		Category retval=null;
		try {
			if (crs.next()){
				retval = new Category(crs.getInt("node_id"), crs.getString("node_value"));
			}
		} catch (SQLException e) {
			log.error(e.getMessage(),e);
		}
		return retval;
	}


	public static Set<Integer> getFrontendDisplayableCategories(){		
		// Each idsN holds the children of ids(N-1), so x=2 adds ", ids2 AS (SELECT child FROM
		// node_rel WHERE parent IN (SELECT * FROM ids1))".
		StringBuilder withClause = new StringBuilder("WITH RECURSIVE ids1 AS (SELECT " + ROOT_CATEGORY_ID + " AS node_id)");
		StringBuilder selectClause = new StringBuilder("SELECT * FROM ids1 ");
		for(int x=2; x <= 8; x++) {
			withClause.append(", ids"+x +" AS (SELECT child FROM node_rel WHERE parent IN (SELECT * FROM ids"+ (x-1) +"))");
			// UNION removes ids reachable by more than one path.
			selectClause.append(" UNION SELECT * FROM ids"+ x);
		}
		
		String qry = withClause.toString() + selectClause.toString();
		
		Set<Integer> set = new HashSet<Integer>();
		RowSet crs = DBAccess.select(qry);
		try {
			while(crs.next()) {
			set.add(crs.getInt(1));
			}
		} catch(SQLException e) {
			log.error(e.getMessage(),e);
		}
		
		return set;
	} 
	
	/**
	 * Maps every node id to its name, whatever its type.
	 */
	public static Map<Integer, String> selectAllCategoryNames(){
		Map<Integer, String> map = new HashMap<>();
		String qry = "SELECT node_id, node_value FROM nodes";
		CachedRowSet crs = DBAccess.select(qry);
		try{
			while(crs.next())
				map.put(crs.getInt("node_id"), crs.getString("node_value"));
		} catch (SQLException e) {
			log.error(e.getMessage(), e);
		}
		return map;
	}

	/**
	 * Only DomainFacet entries count, and other facets are ignored. If none are found, or if none
	 * of the found categories is time-sensitive, it returns false. A SQL error is rethrown as
	 * DBRTException.
	 */
	public static boolean isTimeSensitive(List<CatalogEntry> ces) {
		List<Integer> list = new ArrayList<Integer>();
		for(CatalogEntry ce : ces){
			Facet f = ce.facet;
			if(f instanceof DomainFacet){
				DomainFacet df = (DomainFacet)f;
				Integer catId = df.getCategory().getId();
				list.add(catId);
			}
		}
		if (list.size()==0){
			return false;
		}
		String qry = "SELECT time_sensitive FROM nodes WHERE node_id IN " + SQLStringUtil.CollectionToSQLInValues(list);
		CachedRowSet crs = DBAccess.select(qry);
		try{
			while(crs.next()){
				if(crs.getBoolean("time_sensitive"))
					return true;
			}
		} catch (SQLException e) {
			throw new DBRTException(e);
		}
		return false;
	}
	
	/**
	 * Loads only the given ids, each bound as an integer parameter. A null or empty set gives an
	 * empty map, and ids missing from the table are simply absent.
	 */
	public static Map<Integer,Category> getCategoryMap(Set<Integer> allowedCats){
		Map<Integer,Category> map = new HashMap<Integer,Category>();
		if(allowedCats == null || allowedCats.size()==0){
			return map;
		}
		ArrayList<TypeValue> tv = new ArrayList<>();
		String qry = "SELECT node_id, node_value, time_sensitive, visible FROM nodes WHERE node_id IN (";
		for(Integer allowedCat :allowedCats){
			// One placeholder per id. The trailing comma is removed after the loop, so {3, 4}
			// becomes "IN (?,?)".
			qry += "?,";
			tv.add(new TypeValue(Types.INTEGER, allowedCat));
		}
		qry = qry.substring(0, qry.length()-1) + ")";
		CachedRowSet crs = DBAccess.select(qry, tv);
		try{
			while(crs.next()){
				Category cat = new Category(crs.getInt("node_id"),crs.getString("node_value"));
				cat.setTimeSensitive(crs.getBoolean("time_sensitive"));
				cat.setVisible(crs.getBoolean("visible"));
				map.put(crs.getInt("node_id"), cat);
			}
		} catch (SQLException e) {
			log.error(e.getMessage(), e);
		}
		return map;
		
	}
	
	/**
	 * Fixed set of category ids treated as hyper-local.
	 */
	public static Set<Integer> getHyperLocalCategories(){
		// A new set is built on each call, so a caller that changes the returned set affects no
		// other caller.
		Set<Integer> restaurantSet =  new HashSet<Integer>();
		restaurantSet.add(62251);
		restaurantSet.add(62307);
		restaurantSet.add(62252);
		restaurantSet.add(62241);
		restaurantSet.add(62362);
		restaurantSet.add(62247);
		restaurantSet.add(62301);
		restaurantSet.add(62232);
		restaurantSet.add(62300);
		restaurantSet.add(62305);
		restaurantSet.add(62237);
		restaurantSet.add(62229);
		restaurantSet.add(62306);
		restaurantSet.add(62285);
		restaurantSet.add(62284);
		restaurantSet.add(62239);
		restaurantSet.add(62315);
		restaurantSet.add(62234);
		restaurantSet.add(62254);
		restaurantSet.add(62286);
		restaurantSet.add(62246);
		restaurantSet.add(62354);
		restaurantSet.add(62245);
		restaurantSet.add(62259);
		restaurantSet.add(62253);
		restaurantSet.add(62230);
		restaurantSet.add(62243);
		restaurantSet.add(62304);
		restaurantSet.add(62298);
		restaurantSet.add(62256);
		restaurantSet.add(62262);
		restaurantSet.add(62369);
		restaurantSet.add(62235);
		restaurantSet.add(62227);
		restaurantSet.add(62308);
		restaurantSet.add(62260);
		restaurantSet.add(62231);
		restaurantSet.add(62263);
		restaurantSet.add(62238);
		restaurantSet.add(62255);
		restaurantSet.add(62250);
		restaurantSet.add(62073);
		restaurantSet.add(62261);
		restaurantSet.add(62233);
		restaurantSet.add(62258);
		restaurantSet.add(62244);
		restaurantSet.add(62299);
		restaurantSet.add(62309);
		restaurantSet.add(62249);
		restaurantSet.add(62248);
		restaurantSet.add(62242);
		restaurantSet.add(62236);
		restaurantSet.add(62257);
		restaurantSet.add(62240);
		restaurantSet.add(62071);
		restaurantSet.add(62303);
		restaurantSet.add(62334);
		restaurantSet.add(62376);
		restaurantSet.add(62341);
		restaurantSet.add(62361);
		restaurantSet.add(62465);
		restaurantSet.add(62395);
		restaurantSet.add(62374);
		restaurantSet.add(62388);
		return restaurantSet;
	}
	
}
