/*
 * Drives the database build steps for a schema. Most steps look up the connection details of a
 * named data source through ContextManager, ask a RunShellClient to build one command string, and
 * run it through shellRun. shellRun turns an IOException into a RuntimeException, so a failed step
 * stops its caller. A few steps instead send SQL straight through DBAccess. The script-based steps
 * share executeDBScripts, which runs SQL files from the client's local temp directory in the order
 * they are given.
 */
package com.fenvovel.database.dump;

import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;
import com.fenvovel.content.dns.ContextManager;
import com.fenvovel.content.dns.GlobalNaming;
import com.fenvovel.database.util.DBUtils;
import com.fenvovel.database.util.ReportNameUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class DBCsvDump {
	private static Logger logger = Logger.getLogger(DBCsvDump.class);
	
	/**
	 * Loads one CSV file per table into the schema. The table list is read line by line from the
	 * client's local temp directory, so that file must exist and hold at least one line, or a
	 * RuntimeException is thrown before anything is loaded. Tables load one at a time in file
	 * order, and a load whose run throws leaves the later tables unloaded.
	 */
	public static void initSchemaAndloadDumpCsv(DBTypeEnum dbType,
			String csvFolder, String schema, String dsName) {
		
		logger.info("InitSchemaAndloadDumpCsv... dbType=" + dbType + ", csvFolder=" + csvFolder 
				+ ", schema" + schema + " dsName=" + dsName);
		
		RunShellClient shellClient = RunShellClient.getInstance(dbType.name(), schema);
		
		String dbServer = ContextManager.getServerName(dsName);
		// Keeps only the host part of the server name. For example "dbhost:5432" becomes "dbhost",
		// and a name without a colon is used unchanged. The same stripping is repeated in every
		// method that builds a command from a server name.
		int portIndex = dbServer.indexOf(":");
		if (portIndex > -1) {
			dbServer = dbServer.substring(0, portIndex);
		}
		String user = ContextManager.getUser(dsName);
		String password = ContextManager.getPassword(dsName);
		String dbName = ContextManager.getDatabaseName(dsName);
		
		List<String> tableNames = null;
		InputStream tableNamesIn;
		// A missing table-list file is logged and rethrown unchecked before any table is touched.
		try {
			tableNamesIn = new FileInputStream(new File(shellClient.getLocalTempDir()
					+ RunShellClient.TABLE_NAMES_FILE));
		} catch (FileNotFoundException e1) {
			logger.error(e1);
			throw new RuntimeException(e1);
		}
		try {
			tableNames = IOUtils.readLines(tableNamesIn);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			// Closing in finally releases the stream even when readLines fails.
			IOUtils.closeQuietly(tableNamesIn);
		}
		// readLines returns one entry per line, so an empty file gives an empty list and the
		// method stops here.
		if (tableNames == null || tableNames.isEmpty()) {
			String msg = "Table names empity.";
			logger.error(msg);
			throw new RuntimeException(msg);
		}
		
		logger.info("Tables: " + tableNames);
		int cnt = 0;
		for (String tableName : tableNames) {
			cnt++;
			// cnt starts at 1 for the first table, so the log reads for example "(1/12)" for the
			// first of twelve tables.
			logger.info("Dump Loading. tableName = " + tableName + "(" + cnt + "/" + tableNames.size() + ")");
			String cmd = shellClient.buildLoadCsvCmd(csvFolder,
					schema, tableName, dbType.name(), dbServer, user, password,dbName);
			shellRun(shellClient, cmd);
		}
		logger.info("InitSchemaAndloadDumpCsv finished.");
	}
	
	/**
	 * Builds one command that copies a table from a region-named schema on the work data source
	 * into the target schema on the production data source. Both hosts are port-stripped the same
	 * way as above.
	 */
	public static void copyKnowledgeLandmarkTableToPoiDB(GlobalNaming.ProductKey product, GlobalNaming.SpaceKey region, DBTypeEnum dbType,String targetSchema, String workDsName, String prodDsName) {
		
		
		logger.info("copyKnowledgeLandmarkTableToPoiDB... dbType=" + dbType + ", targetSchema" + targetSchema 
				+ " WorkDsName=" + workDsName + " ProdDsName=" + prodDsName);
				

		RunShellClient shellClient = RunShellClient.getInstance(dbType.name(), targetSchema);

		
		//Find db user name, password, host.
		String targetDbServer = ContextManager.getServerName(prodDsName);
		int portIndex = targetDbServer.indexOf(":");
		if (portIndex > -1) {
			targetDbServer = targetDbServer.substring(0, portIndex);
		}
		
		String targetDbUser = ContextManager.getUser(prodDsName);
		String targetDbPassword = ContextManager.getPassword(prodDsName);
		String targetDbName = ContextManager.getDatabaseName(prodDsName);

		logger.info("Target DB Host: " + targetDbServer);
		logger.info("Target DB Name: " +  targetDbName);
		logger.info("Target DB Schema: " + targetSchema);
		logger.info("Target DB UserName: " + targetDbUser );
		// The password is kept out of the log; only a mask is printed.
		logger.info("Target DB PassWord: ******");
		String landmarkDbServer = ContextManager.getServerName(workDsName);

		portIndex = landmarkDbServer.indexOf(":");
		if (portIndex > -1) {
			landmarkDbServer = landmarkDbServer.substring(0, portIndex);
		}
		
		String landmarkDbUser = ContextManager.getUser(workDsName);
		String landmarkDbPassword = ContextManager.getPassword(workDsName);
		String landmarkDbName = ContextManager.getDatabaseName(workDsName);
		
		// The source schema is the region's toString in lower case plus "_longlive", so a region
		// printing as "EU" gives "eu_longlive".
		String landmarkSchemaName = region.toString().toLowerCase() + "_longlive";
		
		logger.info("Michelin Config DB Host: " + landmarkDbServer);
		logger.info("Michelin Config DB Name: " + landmarkDbName);
		logger.info("Michelin Config DB Schema: " + landmarkSchemaName);
		logger.info("Michelin Config DB UserName: " + landmarkDbUser);
		logger.info("Michelin Config DB PassWord: ******");
		String cmd = shellClient.buildKnowledgeTableToPoiDbCmd(landmarkDbServer, landmarkDbName,landmarkSchemaName, landmarkDbUser,landmarkDbPassword, targetDbServer, targetDbName, targetSchema,targetDbUser, targetDbPassword);
		shellRun(shellClient, cmd);
		logger.info("copyKnowledgeLandmarkToPoiDB finished.");

	
	}
	/**
	 * Runs for only one product and region pair; every other combination returns at once without
	 * touching either database. The source schema name comes from the tag, or from the target
	 * schema, through the config-version helper below.
	 */
	public static void copyMichConfigToPoiDB(GlobalNaming.ProductKey product, GlobalNaming.SpaceKey region, DBTypeEnum dbType,String targetSchema, String tag, String workDsName, String prodDsName) {
		if(product != GlobalNaming.ProductKey.FORD_GEN3 || region != GlobalNaming.SpaceKey.EU) {
			return;
		}
		
		logger.info("copyMichConfigToPoiDB... dbType=" + dbType + ", targetSchema" + targetSchema 
				+ " WorkDsName=" + workDsName + " ProdDsName=" + prodDsName);
				

		RunShellClient shellClient = RunShellClient.getInstance(dbType.name(), targetSchema);

		
		//Find db user name, password, host.
		String targetDbServer = ContextManager.getServerName(prodDsName);
		int portIndex = targetDbServer.indexOf(":");
		if (portIndex > -1) {
			targetDbServer = targetDbServer.substring(0, portIndex);
		}
		
		String targetDbUser = ContextManager.getUser(prodDsName);
		String targetDbPassword = ContextManager.getPassword(prodDsName);
		String targetDbName = ContextManager.getDatabaseName(prodDsName);

		logger.info("Target DB Host: " + targetDbServer);
		logger.info("Target DB Name: " +  targetDbName);
		logger.info("Target DB Schema: " + targetSchema);
		logger.info("Target DB UserName: " + targetDbUser );
		logger.info("Target DB PassWord: ******");
		String michDbServer = ContextManager.getServerName(workDsName);

		portIndex = michDbServer.indexOf(":");
		if (portIndex > -1) {
			michDbServer = michDbServer.substring(0, portIndex);
		}
		
		String michDbUser = ContextManager.getUser(workDsName);
		String michDbPassword = ContextManager.getPassword(workDsName);
		String michDbName = ContextManager.getDatabaseName(workDsName);
		
		// With tag "18Q1", or with a null tag and a target schema that fits the release pattern,
		// the source schema gets the suffix "_2018"; otherwise the bare base name is used.
		String michSchemaName = getMichelinConfigVersion(tag, targetSchema);
		
		logger.info("Michelin Config DB Host: " + michDbServer);
		logger.info("Michelin Config DB Name: " + michDbName);
		logger.info("Michelin Config DB Schema: " + michSchemaName);
		logger.info("Michelin Config DB UserName: " + michDbUser);
		logger.info("Michelin Config DB PassWord: ******");
		String cmd = shellClient.buildMichelinConfigToPoiDbCmd(michDbServer, michDbName,michSchemaName, michDbUser,michDbPassword, targetDbServer, targetDbName, targetSchema, targetDbUser, targetDbPassword);
		shellRun(shellClient, cmd);
		logger.info("copyMichConfigToPoiDB finished.");
	}
	
	/**
	 * Builds a single report command from both schema names. Only the current schema takes part in
	 * choosing the shell client instance.
	 */
	public static void generateComparisionStatisticsReport(DBTypeEnum dbType, String currentSchema, String refSchema) {
		
		logger.info("generateComparisionStatisticsReport...");
		logger.info("Current Schema Name: " + currentSchema + " ; Ref Schema Name: " + refSchema);

		RunShellClient shellClient = RunShellClient.getInstance(dbType.name(), currentSchema);
		String cmd = shellClient.buildGenerateComparisionReportCmd(currentSchema, refSchema);
		shellRun(shellClient, cmd);
		logger.info("generateComparisionStatisticsReport finished.");
	}
	
	/**
	 * isComparisionVersion decides the report file name. When it is false, the single-schema name
	 * is used and refSchema is never read. When it is true, the comparison name is built from both
	 * schemas. The quarter tag of the work schema is passed to the command along with the name.
	 */
	public static void moveStatisticsReportToHttpServer(GlobalNaming.ProductKey product, GlobalNaming.SpaceKey region, DBTypeEnum dbType, String workSchema, String refSchema, boolean isComparisionVersion) {
		logger.info("moveStatisticsReportToHttpServer...");
		logger.info("Current Schema Name: " + workSchema);
		String quarter = ReportNameUtil.getSchemaQuarterTag(workSchema);
		String reportName = null;
		if (!isComparisionVersion) {
			reportName = ReportNameUtil.getSingleReportFileName(workSchema);
		}else {
			logger.info("Ref Schema Name: " + refSchema);
			reportName = ReportNameUtil.getComparisionReportFileName(workSchema, refSchema);
		}
		RunShellClient shellClient = RunShellClient.getInstance(dbType.name(), workSchema);
		String cmd = shellClient.buildMoveStatisticsReportToHttpServer(product, region, workSchema, reportName, quarter);
		shellRun(shellClient, cmd);
		logger.info("moveStatisticsReportToHttpServer finished");
	}
	
	/**
	 * Reuses the same move command as the statistics report; only the file name differs, here the
	 * ID-shift report name built from both schemas.
	 */
	public static void moveIdShiftReportToHttpServer(GlobalNaming.ProductKey product, GlobalNaming.SpaceKey region, DBTypeEnum dbType, String workSchema, String refSchema) {
		logger.info("moveIdShiftReportToHttpServer...");
		logger.info("Current Schema Name: " + workSchema);
		String quarter = ReportNameUtil.getSchemaQuarterTag(workSchema);
		String reportName = ReportNameUtil.getIdShiftReportFileName(workSchema, refSchema);
		
		RunShellClient shellClient = RunShellClient.getInstance(dbType.name(), workSchema);
		String cmd = shellClient.buildMoveStatisticsReportToHttpServer(product, region, workSchema, reportName, quarter);
		shellRun(shellClient, cmd);
		logger.info("moveIdShiftReportToHttpServer finished");
	}
	
	/**
	 * filter and runCase go to the command builder unchanged. The report name is built with the
	 * same ReportNameUtil call that the move step uses for regression type "OLD", so both steps
	 * refer to the same file for the same pair of schemas.
	 */
	public static void executeExternalContentRegression(GlobalNaming.ProductKey product, GlobalNaming.SpaceKey region, DBTypeEnum dbType, String currentSchema, 
															String refSchema, String filter, boolean runCase) {
		logger.info("executeExternalContentRegression...");
		logger.info("Current Schema Name:" + currentSchema + "; Ref Schema Name:" + refSchema);
	
		RunShellClient shellClient = RunShellClient.getInstance(dbType.name(), currentSchema);
		String quarter = ReportNameUtil.getSchemaQuarterTag(currentSchema);
		String reportName = ReportNameUtil.getExternalContentRegressionReportName(currentSchema, refSchema);
		String cmd = shellClient.buildExecuteExternalContentRegressionCmd(product, region, currentSchema, refSchema, reportName, quarter, filter, runCase);
		shellRun(shellClient, cmd);
		logger.info("executeExternalContentRegression finished");
	}
	
	public static void moveContentRegressionTestReportToHttpServer(GlobalNaming.ProductKey product, GlobalNaming.SpaceKey region, 
			DBTypeEnum dbType, String currentSchema, String refSchema, String regressionType) {
		logger.info("moveContentRegressionTestReportToHttpServer");
		logger.info("Current Schema Name: " + currentSchema);
		String quarter = ReportNameUtil.getSchemaQuarterTag(currentSchema);
		String reportName = null;
		// regressionType must not be null. "OLD", in any letter case, picks the external report
		// name; every other value picks the pipeline report name.
		if (regressionType.equalsIgnoreCase("OLD")) {
			logger.info("move external test report to http server");
			reportName = ReportNameUtil.getExternalContentRegressionReportName(currentSchema, refSchema);
		}else {
			logger.info("move pipeline test report to http server");
			reportName = ReportNameUtil.getPipelineContentRegressionReportName(currentSchema, refSchema);
		}
		RunShellClient shellClient = RunShellClient.getInstance(dbType.name(), currentSchema);
		String cmd = shellClient.buildMoveContentRegressionReportToHttpServer(product, region, currentSchema, reportName, quarter);
		shellRun(shellClient, cmd);
		logger.info("moveContentRegressionTestReportToHttpServer finished");
	}
	
	
	
	
	/**
	 * Returns the base name alone, or the base name plus "_20" and a two-digit year when a quarter
	 * tag such as "18Q1" is known. If the tag is null, tagetSchema must be non-null, because it is
	 * then matched against the release pattern to find a tag.
	 */
	private static String getMichelinConfigVersion(String tag, String tagetSchema) {
		
		String michSchemaNameBase = "michelin_config";
		String sufName = "";
		
		// Matching schema names start with a 15-character prefix, so characters 15 to 18 hold the
		// tag. For example "gen3_search_eu_18q1_20180315_epl" yields "18q1".
		if(tag == null && tagetSchema.matches("^(gen3_search_eu_)\\d{2}[qQ][1-4](_\\d{8}_epl)$")) {
			tag = tagetSchema.substring(15, 19);
		}
		
		if(tag != null && tag.matches("^\\d{2}[qQ][1-4]$")) {
			// get the first two chars: "18Q1" -> "18"
			sufName = "_20" + tag.toLowerCase().split("q")[0];
		}

		return michSchemaNameBase + sufName;
	}
	
	/**
	 * Replaces every row of the schema's chain table with rows from chain.<vendor>_<tag>, where
	 * the vendor prefix depends on the region and product. Some products then also get the rows of
	 * one extra table in the chain schema, added only when that table exists.
	 */
	public static void copyChain(GlobalNaming.ProductKey product, GlobalNaming.SpaceKey region, String tag, String schema, String dsName) {
		String chainVendor = "here";
		if(region == GlobalNaming.SpaceKey.CN && (product == GlobalNaming.ProductKey.YANGZI || product == GlobalNaming.ProductKey.DENALI)) {
			// CN denali and yangzi uses autonavi chain
			chainVendor = "autonavi";
		} else if(region == GlobalNaming.SpaceKey.CN && product == GlobalNaming.ProductKey.FORD_GEN3){
			// CN gen3 uses nav2 chain
			chainVendor = "nav2";
		}
		
		String chainTable = chainVendor + "_" + tag;
		// delete the data first
		String cleanSql = "delete from " + schema + ".chain";
		DBAccess.update(cleanSql, null, dsName);
		
		// copy data from global chain table
		String copyChainSql = "insert into " + schema + ".chain(id, chain_id, brand_code, name, lang, create_time, update_time) " +
		"select id, chain_id, brand_code, name, lang, create_time, update_time from chain." + chainTable + ";";
		DBAccess.update(copyChainSql, null, dsName);
		
		String additionalChainTable = null;
		// Only two product cases name an extra table; for every other case additionalChainTable
		// stays null and the extra insert is skipped.
		if(product == GlobalNaming.ProductKey.FORD_GEN3 && region != GlobalNaming.SpaceKey.CN) {
			additionalChainTable = "gen3";
		} else if(product == GlobalNaming.ProductKey.DENALI) {
			additionalChainTable = "denali";
		}
		
		if(additionalChainTable != null && DBUtils.isTableExist(dsName, "chain", additionalChainTable)) {
			String additionalChainSql = "insert into " + schema + ".chain(id, chain_id, brand_code, name, lang, create_time, update_time) " +
			"select id, chain_id, brand_code, name, lang, create_time, update_time from chain." + additionalChainTable;
			DBAccess.update(additionalChainSql, null, dsName);
		}
	}

	
	public static void createTableIndex(DBTypeEnum dbType,String schema, String dsName) {
		executeDBScripts(dbType,schema,dsName, RunShellClient.INDEX_SQL_FILE_NAME);
		
	}
	
	public static void fixRelationship(DBTypeEnum dbType,String schema, String dsName) {
		executeDBScripts(dbType,schema,dsName, RunShellClient.FIX_RELATIONSHIP_SQL_FILE_NAME);
		
	}
	
	public static void createAdditionalTable(DBTypeEnum dbType,String schema, String dsName) {
		executeDBScripts(dbType,schema,dsName, RunShellClient.SOURCE_ID_TABLE_CREATE_SQL);
		
		logger.info("Finished to create view and function.");
	}
	
	
	/**
	 * The scripts run in a fixed order: rich attributes, full view, the product's own script
	 * looked up in ProductEmbededScriptConfig, then functions. Lookup errors are rethrown
	 * unchecked before any script runs.
	 */
	public static void createViewAndFunction(GlobalNaming.ProductKey product, DBTypeEnum dbType,String schema, String dsName) {
		List<String> collectFiles = new ArrayList<>();
		collectFiles.add(RunShellClient.RICH_ATTRIBUTES_SQL_FILE_NAME);
		collectFiles.add(RunShellClient.FULL_VIEW_SQL_FILE_NAME);
		//using product embeded script.
		ProductEmbededScriptConfig instance = ProductEmbededScriptConfig.getInstance();
		try {
			collectFiles.add(instance.getFieldForProduct(product));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		collectFiles.add(RunShellClient.FUNCTION_SQL_FILE_NAME);		
		
		executeDBScripts(dbType, schema, dsName, collectFiles.toArray(new String[0]));
		
		logger.info("Finished to create view and function.");
	}
	
	/**
	 * isWorkingDB chooses the geometry script: the working-database script when true, the
	 * final-database script otherwise.
	 */
	public static void updateGeom(GlobalNaming.ProductKey product, DBTypeEnum dbType,String schema, String dsName, boolean isWorkingDB) {
		String file = isWorkingDB ? RunShellClient.UPDATE_WORKING_DB_GEOM: RunShellClient.UPDATE_FINAL_DB_GEOM;
		executeDBScripts(dbType, schema, dsName, file);
		logger.info("Finished update geom in " + schema);
	}
	
	public static void createOnlyFunction(DBTypeEnum dbType,String schema, String dsName) {
		
		executeDBScripts(dbType,schema,dsName, RunShellClient.FUNCTION_SQL_FILE_NAME);
		logger.info("Finished to create function.");
	}
	
	
	public static void createAnalyticView(DBTypeEnum dbType,String schema, String dsName) {
		executeDBScripts(dbType,schema,dsName, RunShellClient.ANALYTIC_VIEW_SQL_FILE_NAME);
	}
	
	public static void createCategoryChainFullView(DBTypeEnum dbType,String schema, String dsName) {
		executeDBScripts(dbType,schema,dsName, RunShellClient.CATEGORY_CHAIN_FULL_VIEW);
	}
	
	public static void changeCategoryIdBySql(DBTypeEnum dbType,String schema, String dsName) {
		executeDBScripts(dbType,schema,dsName, RunShellClient.GEN3_CN_FIX_FORD);
	}
	
	public static void runFactualManualUpdates(DBTypeEnum dbType,String schema, String dsName){
		executeDBScripts(dbType,schema,dsName, RunShellClient.FACTUAL_MANUAL_UPDATES_SQL);
	}
	
	
	/**
	 * Resolves the connection details once, then runs each script. Each file name is appended to
	 * the client's local temp directory, so the files must already be there. Scripts run in
	 * argument order, and a run that throws leaves the later scripts unrun.
	 */
	private static void executeDBScripts(DBTypeEnum dbType,String schema, String dsName, String... scriptFileNames) {
		
		String dbServer = ContextManager.getServerName(dsName);
		String user = ContextManager.getUser(dsName);
		String password = ContextManager.getPassword(dsName);
		String dbName = ContextManager.getDatabaseName(dsName);
		
		int portIndex = dbServer.indexOf(":");
		if (portIndex > -1) {
			dbServer = dbServer.substring(0, portIndex);
		}
		
		RunShellClient shellClient = RunShellClient.getInstance(dbType.name(), schema);
		for (String scriptFileName : scriptFileNames) {
			logger.info("Begin to run " + scriptFileName);
			String cmd = shellClient.buildExecuteSqlFileCmd(schema, shellClient.getLocalTempDir() + scriptFileName, dbServer, user, password,dbName);
			
			shellRun(shellClient, cmd);
			
			logger.info("Finished running " + scriptFileName);
		}
	}
	
	/**
	 * Deletes duplicate place_relationship rows that share place_id, parent_place_id and
	 * associate_type. In each group it keeps the row with the smallest ctid, the PostgreSQL
	 * physical row address. For example, three equal rows at ctids (0,1), (0,2) and (0,3) leave
	 * only (0,1). Rows without duplicates are not in k, and rows with a null key column never
	 * match k, so both stay.
	 */
	public static void removeDuplicateRelationship(String schemaName, String dsName) {

		String removeDuplicateSql = new StringBuilder().append("   DELETE FROM ")
				.append(schemaName)
				.append(".place_relationship d USING (\r\n")
				.append("  SELECT min(ctid) as ctid, place_id, parent_place_id, associate_type\r\n")
				.append("  FROM ")
				.append(schemaName)
				.append(".place_relationship \r\n")
				.append("  GROUP BY place_id, parent_place_id, associate_type HAVING COUNT(*) > 1\r\n")
				.append(") AS k \r\n").append("WHERE d.ctid <> k.ctid \r\n")
				.append("AND d.place_id=k.place_id \r\n")
				.append("AND d.parent_place_id=k.parent_place_id \r\n")
				.append("AND d.associate_type=k.associate_type;").toString();
		DBAccess.update(removeDuplicateSql, null, dsName);
	}
	
	/**
	 * Adds one row to the schema's pipeline_version table, creating the table if it does not
	 * exist. The values come from the properties in /version.txt on the classpath. A missing file
	 * only logs a warning and returns; every call where the file is present adds one more row.
	 */
	public static void recordVersion(String schema, String dsName) {
		InputStream is = DBCsvDump.class.getResourceAsStream("/version.txt");
		if(is == null) {
			logger.warn("version file does not exist.");
			return;
		}
		
		Properties props = new Properties();
		try {
			props.load(is);
		} catch (IOException e) {
			throw new RuntimeException("Failed to load pipeline version file. ", e);
		} finally {
			IOUtils.closeQuietly(is);
		}
		
		
		String svnUrl = props.getProperty("svnUrl");
		String revision = props.getProperty("revision");
		String version = props.getProperty("version");
		String notes = props.getProperty("notes");
		
		String createTableSql = "create table if not exists " + schema + ".pipeline_version(id serial, svn_url varchar(200), " +
				"revision int, version varchar(20), create_date timestamp(6) DEFAULT now(), notes varchar(255)) WITH (OIDS=FALSE);";
		DBAccess.update(createTableSql, null, dsName);
		
		String insertSql = "insert into " + schema + ".pipeline_version(svn_url, revision, version, notes) values (?,?,?,?)";
		List<TypeValue> params = new ArrayList<>();
		params.add(new TypeValue(java.sql.Types.VARCHAR, svnUrl));
		// A blank or missing revision is stored as SQL NULL. A non-numeric revision makes parseInt
		// throw NumberFormatException after the table is created but before the insert.
		params.add(new TypeValue(java.sql.Types.INTEGER, StringUtils.isBlank(revision) ? null : Integer.parseInt(revision)));
		params.add(new TypeValue(java.sql.Types.VARCHAR, version));
		params.add(new TypeValue(java.sql.Types.VARCHAR, notes));
		DBAccess.update(insertSql, params, null, dsName);
	}
	
	/**
	 * Only IOException is wrapped; anything else thrown by run passes through unchanged.
	 */
	private static void shellRun(RunShellClient shellClient, String cmd) {
		
		try {
			shellClient.run(cmd);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Manual entry point that runs the view and function scripts for one product against the data
	 * source named "test".
	 */
	public static void main(String[] args) {
		createViewAndFunction(GlobalNaming.ProductKey.DENALI, DBTypeEnum.SEARCH, "test", "test");
	}
	
	
}
