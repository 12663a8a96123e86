/*
 * Reads rows of the merge_strategy table into MergingStrategySetting objects. Each public lookup
 * builds its own SELECT over the same three columns and hands it to query, which runs it through
 * DBAccess and maps every returned row.
 */
package com.welvotia.database.sql.merging;

import com.welvotia.database.containers.merging.MergingStrategySetting;
import com.welvotia.util.database.DBAccess;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.rowset.CachedRowSet;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class DBMergingStrategy {

	private static Logger log = LogManager.getLogger(DBMergingStrategy.class);
	
	public static List<MergingStrategySetting> loadAllFromDB(){
		String qry = "SELECT site_review_id, is_default,strategy_class FROM merge_strategy";
		return query(qry);
	}
	
	public static List<MergingStrategySetting> getSettingsBySiteReviewId(int siteReviewId){
		String qry = "SELECT site_review_id,is_default,strategy_class FROM merge_strategy where site_review_id=" + siteReviewId;
		return query(qry);
	}
	
	public static MergingStrategySetting getDefaultSetting(){
		String qry = "SELECT site_review_id,is_default,strategy_class FROM merge_strategy where is_default=true limit 1";
		List<MergingStrategySetting> settings = query(qry);
		// The query's limit 1 yields at most one row, so this returns that row, or null when no
		// row has is_default set.
		return settings.size() > 0 ? settings.get(0) : null;
	}
	
	/**
	 * On SQLException the error is logged and the settings gathered so far are returned, so
	 * callers get an empty or partial list rather than an exception.
	 */
	public static List<MergingStrategySetting> query(String sql){
		List<MergingStrategySetting> settings = new ArrayList<MergingStrategySetting>();
		try {
			CachedRowSet crs = DBAccess.select(sql, "dbmasterwrite");
			while (crs.next()){
				// JDBC getInt returns 0 for a SQL NULL, so a missing site_review_id arrives as 0,
				// never null.
				Integer siteReviewId = crs.getInt("site_review_id");
				boolean isDefault = crs.getBoolean("is_default");
				String strategyClass = crs.getString("strategy_class");
				MergingStrategySetting setting = new MergingStrategySetting(siteReviewId, strategyClass, isDefault);
				settings.add(setting);
			}
		} catch (SQLException e) {
			log.error(e.getMessage(), e);
		}
		return settings;
	}
}
