/*
 * Stores, snapshots, reads and removes test cases in a given schema. A test case is a test_case
 * row, its results in result_basic (written through DBVendorPoi) and test_case_result rows linking
 * the two, where isinputresult marks the input result. insertEntireTC and removeTestCase run their
 * steps on one connection with auto-commit off and call commit only after every step succeeds; the
 * private helpers use that connection and throw to them. Most other public methods open a
 * connection per call or go through DBAccess by data source name, and report failure by returning
 * null, false or a partial list.
 */
package com.fenvovel.database.sql.poidb;

import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;
import com.fenvovel.content.dns.GlobalNaming;
import com.fenvovel.content.group.CatalogResult;
import com.fenvovel.database.containers.poidb.TestCase;

import java.sql.Connection;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.rowset.CachedRowSet;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Usage:
 * This file holds database functions under a postgres databases. These functions might be different from the functions under
 * other database, such as searchdb or naviuserdb. For other databases, create new java file.
 *
 */


public class DBTestCase {
    private static Logger log = LogManager.getLogger(DBTestCase.class);

    /**
     * Inserts the test case first, because its generated id is needed for the mapping rows, then
     * the results, then the mappings. Returns false if the connection cannot be opened, the insert
     * returns no id, or any step throws. The return in finally replaces the earlier return value
     * when close fails.
     */
    public static boolean insertEntireTC(String test_case_desc, String pattern, List<CatalogResult> allResults, int input_result_id, String schema, String dsName){
        Connection conn = null;
        try {
            conn = DBAccess.getConnection(dsName);
            // With auto-commit off, the three inserts are only committed together at the commit
            // below.
            conn.setAutoCommit(false);
        }
        catch (Exception e) {
			e.printStackTrace();
			log.error("Failed in insertEntireTC while getting connection to data source..." + e);
			return false;
		}

        try{
            TestCase tc = insertTC(test_case_desc, pattern, schema, conn);
            // No generated id means the insert returned no row; the method returns without
            // committing.
            if (tc == null){
                return false;
            }

        	insertResult(allResults, schema, conn);

            // Mapping rows reference the test case id and the result ids inserted just above.
            insertMap(tc, allResults, input_result_id, schema, conn);

            conn.commit();

            log.info("Insertion completed successfully for TestCase..." + tc.toString());

            return true;
        }
        catch (Exception e){
            e.printStackTrace();
            log.error("Insertion failed in insertEntireTC");
            return false;
        }
        finally {
			try {
				conn.close();
			}
			catch (Exception e) {
				e.printStackTrace();
				log.error("Closing connection failed in insertEntireTC");
				return false;
			}
		}
    }

    /**
     * Copies every test case together with its input result id into a new table named snapshot
     * plus the current time, and returns that suffix, or null on failure.
     */
    public static String takeSnapshot(String schema, String dsName){
    	StringBuilder sql = new StringBuilder();

    	Connection conn = DBAccess.getConnection(dsName);

    	// Current timestamp in yyyyMMddHHmmss format, used as the snapshot table suffix
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        // The pattern yields a 14-digit suffix running from year to seconds, which is appended
        // directly to the table name.
        String version = sdf.format(Calendar.getInstance().getTime());
        
    	sql.append("with cte as (");
    	sql.append("select tc.test_case_id, tc.test_case_desc, tc.pattern , tcr.result_id ");
    	sql.append("from " + schema + ".test_case tc, " + schema + ".test_case_result tcr ");
    	sql.append("where tcr.isinputresult = true and tc.test_case_id = tcr.test_case_id ) ");
    	// The select lists all four columns in its group by, so grouping only removes duplicate
    	// rows.
    	sql.append("select test_case_id, test_case_desc, pattern, result_id into ");
        sql.append(schema + ".snapshot" + version + " from cte group by test_case_id, test_case_desc, pattern, result_id");
        
        try{
            DBAccess.update(sql.toString(), conn);
            conn.commit();
            return version;
        }
        catch (Exception e){
        	e.printStackTrace();
        	log.error("Error in creating snapshot table");
            return null;
        }
        finally {
        	try{conn.close();}catch(Exception e){e.printStackTrace();log.error("Closing connection failed in takeSnapshot"); return null;}
        }
    }
    /**
     * Loads every result that shares a test case with input_result_id. The ids become a string
     * array under the result_id key and are passed to DBVendorPoi.selectBasic.
     */
    public static List<CatalogResult> getResultsForTC(int input_result_id, String schema, String dsName){
        List<Integer> ids = getAllResultsByInputResult(input_result_id, schema, dsName);
        // null stands for both no matching test case and a read failure; either case gives an
        // empty list.
        if (ids == null)
            return new ArrayList<CatalogResult>();

        String[] criteriavalue = new String[ids.size()];
        int point = 0;
        for(int id: ids){
			criteriavalue[point] = String.valueOf(id);
			point++;
		}
		
		Map<String, String[]> criteria = new HashMap<String, String[]>();
		criteria.put("result_id", criteriavalue);

		List<CatalogResult> results = DBVendorPoi.selectBasic(criteria, schema, dsName);
		
    	return results;
    }

    /**
     * Finds the test cases whose input result is input_result_id and returns every result id
     * mapped to them, the input itself included. Returns null instead of an empty list when
     * nothing is found or reading fails.
     */
    public static List<Integer> getAllResultsByInputResult(int input_result_id, String schema, String dsName){
        StringBuilder sql = new StringBuilder();
        sql.append("select tcr.result_id from " + schema + ".test_case_result tcr ");
        sql.append("where tcr.test_case_id in ( ");
        sql.append("select test_case_id from " + schema + ".test_case_result where result_id = " + input_result_id + " and isinputresult=true )");

        CachedRowSet crs = DBAccess.select(sql.toString(), dsName);
        List<Integer> answer = new ArrayList<Integer>();
        try{
        	while(crs.next()){
        		answer.add(crs.getInt("result_id"));
        	}
        	
        }catch(Exception e){
        	return null;
        }
        
        return (answer.size() == 0) ? null:answer;
    }
    /**
     * Deletes the test case whose input is primary_result_id, then deletes only those of its
     * results that no other test case still maps. Example: results 5 (input), 6 and 7, with 7 also
     * mapped by another case, gives toremove [5, 6].
     */
    public static boolean removeTestCase(int primary_result_id, String schema, String dsName){
        // These ids are read through the data source before the transaction opens. If no test case
        // matches, this is null, the loop below throws and the method returns false.
        List<Integer> result_ids = getAllResultsByInputResult(primary_result_id, schema, dsName);
        Connection conn = null;
        try{
            conn = DBAccess.getConnection(dsName);
            conn.setAutoCommit(false);
        }
        catch (Exception e) {
			e.printStackTrace();
			log.error("Failed in removeTestCase while getting connection to data source..." + e);
			return false;
		}

		try{
			removeSingleTC(primary_result_id, schema, conn);
			// Returns ids mapped to any other test case; a null here, from a read failure, also
			// ends in false through the exception handler.
			List<Integer> mapresults = getAllResultsFromMappingExcept(primary_result_id, schema,conn);
			
			List<Integer> toremove = new ArrayList<Integer>();
			for(int result: result_ids){
				if(mapresults.contains(result))
					continue;
				else
					toremove.add(new Integer(result));
			}

			removeStrayResults(toremove, schema, conn);

			log.info("Removed TestCase for input result " + primary_result_id + " led to removal of following from result_basic" + toremove);
				
			conn.commit();
			return true;
		}
		catch (Exception e){
			e.printStackTrace();
			log.error("Error deleting the TestCase");
			return false;
		}
		finally{
			try{conn.close();}
			catch(Exception e){e.printStackTrace(); log.error("Error closing connection in removetestCase"); return false;}
		}
    }

    /**
     * Creates table entity_result_<version>, for example entity_result_3 with primary key
     * entity_result_3_pkey. Its serial id fills itself, which is why addEntityResult leaves it
     * out.
     */
    public static void createEntityResult(String schema, int version, Connection conn){
    	StringBuilder createsql = new StringBuilder();
        createsql.append("CREATE TABLE " + schema + ".entity_result_" + version + "(");
		createsql.append("id serial NOT NULL,");
		createsql.append("result_id integer,");
		createsql.append("group_result_id integer,");
		createsql.append("entity_id integer,");
		createsql.append("recall_strategy character varying(50),");
		createsql.append("accept_rule character varying(50),");
		createsql.append("groupcost_ms integer,");
		createsql.append("accepted boolean DEFAULT true,");
		createsql.append("CONSTRAINT entity_result_" + version + "_pkey PRIMARY KEY (id))");
		
        DBAccess.update(createsql.toString(), conn);

    }
    
    /**
     * Inserts one row into entity_result_<version>, a table createEntityResult must already have
     * made for the same version.
     */
    public static void addEntityResult(int result_id, int group_result_id, 
									   String recall_strategy, String accept_rule, int groupcost, boolean accepted,
									   GlobalNaming.ProductKey product, GlobalNaming.LayerKey layer, GlobalNaming.SpaceKey region, int version, String schema, Connection conn){
    	StringBuilder sql = new StringBuilder();

		sql.append("insert into " + schema + ".entity_result_" + version + " (result_id, group_result_id, entity_id, recall_strategy, accept_rule, groupcost_ms, accepted ) values (");
		// entity_id is always -1. Single quotes are doubled to keep text inside the literals, and
		// String.valueOf turns a null strategy or rule into the text null.
		sql.append(result_id + "," + group_result_id + ",-1" +", '"+String.valueOf(recall_strategy).replace("'", "''")+"','"+String.valueOf(accept_rule).replace("'", "''")+"',"+groupcost+","+accepted+")");

        DBAccess.update(sql.toString(), conn);
    }

    /**
     * Returns the test case with this id, or null when there is no row or the read fails.
     */
    public static TestCase getTCbyId(int test_case_id, String schema, String dsName){
    	StringBuilder sql = new StringBuilder();
    	sql.append("select test_case_id, test_case_desc, pattern from ");
    	sql.append(schema + ".test_case ");
    	sql.append("where test_case_id = " + test_case_id);

        CachedRowSet crs = DBAccess.select(sql.toString(), dsName);
        
        try {
			if(!crs.next()) 
				return null;
			else
				return new TestCase(crs.getInt("test_case_id"), crs.getString("test_case_desc"), crs.getString("pattern"));
		} catch (Exception e) {
			return null;
		}
        
    }

    /**
     * Returns the test case whose input result is resultId; only the first matching row is used,
     * and null means none or a failed read.
     */
    public static TestCase getTCbyPrimaryResultId(int resultId, String schema, String dsName){
    	StringBuilder sql = new StringBuilder();
    	sql.append("select tc.test_case_id, tc.test_case_desc, tc.pattern from ");
    	sql.append(schema + ".test_case_result tcr , " + schema + ".test_case tc");
    	sql.append(" where tcr.isinputresult = true and tcr.result_id = " + resultId);
    	sql.append(" and tc.test_case_id = tcr.test_case_id");
    	System.out.println(sql);

    	CachedRowSet crs = DBAccess.select(sql.toString(), dsName);

    	try {
			if(!crs.next()) 
				return null;
			else
				return new TestCase(crs.getInt("test_case_id"), crs.getString("test_case_desc"), crs.getString("pattern"));
		} catch (Exception e) {
			return null;
		}
    }

    public static List<CatalogResult> selectPrimaryBasic(String schema, String dsName){
    	// Adds a constant column named schema holding the schema name to every result_basic row;
    	// the schema is also used as the table qualifier.
    	String sql = "select rb.* , '" + schema + "' as schema from ";
    	sql += schema + ".result_basic rb, ";
    	sql += schema + ".test_case_result tcr where rb.result_id = tcr.result_id and tcr.isinputresult = true";

        CachedRowSet crs = DBAccess.select(sql, dsName);
        List<CatalogResult> basics = new ArrayList<CatalogResult>();

        try {
            while (crs.next()){
            	// Rows are converted one at a time, so on an error the rows converted so far are
            	// returned after logging.
            	basics.add(DBVendorPoi.convertBasic(crs));
            }
        } catch (Exception e){
        	log.error("ds=" + dsName + ", sql=" + sql, e);
        }

        return basics;
    }

    // private methods to assist removal and insertion of test cases
    private static TestCase insertTC(String test_case_desc, String pattern, String schema, Connection conn)throws Exception{
        // returning test_case_id hands back the generated key, so the returned TestCase carries
        // the new id; null means no row came back.
        String tcsql = "insert into "+ schema + ".test_case (test_case_desc, pattern) values " +
            "(?, ?) returning test_case_id";

        List<TypeValue> tv = new ArrayList<TypeValue>();
        tv.add(new TypeValue(Types.VARCHAR, test_case_desc));
        tv.add(new TypeValue(Types.VARCHAR, pattern));

        CachedRowSet crs = DBAccess.updateWithReturn(tcsql, tv, conn);
        if (crs.next()){
            return new TestCase(crs.getInt("test_case_id"), test_case_desc, pattern);
        }

        return null;
    }

    private static void insertResult(List<CatalogResult> results, String schema, Connection conn) throws Exception {
    	// The results are written on the caller's connection, so they are only committed with the
    	// rest of insertEntireTC.
    	DBVendorPoi.insertBasic(results, schema, conn);
    }

    private static void insertMap(TestCase tc, List<CatalogResult> allResults, int input_result_id, String schema, Connection conn) throws Exception{
        // Builds one parameter set per result, and only the result equal to input_result_id is
        // flagged as input. Example: results 10, 11 and 12 with input 11 give (tc, 10, false),
        // (tc, 11, true) and (tc, 12, false). If the input id is not among them, no row is
        // flagged.
        String sql = "insert into " + schema +
            ".test_case_result (test_case_id, result_id, isinputresult) values (?, ?, ?)";
        
        int tcid = tc.getId();

        List<List<TypeValue>> tvs = new ArrayList<List<TypeValue>>();
        for (CatalogResult cr: allResults){
            ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
            tv.add(new TypeValue(Types.INTEGER, tcid));
            tv.add(new TypeValue(Types.INTEGER, cr.getResultId()));
            if (cr.getResultId() == input_result_id){
                tv.add(new TypeValue(Types.BOOLEAN, true));
            }
            else{
                tv.add(new TypeValue(Types.BOOLEAN, false));
            }

            tvs.add(tv);
        }

        DBAccess.batchUpdate(sql, tvs, conn, null, true);
    }

    /**
     * Returns result ids mapped to any test case other than those whose input is input_result_id,
     * and may include duplicates. removeTestCase uses this to keep results that other cases still
     * map; null means the read failed.
     */
    private static List<Integer> getAllResultsFromMappingExcept(int input_result_id, String schema, Connection conn){
    	List<Integer> returns = new ArrayList<Integer>();
    	StringBuilder sql = new StringBuilder();
    	sql.append("select result_id from " + schema + ".test_case_result where test_case_id not in ");
    	sql.append("(select test_case_id from " + schema + ".test_case_result where isinputresult = true and result_id = " 
    														+ input_result_id + ")");
    	System.out.println(sql.toString());

		CachedRowSet crs = DBAccess.select(sql.toString(), conn, true);
		try{
			while(crs.next()){
        		returns.add(crs.getInt("result_id"));
        	}
        	return returns;
        }catch(Exception e){
        	return null;
        }
    }

    /**
     * Deletes only the test_case rows whose input result is primary_result_id; this statement does
     * not touch test_case_result rows.
     */
    private static void removeSingleTC(int primary_result_id, String schema, Connection conn) throws Exception{

      	String sql = "delete from " + schema + ".test_case where test_case_id in ( " +
            "select test_case_id from " +
            schema + ".test_case_result where isinputresult = true and result_id = " +
            primary_result_id + " )";
        System.out.println("delete answer..." + DBAccess.update(sql, conn));
    }

    private static void removeStrayResults(List<Integer> result_ids, String schema, Connection conn) throws Exception{
    	// Each result id becomes its own parameter set for a batch delete from result_basic; an
    	// empty list gives an empty batch.
    	String sql = "delete from " + schema + ".result_basic where result_id = (?)";
      	
      	List<List<TypeValue>> tvs = new ArrayList<List<TypeValue>>();
        for (int resultId: result_ids){
            ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
            tv.add(new TypeValue(Types.INTEGER, resultId));
            tvs.add(tv);
        }

        DBAccess.batchUpdate(sql, tvs, conn, null, true);

    }
}
