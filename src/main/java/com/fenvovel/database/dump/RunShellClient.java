/*
 * Builds and runs the shell commands that load CSV dumps into PostgreSQL, run SQL files and move
 * reports, keeping one instance per schema in a static map. The constructor copies shell scripts,
 * an ssh key and SQL files from the classpath into a private folder /tmp/<schema>/. SQL files get
 * a search_path line for that schema added at the top, and the table creation script has its
 * default schema name swapped out. The build*Cmd methods only compose "sh <script> args" strings
 * that point into that folder, so getInstance must run before any of them. run executes such a
 * string and throws when the exit code is not zero.
 */
package com.fenvovel.database.dump;

import com.fenvovel.content.dns.GlobalNaming;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Folder and file constants are classpath resource paths; each *_FILE_NAME is also the name the
 * copy gets inside the per-schema temp folder.
 */
public class RunShellClient {
    private static Logger logger = Logger.getLogger(RunShellClient.class);

    public static String DUMP_FOLDER = "poidb_dump/";
    public static String SQL_FOLDER = "poidb_product/";
    public static String STATISTICS_FOLDER = "poidb_statistics/";
    public static String CONTENT_REGRESSION_FOLDER = "content_regression/";
    public static String LOAD_CSV_SHELL_FILE_NAME = "loadCsvToPostgresql.sh";
    public static String LOAD_CSV_SHELL_FILE_PATH = DUMP_FOLDER + LOAD_CSV_SHELL_FILE_NAME;
    public static String DUMP_MICHELIN_CONFIG_FILE_NAME = "copyMichelinConfigToPOIDB.sh";
    public static String DUMP_MICHELIN_CONFIG_FILE_PATH = DUMP_FOLDER + DUMP_MICHELIN_CONFIG_FILE_NAME;
    public static String DUMP_KNOWLEDGE_ENTITY_FILE_NAME = "copyKnowledgeLandmarkEntityToPoiDb.sh";
    public static String DUMP_KNOWLEDGE_ENTITY_FILE_PATH = DUMP_FOLDER + DUMP_KNOWLEDGE_ENTITY_FILE_NAME;
    public static String GENERATE_COMPARISION_REPORT_FILE_NAME = "generateComparisionReport.sh";
    public static String GENERATE_COMPARISION_REPORT_FILE_PATH = STATISTICS_FOLDER + GENERATE_COMPARISION_REPORT_FILE_NAME;
    public static String MOVE_REPORT_FILE_SCRIPT_NAME = "moveReport.sh";
    public static String MOVE_REPORT_FILE_SCRIPT_PATH = STATISTICS_FOLDER + MOVE_REPORT_FILE_SCRIPT_NAME;
    public static String EXECUTE_EXTERNAL_CONTENT_REGRESSION_FILE_NAME = "executeExternalContentRegression.sh";
    public static String EXECUTE_EXTERNAL_CONTENT_REGRESSION_FILE_PATH = CONTENT_REGRESSION_FOLDER + EXECUTE_EXTERNAL_CONTENT_REGRESSION_FILE_NAME;
    public static String START_CONTENT_REGRESSION_FILE_NAME = "start_content_regression.sh";
    public static String START_CONTENT_REGRESSION_FILE_PATH = CONTENT_REGRESSION_FOLDER + START_CONTENT_REGRESSION_FILE_NAME;
    public static String MOVE_CONTENT_REGRESSION_REPORT_FILE_NAME = "moveContentRegressionTestReport.sh";
    public static String MOVE_CONTENT_REGRESSION_REPORT_FILE_PATH = CONTENT_REGRESSION_FOLDER + MOVE_CONTENT_REGRESSION_REPORT_FILE_NAME;
    public static String HTTP_SERVER_SSH_PRIVATE_KEY = "http_server_ssh_key";
    public static String HTTP_SERVER_SSH_PARIVATE_KEY_PATH = STATISTICS_FOLDER + HTTP_SERVER_SSH_PRIVATE_KEY;
    public static String TABLE_CREATE_SQL_FILE_NAME = "table_create.sql";
    public static String TABLE_NAMES_FILE = "table_names.txt";
    public static String METADATA_DICTIONARY_FILE = "metadata_dictionary.csv";

    public static String EXECUTE_SQL_SHELL_FILE_NAME = "executeSqlFile.sh";

    public static String INDEX_SQL_FILE_NAME = "table_index.sql";
    public static String RICH_ATTRIBUTES_SQL_FILE_NAME = "rich_attributes_view.sql";
    public static String FULL_VIEW_SQL_FILE_NAME = "full_view.sql";
    public static String CATEGORY_CHAIN_FULL_VIEW = "category_chain_full_view.sql";
    public static String EMBEDED_VIEW_SQL_FILE_NAME = "embeded_ids_view.sql";
    public static String FACTUAL_EMBEDED_VIEW_SQL_FILE_NAME = "factual_embeded_ids_view.sql";
    public static String ANALYTIC_VIEW_SQL_FILE_NAME = "analytic_view.sql";
    public static String GEN3_CN_FIX_FORD = "gen3_cn_fix_ford.sql";
    public static String UPDATE_WORKING_DB_GEOM = "update_working_db_geom.sql";
    public static String UPDATE_FINAL_DB_GEOM = "update_final_db_geom.sql";
    public static String FIX_RELATIONSHIP_SQL_FILE_NAME = "fix_relationship.sql";
    public static String FACTUAL_MANUAL_UPDATES_SQL = "factual_manual_updates.sql";
    public static String FUNCTION_SQL_FILE_NAME = "function.sql";
    public static String SOURCE_ID_TABLE_CREATE_SQL = "source_id_create.sql";

    /**
     * Cache keyed by schema alone, so a later getInstance call for the same schema with another
     * dbType gets the first instance and its sqlDir.
     */
    private static Map<String, RunShellClient> instances = new HashMap<String, RunShellClient>();

    /**
     * Starts as "/tmp/" and the constructor appends the schema, e.g. schema "abc" gives
     * "/tmp/abc/".
     */
    private String localTempDir = "/tmp/";
    /**
     * Classpath folder of the SQL files for one database type, e.g. dbType "Search" gives
     * "poidb_product/search/".
     */
    private String sqlDir;

    /**
     * An IOException from any copy step skips every later step and is only logged, so the
     * constructor still returns and getInstance still caches the object.
     */
    private RunShellClient(String dbType, String schema) {
        localTempDir = localTempDir + schema + "/";
        sqlDir = SQL_FOLDER + StringUtils.lowerCase(dbType) + "/";

        try {
            // The folder gets the ssh key, so only its owner may read or change what is in it; a
            // folder of another user's cannot be changed, and then nothing is written to it.
            new File(localTempDir).mkdirs();
            Files.setPosixFilePermissions(Paths.get(localTempDir), PosixFilePermissions.fromString("rwx------"));
            // These copies pass a null schema, so scripts and the key are written byte-for-byte
            // line by line with no search_path line added.
            generateLocalFile(null, LOAD_CSV_SHELL_FILE_PATH, LOAD_CSV_SHELL_FILE_NAME);
            generateLocalFile(null, DUMP_FOLDER + EXECUTE_SQL_SHELL_FILE_NAME, EXECUTE_SQL_SHELL_FILE_NAME);
            generateLocalFile(null, DUMP_MICHELIN_CONFIG_FILE_PATH, DUMP_MICHELIN_CONFIG_FILE_NAME);
            generateLocalFile(null, DUMP_KNOWLEDGE_ENTITY_FILE_PATH, DUMP_KNOWLEDGE_ENTITY_FILE_NAME);
            generateLocalFile(null, GENERATE_COMPARISION_REPORT_FILE_PATH, GENERATE_COMPARISION_REPORT_FILE_NAME);
            generateLocalFile(null, MOVE_REPORT_FILE_SCRIPT_PATH, MOVE_REPORT_FILE_SCRIPT_NAME);
            generateLocalFile(null, HTTP_SERVER_SSH_PARIVATE_KEY_PATH, HTTP_SERVER_SSH_PRIVATE_KEY);
            generateLocalFile(null, EXECUTE_EXTERNAL_CONTENT_REGRESSION_FILE_PATH, EXECUTE_EXTERNAL_CONTENT_REGRESSION_FILE_NAME);
            generateLocalFile(null, START_CONTENT_REGRESSION_FILE_PATH, START_CONTENT_REGRESSION_FILE_NAME);
            generateLocalFile(null, MOVE_CONTENT_REGRESSION_REPORT_FILE_PATH, MOVE_CONTENT_REGRESSION_REPORT_FILE_NAME);

            // table creation script with the default schema name swapped for the target schema
            String sqlFile = getSqlFile(dbType);
            // getSqlFile gives a path only for SEARCH, and DBTypeEnum.valueOf throws
            // IllegalArgumentException when the upper-cased dbType is not a constant name.
            InputStream in = RunShellClient.class.getClassLoader().getResourceAsStream(sqlFile);
            List<String> lines = IOUtils.readLines(in);
            List<String> newLines = new ArrayList<String>();
            for (String line : lines) {
                // Only the quoted form is swapped: with schema "abc", a line like CREATE TABLE
                // "denali".poi becomes CREATE TABLE "abc".poi, while an unquoted denali stays as
                // it is.
                newLines.add(line.replace("\"denali\"", "\"" + schema + "\""));
            }
            // Written directly rather than through generateLocalFile(schema, ...), so this script
            // gets no search_path line and relies on the schema names inside it.
            generateLocalFile(localTempDir + TABLE_CREATE_SQL_FILE_NAME, newLines);

            String tableNamesFile = getTableNamesFile(dbType);
            // Copied with a null schema, since this is a plain name list and not SQL.
            generateLocalFile(null, tableNamesFile, TABLE_NAMES_FILE);
            generateLocalFile(null, sqlDir + METADATA_DICTIONARY_FILE, METADATA_DICTIONARY_FILE);

            List<String> sqlFiles = new ArrayList<String>();
            // Every file in this list is read from sqlDir and gets the search_path line for this
            // schema added at the top.
            Collections.addAll(sqlFiles, INDEX_SQL_FILE_NAME,
                    FIX_RELATIONSHIP_SQL_FILE_NAME,
                    RICH_ATTRIBUTES_SQL_FILE_NAME,
                    FULL_VIEW_SQL_FILE_NAME,
                    EMBEDED_VIEW_SQL_FILE_NAME,
                    FUNCTION_SQL_FILE_NAME,
                    ANALYTIC_VIEW_SQL_FILE_NAME,
                    GEN3_CN_FIX_FORD,
                    SOURCE_ID_TABLE_CREATE_SQL,
                    FACTUAL_EMBEDED_VIEW_SQL_FILE_NAME,
                    UPDATE_WORKING_DB_GEOM,
                    UPDATE_FINAL_DB_GEOM,
                    CATEGORY_CHAIN_FULL_VIEW
            );
            for (String sqlFileName : sqlFiles) {
                generateLocalSqlFile(schema, sqlFileName);
            }

            // Only schemas whose names start with factual_factual, in any case, get the manual
            // updates file.
            if (isFactualVendorSchema(schema)) {
                generateLocalSqlFile(schema, FACTUAL_MANUAL_UPDATES_SQL);
            }

        } catch (IOException e) {
            logger.error(e);
        }
    }

    /**
     * Resolves the file name against this instance's sqlDir and writes a copy of the same name
     * into the temp folder.
     */
    private void generateLocalSqlFile(String schema, String sqlFileName) throws IOException {
        generateLocalFile(schema, sqlDir + sqlFileName, sqlFileName);
    }

    /**
     * Reads a classpath resource line by line and writes it to localTempDir + destFileName,
     * overwriting any earlier copy.
     */
    protected void generateLocalFile(String schema, String sourcePath, String destFileName) throws IOException {
        List<String> newLines = new ArrayList<String>();
        // A blank or null schema adds nothing; schema "abc" adds "SET search_path TO abc, public,
        // postgis;" as the first line, so unqualified names in the SQL resolve to abc first.
        if (StringUtils.isNotBlank(schema)) {
            newLines.add("SET search_path TO " + schema + ", public, postgis;");
        }

        InputStream in = RunShellClient.class.getClassLoader().getResourceAsStream(sourcePath);
        List<String> lines = IOUtils.readLines(in);
        for (String line : lines) {
            newLines.add(line);
        }

        generateLocalFile(localTempDir + destFileName, newLines);
    }

    public String getLocalTempDir() {
        return localTempDir;
    }

    /**
     * Only SEARCH maps to a path; every other DBTypeEnum value leaves it null.
     */
    private String getTableNamesFile(String dbType) {
        String path = null;
        switch (DBTypeEnum.valueOf(StringUtils.upperCase(dbType))) {
            case SEARCH:
                path = sqlDir + TABLE_NAMES_FILE;
                break;
            default:
                break;
        }
        return path;
    }

    private String getSqlFile(String dbType) {
        String path = null;
        switch (DBTypeEnum.valueOf(StringUtils.upperCase(dbType))) {
            case SEARCH:
                path = sqlDir + TABLE_CREATE_SQL_FILE_NAME;
                break;
            default:
                break;
        }
        return path;
    }

    /**
     * Builds the instance on first request for a schema, which writes all temp files; later calls
     * return the cached object without touching the files again.
     */
    public static RunShellClient getInstance(String dbType, String schema) {
        RunShellClient client = instances.get(schema);
        if (null == client) {
            client = new RunShellClient(dbType, schema);
            instances.put(schema, client);
        }
        return client;
    }

    /**
     * Runtime.exec(String) splits the command on whitespace, so an argument that holds a space is
     * split into several.
     */
    public void run(String cmd) throws IOException {
        // only the interpreter and script are logged; the arguments may carry credentials
        logger.info("exec cmd : " + StringUtils.join(ArrayUtils.subarray(StringUtils.split(cmd), 0, 2), " "));
        // Standard output is read to its end before waitFor, so this call blocks until the script
        // closes its output. Standard error is read on a thread of its own meanwhile, so a script
        // that writes more to it than the pipe holds is not blocked.
        Process ps = Runtime.getRuntime().exec(cmd);
        // The task reads standard error to its end, and errors.get() below hands back that text or
        // the read failure.
        FutureTask<String> errors = new FutureTask<String>(() -> loadStream(ps.getErrorStream()));
        new Thread(errors).start();
        logger.info(loadStream(ps.getInputStream()));
        int ok = -1;
        String errorText;
        try {
            // waitFor gives the exit code; errors.get then waits for the standard error thread, so
            // errorText is complete before the exit code is checked.
            ok = ps.waitFor();
            errorText = errors.get();
        } catch (InterruptedException e) {
            // The process is stopped before the exception is thrown, so an interrupted step leaves
            // no running script behind.
            ps.destroy();
            throw new RuntimeException("Command interrupted. Quit and skip all subsequent steps.", e);
        } catch (ExecutionException e) {
            // A failure while reading standard error surfaces as an IOException carrying the
            // original cause.
            throw new IOException(e.getCause());
        }
        // The text of standard error goes into the exception message when the exit code is not zero.
        if (ok != 0) {
            throw new RuntimeException("dump csv to pgsql meet error " + errorText);
        }
    }

    /**
     * Reads until end of stream, so it returns only after the process closes that stream.
     */
    private String loadStream(InputStream in) throws IOException {
        int ptr = 0;
        in = new BufferedInputStream(in);
        StringBuffer buffer = new StringBuffer();
        while ((ptr = in.read()) != -1) {
            // Each byte becomes one char with the same value from 0 to 255; no charset decoding is
            // done.
            buffer.append((char) ptr);
        }
        return buffer.toString();
    }

    public String buildExecuteSqlFileCmd(String schemaName,
                                         String sqlFilePath,
                                         String dbServer,
                                         String user,
                                         String password,
                                         String dbName) {
        // Positional order the script receives: SQL file path, server, user, password, database
        // name.
        String cmd = "sh " + localTempDir + EXECUTE_SQL_SHELL_FILE_NAME + " " + sqlFilePath + " " + dbServer + " " + user
                + " " + password + " " + dbName;
        return cmd;
    }

    public String buildLoadCsvCmd(String folder,
                                  String schemaName,
                                  String tableName,
                                  String dbType,
                                  String dbServer,
                                  String user,
                                  String password,
                                  String dbName) {
        // The dbType is passed in lower case, e.g. "SEARCH" becomes "search", in the sixth of its
        // eight positional arguments.
        String cmd = "sh " + localTempDir + LOAD_CSV_SHELL_FILE_NAME + " " + folder + " " + schemaName + " " + tableName + " "
                + StringUtils.lowerCase(dbType) + " " + dbServer + " " + user + " " + password + " " + dbName;
        return cmd;
    }

    public String buildMichelinConfigToPoiDbCmd(String michConfigHost, String michConfigDbName, String michSchemaName, String michDbUser,
                                                String michDbPassWd, String targetHost, String targetDbName, String targetSchemaName, String targetDbUser, String targetDbPassWd) {
        // Ten positional arguments: five for the source database (host, name, schema, user,
        // password), then the same five for the target.
        String cmd = "sh " + localTempDir + DUMP_MICHELIN_CONFIG_FILE_NAME + " " + michConfigHost + " " + michConfigDbName + " " + michSchemaName + " " + michDbUser + " " + michDbPassWd + " " + targetHost + " " + targetDbName + " " + targetSchemaName + " " + targetDbUser + " " + targetDbPassWd;
        return cmd;
    }

    public String buildKnowledgeTableToPoiDbCmd(String knowledgeHost, String knowledgeDbName, String knowledgeSchemaName, String knowledgeDbUser,
                                                String knowledgeDbPassWd, String targetHost, String targetDbName, String targetSchemaName, String targetDbUser, String targetDbPassWd) {
        // Same ten-argument layout as the Michelin config command: source host, database, schema,
        // user, password, then the target's five.
        String cmd = "sh " + localTempDir + DUMP_KNOWLEDGE_ENTITY_FILE_NAME + " " + knowledgeHost + " " + knowledgeDbName + " " + knowledgeSchemaName + " " + knowledgeDbUser + " " + knowledgeDbPassWd + " " + targetHost + " " + targetDbName + " " + targetSchemaName + " " + targetDbUser + " " + targetDbPassWd;
        return cmd;
    }

    public String buildGenerateComparisionReportCmd(String currentSchema, String refSchema) {
        // The current schema comes first and the reference schema second.
        String cmd = "sh " + localTempDir + GENERATE_COMPARISION_REPORT_FILE_NAME + " " + currentSchema + " " + refSchema;
        return cmd;
    }


    public String buildMoveStatisticsReportToHttpServer(GlobalNaming.ProductKey product, GlobalNaming.SpaceKey region,
                                                        String workSchema, String reportName,
                                                        String quarter) {
        // The product goes in by enum name and the region by its string form; quarter comes before
        // reportName here, the reverse of the content regression move command.
        String cmd = "sh " + localTempDir + MOVE_REPORT_FILE_SCRIPT_NAME + " " + product.name() + " " + region + " " + workSchema + " " + quarter + " " + reportName;
        return cmd;
    }

    public String buildExecuteExternalContentRegressionCmd(GlobalNaming.ProductKey product, GlobalNaming.SpaceKey region,
                                                           String currentSchema, String refSchema,
                                                           String reportName, String quarter,
                                                           String filter, boolean runCase) {
        // runCase is appended as "true" or "false" after the filter, as the eighth argument.
        String cmd = "sh " + localTempDir + EXECUTE_EXTERNAL_CONTENT_REGRESSION_FILE_NAME + " "+product
                .name()+" "+region +
                " "+currentSchema+" "+refSchema+
                " "+reportName+" "+quarter+" " + filter + " " + runCase;
        return cmd;
    }

    public String buildMoveContentRegressionReportToHttpServer(GlobalNaming.ProductKey product, GlobalNaming.SpaceKey region,
                                                               String workSchema, String reportName,
                                                               String quarter) {
        // reportName comes before quarter here, unlike the statistics report move command.
        String cmd = "sh " + localTempDir + MOVE_CONTENT_REGRESSION_REPORT_FILE_NAME + " " + product.name() + " " + region + " " + workSchema + " " + reportName + " " + quarter;
        return cmd;
    }

    private void generateLocalFile(String path, List<String> lines) throws IOException {
        logger.info("generating local file : " + path);
        File file = new File(path);
        // Writes each line with the platform line separator and default encoding, overwriting any
        // existing file.
        FileUtils.writeLines(file, lines);
    }

    private static boolean isFactualVendorSchema(String schema) {
        // Case-insensitive prefix test, e.g. "FACTUAL_FACTUAL_EU" matches; a null schema does not.
        return StringUtils.startsWithIgnoreCase(schema, "factual_factual");
    }
}
