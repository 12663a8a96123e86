/*
 * Stores and reads baseline statistics per v_wrapper id in v_wrapper_baseline_stats through
 * DBAccess with typed parameters. Each insertBaselineStat call adds one row, and
 * getBaselineStatsForVWrapper returns every row for one wrapper as VWrapperBaselineStat objects,
 * turning SQL read errors into DBRTException.
 */
package com.welvotia.database.sql;

import com.welvotia.database.containers.VWrapperBaselineStat;
import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;
import com.welvotia.util.exception.DBRTException;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.sql.rowset.CachedRowSet;

public class DBVWrapperBaselineStats {
	
	/**
	 * Thresholds and baseline are boxed Doubles, so null can be passed for any of them and bound
	 * as a DOUBLE parameter.
	 */
	public static void insertBaselineStat(int vWrapperId, int planStatType, Double thresholdMin, Double thresholdMax, Double thresholdPct, Double baselineValue) {
		String qry = "INSERT INTO v_wrapper_baseline_stats(v_wrapper_id, plan_stat_type, threshold_min, threshold_max, threshold_pct, baseline_value) VALUES (?,?,?,?,?,?)";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, vWrapperId));
		tv.add(new TypeValue(Types.INTEGER, planStatType));
		tv.add(new TypeValue(Types.DOUBLE, thresholdMin));
		tv.add(new TypeValue(Types.DOUBLE, thresholdMax));
		tv.add(new TypeValue(Types.DOUBLE, thresholdPct));
		tv.add(new TypeValue(Types.DOUBLE, baselineValue));
		DBAccess.update(qry, tv);
	}
	
	/**
	 * Returns an empty list when the wrapper has no rows. getDouble maps SQL NULL to 0.0, so a
	 * threshold stored as null reads back as 0.0 and cannot be told apart from a stored zero.
	 */
	public static List<VWrapperBaselineStat> getBaselineStatsForVWrapper(int vWrapperId) {
		String qry = "SELECT v_wrapper_baseline_stats_id, v_wrapper_id, plan_stat_type, threshold_min, threshold_max, threshold_pct, baseline_value FROM v_wrapper_baseline_stats WHERE v_wrapper_id = ?";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, vWrapperId));
		CachedRowSet crs = DBAccess.select(qry, tv);
		List<VWrapperBaselineStat> result = new ArrayList<VWrapperBaselineStat>();
		try {
			while(crs.next()) {
				VWrapperBaselineStat vw = new VWrapperBaselineStat(crs.getInt("v_wrapper_baseline_stats_id"), crs.getInt("v_wrapper_id"), crs.getInt("plan_stat_type"), 
						crs.getDouble("threshold_min"), crs.getDouble("threshold_max"), crs.getDouble("threshold_pct"), crs.getDouble("baseline_value"));
				result.add(vw);
			}
		} catch (SQLException e) {
			throw new DBRTException(e);
		}
		return result;
	}

}
