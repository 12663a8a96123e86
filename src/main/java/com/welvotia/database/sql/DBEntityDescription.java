/*
 * Stores and reads per-entity descriptions in entity_description, one row per entity and site
 * review. Inserts and deletes run on the caller's connection against "masterdb". The readers
 * return EntityDescription objects, a raw row set of descriptions for many entities, or a map from
 * site_review_id to trimmed text built from the longest-first query at the end.
 */
package com.welvotia.database.sql;

import com.welvotia.database.containers.EntityDescription;
import com.welvotia.database.util.SQLStringUtil;
import com.welvotia.util.StringUtil;
import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;
import com.welvotia.util.exception.DBRTException;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.sql.rowset.CachedRowSet;

import org.apache.log4j.Logger;

public class DBEntityDescription {
	private static Logger log = Logger.getLogger(DBEntityDescription.class.getName());

	/**
	 * desc_len is stored exactly as passed and is not derived from description here.
	 */
	public static void insertEntityDescription(Connection conn, long entityId, int siteReviewId, int descLen,
			String description) {
		String qry = "INSERT INTO entity_description (entity_id, site_review_id, desc_len, description) values (?,?,?,?)";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.BIGINT, entityId));
		tv.add(new TypeValue(Types.INTEGER, siteReviewId));
		tv.add(new TypeValue(Types.INTEGER, descLen));
		tv.add(new TypeValue(Types.VARCHAR, description));
		DBAccess.update(qry, tv, conn, "masterdb");

	}

	public static void deleteEntityDescription(Connection conn, Long entityId) {
		String qry = "delete from entity_description where entity_id = ?";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.BIGINT, entityId));
		DBAccess.update(qry, tv, conn, "masterdb");
	}

	/**
	 * A SQLException while reading rows is rethrown as DBRTException instead of being logged.
	 */
	public static List<EntityDescription> getEntityDescriptionsById(long entityId) {
		List<EntityDescription> result = new ArrayList<EntityDescription>();

		String qry = "SELECT entity_description_id, entity_id, site_review_id, desc_len, description ";
		qry += "FROM entity_description WHERE entity_id=?";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.BIGINT, entityId));
		CachedRowSet crs = DBAccess.select(qry, tv, "masterdb");
		try {
			while (crs.next()) {
				EntityDescription ed = new EntityDescription(crs);
				result.add(ed);
			}
		} catch (SQLException e) {
			throw new DBRTException(e);
		}
		return result;
	}

	/**
	 * Each id gets its own placeholder and is bound in the same order as the list. The caller
	 * receives the raw row set with entity_id and description and must read it.
	 */
	public static CachedRowSet getEntityDescriptionsById(List<Long> entityIds) {
		String qry = "SELECT entity_id, description FROM entity_description WHERE entity_id IN "
				+ SQLStringUtil.CollectionToSQLInParameters(entityIds);
		ArrayList<TypeValue> tvs = new ArrayList<TypeValue>();
		for (Long entityId : entityIds) {
			tvs.add(new TypeValue(Types.BIGINT, entityId));
		}
		CachedRowSet crs = DBAccess.select(qry, tvs);

		return crs;
	}

	public static final int MAX_DESCRIPTION_LENGTH = 300;

	/**
	 * Rows arrive longest desc_len first, and put replaces earlier values, so for a repeated
	 * site_review_id the shortest row wins: with lengths 400 and 120 for review 5, the 120 text is
	 * kept. Key order stays that of each key's first appearance. Errors are logged and the partial
	 * map is returned.
	 */
	public static Map<Integer, List<String>> selectEntityDescriptionByEntityId(long entityId) {
		Map<Integer, List<String>> result = new LinkedHashMap<Integer, List<String>>();
		try {
			CachedRowSet crs = selectAllEntityDescriptionByEntityId(entityId);
			while (crs.next()) {
				int key = crs.getInt("site_review_id");
				String val = crs.getString("description");
				// Shortens the text to at most MAX_DESCRIPTION_LENGTH using
				// StringUtil.trimOnWordBoundary before storing it as a one-element list.
				val = StringUtil.trimOnWordBoundary(val, MAX_DESCRIPTION_LENGTH, true);
				result.put(key, Arrays.asList(val));
			}

		} catch (Exception e) {
			log.error("entityId: " + entityId + " - " + e.getMessage(), e);
		}
		return result;
	}

	public static CachedRowSet selectAllEntityDescriptionByEntityId(long entityId) {
		String qry = "select * from entity_description where entity_id = ? " + "order by desc_len desc ";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.BIGINT, entityId));
		CachedRowSet crs = DBAccess.select(qry, tv, "masterdb");
		return crs;
	}
}
