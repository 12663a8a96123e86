/*
 * Stores and reads quality templates and quality reports in the release schema. Each object
 * arrives or is stored as a JSON string, which is parsed into a container, checked with isValid,
 * and written beside its key columns. Template methods take the data source name directly. Report
 * methods derive it from product, region and env through GlobalNaming.getDSReleaseName. Creating
 * or deleting a report also touches its indicator rows in release.report_tableu on the same
 * connection, and both are committed together. Select methods log an SQLException and return null
 * or whatever rows were read before the failure.
 */
package com.fenvovel.database.sql.publishmeta;

import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;
import com.fenvovel.REST.JsonOutputUtil;
import com.fenvovel.REST.REST;
import com.fenvovel.content.dns.GlobalNaming;
import com.fenvovel.database.containers.publishmeta.MatrixIndicator;
import com.fenvovel.database.containers.publishmeta.Report;
import com.fenvovel.database.containers.publishmeta.Template;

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
public class DBQuality {
	/**
	 * Logger shared by most methods; selectTemplateByProduct and selectTemplateInUse shadow it
	 * with a logger named for Template.
	 */
	static Logger log = LogManager.getLogger(DBQuality.class);

	@REST.Method
	public static int createTemplate(boolean inUse, String detail, String dsName) {
		Template tplt = (Template) JsonOutputUtil.fromJson(detail, Template.class);
		if (!tplt.isValid())
			return -1;
		String sql = "insert into release.template"
				+ " (name, product, region, layer, source, inuse, md5, detail) "
				+ "VALUES (?, ?, ?, ?, ?, ?, ?, to_json(?::json))";
		// Bind order must match the column list exactly: name, product, region, layer, source,
		// inuse, md5, detail.
		ArrayList<TypeValue> typeValues = new ArrayList<>();
		typeValues.add(new TypeValue(Types.VARCHAR, tplt.getName()));
		typeValues.add(new TypeValue(Types.VARCHAR, tplt.getProduct()));
		typeValues.add(new TypeValue(Types.VARCHAR, tplt.getRegion()));
		typeValues.add(new TypeValue(Types.VARCHAR, tplt.getLayer()));
		typeValues.add(new TypeValue(Types.VARCHAR, tplt.getSource()));
		typeValues.add(new TypeValue(Types.BOOLEAN, inUse));
		// The md5 is computed from the parsed template rather than the raw string, and
		// selectTemplateByMd5 looks rows up by this value.
		typeValues.add(new TypeValue(Types.VARCHAR, tplt.toMd5()));
		typeValues.add(new TypeValue(Types.VARCHAR, detail));
		int ret = DBAccess.update(sql, typeValues, null, dsName);
		return ret;
	}

	@REST.Method
	public static int updateTemplate(@REST.InputBody String detail, String dsName) {
		Template tplt = (Template) JsonOutputUtil.fromJson(detail, Template.class);
		if (!tplt.isValid())
			return -1;
		// The row id comes from the parsed body, so the JSON must carry it. inuse is not in the
		// set list, so an update keeps the row's current flag.
		String sql = "update release.template"
				+ " set (name, product, region, layer, source, md5, detail) = (?, ?, ?, ?, ?, ?, to_json(?::json)) where id = "
				+ tplt.getId();
		ArrayList<TypeValue> typeValues = new ArrayList<>();
		typeValues.add(new TypeValue(Types.VARCHAR, tplt.getName()));
		typeValues.add(new TypeValue(Types.VARCHAR, tplt.getProduct()));
		typeValues.add(new TypeValue(Types.VARCHAR, tplt.getRegion()));
		typeValues.add(new TypeValue(Types.VARCHAR, tplt.getLayer()));
		typeValues.add(new TypeValue(Types.VARCHAR, tplt.getSource()));
		typeValues.add(new TypeValue(Types.VARCHAR, tplt.toMd5()));
		typeValues.add(new TypeValue(Types.VARCHAR, detail));
		int ret = DBAccess.update(sql, typeValues, null, dsName);
		return ret;
	}

	public static void retireTemplate(String templateName, String dsName) {
		// Clears inuse on every row with this name at once. Quotes in the name are doubled by
		// escapeSql so they stay inside the literal.
		DBAccess.update("update release.template set inUse = false"
				+ " where name = '" + StringEscapeUtils.escapeSql(templateName) + "'", null, dsName);
	}

	public static Template selectTemplateByMd5(String templateName, String md5, String dsName) {
		// Only in-use rows match. When several match, only the first row returned is used, and no
		// order is given.
		String sql = "select * from release.template"
				+ " where md5 = '" + StringEscapeUtils.escapeSql(md5) + "'" + "and name ='"
				+ StringEscapeUtils.escapeSql(templateName) + "' and inuse";
		CachedRowSet crs = DBAccess.select(sql, dsName);
		Template meta;
		Template ret = null;
		try {
			if (crs.next()) {
				meta = DBQuality.convertTemplate(crs);
				ret = meta;
			}
		} catch (SQLException e) {
			log.error("encountered error while trying to select product meta info using=" + sql, e);
		}
		return ret;
	}

	public static List<Template> selectTemplateByProduct(
			@REST.Param("product") GlobalNaming.ProductKey product,
			@REST.Param("region") GlobalNaming.SpaceKey region,
			@REST.Param("layer") GlobalNaming.LayerKey layer,
			@REST.Param("source") String source,
			GlobalNaming.EnvKey env) {
		Logger log = LogManager.getLogger(Template.class);
		// Unlike selectTemplateInUse, this matches rows whatever their inuse flag. The key objects
		// are written through their toString forms, and only source is escaped.
		String sql = "select * from release.template"
				+ " where product = '" + product + "'" + "and region='" + region + "'" + "and layer='" + layer + "'" + "and source='" + StringEscapeUtils.escapeSql(source) + "'";
		List<Template> temp = new ArrayList<>();
		CachedRowSet crs = DBAccess.select(sql, GlobalNaming.getDSReleaseName(product, region, env));
		try {
			while (crs.next()) {
				Template meta = DBQuality.convertTemplate(crs);
				temp.add(meta);
			}
		} catch (SQLException e) {
			log.error("encountered error while trying to select product meta info using=" + sql, e);
		}
		return temp;
	}

	public static List<Template> selectTemplateInUse(@REST.Param("product") GlobalNaming.ProductKey product,
			@REST.Param("region") GlobalNaming.SpaceKey region,
			@REST.Param("layer") GlobalNaming.LayerKey layer,
			@REST.Param("source") GlobalNaming.AnalyticSrcKey source,
			GlobalNaming.EnvKey env) {
		Logger log = LogManager.getLogger(Template.class);
		// A null product or region in a row acts as a wildcard. For example, asking for product P1
		// returns rows whose product is P1 and rows whose product is null, provided layer and
		// source match and inuse is set.
		String sql = "select * from release.template"
				+ " where (product = '" + product + "'" + " or product is null) and "
				+ "(region='" + region + "'" + " or region is null) and "
				+ "layer='" + layer + "'" + " and source='" + source + "'" + " and inuse";
		List<Template> templates = new LinkedList<>();
		CachedRowSet crs = DBAccess.select(sql, GlobalNaming.getDSReleaseName(product, region, env));
		try {
			while (crs.next()) {
				templates.add(DBQuality.convertTemplate(crs));
			}
		} catch (SQLException e) {
			log.error("encountered error while trying to select product meta info using=" + sql, e);
		}
		return templates;
	}

	/**
	 * Reads the current row only; the caller advances the cursor. The id is taken from the column
	 * and set on the parsed template, so the result carries the row id that updateTemplate uses in
	 * its where clause.
	 */
	static Template convertTemplate(CachedRowSet crs) throws SQLException {
		String detail = crs.getString("detail");
		int id = crs.getInt("id");
		Template ret = (Template) JsonOutputUtil.fromJson(detail, Template.class);
		ret.setId(id);
		return ret;
	}

	/**
	 * Returns false on an invalid body, when no id comes back, or on SQLException, and true after
	 * commit. The report row and its indicator rows share one connection, which is always closed
	 * in finally.
	 */
	public static boolean createReport(@REST.Param("tag") String tag, @REST.InputBody String detail, GlobalNaming.EnvKey env) {
		Report tplt = (Report) JsonOutputUtil.fromJson(detail, Report.class);
		if (!tplt.isValid())
			return false;
		String sql = "insert into release.report"
				+ " (tag, product, region, layer, source, src_name, detail) " + "VALUES (?, ?, ?, ?, ?, ?,to_json(?::json)) RETURNING id";
		ArrayList<TypeValue> typeValues = new ArrayList<>();
		typeValues.add(new TypeValue(Types.VARCHAR, tag));
		typeValues.add(new TypeValue(Types.VARCHAR, tplt.getProduct()));
		typeValues.add(new TypeValue(Types.VARCHAR, tplt.getRegion()));
		typeValues.add(new TypeValue(Types.VARCHAR, tplt.getLayer()));
		typeValues.add(new TypeValue(Types.VARCHAR, tplt.getSource().getKey()));
		typeValues.add(new TypeValue(Types.VARCHAR, tplt.getSource().getName()));
		typeValues.add(new TypeValue(Types.VARCHAR, detail));
		String dsName = GlobalNaming.getDSReleaseName(tplt.getProduct(), tplt.getRegion(), env);
		Connection conn = DBAccess.getConnection(dsName);
		CachedRowSet crs = DBAccess.updateWithReturn(sql, typeValues, conn, dsName);
		try {
			// -1 marks an insert that returned no row; returning then skips the commit.
			int reportId = crs.next() ? crs.getInt("id") : -1;
			if (reportId == -1)
				return false;
			String sql1 = "insert into release.report_tableu"
					+ " (name, value, type, command, report_id) " + "VALUES (?, ?, ?, ?, ?)";			
			// One parameter list per indicator, each ending with reportId, sent as one batch on
			// the same connection before the single commit.
			List<List<TypeValue>> tvlist = new ArrayList<List<TypeValue>>(); 
			for (MatrixIndicator indicator : tplt.getIndicators()) {				
				ArrayList<TypeValue> tmp = new ArrayList<TypeValue>();
				tmp.add(new TypeValue(Types.VARCHAR, indicator.getName()));
				tmp.add(new TypeValue(Types.VARCHAR, indicator.getValue()));
				tmp.add(new TypeValue(Types.VARCHAR, indicator.getType()));
				tmp.add(new TypeValue(Types.VARCHAR, indicator.getCommand()));
				tmp.add(new TypeValue(Types.INTEGER, reportId));											
				tvlist.add(tmp);
			}
			DBAccess.batchInsert(sql1, tvlist, conn, dsName, true);
			conn.commit();
		} catch (SQLException e) {
			log.error("encountered error while trying to select product meta info using=" + sql, e);
			return false;
		} finally {
			DBAccess.close(conn);
		}

		return true;
	}

	/**
	 * Deletes the matching reports and the indicator rows of the returned ids in one transaction. A
	 * report that does not exist counts as success.
	 */
	public static boolean deleteReport(@REST.Param("tag") String tag, @REST.InputBody String detail, GlobalNaming.EnvKey env) {
		Report tplt = (Report) JsonOutputUtil.fromJson(detail, Report.class);
		if (!tplt.isValid())
			return false;
		String sql = "delete from release.report"
				+ " where tag = (?) and product = (?) and region = (?) and layer = (?) and source = (?)"
				+ " and src_name = (?) RETURNING id";
		ArrayList<TypeValue> typeValues = new ArrayList<>();
		typeValues.add(new TypeValue(Types.VARCHAR, tag));
		typeValues.add(new TypeValue(Types.VARCHAR, tplt.getProduct()));
		typeValues.add(new TypeValue(Types.VARCHAR, tplt.getRegion()));
		typeValues.add(new TypeValue(Types.VARCHAR, tplt.getLayer()));
		typeValues.add(new TypeValue(Types.VARCHAR, tplt.getSource().getKey()));
		typeValues.add(new TypeValue(Types.VARCHAR, tplt.getSource().getName()));
		String dsName = GlobalNaming.getDSReleaseName(tplt.getProduct(), tplt.getRegion(), env);
		
		Connection conn = DBAccess.getConnection(dsName);
		CachedRowSet crs = DBAccess.updateWithReturn(sql, typeValues, conn, dsName);
		try {
			// Zero returned ids means only the commit runs, so a missing report still yields true.
			while (crs.next()) {
				int reportId = crs.getInt("id");
				String sql1 = "delete from release.report_tableu"
						+ " where report_id = " + reportId;
				DBAccess.update(sql1, conn);
			}
			DBAccess.commit(conn);
			return true;
		}
		catch (SQLException e) {
			log.error("encountered error while trying to delete report tableu with sql:" + sql, e);
			// Rolling back undoes the report deletion as well, since both deletes ran on conn.
			DBAccess.rollback(conn);
			return false;
		}
		finally
		{
			DBAccess.close(conn);
			conn = null;
		}
	}

	public static List<Report> selectReports(@REST.Param("product") GlobalNaming.ProductKey product,
			@REST.Param("region") GlobalNaming.SpaceKey region,
			@REST.Param("layer") GlobalNaming.LayerKey layer,
			@REST.Param("tag") String tag,
			GlobalNaming.EnvKey env) {
		// Only the detail column is read, so the parsed reports do not get the row id set. Results
		// come back ordered by src_name.
		String sql = "select detail from release.report"
				+ " where product = '" + product + "'" + " and "
				+ "region='" + region + "'" + " and "
				+ "layer='" + layer + "'"  + " and " + "tag='" + StringEscapeUtils.escapeSql(tag) + "' order by src_name";
		CachedRowSet crs = DBAccess.select(sql, GlobalNaming.getDSReleaseName(product, region, env));
		Report rep;
		List<Report> reports = new LinkedList<>();
		try {
			while (crs.next()) {
				String detail = crs.getString("detail");
				rep = (Report) JsonOutputUtil.fromJson(detail, Report.class);
				reports.add(rep);
			}
		} catch (SQLException e) {
			log.error("encountered error while trying to select product meta info using=" + sql, e);
		}
		return reports;
	}

	public static Report selectReport(GlobalNaming.ProductKey product,
			GlobalNaming.SpaceKey region, GlobalNaming.LayerKey layer, String srcName, GlobalNaming.EnvKey env) {
		// There is no tag filter, so when a source has reports under several tags, whichever row
		// comes first is returned. Returns null when nothing matches.
		String sql = "select detail from release.report"
				+ " where product = '" + product + "'" + " and "
				+ "region='" + region + "'" + " and "
				+ "layer='" + layer + "'"  + " and "
				+ "src_name='" + StringEscapeUtils.escapeSql(srcName) + "'";
		Report rep = null;
		CachedRowSet crs = DBAccess.select(sql, GlobalNaming.getDSReleaseName(product, region, env));
		try {
			if (crs.next()) {
				String detail = crs.getString("detail");
				rep = (Report) JsonOutputUtil.fromJson(detail, Report.class);
			}
		} catch (SQLException e) {
			log.error("encountered error while trying to select product meta info using=" + sql, e);
		}
		return rep;
	}

	/**
	 * Manual entry point that retags one fixed report row on the ds.RELEASE source and prints the
	 * returned id.
	 */
	public static void main(String[] args) throws Exception {
		Connection conn = DBAccess.getConnection("ds.RELEASE");
		CachedRowSet crs = DBAccess.updateWithReturn(
				"update release.report set tag = '16Q1' where id = 125 returning id", null,
			    conn);
		// The CachedRowSet is disconnected, so it can still be read after the commit.
		conn.commit();
		if (crs.next())
			System.out.println(crs.getInt("id"));
		
	}
}
