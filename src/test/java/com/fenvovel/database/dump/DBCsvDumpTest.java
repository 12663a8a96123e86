/*
 * Runs the dump steps of DBCsvDump against a live database. It loads a folder of CSV files into a
 * new product schema, builds indexes, geometry and views, and copies the config and landmark
 * tables. It also rebuilds the chain table, drops duplicate relationships, records the pipeline
 * version, and builds comparison and regression reports, which it then moves under the HTTP report
 * root. The schemas CUR and REF are built once before all tests and shared by the report and
 * regression tests. Schema names carry RUN, and the /tmp folders staged under those names are
 * deleted after the class.
 */
package com.fenvovel.database.dump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sql.rowset.CachedRowSet;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.fenvovel.content.dns.GlobalNaming.ProductKey;
import com.fenvovel.content.dns.GlobalNaming.SpaceKey;
import com.fenvovel.excel.EmptyRowPolicy;
import com.fenvovel.excel.ExcelFileReader;
import com.welvotia.testutil.DBTest;
import com.welvotia.util.database.DBAccess;
import com.welvotia.util.exception.DBRTException;

public class DBCsvDumpTest extends DBTest {

	// eight digits, so that the /tmp folders of concurrent runs differ and the schema names stay valid
	private static final String RUN = String.valueOf(10000000 + ProcessHandle.current().pid() % 90000000);
	/**
	 * LOAD and POI are schemas that only single tests use; like CUR and REF they carry RUN, so
	 * removeStagedFiles can name their /tmp folders.
	 */
	private static final String LOAD = "load_" + RUN, POI = "gen3_search_eu_18q1_" + RUN + "_epl";
	private static final String CUR = "denali_search_eu_17q2_" + RUN + "_epl", REF = "denali_search_eu_16q4_" + RUN + "_epl";
	/**
	 * The suffix the report tests expect when CUR is compared with REF. For CUR
	 * denali_search_eu_17q2_N_epl and REF denali_search_eu_16q4_N_epl it is
	 * _Denali_EU_17Q2_N_vs_16Q4_N: the product, space and release come from CUR, and only the
	 * release comes from REF.
	 */
	private static final String REPORTS = "_Denali_EU_17Q2_" + RUN + "_vs_16Q4_" + RUN;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Returns the first column of each row as text, in the order the query gives.
	 * RunShellClientTest uses it too, which is why it isn't private.
	 */
	static List<String> rows(String sql) throws Exception {
		CachedRowSet crs = DBAccess.select(sql);
		List<String> rows = new ArrayList<>();
		while (crs.next())
			rows.add(crs.getString(1));
		return rows;
	}

	/**
	 * Creates every product table in schema s by running table_create.sql with its quoted schema
	 * name "denali" replaced by "s".
	 */
	private static void productSchema(String s) throws Exception {
		DBAccess.update(IOUtils.toString(DBCsvDumpTest.class.getResourceAsStream("/poidb_product/search/table_create.sql"),
				StandardCharsets.UTF_8).replace("\"denali\"", "\"" + s + "\""));
	}

	/** two product schemas for the reports: POIs 1, 2, 3 of vendor ids A, B, C against 1 (A) and 5 (B) */
	@BeforeClass
	public static void currentAndReferenceSchemas() throws Exception {
		productSchema(CUR);
		productSchema(REF);
		DBAccess.update("INSERT INTO " + CUR + ".place_main (id, country) VALUES (1, 'DE'), (2, 'DE'), (3, 'FR');"
				+ "INSERT INTO " + CUR + ".place_attributes (place_id, metadata_dictionary_id, value) VALUES (1, 1, 'A'), (2, 1, 'B'), (3, 1, 'C');"
				+ "INSERT INTO " + REF + ".place_main (id, country) VALUES (1, 'DE'), (5, 'DE');"
				+ "INSERT INTO " + REF + ".place_attributes (place_id, metadata_dictionary_id, value) VALUES (1, 1, 'A'), (5, 1, 'B')");
		// The additional tables are made in both schemas. The statistics report test later expects
		// place_source_id_poi_id to count 3 and 2, matching place_main.
		DBCsvDump.createAdditionalTable(DBTypeEnum.SEARCH, CUR, null);
		DBCsvDump.createAdditionalTable(DBTypeEnum.SEARCH, REF, null);
	}

	@AfterClass
	public static void removeStagedFiles() {
		// deleteQuietly passes over folders that no test staged.
		for (String s : new String[] { LOAD, "test", "missing_" + RUN, POI, CUR, REF })
			FileUtils.deleteQuietly(new File("/tmp/" + s));
	}

	@Test
	public void loadsTheCsvDumpIntoANewSchema() throws Exception {
		// Each product table except metadata_dictionary gets a CSV. place_main gets two rows, and
		// every other table gets only a header.
		for (String t : IOUtils.readLines(getClass().getResourceAsStream("/poidb_product/search/table_names.txt"), StandardCharsets.UTF_8))
			if (!t.equals("metadata_dictionary")) // its rows come with the staged scripts
				FileUtils.write(new File(tmp.getRoot(), t + ".csv"), t.equals("place_main") ? "id,country\n1,US\n2,CA\n" : "create_time\n",
						StandardCharsets.UTF_8);
		// LOAD doesn't exist beforehand, so this call has to create the schema as well as load the
		// files.
		DBCsvDump.initSchemaAndloadDumpCsv(DBTypeEnum.SEARCH, tmp.getRoot().getPath(), LOAD, null);
		assertEquals(Arrays.asList("1US", "2CA"), rows("SELECT id || country FROM " + LOAD + ".place_main ORDER BY id"));
		// None of the CSVs written above fills metadata_dictionary, so its 17 rows come from the
		// scripts the load runs.
		assertEquals(Arrays.asList("17"), rows("SELECT count(*) FROM " + LOAD + ".metadata_dictionary"));
		try {
			// A folder that doesn't exist must end the load with a RuntimeException rather than
			// leave a half-loaded schema unnoticed.
			DBCsvDump.initSchemaAndloadDumpCsv(DBTypeEnum.SEARCH, tmp.getRoot().getPath() + "/missing", LOAD, null);
			fail();
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void buildsIndexesViewsAndGeometryOfASchema() throws Exception {
		productSchema("test");
		// Place 2 has one parent that exists (1) and one that doesn't (9). Attribute 40 is 'true'
		// only for place 1.
		DBAccess.update("INSERT INTO test.place_main (id, dis_lat, dis_lon) VALUES (1, 48.1, 11.5), (2, 52.5, 13.4);"
				+ "INSERT INTO test.place_relationship (place_id, parent_place_id, associate_type) VALUES (2, 1, 1), (2, 9, 1);"
				+ "INSERT INTO test.place_attributes (place_id, metadata_dictionary_id, value) VALUES (1, 40, 'true'), (2, 40, 'false')");
		DBCsvDump.createTableIndex(DBTypeEnum.SEARCH, "test", null);
		// Afterwards only the link from 2 to 1 is left, so rows whose parent is not a place are
		// removed.
		DBCsvDump.fixRelationship(DBTypeEnum.SEARCH, "test", null);
		DBCsvDump.main(new String[0]);
		// The geometry is built from dis_lon and dis_lat: place 1 at longitude 11.5 and latitude
		// 48.1 reads back as (11.5,48.1).
		DBCsvDump.updateGeom(ProductKey.DENALI, DBTypeEnum.SEARCH, "test", null, false);
		// Exactly one index has geom in its name, place_main_geom_idx, and the schema ends with 11
		// indexes in all.
		assertEquals(Arrays.asList("place_main_geom_idx", "11"), rows("SELECT indexname FROM pg_indexes WHERE schemaname = 'test' "
				+ "AND indexname LIKE '%geom%' UNION ALL SELECT count(*)::text FROM pg_indexes WHERE schemaname = 'test'"));
		assertEquals(Arrays.asList("2 1"), rows("SELECT place_id || ' ' || parent_place_id FROM test.place_relationship"));
		assertEquals(Arrays.asList("1 (11.5,48.1)", "2 (13.4,52.5)"), rows("SELECT poi_id || ' ' || geom FROM test.place_full_view v "
				+ "JOIN test.place_main m ON m.id = v.poi_id ORDER BY 1"));
		// Only place 1, whose attribute 40 is 'true', appears in place_embeded_ids.
		assertEquals(Arrays.asList("1"), rows("SELECT poi_id FROM test.place_embeded_ids"));
		try {
			// A schema that doesn't exist has to end updateGeom with an exception.
			DBCsvDump.updateGeom(ProductKey.DENALI, DBTypeEnum.SEARCH, "missing_" + RUN, null, true);
			fail();
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void copiesKnowledgeLandmarkAndMichelinTablesIntoThePoiSchema() throws Exception {
		// The POI schema starts with a stale rating table that has a different column, to show the
		// copy replaces it.
		DBAccess.update("CREATE SCHEMA eu_longlive; CREATE SCHEMA michelin_config_2018; CREATE SCHEMA " + POI + ";"
				+ "CREATE TABLE eu_longlive.knowledge_landmark_entity (entity_id integer, tags varchar);"
				+ "INSERT INTO eu_longlive.knowledge_landmark_entity VALUES (7, 'castle'), (8, 'bridge');"
				+ "CREATE TABLE michelin_config_2018.rating (id serial, stars integer); INSERT INTO michelin_config_2018.rating (stars) VALUES (1), (3);"
				+ "CREATE TABLE " + POI + ".rating (stale integer)");
		// only Ford Gen3 in Europe takes the Michelin config
		DBCsvDump.copyMichConfigToPoiDB(ProductKey.DENALI, SpaceKey.EU, DBTypeEnum.SEARCH, POI, null, null, null);
		// With this product key nothing is copied, so the stale table stays empty.
		assertEquals(Arrays.asList("0"), rows("SELECT count(*) FROM " + POI + ".rating"));
		DBCsvDump.copyMichConfigToPoiDB(ProductKey.FORD_GEN3, SpaceKey.EU, DBTypeEnum.SEARCH, POI, null, null, null);
		DBCsvDump.copyKnowledgeLandmarkTableToPoiDB(ProductKey.FORD_GEN3, SpaceKey.EU, DBTypeEnum.SEARCH, POI, null, null);
		// The query reads id and stars, which only the copied config table has, so the stale table
		// was replaced. The landmark rows 7 and 8 came along as well.
		assertEquals(Arrays.asList("1 1", "2 3", "7 castle", "8 bridge"), rows("SELECT id || ' ' || stars FROM " + POI + ".rating "
				+ "UNION ALL SELECT entity_id || ' ' || tags FROM " + POI + ".knowledge_landmark_entity ORDER BY 1"));
	}

	@Test
	public void replacesTheChainTableFromTheVendorAndProductTables() throws Exception {
		// c.chain starts with an 'old' row. The chain schema holds a vendor table for release 17q1
		// (ids 1, 2), a product table (id 3) and the nav2 table (id 5).
		DBAccess.update("CREATE SCHEMA chain; CREATE SCHEMA c;"
				+ "CREATE TABLE c.chain (id serial, chain_id varchar(100), brand_code varchar(100), name varchar(255), lang varchar(255), "
				+ "create_time timestamp, update_time timestamp); INSERT INTO c.chain (chain_id) VALUES ('old');"
				+ "CREATE TABLE chain.here_17q1 (LIKE c.chain); CREATE TABLE chain.denali (LIKE c.chain); CREATE TABLE chain.nav2_17q1 (LIKE c.chain);"
				+ "INSERT INTO chain.here_17q1 (id, chain_id) VALUES (1, '100'), (2, '200'); INSERT INTO chain.denali (id, chain_id) VALUES (3, '300');"
				+ "INSERT INTO chain.nav2_17q1 (id, chain_id) VALUES (5, '500')");
		DBCsvDump.copyChain(ProductKey.DENALI, SpaceKey.NA, "17Q1", "c", null);
		// The NA copy is the here_17q1 rows plus the product table's row, and the 'old' row is
		// gone, so the table is replaced rather than appended to.
		assertEquals(Arrays.asList("1 100", "2 200", "3 300"), rows("SELECT id || ' ' || chain_id FROM c.chain ORDER BY id"));
		// Gen3 in China takes the nav2 chains and no product table
		DBCsvDump.copyChain(ProductKey.FORD_GEN3, SpaceKey.CN, "17Q1", "c", null);
		assertEquals(Arrays.asList("5 500"), rows("SELECT id || ' ' || chain_id FROM c.chain"));
	}

	@Test
	public void removesDuplicateRelationshipsOnly() throws Exception {
		DBAccess.update("CREATE SCHEMA r; CREATE TABLE r.place_relationship (place_id integer, parent_place_id integer, associate_type integer);"
				+ "INSERT INTO r.place_relationship VALUES (1, 2, 1), (1, 2, 1), (1, 2, 2), (1, 3, 1), (1, NULL, 1), (1, NULL, 1)");
		DBCsvDump.removeDuplicateRelationship("r", null);
		// concat_ws skips NULLs, so each '1 1' is a row with no parent. Both of those stay, so
		// rows with a NULL parent are never matched as duplicates. The second (1, 2, 1) is gone,
		// and (1, 2, 2) differs by type and stays.
		assertEquals(Arrays.asList("1 1", "1 1", "1 2 1", "1 2 2", "1 3 1"),
				rows("SELECT concat_ws(' ', place_id, parent_place_id, associate_type) FROM r.place_relationship ORDER BY 1"));
	}

	@Test
	public void recordsThePipelineVersionOnEachCall() throws Exception {
		DBAccess.update("CREATE SCHEMA v");
		// Schema v has no pipeline_version table yet. The first call has to create it, and each
		// call appends a row with the next id.
		DBCsvDump.recordVersion("v", null);
		DBCsvDump.recordVersion("v", null);
		assertEquals(Arrays.asList("1 1.0-SNAPSHOT", "2 1.0-SNAPSHOT"), rows("SELECT id || ' ' || version FROM v.pipeline_version ORDER BY id"));
		try {
			// In a schema that doesn't exist, recordVersion fails with a DBRTException.
			DBCsvDump.recordVersion("missing", null);
			fail();
		} catch (DBRTException expected) {
		}
	}

	@Test
	public void generatesTheStatisticsAndIdShiftReportsAndMovesThemToTheHttpServer() throws Exception {
		DBCsvDump.generateComparisionStatisticsReport(DBTypeEnum.SEARCH, CUR, REF);
		// Each sheet row is a table name, then its count in CUR, then in REF. place_main has 3
		// rows against 2, and an empty table is still listed with 0 0.
		assertTrue(sheet("/tmp/" + CUR + "/TestReport" + REPORTS + ".xlsx").containsAll(Arrays.asList("place_address 0 0", "place_main 3 2",
				"place_source_id_poi_id 3 2")));
		// Only vendor id B changed POI: 5 in REF and 2 in CUR. A keeps id 1 and C exists only in
		// CUR, so neither is listed.
		assertEquals(Arrays.asList("B 5 2"), sheet("/tmp/" + CUR + "/IdShift" + REPORTS + ".xlsx"));
		// Both kinds of statistics report are moved. The one that isn't a comparison is named
		// after CUR alone, as Report_denali_eu_17q2_RUN.
		for (boolean comparison : new boolean[] { true, false })
			DBCsvDump.moveStatisticsReportToHttpServer(ProductKey.DENALI, SpaceKey.EU, DBTypeEnum.SEARCH, CUR, REF, comparison);
		DBCsvDump.moveIdShiftReportToHttpServer(ProductKey.DENALI, SpaceKey.EU, DBTypeEnum.SEARCH, CUR, REF);
		// Reports land under REPORT_HTTP_ROOT in a folder built from product, space and the
		// release of CUR.
		File server = new File(System.getenv("REPORT_HTTP_ROOT"), "DENALI/EU/17Q2");
		for (String report : new String[] { "TestReport" + REPORTS, "IdShift" + REPORTS, "Report_denali_eu_17q2_" + RUN }) {
			// Each report must exist on the server and be gone from /tmp/CUR, so the files are
			// moved, not copied.
			assertTrue(report, new File(server, report + ".xlsx").exists());
			assertFalse(report, new File("/tmp/" + CUR, report + ".xlsx").exists());
		}
		try { // a schema name the reports can't be named after
			DBCsvDump.generateComparisionStatisticsReport(DBTypeEnum.SEARCH, CUR, "reference");
			fail();
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void runsTheContentRegressionAndMovesItsReportToTheHttpServer() throws Exception {
		// The regression is limited to country DE, so the FR place 3 of CUR takes no part.
		DBCsvDump.executeExternalContentRegression(ProductKey.DENALI, SpaceKey.EU, DBTypeEnum.SEARCH, CUR, REF, "DE", true);
		String report = "Regression_report" + REPORTS + "_OLD";
		// Each schema has two DE POIs: 1 and 2 in CUR, 1 and 5 in REF. One POI was added and one
		// removed, and the last two lines name them: 2 added and 5 removed.
		assertEquals(Arrays.asList("current " + CUR + " 2", "reference " + REF + " 2", "added 1", "removed 1", "added 2", "removed 5"),
				FileUtils.readLines(new File("/tmp/" + CUR, report), StandardCharsets.UTF_8));
		// The lower-case "old" still finds the report ending in _OLD.
		DBCsvDump.moveContentRegressionTestReportToHttpServer(ProductKey.DENALI, SpaceKey.EU, DBTypeEnum.SEARCH, CUR, REF, "old");
		assertTrue(new File(System.getenv("REPORT_HTTP_ROOT"), "DENALI/EU/17Q2/" + report).exists());
		try { // no pipeline regression ran
			DBCsvDump.moveContentRegressionTestReportToHttpServer(ProductKey.DENALI, SpaceKey.EU, DBTypeEnum.SEARCH, CUR, REF, "NEW");
			fail();
		} catch (RuntimeException expected) {
		}
	}

	/** the rows of a report's sheet after its title row, their cells joined by blanks */
	private static List<String> sheet(String file) {
		ExcelFileReader reader = new ExcelFileReader(file, "report", new int[] { 1, 1, 1 });
		List<String> rows = new ArrayList<>();
		// nextRow returns null after the last row, which ends the loop.
		for (Object[] row; (row = reader.nextRow(EmptyRowPolicy.RETURN_ARRAY_WITH_NULL)) != null;)
			rows.add(row[0] + " " + row[1] + " " + row[2]);
		return rows;
	}
}
