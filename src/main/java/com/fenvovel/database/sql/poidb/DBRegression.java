/*
 * Builds and tears down regression test schemas for one region in the POI work database of the
 * test environment, and promotes a tagged result set to live. prepareTestDB keeps the region's
 * longlive and vendor schemas by renaming them with a date suffix, then recreates them and loads
 * table and index scripts. tagTestDB and removeGroutResultTables run further scripts with a
 * regression tag substituted in. Each script goes through doDbChange, which reads it from the
 * classpath, splits it into statements and runs them as one committed batch in the chosen schema.
 * commitRegressionTag swaps the tagged entity tables in for the live ones and moves the old ones
 * into longlive_baks.
 */
package com.fenvovel.database.sql.poidb;

import com.welvotia.util.database.DBAccess;
import com.fenvovel.content.dns.GlobalNaming;
import com.fenvovel.database.dbchange.DBChangeRunner;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.sql.rowset.CachedRowSet;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.http.client.utils.DateUtils;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class DBRegression {
    private static Logger log = LogManager.getLogger(DBRegression.class);
    /**
     * Classpath folder holding the SQL scripts. doDbChange prefixes every script name with it.
     */
    private static final String SCRIPT_ROOT = "/poidb_regression";

    public static void prepareTestDB(GlobalNaming.ProductKey product, GlobalNaming.SpaceKey region) throws SQLException, IOException {
        String dsName=GlobalNaming.getDataSourceName(product,region,GlobalNaming.LayerKey.POI, GlobalNaming.DSRoleKey.WORK,GlobalNaming.EnvKey.TEST);

        Connection conn = null;
        try{
            conn = DBAccess.getConnection(dsName);

            // Schema names come from the region name in lowercase; for example, a region named EU
            // gives eu_longlive and base_eu_test.
            String longliveSchemaName = region.name().toLowerCase()+"_longlive";
            String vendorSchemaName = "base_"+region.name().toLowerCase()+"_test";
            String date = DateUtils.formatDate(new Date(),"yyyyMMdd");

            // isSchemaExists goes through dsName, not conn, so it sees only committed schemas and
            // not work still pending on conn. An existing schema is kept by renaming it to its
            // name plus an underscore and today's date as yyyyMMdd.
            if(isSchemaExists(longliveSchemaName,dsName)){
                String backupName = longliveSchemaName+"_"+date;
                String renameLongliveSql = "alter schema "+longliveSchemaName+" rename to "+backupName;
                DBAccess.update(renameLongliveSql, conn);
            }

            if(isSchemaExists(vendorSchemaName,dsName)){
                String backupName = vendorSchemaName+"_"+date;
                String renameVendorSchemaSql = "alter schema "+vendorSchemaName+" rename to "+backupName;
                DBAccess.update(renameVendorSchemaSql, conn);
            }

            String createLongliveSql = "create schema "+longliveSchemaName;
            DBAccess.update(createLongliveSql, conn);

            String createVendorSchemaSql = "create schema "+vendorSchemaName;
            DBAccess.update(createVendorSchemaSql, conn);

            // doDbChange commits on conn, which also commits the renames and creates issued above
            // on the same connection.
            createGroupResultTables(product, region, conn);

            // result_basic must exist in the vendor schema by this point, so this index comes
            // after the script runs. The final commit covers it.
            String createResultBasicIndexSql = "CREATE INDEX ON "+vendorSchemaName+".result_basic USING btree (vendor_poi_id);";
            DBAccess.update(createResultBasicIndexSql, conn);

            conn.commit();
        }finally{
            DBAccess.close(conn);
        }
    }

    /**
     * Runs the rename scripts with ${regressionTag} replaced by the tag, then builds fresh group
     * result tables in both schemas through createGroupResultTables. Each script commits on its
     * own, so a failure in a later script leaves the earlier scripts applied.
     */
    public static void tagTestDB(GlobalNaming.ProductKey product, GlobalNaming.SpaceKey region, String regressionTag) throws SQLException, IOException {
        String dsName=GlobalNaming.getDataSourceName(product,region,GlobalNaming.LayerKey.POI, GlobalNaming.DSRoleKey.WORK,GlobalNaming.EnvKey.TEST);
        Connection conn = null;
        try{
            conn = DBAccess.getConnection(dsName);
            String longliveSchemaName = region.name().toLowerCase()+"_longlive";
            String vendorSchemaName = "base_"+region.name().toLowerCase()+"_test";

            String renameLongliveScript = "rename_longlive_tables.sql" ;
            doDbChange(conn, longliveSchemaName, renameLongliveScript, regressionTag);
            
            String renameVendorSchemaScript = "rename_vendor_schema.sql" ;
            doDbChange(conn, vendorSchemaName, renameVendorSchemaScript, regressionTag);
            
            createGroupResultTables(product, region, conn);
            
        }finally{
            DBAccess.close(conn);
        }
        
    }
    
    /**
     * Runs the two drop scripts with the tag substituted, longlive first and then vendor. A
     * failing script is rolled back, and its SQLException stops the next script from running.
     */
    public static void removeGroutResultTables(GlobalNaming.ProductKey product, GlobalNaming.SpaceKey region, String regressionTag) throws SQLException, IOException {
        String dsName=GlobalNaming.getDataSourceName(product,region,GlobalNaming.LayerKey.POI, GlobalNaming.DSRoleKey.WORK,GlobalNaming.EnvKey.TEST);
        Connection conn = null;
        try{
            conn = DBAccess.getConnection(dsName);
            String longliveSchemaName = region.name().toLowerCase()+"_longlive";
            String vendorSchemaName = "base_"+region.name().toLowerCase()+"_test";

            String longliveTablesScript = "drop_longlive_tables.sql" ;
            doDbChange(conn, longliveSchemaName, longliveTablesScript, regressionTag);
            
            String vendorSchemaTablesScript = "drop_vendor_schema_tables.sql" ;
            doDbChange(conn, vendorSchemaName, vendorSchemaTablesScript, regressionTag);
            
        }finally{
            DBAccess.close(conn);
        }
        
    }

    /**
     * For each schema, runs the tables script before the index script, since the indexes need
     * their tables. A null tag leaves any placeholders in these scripts unchanged.
     */
    private static void createGroupResultTables(GlobalNaming.ProductKey product, GlobalNaming.SpaceKey region, Connection conn) throws SQLException, IOException {
        String longliveSchemaName = region.name().toLowerCase()+"_longlive";
        String vendorSchemaName = "base_"+region.name().toLowerCase()+"_test";

        String longliveTablesScript = "longlive_tables.sql" ;
        String longliveIndexScript = "longlive_index.sql" ;
        doDbChange(conn, longliveSchemaName, longliveTablesScript, null);
        doDbChange(conn, longliveSchemaName, longliveIndexScript, null);

        String vendorSchemaTablesScript = "vendor_schema_tables.sql" ;
        String vendorSchemaIndexScript = "vendor_schema_index.sql" ;
        doDbChange(conn, vendorSchemaName, vendorSchemaTablesScript, null);
        doDbChange(conn, vendorSchemaName, vendorSchemaIndexScript, null);
    }

    /**
     * Runs one script as a single batch in one transaction on the caller's connection and commits
     * it. On SQLException it logs the next chained exception, rolls back and rethrows. The
     * statement is closed here, but the connection stays open for the caller.
     */
    private static void doDbChange(Connection conn, String schema, String dbChangeScript, String regressionTag) throws SQLException, IOException {
        Statement stmt = null;
        dbChangeScript = SCRIPT_ROOT + "/" + dbChangeScript;

        try {
            conn.setAutoCommit(false);
            stmt = conn.createStatement();
            List<String> sqls = getSqls(dbChangeScript);
            String setSchemaSql =  "set search_path="+schema;
            // Setting search_path first makes unqualified table names in the script resolve to the
            // target schema. getSqls returns a mutable ArrayList, so this insert at index 0 works.
            sqls.add(0,setSchemaSql); 
            for(String sql:sqls){
                // Substitution only happens with a non-blank tag.
                if(StringUtils.isNotBlank(regressionTag)){
                    sql = sql.replace("${regressionTag}",regressionTag);
                }
                // Blank fragments, such as the text after the final ';', are skipped so that no
                // empty statement enters the batch.
                if(StringUtils.isNotBlank(sql)){
                    stmt.addBatch(sql);
                }
            }
            stmt.executeBatch();
            conn.commit();
        } catch (SQLException e) {
            String msg = "Failed to execute script " + dbChangeScript + " in schema " + schema + ". exmsg: " + e.getMessage();
            log.warn(msg, e.getNextException());
            DBAccess.rollback(conn);
            throw e;
        } finally {
            DBAccess.close(stmt);
        }
    }

    /**
     * Each ';' ends a statement, including one inside a string literal or function body, so
     * scripts must not contain such semicolons. The path starts with '/', so getResourceAsStream
     * resolves it from the classpath root.
     */
    private static List<String> getSqls(String dbChangeScript) throws IOException {
        String scriptFile = dbChangeScript;
        InputStream in = DBChangeRunner.class.getResourceAsStream(scriptFile);
        String script;
        try {
            script = IOUtils.toString(in);
        } finally {
            IOUtils.closeQuietly(in);
        }
        String[] sqls = script.split(";");
        List<String> sqlList = new ArrayList<String>();
        Collections.addAll(sqlList, sqls);

        return sqlList;
    }

    /**
     * True when information_schema lists a schema with exactly this name. The names built in this
     * class are lowercase, which matches how Postgres stores unquoted names.
     */
    private static boolean isSchemaExists(String schemaName, String dsName) throws SQLException {
        String existSql = "select 1 FROM information_schema.schemata WHERE schema_name = '"+schemaName+"';";
        CachedRowSet rs =null;
        try{
            rs =  DBAccess.select(existSql, dsName);

            return rs.next();
        }finally {
            DBAccess.close(rs);
        }
    }

    /**
     * Promotes entity_<tag> and entity_result_<tag> in the region's longlive schema to entity and
     * entity_result. The current pair moves into longlive_baks under names ending in
     * bak_for_<tag>_<yyMMdd>, and longlive_baks is created first if absent. All of this runs on
     * one connection and commits together; an SQLException rolls back and is rethrown.
     */
    public static void commitRegressionTag(String regressionTag, GlobalNaming.SpaceKey region, String dsName) throws SQLException {
        Connection conn = null;
        try{
            conn = DBAccess.getConnection(dsName);

            String longliveSchema = region.name().toLowerCase()+"_longlive";
            String backupSchema = "longlive_baks";

            if(!isSchemaExists(backupSchema,dsName)){
                String createBakSchemaSql = "create schema "+backupSchema;

                DBAccess.update(createBakSchemaSql, conn);
            }

            String backupTag = "bak_for_"+regressionTag+"_"+ DateUtils.formatDate(new Date(),"yyMMdd") ;
            
            // The constraint and indexes move with their tables into longlive_baks, so they are
            // first renamed with backupTag. With tag r1, the key becomes
            // entity_bak_for_r1_<yyMMdd>_pkey. The live entity table must have a primary key for
            // the getString below to succeed.
            String getEntityPKSql = "SELECT conname FROM pg_constraint WHERE conrelid = '"+longliveSchema+".entity'::regclass::oid AND contype = 'p';";
            CachedRowSet  rsPK = DBAccess.select(getEntityPKSql, conn, true);
            rsPK.next();
            String entityPK = rsPK.getString("conname");
            String updateEntityPKSql = "ALTER TABLE "+longliveSchema+".entity RENAME CONSTRAINT "+entityPK +" TO entity_"+backupTag+"_pkey;" ;
            DBAccess.update(updateEntityPKSql, conn);
            
            
            String entityResultIdxesSql = "select indexname from pg_indexes where schemaname='"+longliveSchema+"' and tablename='entity_result'";
            CachedRowSet rs  = DBAccess.select(entityResultIdxesSql, conn , true);
            // Each index name is tested against all three suffixes. A name ending in
            // origin_entity_id_idx also ends in entity_id_idx. The first matching call renames
            // that index, and the later call's IF EXISTS on the old name then makes it a no-op.
            while(rs.next()){
            	String idxName = rs.getString("indexname");
            	updateEntityResultIndexName("result_id_idx", idxName , conn ,backupTag, longliveSchema   );
            	updateEntityResultIndexName("origin_entity_id_idx", idxName , conn ,backupTag, longliveSchema   );
            	updateEntityResultIndexName("entity_id_idx", idxName , conn ,backupTag, longliveSchema   );
            }
            
            
            
            // The live tables leave the longlive schema before the tagged tables take the names
            // entity and entity_result. In longlive_baks, the moved tables are found by their old
            // names and renamed with backupTag.
            String moveEntitySql = "alter table "+longliveSchema+".entity set schema "+backupSchema;
            String moveEntityResultSql = "alter table "+longliveSchema+".entity_result set schema "+backupSchema;
            String renameBackupEntitySql = "alter table "+backupSchema+".entity rename to entity_"+backupTag ;
            String renameBackupEntityResultSql = "alter table "+backupSchema+".entity_result rename to entity_result_"+backupTag ;            
            String renameEntitySql = "alter table "+longliveSchema+".entity_"+regressionTag+" rename to entity";
            String renameEntityResultSql = "alter table "+longliveSchema+".entity_result_"+regressionTag+" rename to entity_result";

            DBAccess.update(moveEntitySql, conn);
            DBAccess.update(moveEntityResultSql, conn);
            DBAccess.update(renameBackupEntitySql, conn);
            DBAccess.update(renameBackupEntityResultSql, conn);
            DBAccess.update(renameEntitySql, conn);
            DBAccess.update(renameEntityResultSql, conn);

            conn.commit();
        }catch (SQLException e) {
        	e.printStackTrace();
            if(conn != null ) conn.rollback();
            throw e;
        }finally{
            DBAccess.close(conn);
        }
    }
    
    /**
     * Renames the index only when its name ends with suffix. For example,
     * entity_result_result_id_idx with suffix result_id_idx and tag r1 becomes
     * entity_result_bak_for_r1_<yyMMdd>_result_id_idx.
     */
    private static void updateEntityResultIndexName(String suffix , String indexName, Connection conn, String backupTag, String longliveSchema){
    	if(indexName.endsWith(suffix) )
    	{
    		 
    		String newName = "entity_result_"+backupTag+"_"+suffix;
    		String renameIndexSql = "ALTER INDEX  IF EXISTS  " +longliveSchema+"."+indexName+ " RENAME TO "+ newName ;
    		DBAccess.update(renameIndexSql, conn );
    	}
    }
}
