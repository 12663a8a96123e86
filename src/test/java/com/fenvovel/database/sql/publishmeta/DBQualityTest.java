/*
 * Exercises DBQuality on the ds.RELEASE data source with JSON text built by hand. Quality
 * templates are created, looked up by name plus the MD5 of their parsed form, updated in place,
 * listed by product and retired. Reports and their indicators are stored, listed, read and
 * deleted. Small string builders produce the JSON, so each test states only the names and
 * indicator values it cares about. The column helper reads one value straight from the database to
 * count indicator rows.
 */
package com.fenvovel.database.sql.publishmeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import javax.sql.rowset.CachedRowSet;

import org.junit.Test;

import com.fenvovel.REST.JsonOutputUtil;
import com.fenvovel.content.dns.GlobalNaming.AnalyticSrcKey;
import com.fenvovel.content.dns.GlobalNaming.EnvKey;
import com.fenvovel.content.dns.GlobalNaming.LayerKey;
import com.fenvovel.content.dns.GlobalNaming.ProductKey;
import com.fenvovel.content.dns.GlobalNaming.SpaceKey;
import com.fenvovel.database.containers.publishmeta.Report;
import com.fenvovel.database.containers.publishmeta.Template;
import com.welvotia.testutil.DBTest;
import com.welvotia.util.database.DBAccess;

public class DBQualityTest extends DBTest {

	private static final String DS = "ds.RELEASE";

	/**
	 * Each indicator counts the rows of the named table and carries its expected value as a
	 * string, typed int.
	 */
	private static String indicator(String table, String value) {
		return "{\"name\":\"" + table + "\",\"value\":\"" + value + "\",\"type\":\"int\",\"command\":\"select count(*) from " + table + "\"}";
	}

	/**
	 * The product argument is inserted raw, so callers pass either a quoted name or the bare word
	 * null. Region, layer and source are fixed to NA, POI and PRODUCT.
	 */
	private static String template(String id, String name, String product, String... indicators) {
		return "{\"id\":" + id + ",\"name\":\"" + name + "\",\"product\":" + product + ",\"region\":\"NA\",\"layer\":\"POI\","
				+ "\"source\":\"PRODUCT\",\"indicators\":[" + String.join(",", indicators) + "]}";
	}

	private static String report(String source, String srcName, String... indicators) {
		return "{\"product\":\"DENALI\",\"region\":\"NA\",\"layer\":\"POI\",\"source\":{\"key\":\"" + source + "\",\"value\":\""
				+ srcName + "\"},\"indicators\":[" + String.join(",", indicators) + "]}";
	}

	/**
	 * Hashes the Template parsed back from JSON rather than the raw text, so the hash is taken
	 * from the same object form the lookups use.
	 */
	private static String md5(String template) {
		return JsonOutputUtil.fromJson(template, Template.class).toMd5();
	}

	/**
	 * Reduces templates to sorted name=value strings of their first indicator, so the row order
	 * from the database does not affect the comparison.
	 */
	private static List<String> values(List<Template> templates) {
		return templates.stream().map(t -> t.getName() + "=" + t.getIndicators().get(0).getValue()).sorted().collect(Collectors.toList());
	}

	/**
	 * Moves the cursor to the first row without checking the result of next, so the query must
	 * return at least one row.
	 */
	private static String column(String sql) throws Exception {
		CachedRowSet crs = DBAccess.select(sql, DS);
		crs.next();
		return crs.getString(1);
	}

	@Test
	public void managesTemplatesByMd5ProductAndUse() {
		String poi = template("0", "poi", "\"DENALI\"", indicator("place_main", "1200"), indicator("chain", "35"));
		String chain = template("0", "chain", "\"DENALI\"", indicator("chain", "35"));
		String any = template("0", "any", "null", indicator("place_name", "900"));
		// Each successful create returns 1. A template with no indicators is refused with -1.
		assertEquals(1, DBQuality.createTemplate(true, poi, DS));
		assertEquals(1, DBQuality.createTemplate(true, chain, DS));
		assertEquals(1, DBQuality.createTemplate(true, any, DS));
		assertEquals(-1, DBQuality.createTemplate(true, template("0", "none", "\"DENALI\""), DS));

		assertEquals(2, DBQuality.selectTemplateByMd5("poi", md5(poi), DS).getIndicators().size());
		int chainId = DBQuality.selectTemplateByMd5("chain", md5(chain), DS).getId();
		// The update carries the id read back by MD5, so the existing row is changed. The same id
		// is then found under the new MD5.
		String chain36 = template(String.valueOf(chainId), "chain", "\"DENALI\"", indicator("chain", "36"));
		assertEquals(1, DBQuality.updateTemplate(chain36, DS));
		assertEquals(chainId, DBQuality.selectTemplateByMd5("chain", md5(chain36), DS).getId());
		// Listing by product returns only templates that name DENALI. The product-less template
		// any is therefore absent here, though the in-use list below includes it.
		assertEquals(List.of("chain=36", "poi=1200"),
				values(DBQuality.selectTemplateByProduct(ProductKey.DENALI, SpaceKey.NA, LayerKey.POI, "PRODUCT", EnvKey.PROD)));

		// Retiring by name hides poi from the MD5 lookup and from the in-use list.
		DBQuality.retireTemplate("poi", DS);
		assertNull(DBQuality.selectTemplateByMd5("poi", md5(poi), DS));
		// the retired template is left out; one without a product serves every product
		assertEquals(List.of("any=900", "chain=36"),
				values(DBQuality.selectTemplateInUse(ProductKey.DENALI, SpaceKey.NA, LayerKey.POI, AnalyticSrcKey.PRODUCT, EnvKey.PROD)));
	}

	@Test
	public void storesReadsAndDeletesReportsWithTheirIndicators() throws Exception {
		// The apostrophe in the source name exercises storing and matching a name that contains a
		// quote.
		String vendor = report("VENDOR", "noco_na's_17q2", indicator("result_info", "5000"), indicator("chain", "35"));
		String product = report("PRODUCT", "denali_na_17q2", indicator("place_main", "4800"));
		assertTrue(DBQuality.createReport("17Q2", vendor, EnvKey.PROD));
		assertTrue(DBQuality.createReport("17Q2", product, EnvKey.PROD));
		// A report with no indicators is refused with false.
		assertFalse(DBQuality.createReport("17Q2", report("VENDOR", "noel_na_17q2"), EnvKey.PROD));

		List<Report> reports = DBQuality.selectReports(ProductKey.DENALI, SpaceKey.NA, LayerKey.POI, "17Q2", EnvKey.PROD);
		// The list is compared in order: the PRODUCT report, created second, comes first.
		assertEquals(List.of("denali_na_17q2", "noco_na's_17q2"), reports.stream().map(r -> r.getSource().getName()).collect(Collectors.toList()));
		Report read = DBQuality.selectReport(ProductKey.DENALI, SpaceKey.NA, LayerKey.POI, "noco_na's_17q2", EnvKey.PROD);
		assertEquals(AnalyticSrcKey.VENDOR, read.getSource().getKey());
		assertEquals("5000", read.getIndicators().get(0).getValue());
		// The count of 3 equals the indicators of both reports, 2 + 1, so each indicator is one
		// row in this table.
		assertEquals("3", column("select count(*) from release.report_tableu"));

		assertTrue(DBQuality.deleteReport("17Q2", vendor, EnvKey.PROD));
		assertNull(DBQuality.selectReport(ProductKey.DENALI, SpaceKey.NA, LayerKey.POI, "noco_na's_17q2", EnvKey.PROD));
		// After the delete, only the product report's single indicator row remains.
		assertEquals("1", column("select count(*) from release.report_tableu"));
		// a report that is gone already counts as deleted
		assertTrue(DBQuality.deleteReport("17Q2", vendor, EnvKey.PROD));
		// a report created twice is deleted with the indicators of both
		DBQuality.createReport("17Q2", vendor, EnvKey.PROD);
		// The two creates raise the indicator count from 1 to 5, and the single delete brings it
		// back to 1.
		DBQuality.createReport("17Q2", vendor, EnvKey.PROD);
		assertTrue(DBQuality.deleteReport("17Q2", vendor, EnvKey.PROD));
		assertEquals("1", column("select count(*) from release.report_tableu"));
	}

	@Test
	public void mainRetagsReport125() throws Exception {
		// Inserts two reports tagged 15Q4 directly. Running main must retag only id 125, which
		// shows as 15Q4,16Q1 when the tags are aggregated in id order.
		DBAccess.update("insert into release.report (id, tag, product, src_name) values (124, '15Q4', 'DENALI', 'a'), (125, '15Q4', 'DENALI', 'b')", null, DS);
		DBQuality.main(new String[0]);
		assertEquals("15Q4,16Q1", column("select string_agg(tag, ',' order by id) from release.report where id in (124, 125)"));
	}
}
