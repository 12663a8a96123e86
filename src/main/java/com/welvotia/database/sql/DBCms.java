package com.welvotia.database.sql;

import com.welvotia.util.StructureManip;
import com.welvotia.util.containers.Category;
import com.welvotia.util.containers.NameValue;
import com.welvotia.util.containers.Pair;
import com.welvotia.util.containers.ResultProps;
import com.welvotia.util.containers.TimePoint;
import com.welvotia.util.containers.TimeRange;
import com.welvotia.util.containers.Triple;
import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;
import com.welvotia.util.exception.DBRTException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;
import javax.sql.rowset.CachedRowSet;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.json.simple.JSONObject;

/**
 * Methods used by CMS servlet
 * 
 *
 */
public class DBCms {

    private static Logger log = LogManager.getLogger(DBCms.class);
	

	
	/**
	 * @param limit Number of entries you want to get.
	 * @return list of rows, each row a list of name/value pairs
	 */
	public static List<ArrayList<NameValue>> getLatestUserEdits(int limit){
		String qry = "select * from entity_exception where approved is null and customer_id is null "
				+ "and latitude is null and longitude is null order by date_created desc limit " + limit;
		CachedRowSet crs = DBAccess.select(qry);	
		return StructureManip.crs2ArrayList(crs);
	}
	
	public static List<String[]> searchVenues(String name, String address, String city, String state){
		
		String qry = "SELECT entity_id, venue_name, venue_address, venue_city, venue_state FROM venue WHERE ";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		boolean first = true;
		if(name != null){
			qry += "venue_name ilike ? ";
			tv.add(new TypeValue(Types.VARCHAR, "%" + name + "%"));
			first = false;
		}
		if(address != null){
			if(!first)
				qry += " AND ";
			else
				first = false;
			qry += "venue_address ilike ? ";
			tv.add(new TypeValue(Types.VARCHAR, "%" + address + "%"));
		}
		if(city != null){
			if(!first)
				qry += " AND ";
			else
				first = false;
			qry += "venue_city ilike ? ";
			tv.add(new TypeValue(Types.VARCHAR, "%" + city + "%"));
		}
		if(state != null){
			if(!first)
				qry += " AND ";
			else
				first = false;
			qry += "venue_state ilike ? ";
			tv.add(new TypeValue(Types.VARCHAR, "%" + state + "%"));
		}
		qry += (first ? "" : " AND ") + "entity_id is not null ";
		qry += " AND entity_id != -1 ";
		qry += "LIMIT 50";
		
		List<String[]> result = new ArrayList<>();
		
		CachedRowSet crs = DBAccess.select(qry, tv);
		try {
			while(crs.next()){
				String[] row = new String[5];
				row[0] = crs.getLong("entity_id") + "";
				row[1] = crs.getString("venue_name");
				row[2] = crs.getString("venue_address");
				row[3] = crs.getString("venue_city");
				row[4] = crs.getString("venue_state");
				
				result.add(row);
			}
		} catch (SQLException e) {
			throw new DBRTException(e);
		}
		
		return result;
	}
	
	
	//region: basic UPDATES
    /**
     * @description Updates the status of a job record in the jobs table
     * @param jobId The job id record to update 
     * @param status The job status
     * @param msg The job status message
     */
    public static void updateJobRecord(Integer jobId,  String status, String msg) {
        StringBuffer update = new StringBuffer();
        update.append("UPDATE jobs SET status = ?, msg = ?, date_finished = now() WHERE job_id = ?");

        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
        tv.add(new TypeValue(Types.VARCHAR, status));
        tv.add(new TypeValue(Types.VARCHAR, msg));
        tv.add(new TypeValue(Types.INTEGER, jobId));

        DBAccess.update(update, tv);
    }

    /**
     * Updates the site_review record with the chosen status_code 

     * @param id The site review id
     * @param newStatus The new status code for the site review record
     */		
    public static void updateSiteReviewStatus(Integer id, String newStatus) {
    	final String qry = "UPDATE site_review SET status_code = ? WHERE site_review_id = "+id;
    	ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
    	tv.add(new TypeValue(Types.VARCHAR, newStatus));
    	DBAccess.update(qry, tv);
    }//end updateSiteReviewStatus

    
    /**
     * @description updates status of a record in the site_review table and v_wrappers table
     * @param id
     * @param newStatus 
     */
    public static void updateSiteReviewStatusAndVWrappers(Integer id, String newStatus) {
    	
    	String qry = "UPDATE site_review SET status_code = ? WHERE site_review_id = " + id;
    	ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
    	tv.add(new TypeValue(Types.VARCHAR, newStatus));
    	
    	DBAccess.update(qry, tv);
    	
    	if(newStatus.equals("xx")) {
    		qry = "UPDATE v_wrappers SET status_code = '" + newStatus + "' " +
    				"WHERE wrapper_id IN (SELECT wrapper_id FROM wrappers WHERE site_review_id = " + id + ")";
    		DBAccess.update(qry);
    	}
    }

    
    /**
     * @description Methos is used to update the frame_Load field of the site review table
     * @param id ID of a site Review
     * @param newVal new field value (t/f)
     */
    public static void updateSiteReviewFrameLoad(Integer id, String newVal) {
    	final String qry = "UPDATE site_review SET frame_load = CAST(? AS BOOLEAN) WHERE site_review_id = "+id;
    	ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
    	tv.add(new TypeValue(Types.VARCHAR, newVal));
    	DBAccess.update(qry, tv);
    }
    
    
    /**
     * Turns reservation off by removing locked_by, locked_date
     * @param siteReviewId site_review_id of the record to unlock
     */
	public static void unlockSiteReview(int siteReviewId) {
		final String qry = "UPDATE site_review SET locked_by = null, locked_date = null WHERE site_review_id = "+siteReviewId;
		DBAccess.update(qry);
	}
    
    
	/**
	 * Updates the site_review rating
	 * 
	 * @param siteReviewId primary key of the review
	 * @param rating integer in the range 1..5
	 */
	public static void updateSiteReviewRating(String siteReviewId, int rating) {
		final String qry = "UPDATE site_review SET rating = ? WHERE site_review_id = ?";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, rating));
		tv.add(new TypeValue(Types.INTEGER, Integer.valueOf(siteReviewId.trim())));
		DBAccess.update(qry, tv);
	}
	
	/**
	 * 
	 * @description Inserts a new QA jar record and updates the corresponding site review record to the status
	 * of waiting for Quality Assurance 
	 * @param siteReviewId The site review id 
	 * @param jarFileName The jar file name
	 * @return the jarId of the inserted record
	 */
	public static Integer updateQAJar(Integer siteReviewId, String jarFileName) {
		
		//insert the new jar record
		Integer jarId = insertQAJar(siteReviewId, jarFileName);
		
		final String qry = "UPDATE site_review SET status_code = 'wqa' WHERE site_review_id = "+siteReviewId;
		DBAccess.update(qry);
		
		return jarId;
	}
	
	
	
	
	public static void updateSiteReviewRecord(
			Integer userId,
			String siteReviewId, String status,
			String domainContent, String interestingContent, String usContent,
			String businessCoverage, String regionality, String notes)
	{
		// the content flags are passed as text "t" or "f"; a null flag stays null
		Boolean hasDomain = null; 
		if (domainContent != null) {
			hasDomain = new Boolean(domainContent.equals("t"));
		}

		Boolean hasInterest = null; 
		if (interestingContent != null) {
			hasInterest = new Boolean(interestingContent.equals("t"));
		}
		
		Boolean hasUS = null; 
		if (usContent != null) {
			hasUS = new Boolean(usContent.equals("t"));
		}
				
		StringBuffer update = new StringBuffer();
		update.append("UPDATE site_review SET ");
		update.append("status_code = ?, interesting_content = ?, us_content=?, business_coverage=?, regionality=?, ");
		update.append("fr_notes=?, locked_by = null, locked_date = null, last_update_by = ?, last_update=now(), fits_primary_domain = ? ");
		update.append("WHERE site_review_id = ?"); 

		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.VARCHAR, status));
		tv.add(new TypeValue(Types.BOOLEAN, hasInterest));
		tv.add(new TypeValue(Types.BOOLEAN, hasUS));
		tv.add(new TypeValue(Types.VARCHAR, businessCoverage));
		tv.add(new TypeValue(Types.VARCHAR, regionality));
		tv.add(new TypeValue(Types.VARCHAR, notes));
		tv.add(new TypeValue(Types.INTEGER, userId));
		tv.add(new TypeValue(Types.BOOLEAN, hasDomain));
		tv.add(new TypeValue(Types.INTEGER, Integer.valueOf(siteReviewId.trim())));

		DBAccess.update(update, tv);
	}
	//endregion
    
    //region: insert support
    /**
     * This overloaded method is for use when no search phrases are 
     * being used
     * @param userId The logged in user
     * @param nodeId The primary domain / category of the site
     * @param siteDomain The site domain name (ex yourdomain.com)
     * @param primaryUrl An individual page underneath the domain 
     * @return The number of records that were inserted (1, or 0 if the domain or url is empty)
     */
    public static int updateSiteReview(Integer userId, Integer nodeId, String siteDomain,
    		String primaryUrl)
    {
    	ArrayList<String> siteDomainAL = new ArrayList<String>();    	
    	siteDomainAL.add(siteDomain);
    	
    	ArrayList<String> primaryUrlAL = new ArrayList<String>();    	
    	primaryUrlAL.add(primaryUrl);
    	
    	ArrayList<String> pUrlTitleAL = new ArrayList<String>();    	
    	pUrlTitleAL.add("");
    	
    	ArrayList<String> matchedTermsAL = null;

    	
    	ArrayList<String> numMatchedTermsAL = new ArrayList<String>();    	
    	numMatchedTermsAL.add("0");    	
    	
    	ArrayList<String> pUrlExtractAL = new ArrayList<String>();    	
    	pUrlExtractAL.add("");

    	return updateSiteReview(userId, nodeId, siteDomainAL, primaryUrlAL,
    			pUrlTitleAL, pUrlExtractAL, matchedTermsAL, numMatchedTermsAL);
    }
    
	/**
     * @description Used to insert records to the following tables:
     * fodder_batch (a record to relate site_review records to)
     * site_review
     * search_phrase and site_review_search_phrase (when matched terms are given)
     * audit_cms 
     * 
     * @param userId The logged in user.
     * @param primaryDomain The primary domain / category of the site(s).
     * @param siteDomainAL The site(s) domain name (ex yourdomain.com). 
     * @param primaryUrlAL An individual page underneath the domain (should be the home page).
     * for this site_review record.
     * @param pUrlTitleAL The title of the primaryUrl this site_review refers to, if we have one 
     * @param pUrlExtractAL The description of the primary Url, if we have one
     * @param matchedTermsAL The comma-separated 'search terms' per site that we used for the search engines
     * in creating this site review, or null if there are none
     * @param numMatchedTermsAL The number of matched search terms in the search engine per site.
     * @return The number of records inserted (ie.. the number of entries with a non-empty domain and url)
     */
    public static int updateSiteReview(Integer userId, Integer primaryDomain, ArrayList<String> siteDomainAL,
    		ArrayList<String> primaryUrlAL, ArrayList<String> pUrlTitleAL,
    		ArrayList<String> pUrlExtractAL, ArrayList<String> matchedTermsAL,
    		ArrayList<String> numMatchedTermsAL)
    {
    	// one session throughout, as currval only reads a sequence this session advanced
    	Connection conn = DBAccess.getConnection();
    	try {
    	String createBatch = "INSERT INTO fodder_batch (added_date) VALUES (now())";
		DBAccess.update(createBatch, conn);
		
		//Insert the site_review records
		StringBuffer insert = new StringBuffer();
		insert.append("INSERT INTO site_review ");
		insert.append("(fodder_batch_id, site_id, status_code, review_url, summary, title, search_term_hits, primary_domain, last_update_by, last_update) ");
		insert.append("VALUES ( ");
		insert.append("(select currval('fodder_batch_fodder_batch_id_seq')), ");
		insert.append("(select site_id from sites where domain_name=?), ");
		insert.append("'found', ?, ?, ?, ?, ?, ?, now() ");
		insert.append(");");
		
		String qryLastId = "select currval('site_review_site_review_id_seq')"; 
		
		int siteReviewId = 0;
		
		int retval = 0;

		for (int i = 0; i < primaryUrlAL.size(); i++) {

			if (	//this is valid data
					(	(siteDomainAL.get(i) != null) &&
						(!siteDomainAL.get(i).trim().equals("")) 
					) &&
					(	(primaryUrlAL.get(i) != null) && 
					    (!primaryUrlAL.get(i).trim().equals("")) 
					)
				)
			{
				retval++;

				Integer matched = null;
				if (
						(numMatchedTermsAL.get(i) != null) && 
						(!numMatchedTermsAL.get(i).trim().equals(""))
					)
				{
					matched = new Integer(numMatchedTermsAL.get(i));
				}	
				
				ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
				tv.add(new TypeValue(Types.VARCHAR, siteDomainAL.get(i)));
				tv.add(new TypeValue(Types.VARCHAR, primaryUrlAL.get(i)));
				tv.add(new TypeValue(Types.VARCHAR, pUrlExtractAL.get(i)));
				tv.add(new TypeValue(Types.VARCHAR, pUrlTitleAL.get(i)));
				tv.add(new TypeValue(Types.INTEGER, matched));
				tv.add(new TypeValue(Types.INTEGER, primaryDomain.intValue()));
				tv.add(new TypeValue(Types.INTEGER, userId.intValue()));
				DBAccess.update(insert, tv, conn);

				CachedRowSet rs3 = DBAccess.select(qryLastId, conn, true);                        

				try {
					if (rs3.next()) {
						siteReviewId = rs3.getInt("currval");
					}
				} catch (SQLException e) {
					throw new DBRTException(e);
				}
				
				if (matchedTermsAL != null) {
					insertMatchedSearchTerms(matchedTermsAL.get(i), siteReviewId);
				}				
				
				//Insert the audit record
				insertAuditRecord(userId, siteReviewId);
				
			} // end if we have data
		} // end for each site_review
		
		return retval;
    	} finally {
    		DBAccess.close(conn);
    	}
    }
    
	
	/**
	 * @description Used to insert records to the site table
	 * @param userId The logged in user.
	 * @param siteDomain The site(s) domain name (ex yourdomain.com).
	 */
	public static void updateSite(Integer userId, String siteDomain)
	{
		ArrayList<String> siteDomainAL = new ArrayList<String>();
		siteDomainAL.add(siteDomain);

		ArrayList<String> totSitePages = new ArrayList<String>();
		totSitePages.add("0");
		
		ArrayList<String> titles = new ArrayList<String>();
		titles.add("");
		
		ArrayList<String> summaries = new ArrayList<String>();
		summaries.add("");
		
		updateSites(userId, siteDomainAL, totSitePages, titles, summaries);
	}
	
	
    /**
     * @description Used to insert records to the site table
     * @param userId The logged in user.
     * @param siteDomainAL The site(s) domain name (ex yourdomain.com).
     * @param totSitePages The number of pages the site has in total
     * @param titles The title of the site, if we have one 
     * @param summaries The description of the site, if we have one
     */
    public static void updateSites(Integer userId, 
    		ArrayList<String> siteDomainAL,
    		ArrayList<String> totSitePages,
    		ArrayList<String> titles,
    		ArrayList<String> summaries)
    {
		for (int i = 0; i < siteDomainAL.size(); i++) {

			if (	//this is valid data
					(siteDomainAL.get(i) != null) &&
					(!siteDomainAL.get(i).trim().equals("")) 
				)
			{
				String countSQL = "SELECT COUNT (domain_name) AS thecount " +
						"FROM sites WHERE domain_name = ?";
				ArrayList<TypeValue> countTv = new ArrayList<TypeValue>();
				countTv.add(new TypeValue(Types.VARCHAR, siteDomainAL.get(i)));
						
				CachedRowSet rs = DBAccess.select(countSQL, countTv);                        
				
				int count = 0;
						
				try {
					if (rs.next()) {
						count = rs.getInt("thecount");
					}
				} catch (SQLException e) {
					throw new DBRTException(e);
				}				

				if (count == 0) { //if this site hasn't been entered yet
					// then insert it.
					Integer totPages = null;
		    		if (	(totSitePages.get(i) != null) && 
		    	    		(!totSitePages.get(i).trim().equals(""))
		    			)
					{
		    			totPages = new Integer(totSitePages.get(i));
					}	
					
			    	StringBuffer insert = new StringBuffer();
					insert.append("INSERT INTO sites (domain_name, num_pages, title, summary, added_date, added_user, added_process) ");
					insert.append("VALUES (?, ?, ?, ?, now(), ?, 'fg')");

					ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
					
					tv.add(new TypeValue(Types.VARCHAR, siteDomainAL.get(i)));
					tv.add(new TypeValue(Types.INTEGER, totPages));
					tv.add(new TypeValue(Types.VARCHAR, titles.get(i)));
					tv.add(new TypeValue(Types.VARCHAR, summaries.get(i)));
					tv.add(new TypeValue(Types.INTEGER, userId));
					DBAccess.insert(insert, tv);
				}
				
			} // end if we have data
		} // end for each site
		
		// ** this only adds sites, it does not delete them
    }

    /**
     * For site review page - reserves this site review record for the specified user
     * This record will not be visible/available to other users for a period of time
     * @param siteReviewId site_review_id of the record to reserve
     */
    public static void lockSiteReview(int siteReviewId, Integer userId) {
		final String qry = "UPDATE site_review SET locked_by = '" + userId + "', locked_date = now() WHERE site_review_id = "+siteReviewId;
		DBAccess.update(qry);
	}
	//endregion
    
    
	//region: VTable Support
	/**
	 * Looks up the facet of the wrapper field this input belongs to, selects the
	 * perfect matches for the host name and input value, and inserts each match
	 * into the wrapper_field_input_mapping table.
	 * 
	 * @param wrapperFieldInputId The wrapper_field_inputs_id that identifies the wrapper 
	 * that the CMS user is currently viewing/editing/reviewing
	 * @param wrapperHostName Used to narrow in to VTable record sets
	 * @param inValue used to narrow in to VTable record sets
	 * @return A CachedRowSet with the perfect matches
	 */
	public static CachedRowSet insertPerfectMatches(Integer wrapperFieldInputId, String wrapperHostName, String inValue) {
		
		Integer wrapperFieldId = DBVW.selectWrapperFieldIdFromInputId(wrapperFieldInputId);

		String facet = DBVW.selectWrapperFieldFacet(wrapperFieldId);
		
		//Select matched VTable records from the VTable
		CachedRowSet crs = selectPerfectMatches(facet, wrapperHostName, inValue);
	
		String insert = null;
		if("com.welvotia.wrapper.inputfacet.DomainFacet".equals(facet)) {
			insert = "INSERT INTO wrapper_field_input_mapping (wrapper_field_input_id, node_id) VALUES (?, ?)";
		} else {
			insert = "INSERT INTO wrapper_field_input_mapping (wrapper_field_input_id, location_id) VALUES (?, ?)";
		}
		
		try {
			// inserting perfect matches into the wrapper_field_input_mapping
			// for auto mapping
			while(crs.next()) {
				Integer nodeId = crs.getInt("node_id");
				
				ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
				tv.add(new TypeValue(Types.INTEGER, wrapperFieldInputId));
				tv.add(new TypeValue(Types.INTEGER, nodeId));				
				DBAccess.insert(insert, tv);
			}
			
			crs.beforeFirst();
			
		} catch (SQLException e) {
			throw new DBRTException(e);
		}
		
		return crs;
	}
	
	/**
	 * Inserts a record into the wrapper_field_output_mapping table
	 *  
	 * @param wrapperFieldId A wrapper field id (corresponds with an output field on a specific wrapper)
	 * @param value The user provided term for this specific output field.  The term the user
	 * uses to reference a specific output field.
	 * @param nodeId This represents the user's chosen term (ie. this value) to represent the 
	 * output field (wrapper_field_id) (ie. this wrapper_field_id)
	 * @return The id corresponding with the newly inserted record
	 */
	public static Integer insertWrapperOutputMapping(Integer wrapperFieldId, String value, Integer nodeId) {
		
		Integer retval = DBAccess.getNextSeq("wrapper_field_output_mapping_wrapper_field_output_mapping_i_seq");
		
		//Insert the record
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, retval));
		tv.add(new TypeValue(Types.INTEGER, wrapperFieldId));
		tv.add(new TypeValue(Types.VARCHAR, value));
		tv.add(new TypeValue(Types.INTEGER, nodeId));
		DBAccess.insert("INSERT INTO wrapper_field_output_mapping (wrapper_field_output_mapping_id, wrapper_fields_id, value, node_id) " +
					"VALUES (?, ?, ?, ?)", tv);
		
		return retval;
	}
	
	/**
	 * Delete a wrapper_field_output_mapping record from this wrapper_field_output_mapping_id 
	 * @param wrapperFieldOutputMappingId The wrapper_field_output_mapping_id corresponding with the record to 
	 * delete.
	 */
	public static void deleteWrapperOutputMapping(Integer wrapperFieldOutputMappingId) {
		if (wrapperFieldOutputMappingId == null) {
			return;
		}

		final String delete = "DELETE FROM wrapper_field_output_mapping WHERE wrapper_field_output_mapping_id = " + wrapperFieldOutputMappingId;
		DBAccess.update(delete);
	}


	
	/**
	 * Selects all wrapper_field_output_mapping records corresponding with this specific
	 * wrapper_field_id, value pair. ie. This is all the mappings for a specific output
	 * field (wrapper_field_id) for a given value which is represented by the node_id, for this 
	 * value.
	 * @param wrapperFieldId A wrapper_field_id that corresponds with an output_field ON a SPECIFIC wrapper
	 * @param value A user provided term for our output field
	 * @return A CachedRowSet that corresponds with this wrapper_field_id, value pair.
	 */
	public static CachedRowSet selectOutputMappingsForValue(Integer wrapperFieldId, String value) {
		final String query = 
				"SELECT wfom.wrapper_field_output_mapping_id, n.node_value " +
				"FROM wrapper_field_output_mapping wfom, nodes n " +
				"WHERE wrapper_fields_id = ? " +
				"AND value = ? " +
				"AND n.node_id = wfom.node_id";
		
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, wrapperFieldId));
		tv.add(new TypeValue(Types.VARCHAR, value));
		return DBAccess.select(query, tv);
	}
	
	//region: reports support db calls

	/**
	 * Insert a report record into the report table
	 * @param name The name of this report
	 * @param qry The text of the actual SQL that makes this report
	 * @param userId The user id of the author of the report
	 * @return The report id for the report that was inserted
	 */
	public static Integer insertReport(String name, String qry, Integer userId) {
		
		Integer retval = DBAccess.getNextSeq("report", "report_id");
		
		//Insert the record
		String insert = "INSERT INTO report (report_id, name, qry, created_by, status) VALUES (?, ?, ?, ?, 'p')";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, retval));
		tv.add(new TypeValue(Types.VARCHAR, name));
		tv.add(new TypeValue(Types.VARCHAR, qry));
		tv.add(new TypeValue(Types.INTEGER, userId));
		DBAccess.insert(insert, tv);
		
		return retval;
	}

	/**
	 * @description Runs the report's query from within the database, gets a java.sql.ResultSet out
	 * and turns it into a CachedRowSet for use in the CMS
	 * @param reportId This is the report in the reports table that the CMS user has chosen to run 
	 * @return The result of this query in a CachedRowSet
	 */
	public static CachedRowSet runReport(Integer reportId) {
		CachedRowSet retval = null;

		//Pull up the report record using reportId
		CachedRowSet crs = selectReport(reportId);
		
		try {
			if (crs.next()) {
				String theQry = crs.getString("qry");	
				
				//Run the report's query
				retval = DBAccess.select(theQry);
			}
		} catch (SQLException e) {
			throw new DBRTException(e);
		}

		return retval;
	}//end runReport
	
	
	
	/**
	 * @description Get all report records, if an optional name query string is passed in
	 * get only the title records that match that query
	 * @param likeStr An optional query string used to filter the title
	 * @return CachedRowSet containing all the report records
	 */
	public static CachedRowSet selectReports(String likeStr) {
		String qry = "SELECT name, report_id, qry FROM report WHERE status = 'p' ";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();

		if (likeStr != null && likeStr.trim().length() > 0) {
			qry += " AND name ilike ?";
			tv.add(new TypeValue(Types.VARCHAR, "%" + likeStr.trim() + "%"));
		} 
		qry += " ORDER BY name";

		return DBAccess.select(qry, tv);
	}//end selectReports

	
	
	/**
	 * @description Get the record in the report table corresponding with this reportId
	 * @param reportId The ID of the particular report we want to retrive
	 * @return CachedRowSet containing the row corresponding with this reportId
	 */
	public static CachedRowSet selectReport(Integer reportId) {
		String qry = "SELECT * FROM report WHERE report_id = ?";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, reportId));
		return DBAccess.select(qry, tv);
	}//end selectReport
	
	
	
	/**
	 * Sets this reports status in the report table to 'xp' ie: this is an expired report
	 * @param reportId
	 */
	public static void deleteReport(Integer reportId) {
		if (reportId == null) {
			return;
		}

		final String update = "UPDATE report SET status = 'xp' WHERE report_id = " + reportId;
		DBAccess.update(update);
	}//end deleteReport

	
	
	public static void insertReportRun(CachedRowSet crs, Integer reportId, Integer userId) {
		
		String insert = "INSERT INTO report_run (raw_crs, report_id, run_by) VALUES (?, ?, ?)";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.VARBINARY, crs));
		tv.add(new TypeValue(Types.INTEGER, reportId));
		tv.add(new TypeValue(Types.INTEGER, userId));
		DBAccess.insert(insert, tv);
	}
	
	
	
 	
	public static void deleteReportRun(Integer reportId) {
		
		if (reportId == null) return;
		
		String delete = "DELETE FROM report_run WHERE report_run_id = " + reportId;
		DBAccess.update(delete);
	}

	
	public static CachedRowSet selectReportsRun() {
		
		final String qry = 
			"SELECT rr.report_run_id, rr.run_date, r.name, u.username " +
			"FROM report_run rr " +
			"JOIN report r ON rr.report_id = r.report_id " +
			"JOIN users u ON u.user_id = r.created_by " +
			"ORDER BY run_date DESC";

		return DBAccess.select(qry);
	}//end selectReportsRun

	
	/**
	 * @description Selects a report_run record from the db using it's reportRunId
	 * It then gets the byte[] column out of the record and turns it back into 
	 * a CachedRowSet object so it can be used like the resultSet of any query executed on the db
	 * @param reportRunId
	 * @return
	 */
	public static CachedRowSet selectReportRun(Integer reportRunId) {
		
		CachedRowSet retval = null;

		String qry = "SELECT raw_crs FROM report_run WHERE report_run_id =" + reportRunId;

		CachedRowSet crs = DBAccess.select(qry);
		
		try {
			if (crs.next()) {
				byte[] buf = crs.getBytes("raw_crs");

				if (buf != null) {
					ObjectInputStream objectIn = null;
					try {
						objectIn = new ObjectInputStream(new ByteArrayInputStream(buf));
						retval = (CachedRowSet) objectIn.readObject();
					} catch (IOException e) {
						// Should never throw
						log.warn("", e);
					} catch (ClassNotFoundException e) {
						// Should never throw
						log.warn("", e);
					}	
				}
			}
		} catch (SQLException e) {
			throw new DBRTException(e);
		}
		return retval;
	}//end selectReportRun
	//endregion

	
	/**
	 * Inserts a new QA jar record for the site_review_id passed in
	 * Use to track the existing jar within the CMS interface
	 * before a site can move to production status 
	 * @param siteReviewId corresponding with the jar.
	 * @param jarFileName File name of the byte[]
	 * @return The jar Id of the jar record inserted
	 */
	private static Integer insertQAJar(Integer siteReviewId, String jarFileName) {
		Integer jarId = insertJar(siteReviewId, jarFileName);
		if (jarId == null) {
			throw new DBRTException("CMS Failed to obtain the jarId");
		}
		return jarId;
	}

	/**
	 * Marks any previous QA jar of this site review as deleted and inserts the new jar record
	 * @param siteReviewId corresponding with the jar.
	 * @param jarFileName File name of the byte[]
	 * @return The jar Id of the jar record inserted, or null if it could not be read back
	 */
	private static Integer insertJar(Integer siteReviewId, String jarFileName) {

		//If we have an existing record for this site_review (ie status = n) change the
		//status to deleted - ie. you can only have one jar record in an "n" status
		//on a specific site_review / jar record at any one time
		CachedRowSet prevQAJar = selectQAJar(siteReviewId);
		
		try {

			while (prevQAJar.next()) {
				Integer prevJarId = prevQAJar.getInt("jar_id");
				DBVW.updateJarStatus(prevJarId, "d"); //status return (deleted)	
			}

		} catch (SQLException e) {
			throw new DBRTException(e);
		}		

		//Insert the record into the DB
		String insert = "INSERT INTO jars (site_review_id, jar_file_name, status_code) VALUES (?, ?, 'n') RETURNING jar_id";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, siteReviewId));
		tv.add(new TypeValue(Types.VARCHAR, jarFileName));
		CachedRowSet crs = DBAccess.updateWithReturn(insert, tv);
		Integer retval = null;
		
		try {
			if (crs.next()) {
				retval = crs.getInt(1);
			}
		} catch (SQLException e) {
			throw new DBRTException(e);
		}
		
		return retval;
	}
	
	/**
	 * Inserts a record into the pages table in the DB
	 * Note: Only inserts a record if the URL is not redundant (within the entire pages table)
	 * 
	 * @param siteReviewId ID of the site_review that the page is associated with
	 * @param url Full URL of the page (may or may not be fully qualified)
	 * @param urlNote A description or note associated with this page
	 * @param title Title displayed to the public
	 * @param rating Ranking of the page
	 * @param addedId The user id of the FR who created this record
	 * @param addedProcess Selects the rating column: "pr" uses page_pr_rating, anything else page_structure_rating
	 */
	public static void insertPageRecord(int siteReviewId, 
											   String url, 
											   String urlNote, 
											   String title, 
											   String rating,
											   Integer addedId,
											   String addedProcess)
	{
		
		String countQry = "select count(*) as thecount from pages where url = ?";
		ArrayList<TypeValue> countTv = new ArrayList<TypeValue>();
		countTv.add(new TypeValue(Types.VARCHAR, url));
		StringBuffer insert = new StringBuffer();

		String ratingField = new String();	
		//pick the rating field based on the current process
        if(addedProcess.equals("pr")) {
           ratingField = "page_pr_rating";
	    }else{
	       ratingField = "page_structure_rating";	
	    }//end if else;
		
		insert.append("INSERT INTO pages (url, note, site_review_id, title, "+ratingField+", added_id, status, added_date, added_process) ");
		insert.append("VALUES (?, ?, ?, ?, ?, ?, 'fra', now(), 'fr')");
		
		CachedRowSet rs = DBAccess.select(countQry, countTv);
		int count = 0;
		
		try {
			if (rs.next()) {
				count = rs.getInt("thecount");		
			}
		} catch (SQLException e) {
			throw new DBRTException(e);
		}
		
		if (count == 0) { //This is a new URL
			
			ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
			tv.add(new TypeValue(Types.VARCHAR, url));
			tv.add(new TypeValue(Types.VARCHAR, urlNote));
			tv.add(new TypeValue(Types.INTEGER, new Integer(siteReviewId)));
			tv.add(new TypeValue(Types.VARCHAR, title));
			tv.add(new TypeValue(Types.INTEGER, new Integer(rating)));
			tv.add(new TypeValue(Types.INTEGER, addedId));
			DBAccess.insert(insert, tv);
		}//end if
		
		
	}
	
	
	/**
	 * Inserts a record into the site_review_domains for the given site_review_id and category 
	 * (category designated as an el in ontology)
	 * 
	 * @param siteReviewId site_review ID that we are inserting an review domains for 
	 * @param nodeId Node id of the category
	 */
	public static void insertReviewDomainRecord(String siteReviewId, int nodeId){
		StringBuffer insert = new StringBuffer();
		insert.append("INSERT INTO site_review_domains (site_review_id, node_id) ");
		insert.append("VALUES (?, ?)");
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, Integer.valueOf(siteReviewId.trim())));
		tv.add(new TypeValue(Types.INTEGER, nodeId));
		DBAccess.insert(insert, tv);
	}
	
	
	/**
	 * 
	 * @description Inserts a site_review_states record using the passed in stateCode
	 * @param siteReviewId The site review record that we are associating with this state
	 * @param stateCode the two digit state code for the state, always all captial letters
	 */
	public static void insertReviewStateRecord(String siteReviewId, String stateCode){
		StringBuffer insert = new StringBuffer();
		insert.append("INSERT INTO site_review_states ");
		insert.append("(site_review_id, state_code) ");
		insert.append("VALUES (?, ?)");
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, Integer.valueOf(siteReviewId.trim())));
		tv.add(new TypeValue(Types.VARCHAR, stateCode));
		DBAccess.insert(insert, tv);
	}	
	
	
	/**
	 * Inserts a record into the site_review_domains table for every category in the
	 * domains[] passed in 
	 * 
	 * @param siteReviewId site_review_id of the site_review record we are associating these categories with
	 * @param domains An array of category node ids
	 */
	public static void insertReviewDomainRecords(String siteReviewId, String[] domains){
	
		//Delete all rows associated with this siteReviewId - in the unlikely event that 
		//this method is called multiple times for this siteReviewId
		String delQry = "DELETE FROM site_review_domains WHERE site_review_id = ?";
		ArrayList<TypeValue> delTv = new ArrayList<TypeValue>();
		delTv.add(new TypeValue(Types.INTEGER, Integer.valueOf(siteReviewId.trim())));
		DBAccess.update(delQry, delTv);

		HashMap<String, String> domainsMap = new HashMap<String, String>();
		
		for (int i = 0; i < domains.length; i++) {
			String nextDomainStr = domains[i];
			if (!domainsMap.containsKey(nextDomainStr)) {
				domainsMap.put(nextDomainStr,nextDomainStr);
				int nextDomain = Integer.parseInt(nextDomainStr);
				insertReviewDomainRecord(siteReviewId, nextDomain);
			}
		}
	}


	/**
	 * 
	 * @description Inserts site_review_states records using the passed in states multi select string 
	 * @param siteReviewId The site review record that we are associating with this state
	 * @param states A multi-value string in which each separate value is a state code, separated by a comma
	 */
	public static void insertReviewStateRecords(String siteReviewId, String states){
		//Delete all rows associated with this siteReviewId - in the unlikely event that 
		//this method is called multiple times for this siteReviewId
		String delQry = "DELETE FROM site_review_states WHERE site_review_id = ?";
		ArrayList<TypeValue> delTv = new ArrayList<TypeValue>();
		delTv.add(new TypeValue(Types.INTEGER, Integer.valueOf(siteReviewId.trim())));
		DBAccess.update(delQry, delTv);

		HashMap<String, String> stateMap = new HashMap<String, String>();
		
		String[] splitStates = states.split(",");
		
		//for each of the comma separated values in the multi-select string
		for (int i = 0; i < splitStates.length;i++) {
			String nextState = splitStates[i].trim();
			if (!nextState.equals("")) {
				if (!stateMap.containsKey(nextState)) {
					stateMap.put(nextState,nextState);
					insertReviewStateRecord(siteReviewId, nextState);
				}
			}
		}
	}

	
	/**
	 * Uses the default status "fr"
	 * @param siteReviewId site_review_id of the site_review that we are associating the urls with 
	 * @param addedId The id of the user who added this record
	 * @param urls String array of urls that we are associating with this site
	 * @param urlNotes String array of URL notes which correspond with the passed in array elements
	 * of urls
	 * @param titles String array of url titles which titles with the passed in array elements
	 * of urls
	 * @param ratings  String array of url ratings which correspond with the passed in array elements
	 * of urls
	 */
	public static void insertPageRecords(String siteReviewId, 
											  Integer addedId, 
											  String[] urls, 
											  String[] urlNotes, 
											  String[] titles, 
											  String[] ratings) 
	{
		String status = "fr"; // default status
		insertPageRecords(siteReviewId, addedId, urls, urlNotes, titles, ratings, status);
		
	}
		
	/**
	 * @description For the passed in site_review_id, replaces the page records with one record for every URL
	 * passed in the urls[] array.  Insert includes title, note, rating and user who added the record 
	 * @param siteReviewId site_review_id of the site_review that we are associating the urls with 
	 * @param addedId The id of the user who added this record
	 * @param urls String array of urls that we are associating with this site
	 * @param urlNotes String array of URL notes which correspond with the passed in array elements
	 * of urls
	 * @param titles String array of url titles which titles with the passed in array elements
	 * of urls
	 * @param ratings  String array of url ratings which correspond with the passed in array elements
	 * of urls
     * @param status the process of the records you are inserting ("pr" keeps the existing structure ratings)
	 */
	public static void insertPageRecords(String siteReviewId, 
											  Integer addedId, 
											  String[] urls, 
											  String[] urlNotes, 
											  String[] titles, 
											  String[] ratings,
											  String status) 
	{
		// keep the existing structure ratings so they can be restored for 'pr'
		ArrayList<TypeValue> idTv = new ArrayList<TypeValue>();
		idTv.add(new TypeValue(Types.INTEGER, Integer.valueOf(siteReviewId.trim())));
		String selectQry = "SELECT url,page_structure_rating FROM pages WHERE site_review_id = ? AND page_structure_rating IS NOT NULL";
		CachedRowSet results = DBAccess.select(selectQry, idTv);

		// delete all the records associated with that particular site_review
		String deleteQry = "DELETE FROM pages WHERE site_review_id = ?";
		DBAccess.update(deleteQry, idTv);
		
		
		int bestRating = 3; // default
		if (urls == null) {
			updateSiteReviewRating(siteReviewId, bestRating);
			return; // no pages to insert
		}	

		int iSiteReviewId = Integer.parseInt(siteReviewId);
		String nextUrlNote = null;
		for (int i = 0; i < urls.length; i++) {
			int nextRating = Integer.parseInt(ratings[i]);
			if (nextRating < bestRating) {
				bestRating = nextRating;
			}
			if (urlNotes != null) {
				nextUrlNote = urlNotes[i];
			}
			insertPageRecord(iSiteReviewId, 
								  urls[i], 
								  nextUrlNote, 
								  titles[i], 
								  ratings[i],
								  addedId,
								  status
								  );
		}
		
		// restore the saved structure ratings when inserting as 'pr'
		if(results != null && status.equals("pr")) {
			try {
				while (results.next()) {
					
					if (results.getString("page_structure_rating") != null ) {
						ArrayList<TypeValue> restoreTv = new ArrayList<TypeValue>();
						restoreTv.add(new TypeValue(Types.INTEGER, Integer.valueOf(results.getString("page_structure_rating").trim())));
						restoreTv.add(new TypeValue(Types.VARCHAR, results.getString("url")));
						restoreTv.add(new TypeValue(Types.INTEGER, iSiteReviewId));
						DBAccess.update("UPDATE pages SET page_structure_rating = ? "
								+ "WHERE url = ? AND site_review_id = ?",
								restoreTv
								);
					}
					
				}
			} catch (SQLException e) {
				throw new DBRTException(e);
			}
		}
		
		updateSiteReviewRating(siteReviewId, bestRating);		
	}

	/**
	 * @description This adds a record to the site_review_search_phrase table
	 * 
	 * @param matchedTerms A comma-separated string of matched phrases that we are associating with this review
	 * @param siteReviewId Identifies one full site_review record
	 */
	private static void insertMatchedSearchTerms(String matchedTerms, int siteReviewId) {

    	String[] splitTerms = matchedTerms.split(",");

		//create each of the separate sitereview search phrase records
    	for(int i = 0; i < splitTerms.length; i++) {
    		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
    		tv.add(new TypeValue(Types.VARCHAR, splitTerms[i].trim()));
    		
    		
    		//First check to make sure that the search term actually exists in the 
    		//search_phrase table before we try to relate this site review to it
    		String countSearchPhrase = "SELECT COUNT(*) as count " +
    								   "FROM search_phrase " +
    								   "WHERE search_phrase = ?";

    		CachedRowSet rs2 = DBAccess.select(countSearchPhrase, tv);                        
    		int totalCount = 0;

    		try {
    			if (rs2.next()) {
    				totalCount = rs2.getInt("count");            
    			}
    		} catch (SQLException e) {
    			throw new DBRTException(e);
    		}

    		if (totalCount < 1) {//If we don't already have this search phrase
    			String insertPhrase = "INSERT INTO search_phrase (search_phrase) VALUES (?)";
    			DBAccess.insert(insertPhrase, tv);
    		}

    		StringBuffer insertMatchedTerms = new StringBuffer();
    		insertMatchedTerms.append("INSERT INTO site_review_search_phrase (site_review_id, search_phrase_id) ");
    		insertMatchedTerms.append("VALUES (" + siteReviewId + ", ");
    		insertMatchedTerms.append("(SELECT search_phrase_id FROM search_phrase WHERE search_phrase = ?))");

    		DBAccess.insert(insertMatchedTerms, tv);		
    	}
	}
	
	/**
	 * 
	 * @description Called when the site_review status is updated to 'found', inserts an audit_cms record for this change
	 * 
	 * @param userId The id of the user who made this change
	 * @param siteReviewId the site_review_id of the site_review record that was changed
	 */
	public static void insertAuditRecord(Integer userId, int siteReviewId) {
		StringBuffer auditInsert = new StringBuffer();
		auditInsert.append("INSERT INTO audit_cms (audit_date, user_id, process_code, site_review_id) ");
		auditInsert.append("VALUES (now(), " + userId + ", 'fg', " + siteReviewId + ")");		
		DBAccess.insert(auditInsert);
	}	


	/**
	 * Inserts a jobs record into the jobs table
	 * 
	 * @param userId The user to track back to regarding this job
	 * @param jobName The name of this job
	 * @param status The status of this job
	 * @param msg A message corresponding to the status/job
	 */
	public static Integer insertJobRecord(
			Integer userId, 
			String jobName, 
			String status, 
			String msg) 
	{
		StringBuffer insert = new StringBuffer();
		insert.append("INSERT INTO jobs (user_id, job_name, status, msg, date_created) ");
		insert.append("VALUES (?, ?, ?, ?, now()) ");
		insert.append("RETURNING job_id");

		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, userId));
		tv.add(new TypeValue(Types.VARCHAR, jobName));
		tv.add(new TypeValue(Types.VARCHAR, status));
		tv.add(new TypeValue(Types.VARCHAR, msg));

		int result = -1;
		CachedRowSet crs = DBAccess.updateWithReturn(insert.toString(), tv);
		try {
			if (crs.next()) {
				result = crs.getInt("job_id");
			}
		} catch (SQLException e) {
			throw new DBRTException("DBCms.insertJobRecord failed to get returned job_id");
		}
		return result;
	}


	/** 
	 * @description Updates the nodes table and the node_rel table with a new activity 
	 *                Sample activity names include: building a shed, jumping walls ... 
	 * @param nodeName The name of the newly inserted activity
	 * @param parentNodeId The node ID of the activity's parent domain ..ie Lawncare / Farming
	 * @return The node id of our new activity
	 */
	public static Integer insertActivityNode(String nodeName, Integer parentNodeId) {
		StringBuffer insert = new StringBuffer();

		insert.append("INSERT INTO nodes (node_value, node_type_id, visible) " +
				  	  "VALUES (?, (SELECT node_type_id FROM node_types WHERE node_type_code = 'domain'), 'false') " +
				  	  "RETURNING node_id");

		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.VARCHAR, nodeName));

		int seq = -1;
		CachedRowSet crs = DBAccess.updateWithReturn(insert.toString(), tv);
		try {
			if (crs.next()) {
				seq = crs.getInt("node_id");
			}
		} catch (SQLException e) {
			throw new DBRTException("DBCms.insertActivityNode failed to get returned node_id");
		}

		insert = new StringBuffer(); // reset buffer ..
		insert.append("INSERT INTO node_rel (parent, child) VALUES (?, ?)");
		tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, parentNodeId));
		tv.add(new TypeValue(Types.INTEGER, seq));
		DBAccess.insert(insert, tv);

		return seq;
	}
	//endregion

	
	
	
	//region: basic SELECTS
	/** 
	 * @description Gets all records from the jobs table
	 * @return The cached rowset of all jobs
	 */
	public static CachedRowSet selectJobs() {
		final String qry = "SELECT job_id, job_name, user_id, date_created, date_finished, status, msg FROM jobs";
        return DBAccess.select(qry);
	}

	/**
	 * Gets all of the tags in the tags table
	 * 
	 * @return	result set of all tags
	 */
	public static CachedRowSet selectTags() {
		final String qry = "SELECT tag_id, tag_code, tag_schema FROM tags ORDER BY tag_schema, tag_code";
		return DBAccess.select(qry);
	}


	/**
	 * Gets all of the tags from the tags table which match the passed in tag schema
	 * 
	 * @param schema The schema we are searching for 
	 * @return List of tag items
	 */
	public static List<Triple<Integer,String,String>> selectTags(String schema) {
		
		List<Triple<Integer,String,String>> tags = new ArrayList<Triple<Integer,String,String>>();

		String qry = "SELECT tag_id, tag_code, tag_schema FROM tags WHERE tag_schema = ? ORDER BY tag_code"; 
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.VARCHAR, schema));
	
		CachedRowSet crs = DBAccess.select(qry, tv);
		
		try {
			while (crs.next()) {
				Integer tagId = crs.getInt("tag_id");
				String tagCode = crs.getString("tag_code");
				String tagSchema = crs.getString("tag_schema");
				Triple<Integer,String,String> t = new Triple<Integer,String,String>(tagId,tagCode,tagSchema);
				tags.add(t);
			}
		} catch (SQLException e) {
			throw new DBRTException(e);
		} 

		return tags;
	}
	
	/**
	 * Gets all of the tags from the tags table as a list of Triples
	 * 
	 * @return	result set of all tags
	 */
	public static List<Triple<Integer,String,String>> selectTagsAsTriples() {
		
		List<Triple<Integer,String,String>> tags = new ArrayList<Triple<Integer,String,String>>();

		try {
			CachedRowSet crs = selectTags();
			while (crs.next()) {
				Triple<Integer,String,String> t = new Triple<Integer,String,String>(crs.getInt("tag_id"),crs.getString("tag_code"),crs.getString("tag_schema"));
				tags.add(t);
			}
		} catch (SQLException e) {
			throw new DBRTException(e);
		} 

		return tags;
	}

	
	/**
	 * @description Selects the record for the site_review_id passed in from the 
	 * jars table of PROD status (empty if none exists)
	 * @param siteReviewId The site review record corresponding with the jar
	 * @return CachedRowSet containing the PROD jar id 
	 */
	public static CachedRowSet selectProdJar(Integer siteReviewId) {
		final String qry = "SELECT jar_id FROM jars WHERE site_review_id = " + siteReviewId + " AND status_code = 'p'";
		return DBAccess.select(qry);
	}
	
	/**
	 * @description Selects the QA jar record for the passed in site ID
	 * @param siteReviewId Corresponds to a row in the jars table that we want to select
	 * @return The jar record that is associated with the passed in Site Review Id
	 */
	public static CachedRowSet selectQAJar(Integer siteReviewId) {
		final String qry = "SELECT j.site_review_id, j.jar_id, j.jar_file_name " +
				     "FROM jars j WHERE j.site_review_id = " + siteReviewId + " AND j.status_code = 'n'";
		return DBAccess.select(qry);
	}
	
	/**
 	* Get the jar records for any site review which has a status_code of 'n'
	 *
	 * @return	A CachedRowSet containing the jar records
	 */
	public static CachedRowSet selectQAJars() {
		final String qry = "SELECT j.site_review_id, j.jar_id, j.jar_file_name " +
				     "FROM jars j " +
					 "WHERE  j.status_code = 'n'";
		return DBAccess.select(qry);
	}

	/**
	 * 
	 * @description Selects the name of a jar record that is in the 'n' status (Queued). Each site review should have
	 * zero or one jar records in this state
	 * @param siteReviewId The site review we are looking to find the jar thats in the 'n' status
	 * @return The jar_file_name for the corresponding jar (jars table has a byte array with the associated name for
	 * later recall and usage)
	 */
	public static String selectQAJarName(Integer siteReviewId) {
		String retval = null;
		
		final String qry = "SELECT j.jar_file_name " +
		     "FROM jars j WHERE j.site_review_id = " + siteReviewId + " AND j.status_code = 'n'";

		CachedRowSet crs = DBAccess.select(qry);

		try {
			if (crs.next()) {
				retval = crs.getString("jar_file_name");
			}
		} catch (SQLException e) {
			throw new DBRTException(e);
		}

		return retval;
	}//end selectQAJarName

	/**
	 * @description Gets the site_review record with its site, primary domain node and page records for the passed in site_review_id
	 * @param siteReviewId The site_review_id for the record to pull
	 * @return The site_review table records
	 */
	public static CachedRowSet selectSiteReview(int siteReviewId) {
		StringBuffer qry = new StringBuffer();
		qry.append(
				"SELECT sr.site_review_id, sr.primary_domain, sr.frame_load, n.node_value, s.site_id, " +
				"s.domain_name, sr.summary, sr.status_code, sr.review_url, "+
				"sr.fits_primary_domain, sr.interesting_content, sr.us_content, " +
				"sr.business_coverage, sr.regionality, sr.fr_notes, "
				);
		qry.append(
				"p.url, sr.title, p.page_structure_rating, p.status, p.note,p.page_pr_rating "
				);
		qry.append(
				"FROM sites s, nodes n, site_review sr LEFT OUTER JOIN pages p ON (p.site_review_id = sr.site_review_id)"
				);
		qry.append(
				"WHERE sr.site_review_id=" + siteReviewId + " AND " +
				"sr.site_id = s.site_id AND sr.primary_domain = n.node_id"
				);
		
		return DBAccess.select(qry);
	}
	
	
	/**
	 * @description Pulls the next 'found' site_review record (see selectSiteReview) and locks it for this user.
	 * A locked record is not handed to other users for 1 hour
	 * @param userId The id of the current logged in user
	 * @return The site review records, or null if none is available
	 */
	public static CachedRowSet selectNextSiteReview(Integer userId) {
		CachedRowSet retval = null;
		
		//STEP 1 : Try to find an in-memory record (one that is 
		// currently locked by this user)
		
		String lockedQry = "SELECT site_review_id FROM site_review WHERE status_code='found' AND locked_by = " + userId + " ORDER BY site_review_id LIMIT 1";
		
		CachedRowSet lockRS = DBAccess.select(lockedQry);
		
		try {
			if (lockRS.next()) {
				String rsSiteReviewId = lockRS.getString("site_review_id");

				try {
					int iSiteReviewId = Integer.parseInt(rsSiteReviewId);
					lockSiteReview(iSiteReviewId, userId);
					retval = selectSiteReview(iSiteReviewId);
					return retval;
				} catch (NumberFormatException e) {
					throw new DBRTException(e);
				}
			}
		} catch (SQLException e1) {
			throw new DBRTException(e1);
		}
		
		//STEP 2 : This user must not have any records in-memory so find an 
		//unlocked one or one that is more than 1 hour old

		StringBuffer qry = new StringBuffer();
		qry.append("SELECT site_review_id FROM site_review WHERE status_code='found' AND ");
		qry.append("( locked_date IS NULL OR NOT (SELECT (locked_date, INTERVAL '1 hour') OVERLAPS (now(), now())) )");
		qry.append("ORDER BY site_review_id LIMIT 1");

		CachedRowSet rs = DBAccess.select(qry);

		try {
			if (rs.next()) {
				String rsSiteReviewId = rs.getString("site_review_id");

				try {
					int iSiteReviewId = Integer.parseInt(rsSiteReviewId);
					lockSiteReview(iSiteReviewId, userId);
					retval = selectSiteReview(iSiteReviewId);
				} catch (NumberFormatException e) {
					throw new DBRTException(e);
				}
			}
		} catch (SQLException e) {
			throw new DBRTException(e);
		}

		return retval;
	}
	
	
	
	/**
	 * Gets the user id of the person who is currently FR'ing this site review record
	 * - ie. the user that currently has this site review out-of-memory
	 * @param siteReviewId ID of the site review that you want to deterine the locked by user
	 * @return The user id of the current user who is FR'ing the site review if there is one, or null 
	 * if there is nobody FR'ing this right now
	 */
	public static Integer siteReviewLockedBy(int siteReviewId) {
		
		Integer retval = null;
		
		String qry = "SELECT locked_by FROM site_review WHERE (SELECT (locked_date, INTERVAL '1 hour') OVERLAPS (now(), now())) AND site_review_id = " + siteReviewId;
		
		CachedRowSet rs = DBAccess.select(qry);
		
		try {
			if (rs.next()) {
				int lockedById = rs.getInt("locked_by");
				retval = new Integer(lockedById);
			}
		} catch (SQLException e) {
			throw new DBRTException(e);
		}
		
		return retval;
	}
	
	
	/**
	 * Selects all states associated with the passed in site review
	 * @param siteReviewId site_review_id that corresponds with the site(s) that we want to select states for   
	 * @return State record (s) that correspond with the passed in site review   
	 */
	public static CachedRowSet selectSiteReviewStates(int siteReviewId) {
		
		final String qry = "SELECT srs.state_code " + 
						   "FROM site_review_states srs, site_review sr " +
						   "WHERE sr.site_review_id = " + siteReviewId + " AND " + 
  						   "srs.site_review_id = sr.site_review_id";
		
		return DBAccess.select(qry);
	}
	
	/**
	 * Selects all states associated with the passed in site review
	 * @param siteReviewId site_review_id that corresponds with the site(s) that we want to select states for   
	 * @return State codes and their location ids for the passed in site review   
	 */
	public static List<Pair<String,Integer>> selectSiteReviewStatesList(int siteReviewId) {
		
		List<Pair<String,Integer>> states = new ArrayList<>();
		
		final String qry = "SELECT srs.state_code, l.location_id " + 
						   "FROM site_review_states srs, site_review sr, locations l " +
						   "WHERE sr.site_review_id = ? AND " + 
  						   "srs.site_review_id = sr.site_review_id " +
  						   "AND l.type='state' AND l.name=srs.state_code";
		
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, siteReviewId));
		
		CachedRowSet crs = DBAccess.select(qry,tv);
		
		try {
			while (crs.next()) {
				Pair<String,Integer> p = new Pair<>(crs.getString("state_code"),crs.getInt("location_id"));
				states.add(p);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return states;
	}	
	
	/**
	 * 
	 * @description Selects a record from the jars table (without the jar contents)
	 * @param jarId Corresponds with a jars table record to select into a CachedRowSet
	 * @return A CachedRowSet object containing one jars record
	 */
	public static CachedRowSet selectJar(Integer jarId) {
		final String qry = "SELECT jar_id, site_review_id, jar_file_name, status_code FROM jars WHERE jar_id = " + jarId;
		return DBAccess.select(qry);
	}//end selectJar

	
	
	public static Integer selectSiteReviewIdFromVWId(Integer vwId) {
		
		if (vwId == null) {
			return null;
		}
		
		StringBuffer qry = new StringBuffer();
		qry.append(
			 "SELECT j.site_review_id FROM jar_wrappers jw, jars j, v_wrappers vw "
		);
		qry.append(
			 "WHERE vw.v_wrapper_id = ? AND vw.wrapper_id = jw.wrapper_id AND jw.jar_id = j.jar_id"
		);
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, vwId));

		CachedRowSet crs = DBAccess.select(qry, tv);
		Integer siteReviewId = null;
		try {
			if(crs.next()) {

				siteReviewId = crs.getInt("site_review_id");
			}
		} catch (SQLException e) {
			throw new DBRTException(e);
		}
		return siteReviewId;
	}

	
	
	/**
	 * 
	 * @description Selects the site_review_id from the wrapper_id passed in
	 * @param wrapperId
	 * @return
	 */
	public static Integer selectSiteReviewId(Integer wrapperId) {
		
		StringBuffer qry = new StringBuffer();
		qry.append(
			 "SELECT jw.jar_id, j.site_review_id FROM jar_wrappers jw, jars j "
		);
		qry.append(
			 "WHERE wrapper_id = " + wrapperId + " "
		);
		qry.append(
			 "AND jw.jar_id = j.jar_id"
		);
		CachedRowSet crs = DBAccess.select(qry);
		Integer siteReviewId = null;
		try {
			if(crs.next()) {
				siteReviewId = crs.getInt("site_review_id");
			}
		} catch (SQLException e) {
			throw new DBRTException(e);
		}
		return siteReviewId;
	}

	
	/**
	 * Selects all site_review_domains associated with the passed in site review
	 * @param siteReviewId site_review_id that corresponds with the site(s) that we want to select domains for   
	 * @return Domain record (s) that correspond with the passed in site review   
	 */
	public static CachedRowSet selectSiteReviewDomains(int siteReviewId) {
		
		StringBuffer qry = new StringBuffer();
		qry.append("SELECT srd.node_id, n.node_value ");		
		qry.append("FROM site_review_domains srd, site_review sr, nodes n ");
		qry.append("WHERE sr.site_review_id = " + siteReviewId + " AND "); 
		qry.append("srd.site_review_id = sr.site_review_id AND n.node_id = srd.node_id");
		
		return DBAccess.select(qry);
	}
	
	
	/**
	 * Selects all site_review_domains associated with the passed in site review
	 * @param siteReviewId site_review_id that corresponds with the site(s) that we want to select domains for   
	 * @return List of categories (ie Domains) that correspond with the passed in site review   
	 */
	public static List<Category> selectSiteReviewDomainsList(int siteReviewId) {
		
		List<Category> cats = new ArrayList<>();
		
		final String qry = "SELECT srd.node_id, n.node_value " 
						+	"FROM site_review_domains srd, site_review sr, nodes n "
						+	"WHERE sr.site_review_id=? AND "
						+	"srd.site_review_id=sr.site_review_id AND "
						+	"n.node_id=srd.node_id";
		
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, siteReviewId));
		
		CachedRowSet crs = DBAccess.select(qry,tv);
		
		try {
			while (crs.next()) {
				Category c = new Category(crs.getInt("node_id"),crs.getString("node_value")); 
				cats.add(c);
			}
		} catch (SQLException e) {
			throw new DBRTException(e);
		}
		
		return cats;
	}

	
	/**
	 * @description Select all states and state codes from the states table
	 * @return Cached row set of states and state codes
	 */
	public static CachedRowSet selectAllStates() 
	{
		String qry = "SELECT state_name, state_code FROM states";
		return DBAccess.select(qry);
	}
	
	/**
	 * @description Shortcut used by CMS and fodder to get all state codes.
	 * @return List of all state codes as Strings. Empty list is returned if query fails. 
	 */
	public static List<String> getAllStateCodes()
	{
		List<String> stateCodeList = new ArrayList<String>();
		CachedRowSet crs = selectAllStates();
		try {
			while (crs.next()) {
				stateCodeList.add(crs.getString("state_code"));
			}
		} catch (SQLException e) {
			log.error("Error while reading from row set.", e);
		}
		return stateCodeList;
	}
	/**
	 * This method returns the default login information from the users table
	 * 
	 * @param username : This will be the username of the user to be logged in
	 * @param password : This will be the password of the user to be logged in
	 * @return : the CachedRowSet object with the result of the query
	 */
	public static CachedRowSet selectLoginInfo(String username, String password) {
		String passwordHash = encryptString(password);
		String query = "SELECT  u.user_id, ur.role_id, r.role_code,u.changepwd  FROM users u, user_roles ur, roles r  WHERE u.password = ? AND u.username = ? AND u.user_id = ur.user_id AND ur.role_id = r.role_id";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.VARCHAR, passwordHash));
		tv.add(new TypeValue(Types.VARCHAR, username));

		return DBAccess.select(query, tv);
	}

	/**
	 * @description Selects all subdomain links (ie tree tables between subdomain parent / child) whose parent is a domain node
	 * @return subdomain links and their corresponding parents and children id's 
	 */
	public static CachedRowSet selectActivityLinks() {
		String qry = "SELECT parent, child FROM node_rel nr, nodes n, node_types nt " +
				     "WHERE nr.parent = n.node_id AND n.node_type_id = nt.node_type_id " +
				     "AND nt.node_type_code = 'domain'";

		return DBAccess.select(qry);
	}
	
	
	
	/**
	 * This query is only for VTable-referenced supertypes
	 * @param facet 
	 * @param hostName 
	 * @param inFriendlyName 
	 */
	public static CachedRowSet selectPerfectMatches(String facet, String hostName, String inFriendlyName) {
		
		StringBuffer qry = new StringBuffer();
		
		if ("com.welvotia.wrapper.inputfacet.DomainFacet".equals(facet)){ 
			qry.append("SELECT n.node_id, n.node_value FROM nodes n, wrapper_field_input_mapping wfim, ");
			qry.append("wrapper_field_inputs wfi, wrapper_fields wf, wrappers w, dtypes d, dtype_wrapper_fields dwf ");
			qry.append("WHERE w.host = ? "); 
			qry.append("AND wfi.input_friendly_name ilike ? ");
			qry.append("AND w.input_dtype = d.dtype_id ");
			qry.append("AND d.dtype_id = dwf.dtype_id ");
			qry.append("AND dwf.field_id = wf.field_id ");
			qry.append("AND wf.field_id = wfi.wrapper_field_id ");
			qry.append("AND wfi.wrapper_field_input_id = wfim.wrapper_field_input_id ");
			qry.append("AND wfim.node_id = n.node_id ");
		} else {
			qry.append("SELECT loc.location_id as node_id, loc.name as node_value FROM locations loc, wrapper_field_input_mapping wfim, ");
			qry.append("wrapper_field_inputs wfi, wrapper_fields wf, wrappers w, dtypes d, dtype_wrapper_fields dwf ");
			qry.append("WHERE w.host = ? "); 
			qry.append("AND wfi.input_friendly_name ilike ? ");
			qry.append("AND w.input_dtype = d.dtype_id ");
			qry.append("AND d.dtype_id = dwf.dtype_id ");
			qry.append("AND dwf.field_id = wf.field_id ");
			qry.append("AND wf.field_id = wfi.wrapper_field_id ");
			qry.append("AND wfi.wrapper_field_input_id = wfim.wrapper_field_input_id ");
			qry.append("AND wfim.location_id = loc.location_id ");
		}

		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.VARCHAR, hostName));
		tv.add(new TypeValue(Types.VARCHAR, inFriendlyName));
		CachedRowSet crs = DBAccess.select(qry, tv);
		return crs;
	}
	
	/**
	 * Returns the list of categories in the database
	 * @return The collection of category name / node id pairs
	 */
	public static Collection<Pair<String, Integer>> selectCategories() {

		ArrayList<Pair<String, Integer>> retval = new ArrayList<Pair<String, Integer>>();

		CachedRowSet crs = DBDomain.selectAllCategories();
		
		try {
			while (crs.next()) {
				Integer nodeId = crs.getInt("node_id");
				String nodeName = crs.getString("node_value");
				Pair<String, Integer> nextCat = new Pair<String, Integer>(nodeName, nodeId);
				retval.add(nextCat);
			}
		} catch (SQLException e) {
			throw new DBRTException(e);
		}
		
		return retval;
	}
	
	/**
	 * Searches the state table and returns a cached row which provides 2 columns state_Code and state_name
	 * @return CacheRowSet containing the list of list of state and long state name
	 */
	public static CachedRowSet selectStates()  {
		final String qry = "SELECT state_name, state_code FROM states ORDER BY state_name";		
		return DBAccess.select(qry);
	}
	
	/**
	 * Query used by review search page to build a subject dropdown.  Selects
	 * a distinct list of subjects (ie domains / categories in the ontology)
	 * @return The primary domain ids and their node values
	 */
	public static CachedRowSet selectSubjectList() {
		final String qry = "SELECT DISTINCT sr.primary_domain, n.node_value FROM site_review sr, nodes n WHERE sr.primary_domain = n.node_id ORDER BY n.node_value ASC";
		
		return DBAccess.select(qry);
	}	
	
	/**
	 * Get all the usernames
	 * @return All usernames with their user ids
	 */
	public static CachedRowSet selectUsernames() {
		final String qry = "SELECT username, user_id FROM users";
		return DBAccess.select(qry);
	}	
	
	//region: reviewSearch.js support

	/**
	 * @param url could be null
	 * @param srid could be null
	 * @return list of rows from the join of site_review and site_review_states
	 */
	public static CachedRowSet selectReviewRecords(
			ArrayList<String> statusCodes,
			ArrayList<String> nodeCodes,
			ArrayList<String> stateCodes,
			ArrayList<String> interestCodes,
			ArrayList<String> usCodes,
			ArrayList<String> businessCodes,
			ArrayList<String> regionCodes,
			ArrayList<String> updatedBy, 
			ArrayList<String> ranking,
			String url, Integer srid)
	{
		StringBuffer qry = new StringBuffer();
        
		qry.append("SELECT u.username, sr.last_update_by, sr.rating, sr.last_update, sr.site_review_id, srs.state_code, sr.primary_domain, n.node_value, s.site_id, s.domain_name, ");
		qry.append("sr.summary, sr.title, sr.frame_load, sr.status_code, sta.status_desc, sr.review_url, sr.interesting_content, sr.us_content, ");		
		qry.append("sr.business_coverage, sr.regionality, sr.fr_notes ");
        qry.append(	"FROM users u, sites s, fodder_status sta, nodes n, ");
		qry.append("site_review sr LEFT OUTER JOIN site_review_states srs ON (srs.site_review_id = sr.site_review_id) "); 
        qry.append(	"WHERE u.user_id=sr.last_update_by AND sr.status_code=sta.status_code AND s.site_id=sr.site_id AND sr.primary_domain = n.node_id ");

        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();

        if (url != null  && !url.trim().equals("")) {
        	qry.append("AND sr.review_url ilike ? ");
        	tv.add(new TypeValue(Types.VARCHAR, "%" + url + "%"));
        } 	
        
        if (srid != null) {
        	qry.append("AND sr.site_review_id=? ");
        	tv.add(new TypeValue(Types.INTEGER, srid));
        }   
       
        
        String andOrOr = null;
        
        for(int i=0; i<statusCodes.size(); i++) {
        	if(!statusCodes.get(i).equals("-")) {
        		if(andOrOr == null)
        			andOrOr = "AND(";
        		else
        			andOrOr = "OR";
        		qry.append(andOrOr + " sr.status_code=? ");
        		tv.add(new TypeValue(Types.VARCHAR, statusCodes.get(i)));
        	}
        }  
        if(andOrOr != null)
        	qry.append(") ");
        
        andOrOr = null;
        
        for(int i=0; i<nodeCodes.size(); i++) {
        	if(!nodeCodes.get(i).equals("-")) {
        		if(andOrOr == null)
        			andOrOr = "AND(";
        		else
        			andOrOr = "OR";
        		qry.append(andOrOr + " primary_domain=? ");
        		tv.add(new TypeValue(Types.INTEGER, Integer.valueOf(nodeCodes.get(i).trim())));
        	}
        }  
        if(andOrOr != null)
        	qry.append(") ");
        
        andOrOr = null;
        
        for(int i=0; i<stateCodes.size(); i++) {
        	if(!stateCodes.get(i).equals("-")) {
        		if(andOrOr == null)
        			andOrOr = "AND(";
        		else
        			andOrOr = "OR";
        		qry.append(andOrOr + " state_code=? ");
        		tv.add(new TypeValue(Types.VARCHAR, stateCodes.get(i)));
        	}
        }  
        if(andOrOr != null)
        	qry.append(") ");
        
        andOrOr = null; 
        
        for(int i=0; i<interestCodes.size(); i++) {
        	if(!interestCodes.get(i).equals("-")) {
        		if(andOrOr == null)
        			andOrOr = "AND(";
        		else
        			andOrOr = "OR";
        		qry.append(andOrOr + " interesting_content=CAST(? AS BOOLEAN) ");
        		tv.add(new TypeValue(Types.VARCHAR, interestCodes.get(i)));
        	}
        }  
        if(andOrOr != null)
        	qry.append(") ");
        
        andOrOr = null;
        
        for(int i=0; i<usCodes.size(); i++) {
        	if(!usCodes.get(i).equals("-")) {
        		if(andOrOr == null)
        			andOrOr = "AND(";
        		else
        			andOrOr = "OR";
        		qry.append(andOrOr + " us_content=CAST(? AS BOOLEAN) ");
        		tv.add(new TypeValue(Types.VARCHAR, usCodes.get(i)));
        	}
        }  
        if(andOrOr != null)
        	qry.append(") ");
        
        andOrOr = null;                
        
        for(int i=0; i<businessCodes.size(); i++) {
        	if(!businessCodes.get(i).equals("-")) {
        		if(andOrOr == null)
        			andOrOr = "AND(";
        		else
        			andOrOr = "OR";
        		qry.append(andOrOr + " business_coverage=? ");
        		tv.add(new TypeValue(Types.VARCHAR, businessCodes.get(i)));
        	}
        }  
        if(andOrOr != null)
        	qry.append(") ");
        
        andOrOr = null;
        
  
	        for(int i=0; i<regionCodes.size(); i++) {
	        	if(!regionCodes.get(i).equals("-")) {
	        		if(andOrOr == null)
	        			andOrOr = "AND(";
	        		else
	        			andOrOr = "OR";
	        		qry.append(andOrOr + " regionality=? ");
	        		tv.add(new TypeValue(Types.VARCHAR, regionCodes.get(i)));
	        	}
	        }  
	        if(andOrOr != null)
	        	qry.append(") ");
	    
	       
	        andOrOr = null;
	        
	        for(int i=0; i<updatedBy.size(); i++) {
	        	if(!updatedBy.get(i).equals("-")) {
	        		if(andOrOr == null)
	        			andOrOr = "AND(";
	        		else
	        			andOrOr = "OR";
	        		qry.append(andOrOr + " last_update_by=? ");
	        		tv.add(new TypeValue(Types.INTEGER, Integer.valueOf(updatedBy.get(i).trim())));
	        	}
	        }  
	        if(andOrOr != null)
	        	qry.append(") ");

        
	        andOrOr = null;
	        
	        for(int i=0; i<ranking.size(); i++) {
	        	if(!ranking.get(i).equals("-")) {
	        		if(andOrOr == null)
	        			andOrOr = "AND(";
	        		else
	        			andOrOr = "OR";
	        		qry.append(andOrOr + " sr.rating=? ");
	        		tv.add(new TypeValue(Types.INTEGER, Integer.valueOf(ranking.get(i).trim())));
	        	}
	        }  
	        if(andOrOr != null)
	        	qry.append(") ");

	    
        qry.append("ORDER BY sr.site_review_id");
 
        return DBAccess.select(qry.toString(), tv);
	}
	//endregion
	
	
	/**
	 * @description Gets all status codes and descriptions from the fodder_status table and
	 * puts them in a JSONobj, meant to be sent to the jQuery selector for use
	 * updating the status selector on the batchUpdate.js webpage
	 * @return Returns the JSONobject containing fodder_status codes and descriptions
	 */
	public static JSONObject getAllStatus() {
		JSONObject retval = new JSONObject();
		
		String qry = "SELECT status_code, status_desc FROM fodder_status";
		
		CachedRowSet crs = DBAccess.select(qry);
		
		if (crs == null) {
			return null;
		}
		
		try {
			while (crs.next()) {
				retval.put(crs.getString("status_code"), crs.getString("status_desc"));
			}
		} catch (SQLException e) {
			throw new DBRTException(e);
		}		
		return retval;
	}	
	
	/**
	 * 
	 * This method converts the status list returned from the 
	 * DB for a given role - converts the list to json
	 * 
	 * @param roleCode : This is the role code for which statuses are required
	 * @return : The json object containing status code and description 
	 */
	public static JSONObject selectStatusJSON(String roleCode) {
		CachedRowSet crs = selectStatus(roleCode);
		JSONObject retval = new JSONObject();
		
		try {
			while (crs.next()) {
				retval.put(crs.getString("status_code"), crs.getString("status_desc"));
			}
		} catch (SQLException e) {
			throw new DBRTException(e);
		}		
		return retval;		
	}
	
	/**
	 * This method returns the status(es) available for the role passed to it
	 * 
	 * @param roleCode : Role code passed to this method
	 * @return : CachedRowSet object which contains the status_code and status_desc
	 */
	public static CachedRowSet selectStatus(String roleCode) {
		StringBuffer qry = new StringBuffer();
		qry.append("SELECT fs.status_code, fs.status_desc FROM fodder_status fs, roles_fodder_status rfs, roles r ");
		qry.append("WHERE role_code = ? AND rfs.role_id = r.role_id AND rfs.status_code = fs.status_code");
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.VARCHAR, roleCode));
		return DBAccess.select(qry, tv);
	}
		
	/**
	 * @description Returns the username from a given user id
	 * @param userId
	 * @return The username of the current user 
	 */
	public static String getUsername(Integer userId) {
		String retval = null;
		
		String qry = "SELECT username FROM users WHERE user_id = " + userId;
		CachedRowSet rs = DBAccess.select(qry);
		try {
			if (rs.next()) {
				retval = rs.getString("username");
			}
		} catch (SQLException e) {
			throw new DBRTException(e);
		}
		return retval;
	}
	

	public static String encryptString(String myString) {
			MessageDigest digest;
			try {
				digest = MessageDigest.getInstance("SHA-1");
				digest.update(myString.getBytes());
				byte[] messageDigest = digest.digest();

				StringBuffer hexString = new StringBuffer();
				for (int i = 0; i < messageDigest.length; i++)
					hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
				String passwordHash = hexString.toString();
				return passwordHash;
			} catch (NoSuchAlgorithmException e) {
				return myString;
			}
		}
	
	public static void updatePassword(String password, Integer userID) throws NamingException, SQLException{
		password = encryptString(password);
		String query = "UPDATE users SET password = ?,changepwd = FALSE WHERE user_id = ?";
		
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.VARCHAR, password));
		tv.add(new TypeValue(Types.INTEGER, userID));
		DBAccess.update(query,tv);
	}
	
	public static void encryptAllPasswords() throws NamingException, SQLException{
		String qry = "SELECT password,user_id,changepwd FROM users";
		CachedRowSet userResults = DBAccess.select(qry);
		
		while(userResults.next()){
			if(userResults.getBoolean("changepwd")){
				if(userResults.getString("password").length() < 32){
					updatePassword(userResults.getString("password"),userResults.getInt("user_id"));
				}
			}
		}
	}
	
	 public static String verifyUrls(String[] urls)
     {
		 JSONObject json = new JSONObject();
		 
     	if(urls.length < 1)
     		json.put("valid", "true");
     	else{
     		for (int j = 0; j < urls.length; j++) { 
     			StringBuffer qry = new StringBuffer();
     			qry.append("SELECT site_review.site_review_id,site_review.title,pages.url,site_review.review_url ");
     			qry.append("FROM pages,site_review WHERE site_review.site_review_id = pages.site_review_id AND pages.url = ?");
     			ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
     			tv.add(new TypeValue(Types.VARCHAR, urls[j]));
     			
     			CachedRowSet rs = DBAccess.select(qry,tv);
     			
     			try {
     				if(rs.next()){
     					JSONObject json1 = new JSONObject(); 
     					json1.put("site_id", rs.getString("site_review_id"));
     					json1.put("site_title", rs.getString("title"));
     					json1.put("page_url", rs.getString("url"));
     					json1.put("site_url", rs.getString("review_url"));
     					json.put(urls[j], json1);
     				}else{
     					JSONObject json1 = new JSONObject();
     					json1.put("valid", true);
     					json.put(urls[j], json1);
     				}
     			} catch (SQLException e) {
     			throw new DBRTException(e);
     			}
     		}
     	}
         return json.toString();
     }

	
	
	
	
	
	/**
	 * Gets the latest 20 user generated results awaiting review with their properties
	 * 
	 * @return : map of result id to the result's name/value properties
	 */
	public static Map<Integer, List<NameValue>> selectUGResults() {
		Map<Integer, List<NameValue>> map = new HashMap<Integer, List<NameValue>>();
		String qry = "SELECT result_id FROM result WHERE status='u' ORDER BY date_created DESC LIMIT 20";
		ResultSet rs = DBAccess.select(qry);
		try {
			while(rs.next()) {
				Integer rid = rs.getInt("result_id");
				String select = "SELECT name , value FROM result_props WHERE result_id = " + rid;
				ResultSet rs2 = DBAccess.select(select);	
				
				while(rs2.next()) {
					List<NameValue> nvs = map.get(rid);
					if(nvs == null) 
						nvs = new ArrayList<>();
					String name = rs2.getString("name");
					String value = rs2.getString("value");
					nvs.add(new NameValue(name,value));
					map.put(rid,nvs);
				}	
			}
		} catch (SQLException e) {
			LOGGER.error("Error reading from database.", e);
		}
		return map;	
	}
	
	/**
	 * Query to get the results pages from the database
	 * 
	 * @param page : This is the page from which you want the results
	 * @return : returns the results from that page
	 */
	public static Map<Integer, ResultProps> selectUGResultsPage(int page) {
		int offset = page * 20;
		Map<Integer, ResultProps> map = new HashMap<Integer, ResultProps>();
		String qry = "SELECT result_id FROM result WHERE status='u' ORDER BY date_created DESC LIMIT 20 OFFSET " + offset;
		ResultSet rs = DBAccess.select(qry);
		try {
			while(rs.next()) {
				Integer rid = rs.getInt("result_id");
				ResultProps rp = DBResultProps.getResultProps(rid);
				map.put(rid, rp);
			}
		} catch (SQLException e) {
			LOGGER.error("Error reading from database.", e);
		}
		return map;	
	}
	
	
	/**
	 * this query is to get total user generated result
	 * @return - returns total result as an integer
	 */
	public static int countUGResults() {
		String qry = "SELECT count(*) FROM result WHERE status='u'";
		CachedRowSet crs = DBAccess.select(qry);
		int result = -1; 
		try {
			while(crs.next()) {
				result	 = crs.getInt("count");
			}
		} catch (SQLException e) {
			log.error("Error while reading from row set.", e);
		}
		return result ;
	}
	
	
	/**
	 * query to select a single result 
	 * @param resultId :   result Id of the result which you want
	 * @return  returns a  List of NameValue for the result ID given as parameter
	 */
	public static List<NameValue> selectUGResult(int resultId) {
		List<NameValue> lis = new ArrayList<>();
		String qry = "SELECT name, value FROM "
					+ " result r JOIN result_props rp on r.result_id = rp.result_id "
					+ "WHERE r.result_id = " + resultId;
		
		ResultSet rs = DBAccess.select(qry,"masterdb");
		try {
			while(rs.next()) {
				String name = rs.getString("name");
				String value = rs.getString("value");
				lis.add(new NameValue(name, value));
			}
		} catch (SQLException e) {
			log.error("Error while reading from row set.", e);
		}
		return lis;
	}

	/**
	 * sets the status of the result to deleted
	 * @param resultId 	: the result which you want to delete id
	 */
	public static void rejectUGResult(int resultId) {
		String update = "UPDATE result SET status='x' WHERE result_id = ? ";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, resultId));
		DBAccess.update(update,tv);
	}

	/**
	 * sets the status of the result to approved
	 * @param resultId 	: the result which you want to approve id
	 */
	public static void approveUGResult(int resultId) {
		DBResult.updateResultStatus(resultId, "up");
	}

	
	/**
	 * add a name and value pair or single list name value pair to already existing result
	 * @param resultId 	: Id of existing result to which we want to add the name value pair 
	 * @param newCategoryId  	: category id of new category which we wnat to add to result
	 * @param fieldName 	: fieldname of list name value pair which we want to have 
	 */
	public static void addListNVToUGResult(int resultId, String newCategoryId, String fieldName) {
		String qry = "INSERT INTO result_props(result_id, name, value) VALUES (?, ?,? )";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, resultId));
		tv.add(new TypeValue(Types.VARCHAR, fieldName));
		tv.add(new TypeValue(Types.VARCHAR, newCategoryId));
		DBAccess.update(qry,tv);
	}

	/**
	 * Deletes a record from the ResultProp record. Ideally it should have been in the DBResultProps class 
	 * @param resultId  : Id of existing result 
	 * @param newCategoryId : value of list name value which we want to delete
	 * @param fieldName : fieldname of the list name value which we want to delete
	 */
	public static void deleteListNVFromUGResult(int resultId, String newCategoryId, String fieldName) {
		String qry = "DELETE FROM result_props WHERE result_id=? AND name=? AND value=?";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, resultId));
		tv.add(new TypeValue(Types.VARCHAR, fieldName));
		tv.add(new TypeValue(Types.VARCHAR, newCategoryId));
		DBAccess.update(qry,tv);
		
		 
	}

	
	/**
	 * Deletes date name value from list of dates fieldname
	 * @param resultId 
	 * @param val
	 * @param fieldName
	 */
	public static void deleteDateFromUGResult(int resultId, String val, String fieldName) {
	
		int chId = 0; 
		int index1= val.indexOf("-"); 
		String startStr1 = val.substring(0, index1);
		String endStr1 = val.substring(index1+1).trim();
		TimePoint stp1 = TimePoint.valueOf(new Timestamp(Long.parseLong(startStr1)));
		TimePoint etp1 = TimePoint.valueOf(new Timestamp(Long.parseLong(endStr1)));
		TimeRange tr = new TimeRange(stp1,etp1);

		String select ="SELECT * FROM result_props WHERE result_id=? AND name=?";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, resultId));
		tv.add(new TypeValue(Types.VARCHAR, fieldName));
		CachedRowSet crs = DBAccess.select(select,tv);
		
		try {
			while(crs.next()) {
				String dateStr =  crs.getString("value");
				int rpId = crs.getInt("result_props_id");
				int index = dateStr.indexOf("-"); 
				String startStr = dateStr.substring(0, index);
				String endStr = dateStr.substring(index+1).trim();
				
				TimePoint stp = TimePoint.valueOf(new Timestamp(Long.parseLong(startStr)));
				TimePoint etp = TimePoint.valueOf(new Timestamp(Long.parseLong(endStr)));
												
				if( (tr.getStart().getYear() == stp.getYear()) && (tr.getStart().getMonth() == stp.getMonth()) && (tr.getStart().getDay() == stp.getDay()) && (tr.getStart().getHour() == stp.getHour()) && (tr.getStart().getMinute() == stp.getMinute()) && (tr.getEnd().getYear() == etp.getYear()) && (tr.getEnd().getMonth() == etp.getMonth()) && (tr.getEnd().getDay() == etp.getDay()) && (tr.getEnd().getHour() == etp.getHour()) && (tr.getEnd().getMinute() == etp.getMinute())  ) {  // same date deleted.
					chId = rpId;
				}
				
			}
		} catch (SQLException e) {
			LOGGER.error("Error reading from database.", e);
		}
		
		String qry = "DELETE FROM result_props WHERE result_props_id = ? ";
		tv.clear();
		tv.add(new TypeValue(Types.INTEGER, chId));
		DBAccess.update(qry,tv);
		
		
	}
	
	
	public static Integer getTagId(String tagName,String tagSchema){
		String select = "SELECT tag_id FROM tags WHERE tag_schema = ? AND tag_code = ?";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();

		tv.add(new TypeValue(Types.VARCHAR, tagSchema.toLowerCase()));
		tv.add(new TypeValue(Types.VARCHAR, tagName));

		CachedRowSet crs = DBAccess.select(select,tv);
		
		try {
			if(crs.next()) return crs.getInt("tag_id"); 
		} catch (SQLException e) {
			log.error("Error while reading from row set.", e);
		}
		return null;
	}
	
	
    private static final Logger LOGGER = LogManager.getLogger(DBCms.class); 
	    
}
