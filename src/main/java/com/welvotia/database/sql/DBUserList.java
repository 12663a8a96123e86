/*
 * Reads and writes user lists in the user_list table and their member entity ids in
 * user_list_entity, through DBAccess with typed parameters. Setters update one column by list id.
 * Readers turn rows into UserList objects via toUserList and attach one Result per member entity,
 * keyed by the entity id as group id. getUserListById also loads each entity's facets through
 * DBEntityCube and DBEntity and picks a list image from them. Row-set read errors in the list
 * readers become DBRTException, while the insert, aggregate and helper paths log and return null
 * instead.
 */
package com.welvotia.database.sql;

import com.welvotia.database.containers.CatalogEntry;
import com.welvotia.database.containers.DecoratedEntity;
import com.welvotia.database.containers.Facet;
import com.welvotia.database.containers.Result;
import com.welvotia.database.containers.StringValueFacet;
import com.welvotia.database.containers.UserList;
import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;
import com.welvotia.util.exception.DBRTException;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.sql.rowset.CachedRowSet;

import org.apache.log4j.Logger;

public class DBUserList {
	private static Logger logger = Logger.getLogger(DBUserList.class.getName());
	
	/**
	 * Each of the four setters overwrites a single column of one list row; an id with no row makes
	 * the UPDATE match nothing.
	 */
	public static void setStatusForUserList(int userListId, String status) {
		String qry = "UPDATE user_list SET status = ? WHERE user_list_id = ?";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.VARCHAR, status));
		tv.add(new TypeValue(Types.INTEGER, userListId));
		DBAccess.update(qry, tv);
	}
	
	public static void setTitleForUserList(int userListId, String title) {
		String qry = "UPDATE user_list SET title = ? WHERE user_list_id = ?";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.VARCHAR, title));
		tv.add(new TypeValue(Types.INTEGER, userListId));
		DBAccess.update(qry, tv);
	}
	
	public static void setMainLinkForUserList(int userListId, String mainLink) {
		String qry = "UPDATE user_list SET main_link = ? WHERE user_list_id = ?";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.VARCHAR, mainLink));
		tv.add(new TypeValue(Types.INTEGER, userListId));
		DBAccess.update(qry, tv);
	}
	
	public static void setDescriptionForUserList(int userListId, String description) {
		String qry = "UPDATE user_list SET description = ? WHERE user_list_id = ?";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.VARCHAR, description));
		tv.add(new TypeValue(Types.INTEGER, userListId));
		DBAccess.update(qry, tv);
	}
		
	/**
	 * Removes only the pairing of list and entity, leaving the list row in place; if the pair is
	 * stored more than once, the DELETE removes every copy.
	 */
	public static void removeEntityFromUserList(int userListId, long entityId) {
		String qry = "DELETE FROM user_list_entity WHERE user_list_id = ? AND entity_id = ?";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, userListId));
		tv.add(new TypeValue(Types.BIGINT, entityId));
		DBAccess.update(qry, tv);
	}
	
	/**
	 * Ids come back in whatever order the database returns them, since the query has no ORDER BY;
	 * an unknown list id gives an empty list.
	 */
	public static List<Long> getEntityIdsForUserList(int userListId) {
		String qry = "SELECT entity_id FROM user_list_entity WHERE user_list_id = ?";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, userListId));
		CachedRowSet crs = DBAccess.select(qry, tv);
		List<Long> entityIds = new ArrayList<Long>();
		try {
			while(crs.next()) {
				entityIds.add(crs.getLong("entity_id"));
			}
		} catch (SQLException e) {
			throw new DBRTException(e);
		}
		return entityIds;
	}
	
	/**
	 * Builds the lists whose ids fall in the inclusive range min..max and whose status is 'p',
	 * with one Result per member entity. Because of the inner join, a list with no member rows
	 * never appears. Example: joined rows (1,10), (1,11), (2,12) give list 1 with results for
	 * entities 10 and 11, and list 2 with one result for 12.
	 */
	public static List<UserList> getLists(int min, int max) {
		List<UserList> userLists = new ArrayList<UserList>();
		String qry = "SELECT * FROM user_list ul JOIN user_list_entity ule on ul.user_list_id = ule.user_list_id WHERE status = 'p' AND ul.user_list_id>=? AND ul.user_list_id<=? ORDER BY ul.user_list_id";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, min));
		tv.add(new TypeValue(Types.INTEGER, max));
		CachedRowSet crs = DBAccess.select(qry, tv);
		UserList ul = null;
		try {
			// rows are ordered by list id; a new list starts whenever the id changes
			while(crs.next()) {
				Long entityId = crs.getLong("entity_id");
				// First row of the result set starts the first list.
				if (ul==null) {
					ul = toUserList(crs);
					ul.addResult(createResult(entityId));
				}
				else {
					Integer ulId = crs.getInt("user_list_id");
					if (ulId.equals(ul.getId())) {
						ul.addResult(createResult(entityId));
					}
					else {
						// The id changed, so the finished list is stored before the next one
						// starts.
						userLists.add(ul);
						ul = toUserList(crs);
						ul.addResult(createResult(entityId));
					}
				}
			}
			// The last list is never closed inside the loop, so it is added here; with no rows at
			// all ul stays null and an empty list is returned.
			if (ul != null) {
				userLists.add(ul);
			}
			return userLists;
		} catch (SQLException e) {
			throw new DBRTException(e);
		}
		
	}
	
	/**
	 * Returns every list regardless of status, ordered by id, without any member results attached.
	 */
	public static List<UserList> getAllUserLists() {
		List<UserList> userLists = new ArrayList<UserList>();
		String qry = "SELECT * FROM user_list ul ORDER BY ul.user_list_id";
		CachedRowSet crs = DBAccess.select(qry);
		try {
			while(crs.next()) {
				UserList ul = toUserList(crs);
				userLists.add(ul);
			}
			return userLists;
		} catch (SQLException e) {
			throw new DBRTException(e);
		}
		
	}
	
	/**
	 * Loads one list with fully decorated members, or null when no row has this id. It runs two
	 * queries, the list row and then the member ids, reusing tv because both take the same single
	 * id parameter.
	 */
	public static UserList getUserListById(Integer userListId) {
		String select = "SELECT * FROM user_list WHERE user_list_id = ?";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, userListId));
		CachedRowSet crs = DBAccess.select(select, tv);
		UserList ul = null;
		try {
			if (crs.next()) {
				ul = toUserList(crs);
			}
		} catch (SQLException e) {
			throw new DBRTException(e);
		}
		// An unknown id returns here, before the member query runs.
		if (ul == null) {
			return null;
		}
		select = "SELECT entity_id FROM user_list_entity WHERE user_list_id = ?";
		crs = DBAccess.select(select, tv);
		List<Long> entityIds = new ArrayList<Long>();
		try {
			while (crs.next()) {
				entityIds.add(crs.getLong("entity_id"));
			}
		} catch (SQLException e) {
			throw new DBRTException(e);
		}
		int count = 0;
		for (Long entityId : entityIds) {
			Result result = toResult(entityId);
			// Ordinals number the members 0, 1, 2, ... in the order the member rows were read.
			result.ordinal = count++;
			ul.addResult(result);
		}
		// The image is looked up only when the list has members; otherwise it stays unset.
		if (ul.getListResults()!=null && ul.getListResults().size()>0) {
			String image = findImageFacet(ul.getListResults());
			ul.setImage(image);
		}
		return ul;
	}
	
	/**
	 * Returns the first value of the first IMAGE1 facet, scanning results in order and each
	 * result's facets in order, skipping results without facets; null when none is found. An
	 * IMAGE1 facet must be a StringValueFacet with at least one value, or the cast or get(0)
	 * throws.
	 */
	public static String findImageFacet(List<Result> listResults) {
		for (Result listResult : listResults) {
			List<Facet> facets = listResult.getFacets();
			if (facets!=null) {
				for (Facet f : facets) {
					if (f.getTagName().equals("IMAGE1")) {
						StringValueFacet svf = (StringValueFacet) f;
						return (String) svf.getValue().get(0);
					}
				}
			}
		}
		return null;
	}

	/**
	 * Creates the result for an entity and fills its facets from the entity's first cube row, one
	 * facet per catalog entry. With no cube row, or after an SQLException that is only logged, the
	 * result is returned without setFacets being called.
	 */
	private static Result toResult(Long entityId) {
		Result r = createResult(entityId);
		CachedRowSet crs = DBEntityCube.selectAllEntityCubeByEntityId(entityId);
		try {
			if (crs.next()) {
				DecoratedEntity de = DBEntity.extractEntity2(crs, new HashMap<>(), true, "prod");
				List<CatalogEntry> ces = de.getEntity().getEntries();
				List<Facet> facets = new ArrayList<Facet>();
				for (CatalogEntry ce : ces) {
					Facet f = ce.facet;
					facets.add(f);
				}
				r.setFacets(facets);
			}
		} catch (SQLException ex) {
			logger.error(ex.getMessage(), ex);
		}
		return r;
	}

	/**
	 * Bare result whose only setting here is the entity id as group id; used as is by getLists and
	 * enriched by toResult.
	 */
	private static Result createResult(Long entityId) {
		Result r = new Result(0);
		r.setGroupId(entityId);
		return r;
	}

	/**
	 * Reads the current row without moving the cursor, so callers must have called next() first; a
	 * read error is logged and null is returned.
	 */
	private static UserList toUserList(CachedRowSet crs) {
		try {
			Integer ulId = crs.getInt("user_list_id");
			String title = crs.getString("title");
			String description = crs.getString("description");
			String mainLink = crs.getString("main_link");
			String status = crs.getString("status");
			UserList ul = new UserList(ulId, title, description, mainLink, status);
			return ul;
		} catch (SQLException ex) {
			logger.error(ex.getMessage(), ex);
			return null;
		}
	}
	
	/**
	 * Runs one aggregate over user_list and returns the first column of its single row. For
	 * example, aggregate "count" and field "*" build SELECT count(*) from user_list. Invalid
	 * names, a missing row or any exception, including one from a null argument, yield null.
	 */
	public static Integer selectAggregateOnUserList(String aggregate, String field) {
		try {
			// both parts are put into the SQL text, so only plain names are accepted
			if (!aggregate.matches("\\w+") || !field.matches("\\w+|\\*")) {
				logger.error("Invalid aggregate or field name.");
				return null;
			}
			String qry = "SELECT " + aggregate + "(" + field + ") from user_list";
			CachedRowSet rowSet = DBAccess.select(qry);
			if (!rowSet.next()) {
				return null;
			} else {
				// An aggregate that evaluates to SQL NULL, such as max over an empty table, comes
				// back as 0 because getInt maps NULL to 0.
				return rowSet.getInt(1);
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			return null;
		}
	}
	
	/**
	 * Returns the id the database generates for the new row through the RETURNING clause, or null
	 * when no row comes back or reading it fails.
	 */
	public static Integer insertUserList(String title, String description, String mainLink) {
		String insert = "INSERT INTO user_list (title, description, main_link) VALUES (?,?,?) RETURNING user_list_id";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.VARCHAR, title));
		tv.add(new TypeValue(Types.VARCHAR, description));
		tv.add(new TypeValue(Types.VARCHAR, mainLink));
		CachedRowSet crs = DBAccess.updateWithReturn(insert, tv);
		try {
			if (!crs.next()) {
				return null;
			} else {
				return crs.getInt(1);
			}
		} catch (SQLException ex) {
			logger.error(ex.getMessage(), ex);
			return null;
		}
	}
	
	public static void insertToUserListEntity(Integer userListId, Long entityId) {
		String insert = "INSERT INTO user_list_entity (user_list_id, entity_id) VALUES (?,?) ";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, userListId));
		tv.add(new TypeValue(Types.BIGINT, entityId));
		DBAccess.insert(insert, tv);
	}
	
	/**
	 * Removes the list row first and then all its member rows, both using the same single id
	 * parameter.
	 */
	public static void deleteUserList(Integer userListId) {
		String delete = "DELETE FROM user_list WHERE user_list_id = ?";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, userListId));
		DBAccess.update(delete, tv);
		String delete2 = "DELETE FROM user_list_entity WHERE user_list_id = ?";
		DBAccess.update(delete2, tv);
	}
	
	/**
	 * Replaces one member entity with another in place; parameters follow the placeholders: new
	 * id, list id, old id. Unlike the other writes here, it uses the four-argument DBAccess.update
	 * with null and a named target.
	 */
	public static void updateUserListEntity(Integer userListId, Long oldEntityId, Long newEntityId) {
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		String update = "UPDATE user_list_entity SET entity_id = ? WHERE user_list_id = ? AND entity_id = ?";
		tv.add(new TypeValue(Types.BIGINT, newEntityId));
		tv.add(new TypeValue(Types.INTEGER, userListId));
		tv.add(new TypeValue(Types.BIGINT, oldEntityId));
		DBAccess.update(update, tv, null, "dbmasterwrite");
	}
}
