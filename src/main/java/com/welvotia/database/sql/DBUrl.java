package com.welvotia.database.sql;

import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.rowset.CachedRowSet;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * These are all the database helper methods that are used to determine the health of a wrapper 
 * image1 and call2action url fields 
 *
 */
public class DBUrl {

    /**
     * These are tag_id values. They are stored as url_queue.type and as url_sample_count.tag_id,
     * and they are matched against wrapper_fields.tag_id.
     */
    private static final int CALL_TO_ACTION_URL_ID = 25;
    private static final int IMAGE1_ID = 28;
    private static final int AUTO_NO_DISPLAY_ID = 80;
    
    //bounds for the url sample size
    private static final int MIN_SAMPLE_SIZE = 50;
    private static final int MAX_SAMPLE_SIZE = 1000;
    private static Logger log = LogManager.getLogger(DBUrl.class);
    
    /**
     * We delete any result from the wrapper_result_url_check table whose status is no longer 'p'
     */
    public static void deleteXedResultsFromWrapperResultUrlQueue() {
        // This removes queued results whose result status is no longer 'p'. Because
        // insertNewResultsToWrapperResultUrlQueue only adds results with status 'p', removed
        // results are not re-added.
        String qry = "DELETE FROM wrapper_result_url_check WHERE result_id IN (" + 
                  "SELECT r. result_id FROM " + 
                  "result r JOIN wrapper_result_url_check wruc  ON wruc.result_id = r.result_id WHERE status <> 'p')"; 
        DBAccess.update(qry);
    }

    /**
     * this method inserts the results in the ri_metadata with status 'p' that are newer than the latest result 
     * in the wrapper_result_url_check table, skipping the excluded site reviews 
     * 
     */
    public static void insertNewResultsToWrapperResultUrlQueue() {
        // The highest result_id already queued acts as a watermark, and only results above it are
        // added. On an empty table max() is SQL NULL, which getInt reads as 0, so every eligible
        // result is taken.
        int maxResultId = getMaxWrapperUrlResultId();
        log.info("Max result id " + maxResultId);
        String qry = "INSERT INTO wrapper_result_url_check (wrapper_id, result_id) (" + 
                "SELECT DISTINCT  wrapper_id, r.result_id FROM ri_metadata r JOIN " + 
                "plan_step_result psr on psr.result_id  = r.result_id " + 
                "JOIN plan_step ps ON ps.plan_step_id = psr.plan_step_id JOIN result res ON res.result_id = psr.result_id " + 
                "WHERE r.site_review_id NOT IN (14878, 14879) AND res.status='p' AND res.result_id>" + maxResultId + ")";
        
        DBAccess.update(qry);
    }

    /**
     * Helper method to get the maximum result_id in the wrapper_result_url_check
     * @return
     */
    private static int getMaxWrapperUrlResultId() {
        String qry = "SELECT max(result_id) FROM wrapper_result_url_check";
        CachedRowSet crs = DBAccess.select(qry);
        try {
            if (crs.next()) {
                return crs.getInt(1);
            }
        } catch (SQLException e) {
            log.error("Error while reading from row set.", e);            
        }
        return 0;
    }

    /**
     * Core method that creates the url samples 
     * 
     */
    public static void generateUrlSamples() {
        // At most 20 wrappers are processed per call, picked at random from the candidates.
        Set<Integer> possibleWrapperIds = getPossibleWrapperIds();
        for (Integer possibleWrapperId : possibleWrapperIds) {
            // The url_sample row is created before its contents are chosen. If both samples come
            // back empty, the row stays with no url_queue or url_sample_count rows, and
            // closeCompletedSamples later closes it as 'p' through the 0/0 case.
            int sampleId = insertNewSample(possibleWrapperId);
            int image1Count = getTotalCountByWrapperId(possibleWrapperId, "image1"); //gets total population count from the wrapper
            int callToActionCount = getTotalCountByWrapperId(possibleWrapperId, "call_to_action_url"); 
            //calculates the optimal sample size 
            int image1SampleSize = getSampleSize(image1Count);
            int callToActionSampleSize = getSampleSize(callToActionCount); 
            //selects the results based on the optimal sample size 
            List<Integer> imageResultIds = getSampleResultIds(possibleWrapperId, image1SampleSize, "image1");
            List<Integer> callToActionResultIds = getSampleResultIds(possibleWrapperId, callToActionSampleSize, "call_to_action_url"); 
            //inserts the sample to the sample table 
            insertToSampleTable(sampleId, possibleWrapperId, imageResultIds, callToActionResultIds); 
        }
        
    }  

    /**
     * We are generating 20% of  the population but if that is more than MAX_SAMPLE_SIZE then that will be the top limit 
     * The minimum size we would accept is MIN_SAMPLE_SIZE 
     * @param noOfResults
     * @return
     */
    private static int getSampleSize(int noOfResults) { 
        // The sample is 20% of the population, clamped to MIN_SAMPLE_SIZE..MAX_SAMPLE_SIZE. A
        // population below the minimum is taken whole. For example, 10000 gives 1000 (2000
        // capped), 1000 gives 200, 100 gives 50 and 30 gives 30. Zero gives zero, which the caller
        // treats as nothing to sample.
        int twentyPercent = (int)(0.2 * noOfResults); 
        if (twentyPercent >= MAX_SAMPLE_SIZE) {
            return MAX_SAMPLE_SIZE; 
        } else  if (twentyPercent >= MIN_SAMPLE_SIZE) {
            return twentyPercent; 
        } else  if (noOfResults >= MIN_SAMPLE_SIZE) {
            return MIN_SAMPLE_SIZE; 
        } else {
            return noOfResults; 
        }
    }

    /**
     * This inserts the sample to the url_queue table so that they can be tested 
     * @param sampleId
     * @param wrapperId 
     * @param imageResultIds
     * @param callToActionResultIds
     */
    private static void insertToSampleTable(int sampleId, Integer wrapperId, List<Integer> imageResultIds, List<Integer> callToActionResultIds) {
        // The counts are recorded from the id lists, not from the rows actually inserted into
        // url_queue.
        Map<Integer, Integer> tagSampleUrlCount = new HashMap<>(); 
        tagSampleUrlCount.put(IMAGE1_ID, imageResultIds.size()); 
        tagSampleUrlCount.put(CALL_TO_ACTION_URL_ID, callToActionResultIds.size()); 
        
        // Nothing is queued or counted when both lists are empty.
        if (imageResultIds.size() ==0 && callToActionResultIds.size() ==0) {
            return; //we don't want to add these as samples if there is no results to sample 
        } 
        
        insertSampleToUrlQueue(imageResultIds, "image1", wrapperId, IMAGE1_ID, sampleId);
        insertSampleToUrlQueue(callToActionResultIds, "call_to_action_url", wrapperId, CALL_TO_ACTION_URL_ID, sampleId);       
        insertToUrlSampleCount(sampleId, tagSampleUrlCount); 
    }
    
   
    /**
     * Called by insertToSampleTable which inserts a set of result ids to the url_queue table 
     * @param resultIds
     * @param columnName
     * @param wrapperId
     * @param tagId
     * @param sampleId
     */
    private static void insertSampleToUrlQueue(List<Integer> resultIds, String columnName, Integer wrapperId, int tagId, int sampleId) {
        // An empty list would produce "IN ()", which is not valid SQL.
        if (resultIds.size() ==0) {
            return;
        }        
        // columnName is concatenated into the query, so it must be one of the fixed column names
        // passed by the callers. DISTINCT ON keeps one ri_metadata row per result_id.
        String qry = "SELECT DISTINCT ON (result_id) result_id, " + columnName + " FROM ri_metadata WHERE result_id IN (";
        for (Integer resultId : resultIds) {
            qry+= resultId +",";            
        }
        // This strips the trailing comma left by the loop.
        qry = qry.substring(0, qry.length()-1); 
        qry+=")";
        CachedRowSet crs = DBAccess.select(qry);
        try {
            while (crs.next()) {
                int resultId = crs.getInt("result_id");
                String url = crs.getString(columnName); 
                // For a pipe-separated value such as "a|b", only "a" is queued.
                if (url.contains("|")) {
                    String[] urls = url.split("\\|"); 
                    insertToUrlQueue(wrapperId, resultId, urls[0], tagId, sampleId); //for field with multiple urls separated by pipes we will only consider the first url 
                } else {
                    //TODO write an alternate solution check if one in each of the pipes passes the tests -
                    insertToUrlQueue(wrapperId, resultId, url, tagId, sampleId);
                }                           
            }
        } catch (SQLException e) {
            log.error("Error while reading from row set.", e);            
        }      
    }

    /**
     * Insert the size of the sample to the url_sample_count used to determine if a sample passed or failed 
     * @param sampleId
     * @param tagSampleUrlCount
     */
    private static void insertToUrlSampleCount(int sampleId, Map<Integer, Integer> tagSampleUrlCount) {
        // One row is written per tag, and a missing count is stored as 0.
        for (Integer tagId : tagSampleUrlCount.keySet()) {
            Integer count = tagSampleUrlCount.get(tagId);
            if (count == null) {
                count = 0;
            }
            String insert = "INSERT INTO url_sample_count (url_sample_id, tag_id, count) VALUES (?,?,?)";
            ArrayList<TypeValue> tv = new ArrayList<>();
            tv.add(new TypeValue(Types.INTEGER, sampleId)); 
            tv.add(new TypeValue(Types.INTEGER, tagId));
            tv.add(new TypeValue(Types.INTEGER, count)); 
            DBAccess.insert(insert, tv);
        }
    }

    /**
     * Insert to the url_queue so that the url checking service can check these samples 
     * @param wrapperId
     * @param resultId
     * @param url
     * @param tagId
     * @param sampleId
     */
    private static void insertToUrlQueue(Integer wrapperId, int resultId, String url, int tagId, int sampleId) {
        String qry = "INSERT INTO url_queue (result_id, wrapper_id, url, type, url_sample_id) VALUES (?,?,?,?,?);";
        ArrayList<TypeValue> tv =new ArrayList<>(); 
        tv.add(new TypeValue(Types.INTEGER, resultId));
        tv.add(new TypeValue(Types.INTEGER, wrapperId));
        tv.add(new TypeValue(Types.VARCHAR, url));
        tv.add(new TypeValue(Types.INTEGER, tagId));
        tv.add(new TypeValue(Types.INTEGER, sampleId)); 
        DBAccess.insert(qry, tv);
    }

    /**
     * insert a new sample to the url_sample table 
     * @param wrapperId
     * @return sampleId (the sample that was inserted)
     */
    private static int insertNewSample(Integer wrapperId) {
        String qry = "INSERT INTO  url_sample (wrapper_id) VALUES (" + wrapperId + ") RETURNING url_sample_id";
        // The returned id links the url_queue and url_sample_count rows to this sample.
        CachedRowSet crs = DBAccess.updateWithReturn(qry, null);
        try {
            if (crs.next()) {
                return crs.getInt(1);
            }
        } catch (SQLException e) {
            log.error("Error while reading from row set.", e);
        }
        return 0;
    }

    /** 
     * Get possible result ids that are in the ri_metadata table for a wrapper
     * @param possibleWrapperId
     * @param maxSampleSize
     * @param column
     * @return
     */    
    private static List<Integer> getSampleResultIds(Integer possibleWrapperId, int maxSampleSize, String column) {
        String qry = "SELECT result_id FROM " + "(SELECT DISTINCT wruc.result_id FROM " +
                "wrapper_result_url_check wruc JOIN ri_metadata rf ON rf.result_id = wruc.result_id " + 
                "WHERE wrapper_id=" + possibleWrapperId + " AND length(" + column + ")>2" + 
                ")" + 
                " AS FOO ORDER BY random () LIMIT " + maxSampleSize;
        List<Integer> resultIds = new ArrayList<>();  
        CachedRowSet crs = DBAccess.select(qry);
        try {
            while (crs.next()) {
                resultIds.add(crs.getInt(1)); 
            }
        } catch (SQLException e) {
            log.error("Error while reading from row set.", e);            
        }
        return resultIds; 
    }

    /**
     * get population size for the url fields (image1 and call_to_action_url fields)
     * @param possibleWrapperId
     * @param column
     * @return
     */
    private static int getTotalCountByWrapperId(Integer possibleWrapperId, String column) {
        String qry = "SELECT count(distinct wruc.result_id) FROM wrapper_result_url_check wruc JOIN ri_metadata rf ON rf.result_id = wruc.result_id" + 
                " WHERE wrapper_id=" + possibleWrapperId + " AND " + column + " is not null"; 
        CachedRowSet crs = DBAccess.select(qry);
        try {
            if (crs.next()) {
                return crs.getInt(1);
            }
        } catch (SQLException e) {
            log.error("Error while reading from row set.", e);            
        }
        return 0;        
    }

    /**
     * selects wrapper ids that need to be tested in this iteration
     * @return
     */
    private static Set<Integer> getPossibleWrapperIds() {
        Set<Integer> set = new HashSet<>();
        // This excludes wrappers whose status was written in the last 5 days and wrappers that
        // still have an open sample (end_time null). As a result, a wrapper has at most one open
        // sample from this method.
        String qry = "SELECT wrapper_id FROM (SELECT wrapper_id FROM wrapper_result_url_check EXCEPT (SELECT wrapper_id FROM wrapper_url_status WHERE (last_checked > now()-interval '5 days') " + 
                "UNION SELECT wrapper_id FROM url_sample WHERE end_time is null)) as foo  ORDER by random() LIMIT 20";
        CachedRowSet crs = DBAccess.select(qry);
        try {
            while (crs.next()) {
                set.add(crs.getInt("wrapper_id"));    
            }
        } catch (SQLException e) {
            LOGGER.error("Error reading from database.", e);
        }             
        return set; 
    }
    
    /**
     * the main method that determines if a sample has passed or failed 
     */
    public static void closeCompletedSamples() {
        // A sample closes only when no url_queue row references it any more.
        String qry = "SELECT url_sample_id FROM url_sample WHERE end_time is null";
        CachedRowSet crs = DBAccess.select(qry);
        try {
            while (crs.next()){
                int id = crs.getInt("url_sample_id");
                String select = "SELECT count(result_id) from url_queue WHERE url_sample_id = " + id;
                CachedRowSet crs2 = DBAccess.select(select);
                if (crs2.next()) {
                    int count = crs2.getInt(1);
                    if (count ==0) {
                        closeCompletedSample(id);
                    }
                }
            }
        } catch (SQLException e) {
            LOGGER.error("Error reading from database.", e);
        }     
    }
    
    
    /**
     * we mark this sample as completed so it doesn't get selected again
     * @param id
     */
    public static void closeCompletedSample(int id) {
        // Setting end_time first also releases the wrapper from the open-sample exclusion in
        // getPossibleWrapperIds. After that, the call_to_action_url tag is processed, then the
        // image1 tag.
        String qry = "UPDATE url_sample SET end_time = now() WHERE url_sample_id = " + id;
        DBAccess.update(qry);
        processUrlProblems(id, CALL_TO_ACTION_URL_ID); 
        processUrlProblems(id, IMAGE1_ID);
    }

    /**
     * This method computes the error rate of the sample for a tag and records the wrapper url status
     * @param id
     * @param tagId
     */
    private static void processUrlProblems(int id, int tagId) {
        int wrapperId = getWrapperIdBySample(id); 
        String qry = "SELECT count(*) FROM url_problems WHERE tag_id=" + tagId + " AND  sample_id = " + id;
        CachedRowSet crs = DBAccess.select(qry);
        try {
            if (crs.next()) {
                int count, countProbs;
                count = getCountOfSample(id, tagId);
                countProbs = crs.getInt(1); 
                String status = "p";
                // If url_sample_count has no row for the tag, count is 0. Then 0/0 gives NaN,
                // which fails both thresholds and yields 'p', while n/0 with n > 0 gives Infinity
                // and yields 'x'. For example, 6 problems in a sample of 50 give 0.12, which is
                // 'x' for call_to_action_url (over 0.1) but 'p' for image1 (not over 0.25).
                double errorRate = (double)countProbs/count;
                //here we decide if we are going to fix the wrapper values 
                fixUrlProblems(wrapperId, tagId, errorRate, id);  
                if (tagId == CALL_TO_ACTION_URL_ID) {
                    if (errorRate > 0.1) {
                        status = "x"; 
                    }
                } else if (tagId == IMAGE1_ID) {
                    if (errorRate > 0.25 ) {
                        status = "x";
                    }
                }
                insertUrlStatus(tagId, wrapperId, status, id); 
            } else {
                insertUrlStatus(tagId, wrapperId, "p", id);
            }
        } catch (SQLException e) {
            log.error("Error while reading from row set.", e);            
        } 
        
    }

    /**
     * gets the size of the sample that is being checked 
     * @param id
     * @param tagId
     * @return
     */
    private static int getCountOfSample(int id, int tagId) {     
        String select = "SELECT count FROM  url_sample_count  WHERE url_sample_id = ? AND tag_id = ? ";
        ArrayList<TypeValue> tv = new ArrayList<>();
        tv.add(new TypeValue(Types.INTEGER, id));
        tv.add(new TypeValue(Types.INTEGER, tagId)); 
        CachedRowSet crs = DBAccess.select(select, tv);        
        int count;
        try {
            if (crs.next()) {
                count = crs.getInt("count");
                return count;
            } 
        } catch (SQLException e) {
            log.error("Error while reading from row set.", e);            
        }
        return 0; 
    }

    /**
     * insert url problem for each result to the url_problem table  
     * @param url
     * @param exception
     * @param resultId
     * @param vWrapperId
     * @param tagName
     * @param tagSchema
     */
    public static void insertUrlProblem(String url, String exception, int resultId, int vWrapperId, String tagName, String tagSchema) {    
        Integer tagId = DBCms.getTagId(tagName, tagSchema); 
        // sample_id is the sample that queued this result's url for the tag (processUrlProblems counts by it)
        String qry = "INSERT INTO url_problems(result_id,v_wrapper_id, url,exception,tag_id,sample_id) VALUES(?,?,?,?,?," +
                "(SELECT max(url_sample_id) FROM url_queue WHERE result_id = ? AND type = ?))";
        ArrayList<TypeValue> tv = new ArrayList<>();
        tv.add(new TypeValue(Types.INTEGER, resultId));
        tv.add(new TypeValue(Types.INTEGER, vWrapperId));
        tv.add(new TypeValue(Types.VARCHAR, url));
        tv.add(new TypeValue(Types.VARCHAR, exception));
        tv.add(new TypeValue(Types.INTEGER, tagId)); 
        tv.add(new TypeValue(Types.INTEGER, resultId));
        tv.add(new TypeValue(Types.INTEGER, tagId));
        DBAccess.insert(qry, tv);
    }
    
    /**
     * helper method that gets the wrapper id for a sample 
     * @param id
     * @return
     */
    private static int getWrapperIdBySample(int id) {
        String qry = "SELECT wrapper_id FROM url_sample WHERE url_sample_id= " + id; 
        CachedRowSet crs = DBAccess.select(qry);
        try {
            if (crs.next()) {
                return crs.getInt("wrapper_id");
            } 
        } catch (SQLException e1) {
            LOGGER.error("Error reading from database.", e1);
        }
        return 0;
    }

    /**
     * updates the wrapper_url_status table
     * @param tagId
     * @param wrapperId
     * @param status
     * @param sampleId
     */
    private static void insertUrlStatus(int tagId, int wrapperId, String status, int sampleId) {
        // Deleting and then inserting leaves a single row per wrapper and tag. Its last_checked
        // value drives the 5-day exclusion in getPossibleWrapperIds.
        String delete = "DELETE FROM wrapper_url_status WHERE wrapper_id = ? and tag_id = ?"; 
        ArrayList<TypeValue> tv = new ArrayList<>(); 
        tv.add(new TypeValue(Types.INTEGER, wrapperId)); 
        tv.add(new TypeValue(Types.INTEGER, tagId)); 
        DBAccess.update(delete, tv);
        String insert = "INSERT INTO wrapper_url_status (wrapper_id, tag_id, status, last_url_sample_id, last_checked)" + 
                "VALUES (?,?,?,?,now())";
        tv = new ArrayList<>();
        tv.add(new TypeValue(Types.INTEGER, wrapperId)); 
        tv.add(new TypeValue(Types.INTEGER, tagId)); 
        tv.add(new TypeValue(Types.VARCHAR, status)); 
        tv.add(new TypeValue(Types.INTEGER, sampleId));
        DBAccess.insert(insert, tv);
    }

    /** 
     * this is where we decide if we are going to fix this wrapper 
     * @param wrapperId
     * @param tagId
     * @param errorRate
     * @param urlSampleId
     */
    private static void fixUrlProblems(int wrapperId, int tagId, double errorRate , int urlSampleId) {
        if (tagId == CALL_TO_ACTION_URL_ID) {
            if (errorRate >0.1) { //THRESHOLD
                // The status is written before getLastXedSamples so that the current sample is one
                // of the three being counted.
                updateUrlSampleStatus(urlSampleId, "x", CALL_TO_ACTION_URL_ID);  

                int lastXed = getLastXedSamples(wrapperId, CALL_TO_ACTION_URL_ID); 
                // Action is taken only when all of the three most recent samples for this tag
                // failed, this one included.
                if (lastXed >= 3) { //3 samples 
                    // updateWrapperStatus must run before cancelActivePlan, since it returns the
                    // v_wrapper ids that cancelActivePlan consumes.
                    List<Integer> vwids = updateWrapperStatus(wrapperId);
                    updateResultStatus(wrapperId);
                    cancelActivePlan(vwids);
                }
            } else {
                updateUrlSampleStatus(urlSampleId, "p", CALL_TO_ACTION_URL_ID);                
            }
            
        } else if (tagId == IMAGE1_ID) {
            if (errorRate > 0.25) {
                updateUrlSampleStatus(urlSampleId, "x", IMAGE1_ID);
                int lastXed = getLastXedSamples(wrapperId, IMAGE1_ID);
                if (lastXed >=3) {
                    // Once the image1 field has been retagged, this check returns true, so the
                    // retag and the refacet inserts happen at most once per wrapper.
                    boolean tagAlreadyChanged = isMarkedAsBadImage(wrapperId); 
                    if (!tagAlreadyChanged) {                        
                        updateTag(wrapperId);                
                        updateResultFacets(wrapperId); 
                    }
                }
            } else {
                updateUrlSampleStatus(urlSampleId, "p", IMAGE1_ID);
            }
        }
    }

    /** 
     * Tells you how many of the last 3 samples for the wrapper and tag were xed
     * @param wrapperId
     * @param tagId
     * @return
     */
    private static int getLastXedSamples(int wrapperId, int tagId) {
        // This counts 'x' rows among only the three newest samples by date_created, so the result
        // is always in the range 0..3.
        String qry = " SELECT count(*) FROM (SELECT usc.status FROM url_sample_count usc JOIN url_sample us on us.url_sample_id = usc.url_sample_id WHERE wrapper_id =? AND tag_id = ? ORDER BY date_created DESC LIMIT 3) " 	+ 
                "AS FOO WHERE status = 'x'";
        ArrayList<TypeValue> tv = new ArrayList<>(); 
        tv.add(new TypeValue(Types.INTEGER, wrapperId)); 
        tv.add(new TypeValue(Types.INTEGER, tagId));
        CachedRowSet crs = DBAccess.select(qry, tv);
        try {
            if (crs.next()) {
                int count = crs.getInt(1);
                return count; 
            }
        } catch (SQLException e) {
            log.error("Error while reading from row set.", e);            
        }
        return 0; 
    }
    
    /**
     * sets the status of the url sample for a tag
     * @param urlSampleId
     * @param status
     * @param tagId
     */
    private static void updateUrlSampleStatus(int urlSampleId, String status, int tagId) {
        String qry = "UPDATE url_sample_count SET status = ? WHERE tag_id = ? AND url_sample_id = ?"; 
        ArrayList<TypeValue> tv = new ArrayList<>(); 
        tv.add(new TypeValue(Types.VARCHAR, status));
        tv.add(new TypeValue(Types.INTEGER, tagId));
        tv.add(new TypeValue(Types.INTEGER, urlSampleId)); 
        DBAccess.update(qry, tv);
    }

    /**
     * find active plan for this wrapper and cancel it - 
     * we need to find a better way to do this than to call this method for each active plan 
     * @param vwids 
     */
    private static void cancelActivePlan(List<Integer> vwids) {  
        for (Integer vwid : vwids) {
            // One cancel call is made per v_wrapper id that was 'p' before updateWrapperStatus
            // ran.
            DBCrawl.cancelPlanStep(null, null, vwid);    
        }
    }

    /**
     * return if we have this field already marked as no display 
     * @param wrapperId
     */
    private static boolean isMarkedAsBadImage(int wrapperId) {
        String qry = "SELECT wf.field_id  FROM wrappers w JOIN dtypes d on w.output_dtype=d.dtype_id" + 
                "  JOIN dtype_wrapper_fields dwf on dwf.dtype_id=d.dtype_id JOIN wrapper_fields wf on wf.field_id=dwf.field_id" + 
                " JOIN tags t on wf.tag_id=t.tag_id where wf.tag_id=" + AUTO_NO_DISPLAY_ID + " AND w.wrapper_id = " + wrapperId; 
        CachedRowSet crs = DBAccess.select(qry);
        try {
            if (crs.next()) {
                return true; 
            }
        } catch (SQLException e) {
            log.error("Error while reading from row set.", e);            
        }
        return false;
    }
    
    /**
     * changes the tag of the image-1 field to AUTO_NO_DISPLAY in the wrapper_fields
     * @param wrapperId
     */
    private static void updateTag(int wrapperId) {
        // The wrapper's image1 field is switched to the AUTO_NO_DISPLAY tag, and
        // isMarkedAsBadImage looks for exactly that tag.
        String update = " UPDATE wrapper_fields SET tag_id = " + AUTO_NO_DISPLAY_ID + " " +  
                "WHERE field_id in (SELECT wf.field_id  FROM wrappers w JOIN dtypes d on w.output_dtype=d.dtype_id" + 
                "  JOIN dtype_wrapper_fields dwf on dwf.dtype_id=d.dtype_id JOIN wrapper_fields wf on wf.field_id=dwf.field_id" + 
                " JOIN tags t on wf.tag_id=t.tag_id where wf.tag_id=" + IMAGE1_ID + " AND w.wrapper_id = " + wrapperId +  
                                ")";
        DBAccess.update(update); 
    }
    
    private static void updateResultStatus(int wrapperId) {
        String resultSelect = "(SELECT psr.result_id FROM plan_step_result psr JOIN plan_step ps ON ps.plan_step_id = psr.plan_step_id" + 
                " WHERE wrapper_id = " + wrapperId + ")";
        // This marks every result ever produced by the wrapper's plan steps, not only the sampled
        // ones.
        String update = "UPDATE  result SET status = 'ax' WHERE result_id in " + resultSelect; 
        DBAccess.update(update);
    }
    private static List<Integer> updateWrapperStatus(int wrapperId) {
        List<Integer> vWrapperIds = new ArrayList<>();
        // The ids are read before the update, because afterwards their status is 'ax' and this
        // select would no longer find them.
        String select = "SELECT v_wrapper_id FROM v_wrappers WHERE status_code = 'p' AND wrapper_id = " + wrapperId;
        CachedRowSet crs = DBAccess.select(select);
        try {
            while (crs.next()) {
                vWrapperIds.add(crs.getInt("v_wrapper_id")); 
            }
        } catch (SQLException e1) {
            log.error("Error while reading from row set.", e1);            
        }
        String update = "UPDATE  v_wrappers SET status_code  = 'ax' WHERE status_code = 'p' AND wrapper_id = " + wrapperId;
        DBAccess.update(update);
        return vWrapperIds; 
    }

    /**
     * inserts the results of this wrapper into refacet_result for refaceting 
     * @param wrapperId
     */
    private static void updateResultFacets(int wrapperId) {
        String resultSelect = "(SELECT psr.result_id FROM plan_step_result psr JOIN plan_step ps ON ps.plan_step_id = psr.plan_step_id" + 
                " WHERE wrapper_id = " + wrapperId + ")";
        // Duplicate refacet_result rows are avoided only through the isMarkedAsBadImage guard in
        // the caller.
        String update = "INSERT INTO refacet_result (result_id) " + resultSelect; 
        DBAccess.update(update);
    }

    /**
     * This is a second logger for the same class. getPossibleWrapperIds, closeCompletedSamples and
     * getWrapperIdBySample use it.
     */
    private static final Logger LOGGER = LogManager.getLogger(DBUrl.class);

    
}
