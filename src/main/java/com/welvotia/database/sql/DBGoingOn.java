package com.welvotia.database.sql;

import com.welvotia.database.containers.GOCategory;
import com.welvotia.database.containers.Persona;
import com.welvotia.util.containers.Category;
import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.sql.rowset.CachedRowSet;

import org.apache.log4j.Logger;

/***
 * Data access class for Going on domain objects, database tables: go_persona, go_user, go_persona_top_level,
 * go_user_top_level, go_persona_low_level, go_user_low_level
 *
 */
public class DBGoingOn {

	private static Logger log = Logger.getLogger(DBGoingOn.class.getName());

	/**
	 * Returns available categories for a specified persona id
	 * @param personaId
	 * @return
	 */
	public static List<GOCategory> selectPersonaGoCategories (Integer personaId) {
		// Starts empty, so a failed query returns an empty list rather than null.
		List<GOCategory> categoryList = new ArrayList<GOCategory>();
		try {
			StringBuilder sb = new StringBuilder();
			// persona_id is aliased to customer_id so that populateGOCategoryList can read persona
			// rows and user rows with the same column names.
			sb.append(" select distinct tlc.persona_id customer_id, tlc.node_id tlc_node_id, tlc.visible tlc_visible, tlc.ordinal tlc_ordinal,  ");
			sb.append(" llc.parent_id llc_parent_id, llc.node_id llc_node_id, llc.visible llc_visible, llc.ordinal llc_ordinal ");
			sb.append(" from go_persona_top_level tlc ");
			// The persona condition in the join keeps low-level rows of other personas with the
			// same parent node from attaching.
			sb.append(" left join go_persona_low_level llc on tlc.node_id = llc.parent_id and llc.persona_id = tlc.persona_id ");
			sb.append(" where tlc.persona_id = ? ");
			// This ordering is required. populateGOCategoryList keeps top-level nodes in
			// first-seen order and appends children in row order.
			sb.append(" order by tlc_ordinal, llc_ordinal ");
			ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
			tv.add(new TypeValue(Types.INTEGER, personaId));
			CachedRowSet crs = DBAccess.select(sb.toString(), tv);
			categoryList = populateGOCategoryList(crs);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return categoryList;
	}

	/**
	 * Returns users current go categories
	 * @param customerId
	 * @return
	 */
	public static List<GOCategory> selectUserGoCategories (Integer customerId) {
		List<GOCategory> categoryList = new ArrayList<GOCategory>();
		try {
			StringBuilder sb = new StringBuilder();
			sb.append(" select distinct tlc.customer_id customer_id, tlc.node_id tlc_node_id, tlc.visible tlc_visible, tlc.ordinal tlc_ordinal,  ");
			sb.append(" llc.parent_id llc_parent_id, llc.node_id llc_node_id, llc.visible llc_visible, llc.ordinal llc_ordinal ");
			sb.append(" from go_user_top_level tlc ");
			sb.append(" left join go_user_low_level llc on tlc.node_id = llc.parent_id and llc.customer_id = tlc.customer_id ");
			sb.append(" where tlc.customer_id = ? ");
			sb.append(" order by tlc_ordinal, llc_ordinal ");
			ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
			tv.add(new TypeValue(Types.INTEGER, customerId));
			CachedRowSet crs = DBAccess.select(sb.toString(), tv);
			categoryList = populateGOCategoryList(crs);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return categoryList;
	}

	/**
	 * Inserts current user go categories into the archive tables go_user_archive_top_level and
	 * go_user_archive_low_level.
	 * @param customerId
	 */
	public static void insertGoUserArchiveCategories (int customerId) {
		// Archive rows are appended; existing archive rows for the customer are not removed here.
		// Each insert runs even if the other one failed.
		insertGoUserArchiveTLC(customerId);
		insertGoUserArchiveLLC(customerId);
	}
	
	/**
	 * Inserts current user go top level categories into the archive table go_user_archive_top_level.
	 * @param customerId
	 * @return
	 */
	private static Integer insertGoUserArchiveTLC (int customerId) {
		// Stays null when the insert throws; otherwise holds the count from DBAccess.insert.
		Integer count = null;
		try {
			String qry = "insert into go_user_archive_top_level (customer_id, node_id, visible, ordinal) select customer_id, node_id, visible, ordinal from go_user_top_level where customer_id = ? ";
			ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
			tv.add(new TypeValue(Types.INTEGER, customerId));
			count = DBAccess.insert(qry, tv);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return count;
	}
	
	/**
	 * Inserts current user go low level categories into the archive table go_user_archive_low_level.
	 * @param customerId
	 * @return
	 */
	private static Integer insertGoUserArchiveLLC (int customerId) {
		Integer count = null;
		try {
			String qry = "insert into go_user_archive_low_level (customer_id, parent_id, node_id, visible, ordinal) select customer_id, parent_id, node_id, visible, ordinal from go_user_low_level where customer_id = ? ";
			ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
			tv.add(new TypeValue(Types.INTEGER, customerId));
			count = DBAccess.insert(qry, tv);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return count;
	}
	
	/**
	 * Inserts community based go categories for a user.
	 * @param customerId
	 * @param personaId
	 */
	public static void insertGoUserCategories (int customerId, int personaId) {
		insertGoUserTLC(customerId, personaId);
		insertGoUserLLC(customerId, personaId);
	}
	
	/**
	 * Inserts community based go top level categories for a user.
	 * @param customerId
	 * @return
	 */
	private static Integer insertGoUserTLC (int customerId, int personaId) {
		Integer count = null;
		try {
			// The customer id is bound as the first selected value, so the parameter order is
			// customer, then persona.
			String qry = "insert into go_user_top_level (customer_id, node_id, visible, ordinal) select ?, node_id, visible, ordinal from go_persona_top_level where persona_id = ? ";
			ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
			tv.add(new TypeValue(Types.INTEGER, customerId));
			tv.add(new TypeValue(Types.INTEGER, personaId));
			count = DBAccess.insert(qry, tv);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return count;
	}
	
	/**
	 * Inserts community based go low level categories for a user into the table go_user_low_level.
	 * @param customerId
	 * @return
	 */
	private static Integer insertGoUserLLC (int customerId, int personaId) {
		Integer count = null;
		try {
			String qry = "insert into go_user_low_level (customer_id, parent_id, node_id, visible, ordinal) select ?, parent_id, node_id, visible, ordinal from go_persona_low_level where persona_id = ? ";
			ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
			tv.add(new TypeValue(Types.INTEGER, customerId));
			tv.add(new TypeValue(Types.INTEGER, personaId));
			count = DBAccess.insert(qry, tv);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return count;
	}

	/**
	 * Inserts current archive user go categories into the tables.
	 * @param customerId
	 */
	public static void insertGoUserCategories (int customerId) {
		// Copies archive rows back, low-level first, then top-level. Current rows for the customer
		// are not cleared here.
		insertGoUserLLC(customerId);
		insertGoUserTLC(customerId);
	}
	
	
	/**
	 * Inserts current archive user go low level categories into the table go_user_low_level.
	 * @param customerId
	 * @return
	 */
	private static Integer insertGoUserLLC (int customerId) {
		Integer count = null;
		try {
			String qry = "insert into go_user_low_level (customer_id, parent_id, node_id, visible, ordinal) select customer_id, parent_id, node_id, visible, ordinal from go_user_archive_low_level where customer_id = ? ";
			ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
			tv.add(new TypeValue(Types.INTEGER, customerId));
			count = DBAccess.insert(qry, tv);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return count;
	}
	
	/**
	 * Inserts current archive user go top level categories into the table go_user_top_level.
	 * @param customerId
	 * @return
	 */
	private static Integer insertGoUserTLC (int customerId) {
		Integer count = null;
		try {
			String qry = "insert into go_user_top_level (customer_id, node_id, visible, ordinal) select customer_id, node_id, visible, ordinal from go_user_archive_top_level where customer_id = ? ";
			ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
			tv.add(new TypeValue(Types.INTEGER, customerId));
			count = DBAccess.insert(qry, tv);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return count;
	}

	
	/**
	 * Bulk insert of customer go top level categories. Uses a single dynamic sql statement.
	 * @param customerId
	 * @param categories
	 * @return
	 */
	public static Integer insertGoUserTLC (int customerId, List<GOCategory> categories) {
		Integer count = null;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("insert into go_user_top_level (customer_id, node_id, visible, ordinal) values ");
			for (GOCategory cat : categories) {
				sb.append(" (?,?,?,?),");
			}
			// Drops the trailing comma after the last tuple, e.g. " (?,?,?,?), (?,?,?,?)," becomes
			// " (?,?,?,?), (?,?,?,?)". With an empty list there is no tuple, and the statement
			// ends at "values".
			String qry = sb.toString().substring(0, sb.length() - 1);
			ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
			// Parameters must follow the placeholder order, four per category: customer, node,
			// visible, ordinal. Three categories give twelve parameters.
			for (GOCategory cat : categories) {
				tv.add(new TypeValue(Types.INTEGER, customerId));
				tv.add(new TypeValue(Types.INTEGER, cat.getNodeId()));
				tv.add(new TypeValue(Types.BOOLEAN, cat.isVisible()));
				tv.add(new TypeValue(Types.INTEGER, cat.getOrdinal()));
			}
			count = DBAccess.insert(qry, tv);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return count;
	}
	
	
	/**
	 * Bulk insert of customer go low level categories. Uses a single dynamic sql statement.
	 * @param customerId
	 * @param categories
	 * @return
	 */
	public static Integer insertGoUserLLC (int customerId, List<GOCategory> categories) {
		Integer count = null;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("insert into go_user_low_level (customer_id, parent_id, node_id, visible, ordinal) values ");
			for (GOCategory cat : categories) {
				sb.append(" (?,?,?,?,?),");
			}
			// Same trailing-comma removal as in the top-level bulk insert.
			String qry = sb.toString().substring(0, sb.length() - 1);
			ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
			// Five parameters per category, in column order: customer, parent, node, visible,
			// ordinal.
			for (GOCategory cat : categories) {
				tv.add(new TypeValue(Types.INTEGER, customerId));
				tv.add(new TypeValue(Types.INTEGER, cat.getParentNodeId()));
				tv.add(new TypeValue(Types.INTEGER, cat.getNodeId()));
				tv.add(new TypeValue(Types.BOOLEAN, cat.isVisible()));
				tv.add(new TypeValue(Types.INTEGER, cat.getOrdinal()));
			}
			count = DBAccess.insert(qry, tv);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return count;
	}
	
	/**
	 * Returns true if the customer exists in the go_user table.
	 * @param customerId
	 * @return
	 */
	public static boolean isExistingUser (Integer customerId) {
		String qry = "SELECT 1 FROM go_user WHERE customer_id = ?";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, customerId));
		CachedRowSet crs = DBAccess.select(qry, tv);
		try {
			// Only whether a row exists matters. A SQLException is logged and treated as not
			// existing.
			if (!crs.next())
				return false;
		} catch (SQLException e) {
			log.error(e.getMessage(), e);
			return false;
		}
		return true;
	}
	
	/**
	 * Returns true if the customer exists in the go_user_archive_top_level table.
	 * @param customerId
	 * @return
	 */
	public static boolean isExistingArchiveUser (Integer customerId) {
		// Only the top-level archive table is checked, so a customer with only low-level archive
		// rows reads as absent.
		String qry = "SELECT 1 FROM go_user_archive_top_level WHERE customer_id = ?";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, customerId));
		CachedRowSet crs = DBAccess.select(qry, tv);
		try {
			if (!crs.next())
				return false;
		} catch (SQLException e) {
			log.error(e.getMessage(), e);
			return false;
		}
		return true;
	}
	
	/**
	 * Inserts customer into into the table "go_user".
	 * @param customerId
	 * @return
	 */
	public static Integer insertGoUser(Integer customerId, Integer tnId, Integer fbId) {
		Integer returnedCustomerId = null;
		try
		{
			// The returning clause makes the insert yield the stored customer_id, which
			// getReturnInteger reads. On failure the method returns null.
			String qry = "insert into go_user (customer_id, tn_id, fb_id) values (?,?,?) returning customer_id";
			ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
			tv.add(new TypeValue(Types.INTEGER, customerId));
			tv.add(new TypeValue(Types.INTEGER, tnId));
			tv.add(new TypeValue(Types.INTEGER, fbId));
			returnedCustomerId = getReturnInteger(DBAccess.updateWithReturn(qry, tv), "customer_id");
		}
		catch(Exception e)
		{
			log.error(e.getMessage(), e);
		}
		return returnedCustomerId;
	}

	/** 
	 * Deletes a customer from the table "go_user".
	 * @param customerId
	 * @return  int count deleted
	 */
	protected static Integer deleteGoUser(Integer customerId) {
		Integer count = null;
		try 
		{
			String qry = "delete from go_user where customer_id = ?";
			ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
			tv.add(new TypeValue(Types.INTEGER, customerId));
			count = DBAccess.update(qry, tv);
		} 
		catch (Exception e) 
		{
			log.error(e.getMessage(), e);
		}
		return count;
	}
	
	/**
	 * Delete all customer archive go categories. 
	 * @param customerId
	 */
	public static void deleteGoUserArchiveCategories (Integer customerId) {
		deleteGoUserArchiveLLC(customerId);
		deleteGoUserArchiveTLC(customerId);
	}
	
	/** 
	 * Deletes all go_user_archive_top_level category data for a go_user_archive customer. 
	 * @param customerId
	 * @return  int count deleted
	 */
	private static Integer deleteGoUserArchiveTLC(Integer customerId) {
		Integer count = null;
		try 
		{
			String qry = "delete from go_user_archive_top_level where customer_id = ?";
			ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
			tv.add(new TypeValue(Types.INTEGER, customerId));
			count = DBAccess.update(qry, tv);
		} 
		catch (Exception e) 
		{
			log.error(e.getMessage(), e);
		}
		return count;
	}
	
	/** 
	 * Deletes all go_user_archive_low_level category data for a go_user_archive customer. 
	 * @param customerId
	 * @return  int count deleted
	 */
	private static Integer deleteGoUserArchiveLLC(Integer customerId) {
		Integer count = null;
		try 
		{
			String qry = "delete from go_user_archive_low_level where customer_id = ?";
			ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
			tv.add(new TypeValue(Types.INTEGER, customerId));
			count = DBAccess.update(qry, tv);
		} 
		catch (Exception e) 
		{
			log.error(e.getMessage(), e);
		}
		return count;
	}
	
	/**
	 * Delete all customer go categories. 
	 * @param customerId
	 */
	public static void deleteGoUserCategories (Integer customerId) {
		// Low-level rows are deleted before the top-level rows. The archive delete follows the
		// same order.
		deleteGoUserLLC(customerId);
		deleteGoUserTLC(customerId);
	}
	
	/** 
	 * Deletes all go_user_top_level category data for a customer. 
	 * @param customerId
	 * @return  int count deleted
	 */
	protected static Integer deleteGoUserTLC(Integer customerId) {
		Integer count = null;
		try 
		{
			String qry = "delete from go_user_top_level where customer_id = ?";
			ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
			tv.add(new TypeValue(Types.INTEGER, customerId));
			count = DBAccess.update(qry, tv);
		} 
		catch (Exception e) 
		{
			log.error(e.getMessage(), e);
		}
		return count;
	}
	
	/** 
	 * Deletes all go_user_low_level category data for a customer. 
	 * @param customerId
	 * @return  int count deleted
	 */
	protected static Integer deleteGoUserLLC(Integer customerId) {
		Integer count = null;
		try 
		{
			String qry = "delete from go_user_low_level where customer_id = ?";
			ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
			tv.add(new TypeValue(Types.INTEGER, customerId));
			count = DBAccess.update(qry, tv);
		} 
		catch (Exception e) 
		{
			log.error(e.getMessage(), e);
		}
		return count;
	}
	
	
	/**
	 * Returns available persona based community information.
	 * @return
	 */
	public static List<Persona> getDisplayPersonas(int limit) {
		List<Persona> personaList = new ArrayList<Persona>();
		// Only visible personas, in ordinal order, at most limit rows.
		String qry = "select * from go_persona where visible is TRUE order by ordinal limit ? ";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, limit));
		CachedRowSet crs = DBAccess.select(qry, tv);
		try
		{
			while (crs.next()) {
				// populatePersona returns null for a row it cannot read, and that null is still
				// added to the list.
				personaList.add(populatePersona(crs));
			}
		}
		catch (Exception e)
		{
			log.error(e.getMessage(), e);
		}
		return personaList;
	}
	
	
	private static Persona populatePersona (CachedRowSet crs) {
		Persona p = null;
		try {
			int personaId = crs.getInt("go_persona_id");
			String title = crs.getString("title");
			String description = crs.getString("description");
			boolean visible = crs.getBoolean("visible");
			int ordinal = crs.getInt("ordinal");
			p = new Persona(personaId, title, description, visible, ordinal);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return p;
	}
	
	
	private static List<GOCategory> populateGOCategoryList (CachedRowSet crs) {
		List<GOCategory> list = new ArrayList<GOCategory>();
		Map<Integer, GOCategory> map = new LinkedHashMap<Integer,GOCategory>(); // preserves insertion order
		Map<Integer, Category> lookupMap = DBDomain.getCategoryMap("goingon");
		try {
			while (crs.next()) {
				// Both select queries alias their owner id as customer_id. For the persona query
				// this column holds the persona id.
				int goId = crs.getInt("customer_id");
				int tlcNodeId = crs.getInt("tlc_node_id");
				boolean tlcVisible = crs.getBoolean("tlc_visible");
				int tlcOrdinal = crs.getInt("tlc_ordinal");
				// Rows arrive sorted by top-level ordinal, so the first row for each top-level
				// node fixes its place in the map. Later rows for the same node reuse that object
				// and only add children. Any exception here ends the loop, including a node id
				// missing from lookupMap, and the categories built so far are still returned.
				String tlcName = lookupMap.get(tlcNodeId).getName();
				GOCategory tlc = (map.get(tlcNodeId) == null ? new GOCategory(goId, 0, tlcNodeId, tlcVisible, tlcOrdinal, tlcName)
																			:map.get(tlcNodeId));
				int llcNodeId = crs.getInt("llc_node_id");
				// Because of the left join, a top-level node with no low-level rows yields NULL
				// for llc_node_id. getInt reads that as 0, so such a row adds no child.
				if (llcNodeId > 0) {
					int llcOrdinal = crs.getInt("llc_ordinal");
					boolean llcVisible = crs.getBoolean("llc_visible");
					int llcParentId = crs.getInt("llc_parent_id");
					String llcName =  lookupMap.get(llcNodeId).getName();
					tlc.getChildren().add(new GOCategory(goId, llcParentId, llcNodeId, llcVisible, llcOrdinal, llcName));
				}
				// Putting an existing key into a LinkedHashMap again keeps its original position,
				// so the order still follows the first row seen.
				map.put(tlcNodeId, tlc);
			}
		} catch (Exception e) {
			log.error(e.getMessage(),e);
		}
		
		// finally fetch the group content from the map
		for (Integer key : map.keySet()) {
			list.add(map.get(key));
		}
		
		return list;
	}
	
	private static Integer getReturnInteger (CachedRowSet crs, String columnName) {
		try {
			// Returns null when the result has no row or reading fails. A SQL NULL in the column
			// reads as 0.
			if (crs.next())
				return crs.getInt(columnName);
			else
				return null;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return null;
	}

	
	/**
	 * Reorder GO categories.
	 * @param customerId
	 * @param bids node id's.
	 * @return
	 */
	public static Object reorderTLC(int customerId, int[] bids) {
		int position = 1;

		for (Integer nodeId : bids) {
			// Ordinals start at 1 and follow array order: bids {7, 3, 9} sets node 7 to 1, node 3
			// to 2 and node 9 to 3. The position is an int concatenated as a literal, while node
			// and customer stay bound parameters.
			String qry = "UPDATE go_user_top_level SET ordinal =" + position++
					+ " WHERE node_id = ? and customer_id = ?";
			ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
			tv.add(new TypeValue(Types.INTEGER, nodeId));
			tv.add(new TypeValue(Types.INTEGER, customerId));
			try {
				DBAccess.updateToMasterDB(qry, tv);
			} catch (Exception e) {
				log.error(e.getMessage(), e);
				// The first failure stops the loop and returns the error message. Rows updated
				// before it keep their new ordinals. An empty array performs no update and returns
				// "OK".
				return e.getMessage();
			}
		}
		return "OK";
	}
	
	/**
	 * Reorder GO categories.
	 * @param customerId
	 * @param parentId
	 * @param bids node id's.
	 * @return
	 */
	public static Object reorderLLC(int customerId, int parentId, int[] bids) {
		int position = 1;

		for (Integer nodeId : bids) {
			// Same numbering as reorderTLC, limited to the children of parentId.
			String qry = "UPDATE go_user_low_level SET ordinal =" + position++
					+ " WHERE node_id = ? and customer_id = ? and parent_id = ?";
			ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
			tv.add(new TypeValue(Types.INTEGER, nodeId));
			tv.add(new TypeValue(Types.INTEGER, customerId));
			tv.add(new TypeValue(Types.INTEGER, parentId));
			try {
				DBAccess.updateToMasterDB(qry, tv);
			} catch (Exception e) {
				log.error(e.getMessage(), e);
				return e.getMessage();
			}
		}
		return "OK";
	}
	
	/**
	 * Update tlc and llc visibility.
	 * @param customerId
	 * @param nodeId
	 */
	public static void updateVisibility (int customerId, int nodeId, boolean on) {
		updateVisibilityTLC(customerId, nodeId, on);
		// The same node id is applied to both tables, so it changes a top-level row or low-level
		// rows with that node id, whichever exist for the customer.
		updateVisibilityLLC(customerId, nodeId, on);
	}
	
	/**
	 * Update tlc visibility.
	 * @param customerId
	 * @param nodeId
	 */
	private static void updateVisibilityTLC (int customerId, int nodeId, boolean on) {
		String qry = "UPDATE go_user_top_level SET visible = ? WHERE customer_id = ? and node_id = ? ";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.BOOLEAN, on));
		tv.add(new TypeValue(Types.INTEGER, customerId));
		tv.add(new TypeValue(Types.INTEGER, nodeId));
		try {
			DBAccess.updateToMasterDB(qry, tv);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}
	
	/**
	 * Update llc visibility.
	 * @param customerId
	 * @param nodeId
	 */
	private static void updateVisibilityLLC (int customerId, int nodeId, boolean on) {
		// There is no parent filter, so every low-level row of this customer with this node id
		// changes.
		String qry = "UPDATE go_user_low_level SET visible = ? WHERE customer_id = ? and node_id = ? ";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.BOOLEAN, on));
		tv.add(new TypeValue(Types.INTEGER, customerId));
		tv.add(new TypeValue(Types.INTEGER, nodeId));
		try {
			DBAccess.updateToMasterDB(qry, tv);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}
	
	/**
	 * Update go_user notificationEnabled.
	 * @param customerId
	 * @param on
	 */
	public static void updateNotificationState (int customerId, boolean on) {
		String qry = "UPDATE go_user SET notificationEnabled = ? WHERE customer_id = ? ";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.BOOLEAN, on));
		tv.add(new TypeValue(Types.INTEGER, customerId));
		try {
			DBAccess.updateToMasterDB(qry, tv);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}
	
	/**
	 * Update go_user notificationDay.
	 * @param customerId
	 * @param dayOfWeek
	 */
	public static void updateNotificationDay (int customerId, int dayOfWeek) {
		String qry = "UPDATE go_user SET notificationDay = ? WHERE customer_id = ? ";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, dayOfWeek));
		tv.add(new TypeValue(Types.INTEGER, customerId));
		try {
			DBAccess.updateToMasterDB(qry, tv);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}
	
	/**
	 * Update go_user_locations active status.
	 * @param customerId
	 * @param locationId
	 * @param active
	 */
	public static void updateGoUserLocation (int customerId, int locationId, boolean active) {
		String qry = "UPDATE go_user_locations SET active = ? WHERE customer_id = ? and location_id = ?";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.BOOLEAN, active));
		tv.add(new TypeValue(Types.INTEGER, customerId));
		tv.add(new TypeValue(Types.INTEGER, locationId));
		try {
			DBAccess.updateToMasterDB(qry, tv);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}
	
	/**
	 * Disable all customer go user location records.
	 * @param customerId
	 */
	public static void disableGoUserLocations (int customerId) {
		String qry = "UPDATE go_user_locations SET active = false WHERE customer_id = ? ";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, customerId));
		try {
			DBAccess.updateToMasterDB(qry, tv);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}
	
	/**
	 * Insert go_user_locations.
	 * @param customerId
	 * @param locationId
	 * @param active
	 */
	public static void insertGoUserLocation (int customerId, int locationId, boolean active) {
		String qry = "insert into go_user_locations (customer_id, location_id, active) values (?,?,?)";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, customerId));
		tv.add(new TypeValue(Types.INTEGER, locationId));
		tv.add(new TypeValue(Types.BOOLEAN, active));
		try {
			DBAccess.updateToMasterDB(qry, tv);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Returns all location records belonging to the user in a key (location id), value (active flag) map.
	 * @param customerId
	 */
	public static Map<Integer,Boolean> selectGoUserLocations (int customerId) {
		Map<Integer,Boolean> locationIdMap = new HashMap<Integer,Boolean>();
		String qry = "select * from go_user_locations where customer_id = ? ";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, customerId));
		try {
			CachedRowSet crs = DBAccess.select(qry, tv);
			while (crs.next()) {
				// If a location id appears twice, the active flag of the later row wins.
				locationIdMap.put(crs.getInt("location_id"), crs.getBoolean("active"));
			}
		} catch (Exception e) {
			log.error(e.getMessage(),e);
		}
		return locationIdMap;
	}

}
