/*
 * Stores and reads validation reports in release.validation_report. Each report is kept as a JSON
 * detail string beside tag, region, layer, source key and source name columns. Every method picks
 * its data source from region and env with ProductKey.NONE, so reports are not separated by
 * product. Writes parse the body, check isValid, run one statement on their own connection and
 * commit it. Reads parse detail back, and on SQLException they log it and return null or the list
 * built so far.
 */
package com.fenvovel.database.sql.publishmeta;

import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;
import com.welvotia.util.exception.DBRTException;
import com.fenvovel.REST.JsonOutputUtil;
import com.fenvovel.REST.REST;
import com.fenvovel.content.dns.GlobalNaming;
import com.fenvovel.content.dns.GlobalNaming.AnalyticSrcKey;
import com.fenvovel.content.dns.GlobalNaming.EnvKey;
import com.fenvovel.content.dns.GlobalNaming.LayerKey;
import com.fenvovel.content.dns.GlobalNaming.ProductKey;
import com.fenvovel.content.dns.GlobalNaming.SpaceKey;
import com.fenvovel.database.containers.publishmeta.ValidationReport;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.sql.rowset.CachedRowSet;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

@REST.Service
public class DBValidation {
	
	static Logger log = LogManager.getLogger(DBValidation.class);

	/**
	 * Matches by region, layer and source name only, with no tag, and returns the first row's
	 * report. Returns null when nothing matches or the read fails.
	 */
	public static ValidationReport selectValidationReport(
			SpaceKey region, LayerKey layer, String srcName, EnvKey env) {
		String sql = "select detail from release.validation_report"
				+ " where region='" + region + "'" + " and "
				+ "layer='" + layer + "'" + " and "
				+ "src_name='" + StringEscapeUtils.escapeSql(srcName) + "'";
		ValidationReport rep = null;
		CachedRowSet crs = DBAccess.select(sql, GlobalNaming.getDSReleaseName(ProductKey.NONE, region, env));
		try {
			if (crs.next()) {
				String detail = crs.getString("detail");
				rep = (ValidationReport) JsonOutputUtil.fromJson(detail, ValidationReport.class);
			}
		} catch (SQLException e) {
			log.error("encountered error while trying to select product meta info using=" + sql, e);
		}
		return rep;
	}
	
	/**
	 * Newest first by create_time. region, layer and source are written through their toString
	 * forms, and only tag is escaped.
	 */
	public static List<ValidationReport> selectValidationReports(
			AnalyticSrcKey source, SpaceKey region,
			LayerKey layer, String tag, EnvKey env) {
		String sql = "select detail from release.validation_report"
				+ " where region='" + region + "'" + " and "
				+ "layer='" + layer + "'" + " and "
				+ "tag='" + StringEscapeUtils.escapeSql(tag) + "'" + " and "
				+ "source='" + source + "' ORDER BY create_time DESC";
		List<ValidationReport> reports = new LinkedList<>();
		CachedRowSet crs = DBAccess.select(sql, GlobalNaming.getDSReleaseName(ProductKey.NONE, region, env));
		try {
			while (crs.next()) {
				String detail = crs.getString("detail");
				ValidationReport rep = (ValidationReport) JsonOutputUtil.fromJson(detail, ValidationReport.class);
				reports.add(rep);
			}
		} catch (SQLException e) {
			log.error("encountered error while trying to select product meta info using=" + sql, e);
		}
		return reports;
	}

	/**
	 * Returns false on an invalid body, or when the insert or commit throws DBRTException or
	 * SQLException. Returns true only after the commit.
	 */
	public static boolean createValidationReport(@REST.Param("tag") String tag, @REST.InputBody String detail, EnvKey env) {
		ValidationReport tplt = (ValidationReport) JsonOutputUtil.fromJson(detail, ValidationReport.class);
		if (!tplt.isValid())
			return false;
		String sql = "insert into release.validation_report"
				+ " (tag, region, layer, source, src_name, detail) " + "VALUES (?, ?, ?, ?, ?,to_json(?::json))";
		ArrayList<TypeValue> typeValues = new ArrayList<>();
		typeValues.add(new TypeValue(Types.VARCHAR, tag));
		typeValues.add(new TypeValue(Types.VARCHAR, tplt.getRegion()));
		typeValues.add(new TypeValue(Types.VARCHAR, tplt.getLayer()));
		typeValues.add(new TypeValue(Types.VARCHAR, tplt.getSource().getKey()));
		typeValues.add(new TypeValue(Types.VARCHAR, tplt.getSource().getName()));
		typeValues.add(new TypeValue(Types.VARCHAR, detail));
		// ProductKey.NONE must be used here as in the selects so that written reports are found by
		// them.
		String dsName = GlobalNaming.getDSReleaseName(ProductKey.NONE, tplt.getRegion(), env);
		Connection conn = DBAccess.getConnection(dsName);
		try {
			// The insert runs on conn, so it takes effect only through the commit below.
			DBAccess.update(sql, typeValues, conn, dsName);
			conn.commit();
		} catch (DBRTException e) {
			log.error("encountered error while trying to select product meta info using=" + sql, e);
			return false;
		} catch (SQLException e) {
			log.error("encountered error while trying to select product meta info using=" + sql, e);
			return false;
		}
		finally
		{
			DBAccess.close(conn);
		}

		return true;
	}

	/**
	 * Deletes every row matching tag, region, layer, source key and source name. Matching nothing
	 * still commits and returns true.
	 */
	public static boolean deleteValidationReport(@REST.Param("tag") String tag, @REST.InputBody String detail, EnvKey env) {
		ValidationReport tplt = (ValidationReport) JsonOutputUtil.fromJson(detail, ValidationReport.class);
		if (!tplt.isValid())
			return false;
		String sql = "delete from release.validation_report"
				+ " where tag = (?) and region = (?) and layer = (?) and source = (?)"
				+ " and src_name = (?)";
		ArrayList<TypeValue> typeValues = new ArrayList<>();
		typeValues.add(new TypeValue(Types.VARCHAR, tag));
		typeValues.add(new TypeValue(Types.VARCHAR, tplt.getRegion()));
		typeValues.add(new TypeValue(Types.VARCHAR, tplt.getLayer()));
		typeValues.add(new TypeValue(Types.VARCHAR, tplt.getSource().getKey()));
		typeValues.add(new TypeValue(Types.VARCHAR, tplt.getSource().getName()));
		String dsName = GlobalNaming.getDSReleaseName(ProductKey.NONE, tplt.getRegion(), env);
		
		Connection conn = DBAccess.getConnection(dsName);
		try {
			// The delete runs on its own connection and is committed before the method returns
			// true.
			DBAccess.update(sql, typeValues, conn, dsName);
			conn.commit();
			return true;
		}
		catch (DBRTException e) {
			log.error("encountered error while trying to delete validation report with sql:" + sql, e);
			return false;
		}
        catch (SQLException e) {
			log.error("encountered error while trying to delete validation report with sql:" + sql, e);
			return false;
		}
		finally
		{
			DBAccess.close(conn);
			conn = null;
		}
	}
	
	/**
	 * Empty entry point.
	 */
	public static void main(String[] args) throws Exception {
	}
}
