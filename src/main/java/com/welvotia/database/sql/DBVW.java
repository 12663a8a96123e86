package com.welvotia.database.sql;

import com.welvotia.database.containers.VirtualWrapper;
import com.welvotia.database.containers.WrapperInputValue;
import com.welvotia.util.StringManip;
import com.welvotia.util.StructureManip;
import com.welvotia.util.containers.Category;
import com.welvotia.util.containers.Location;
import com.welvotia.util.containers.Triple;
import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;
import com.welvotia.util.exception.DBRTException;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.rowset.CachedRowSet;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 *class object for use with:
 * wrappers
 * wrapper_field_inputs
 * wrapper_field_input_mapping
 * wrapper_fields
 * v_wrapper_fields
 * dtypes
 * basic_types
 * v_wrapper_static_classification
 * tags
 * 
 */

public class DBVW {
	/**
	 * Every method is static, and multi-step writes issue one DBAccess call per statement, in the
	 * order written.
	 */
	private static Logger log = LogManager.getLogger(DBVW.class);
	
	/**
	 * select wrapper name useful for error messages
	 * @param pid planid to get vw off
	 * @return string of vw friendly name
	 */
	public static String getVWFriendlyNameForPlan(Integer pid){
		// Returns null both when the plan has no virtual wrapper and when the read fails.
		String qry="select vw.friendly_name from v_wrappers vw join plan p on vw.v_wrapper_id=p.v_wrapper_id where p.plan_id=?";
		ArrayList <TypeValue> tv=new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, pid));
		CachedRowSet crs=DBAccess.select(qry,tv);
		try {
			if (crs.next())
				return crs.getString("friendly_name");
			else
				return null;
		} catch (SQLException e) {
			log.error("Error reading from row set.", e);
		}
		return null;
	}
	
	
	/**
	 * A NULL site_review_id becomes 0. Read errors are rethrown as DBRTException rather than
	 * yielding a partial list.
	 */
	public static List<VirtualWrapper> getVWBeansByWrapperId(Integer wrapperId) {
		List<VirtualWrapper> vws = new ArrayList<VirtualWrapper>();
		final String qry = "SELECT v_wrapper_id, friendly_name, wrapper_id, status_code, created_date, site_review_id, ignore_input_category, enable_brand_parsing FROM v_wrappers WHERE wrapper_id=?";
		ArrayList <TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, wrapperId));
		CachedRowSet crs = DBAccess.select(qry,tv);
		
		try {
			while (crs.next()) {
				VirtualWrapper vw = new VirtualWrapper(crs.getInt("v_wrapper_id"), crs.getString("friendly_name"), 
						crs.getInt("wrapper_id"), crs.getString("status_code"), new Date(crs.getTimestamp("created_date").getTime()), crs.getInt("site_review_id"),
						crs.getBoolean("ignore_input_category"), crs.getBoolean("enable_brand_parsing"));
				vws.add(vw);
			}
		}catch (SQLException e) {
			throw new DBRTException(e);
		}
		return vws;
	}

	/**
	 * Returns true when the virtual wrapper is missing or the read fails. A NULL column reads as
	 * false through getBoolean.
	 */
	public static Boolean getBrandParserEnabled(int vWrapperId) {
		final String qry = "SELECT enable_brand_parsing FROM v_wrappers WHERE v_wrapper_id = ?";
		ArrayList <TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, vWrapperId));
		CachedRowSet crs = DBAccess.select(qry,tv);
		
		try {
			if (crs.next()) {
				return crs.getBoolean("enable_brand_parsing");
			}
		}catch (SQLException e) {
			log.error("Error reading from row set.", e);
		}
		
		// Default to true
		return true;
	}

	/**
	 * A field without a tag yields tagId 0, since getInt reads NULL as 0.
	 */
	public static List<Triple<String, String, Integer>> getOutputAttributeList(
			int wrapperId) {
		CachedRowSet crs = selectOutputWrapperFields(wrapperId);
		List<Triple<String, String, Integer>> oalist = new ArrayList<Triple<String,String,Integer>>();
		
		try{
			while(crs.next()){
				String fieldName = crs.getString("field_name");
				String friendlyName = crs.getString("field_friendly_name");
				Integer tagId = crs.getInt("tag_id");
				Triple<String, String, Integer> t = new Triple<String, String, Integer>(fieldName, friendlyName, tagId);
				oalist.add(t);
			}
		}catch (SQLException e){
			throw new DBRTException(e);
		}
		
		return oalist;
	}
	
	/**
	 * Returns false when the row is missing, the column is NULL, or the read fails.
	 */
	public static boolean getVWrapperIgnoreInputCategory(int vwid) {
		boolean retVal = false;
		String qry="SELECT ignore_input_category FROM v_wrappers WHERE v_wrapper_id=?";
		ArrayList <TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, vwid));
		CachedRowSet crs = DBAccess.select(qry,tv);
		try{
			if (crs.next()) {
				retVal = crs.getBoolean("ignore_input_category");
			}
		}catch(SQLException e){
			log.error("Error reading from row set.", e);
		}
		
		return retVal;
	}
	
	/**
	 * get all vwids with this name
	 * @param friendlyName
	 * @return list of ids
	 */
	public static List<Integer> getVWrapperIdsByFriendlyName(String friendlyName){

		// Uses exact equality, unlike the ilike searches. Friendly names can repeat, so several
		// ids or none may come back.
		String qry="SELECT v_wrapper_id FROM v_wrappers WHERE friendly_name = ?";
		ArrayList <TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.VARCHAR, friendlyName));
		CachedRowSet crs = DBAccess.select(qry,tv);
		List<Integer> vwids=new ArrayList<Integer>();
		try {
			while (crs.next()){
				vwids.add(crs.getInt("v_wrapper_id"));
			}
		} catch (SQLException e) {
			throw new DBRTException(e);
		}
		return vwids;
	}
	
	/**
	 * return friendly name of vw as string
	 * @param vwid
	 * @return String friendly_name
	 */
	public static String getVWrapperFriendlyName(int vwid) {
		String qry="SELECT friendly_name FROM v_wrappers WHERE v_wrapper_id=?";
		ArrayList <TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, vwid));
		CachedRowSet crs = DBAccess.select(qry,tv);
		try{
			if (crs.next()) {
				String friendlyName = crs.getString("friendly_name");
				return friendlyName;
			}else{
				return null;}
		}catch(SQLException e){
			throw new DBRTException(e);
		}
	}
	
	
	/**
	 * database query to select a wrapper id from a v_wrapper id.
	 * @param vWrapperId
	 * @return
	 */
	public static Integer selectWrapperId(Integer vWrapperId) {
			// Returns null when no virtual wrapper has this id.
			String qry = "SELECT wrapper_id FROM v_wrappers WHERE v_wrapper_id = " + vWrapperId; 
			CachedRowSet crs = DBAccess.select(qry);
			Integer retval = null;
			try {
				if (crs.next()) {
					retval = crs.getInt("wrapper_id");
				}
			}
			catch(SQLException e) {
				throw new DBRTException(e);
			}
			return retval;
		}
	
	/**
	 *insert a new virtual wrapper 
	 * @param wrapperId
	 * @param friendlyName
	 * @return
	 */
	public static Integer insertVWrapper(Integer wrapperId, String friendlyName) {
		return insertVWrapper(wrapperId, friendlyName, false);
	}
	
	/**
	 * The wrapper must already be linked to a jar, or DBRTException is thrown before anything is
	 * written. The first status comes from the jar: a jar in 'x' gives 'xn', a jar in 'd' gives
	 * 'dn', and any other jar status, 'p' included, gives 'n'. Returns -1 if the insert returns no
	 * row.
	 */
	public static Integer insertVWrapper(Integer wrapperId, String friendlyName, boolean ignoreInputCategory){
		
		CachedRowSet crs = selectWrapperJarInfo(wrapperId);
		String jarStatus = "";
		try {
			if (crs.next()) {
				jarStatus = crs.getString("status_code");
			} else {
				throw new DBRTException("assertion failed insertVWrapper, wrapper jar info not found");
			}
		} catch (SQLException sqle) {
			throw new DBRTException(sqle);
		}
		
		int siteReviewId = DBCms.selectSiteReviewId(wrapperId);
		
		String vWrapperStatus = "n";	// wrapper default status is new
		if ("x".equals(jarStatus) || "d".equals(jarStatus)) {
			vWrapperStatus = jarStatus + "n";
		}
			
		String insert = "INSERT INTO v_wrappers (friendly_name, wrapper_id, created_date, status_code, site_review_id, ignore_input_category)" +
		                " VALUES (?, ?, now(), ?, ?, ?)  RETURNING v_wrapper_id";
		ArrayList <TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.VARCHAR,friendlyName));
		tv.add(new TypeValue(Types.INTEGER,wrapperId));
		tv.add(new TypeValue(Types.VARCHAR, vWrapperStatus));		// set default status as new
		tv.add(new TypeValue(Types.INTEGER, siteReviewId));
		tv.add(new TypeValue(Types.BOOLEAN, ignoreInputCategory));
		
		int result=-1;
		
		CachedRowSet crs2=DBAccess.updateWithReturn(insert, tv);
		try {		
		
			if(crs2.next())
			result=crs2.getInt("v_wrapper_id");
		} catch (SQLException e) {
			throw new DBRTException("DBVW.insertVWrapper failed to get returned v_wrapper_id");
		}
		return result;
	}
	
	/**
	 * insert a new v_wrapper_field. return the new v_wrapper_field_id
	 * @param vWrapperId
	 * @param wrapperFieldId
	 * @param useMap
	 * @return
	 */
	public static Integer insertVWrapperField(Integer vWrapperId, Integer wrapperFieldId, Boolean useMap) {
		// Returns -1 if the insert returns no row.
		String insert = "INSERT INTO v_wrapper_fields (v_wrapper_id, wrapper_field_id, use_map) VALUES (?, ?, ?) RETURNING v_wrapper_field_id";
		ArrayList <TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, vWrapperId));
		tv.add(new TypeValue(Types.INTEGER, wrapperFieldId));
		tv.add(new TypeValue(Types.BOOLEAN, useMap));
		
		int result=-1;
		
		CachedRowSet crs = DBAccess.updateWithReturn(insert, tv);
		try {
			if(crs.next())
				result = crs.getInt("v_wrapper_field_id"); 
		} catch (SQLException e) {
			throw new DBRTException("DBVW.insertVWrapperField failed to get returned v_wrapper_field_id");
		}
		return result;
	}
	
	/**
	 * create wrapper field values for this v_wrapper_field 
	 * the 3 arguments values, friendlyNames, wrapperFieldInputIds should be of equal length
	 * @param vWrapperFieldId
	 * @param friendlyNames
	 * @param values
	 * @param wrapperFieldInputIds
	 */
	public static void insertVWrapperFieldValues(Integer vWrapperFieldId, 
												 Collection<String> friendlyNames,
												 Collection<String> values,
												 Collection<Integer> wrapperFieldInputIds) {
		if (values == null || friendlyNames == null || values.size() != friendlyNames.size()) {
			return;
		}
		String insert = "INSERT INTO v_wrapper_field_values "
				      + "(v_wrapper_field_id, friendly_name, input_value, wrapper_field_input_id) "
				      + "VALUES (?, ?, ?, ?)";
		Iterator<String> fns = friendlyNames.iterator();
		Iterator<Integer> ids = wrapperFieldInputIds.iterator();
		for (String value : values) {
			ArrayList <TypeValue> tv = new ArrayList<TypeValue>();
			tv.add(new TypeValue(Types.INTEGER, vWrapperFieldId));
			tv.add(new TypeValue(Types.VARCHAR, fns.next()));
			tv.add(new TypeValue(Types.VARCHAR, value));
			tv.add(new TypeValue(Types.INTEGER, ids.next()));
			DBAccess.insert(insert, tv);
		}
	}
	
	
	/**
	 * 
	 * @param vWrapperFieldId
	 * @param friendlyName
	 * @param value
	 * @param wrapperFieldInputId
	 */
	public static void insertVWrapperFieldValue(Integer vWrapperFieldId, 
												 String friendlyName,
												 String value,
												 Integer wrapperFieldInputId) {
		// Only a null value is skipped. The other arguments are bound as given.
		if (value == null) {
			return;
		}
		String insert = "INSERT INTO v_wrapper_field_values "
				      + "(v_wrapper_field_id, friendly_name, input_value, wrapper_field_input_id) "
				      + "VALUES (?, ?, ?, ?)";
		
		ArrayList <TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, vWrapperFieldId));
		tv.add(new TypeValue(Types.VARCHAR, friendlyName));
		tv.add(new TypeValue(Types.VARCHAR, value));
		tv.add(new TypeValue(Types.INTEGER, wrapperFieldInputId));
			DBAccess.insert(insert, tv);
	}
	
	/**
	 * Similar to insertOutputDtype, you call this right after inserting a wrapper entry. The wrapper has 
	 * to be inserted before this method is called as it uses wrapper_id to identify the wrapper record and
	 * puts in the fk wrappers.input_dtype
	 * inputWrapperName - name of the inputs of the wrapper, not containing any package info 
	 * the dtype_id
	 * wrapperId - the wrapper_id
	 */

	public static Integer insertInputDtype(String inputOrOutputWrapperName, Integer wrapperId)	{
		return insertDType(inputOrOutputWrapperName, wrapperId, "input");
	}
	
	/**
	 * The kind becomes the column prefix, so "input" updates wrappers.input_dtype. Because it is
	 * spliced into the SQL, the public wrappers pass only "input", "output" or "common". The dtype
	 * row is inserted first so that its id exists for the update.
	 */
	static Integer insertDType(String inputOrOutputWrapperName, Integer wrapperId, String inputOrOutputOrCommon) {
		StringBuffer insert = new StringBuffer();
		insert.append("INSERT INTO dtypes(wrapper_class_name, date_created) " +
				      "VALUES (?, now()) RETURNING dtype_id");
		ArrayList <TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.VARCHAR, inputOrOutputWrapperName));
		
		int dtypeId=-1;
		
		CachedRowSet crs=DBAccess.updateWithReturn(insert.toString(), tv);
		try {
			if(crs.next())
				dtypeId=crs.getInt("dtype_id");
		} catch (SQLException e) {
			throw new DBRTException("DBVW.insertDType failed to get returned dtype_id");
		}
		
		StringBuffer update = new StringBuffer();
		update.append("UPDATE wrappers SET " + 
					  inputOrOutputOrCommon + "_dtype = ? " +
		              "WHERE wrapper_id = ?");
		tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, dtypeId));
		tv.add(new TypeValue(Types.INTEGER, wrapperId));
		DBAccess.update(update, tv);
		
		return dtypeId;
	}
	
	/**
	 * Call this after inserting a wrapper. Inserts a record into the dtypes table
	 * and sets the wrapper's fk output_dtype to it.
	 * 
	 * inputWrapperName - the name of the wrapper, not including package info
	 * wrapperId - the wrapper_id
	 * returned - the dtype_id of the inserted record.
	 */
	public static Integer insertOutputDtype(String inputOrOutputWrapperName, Integer wrapperId)	{
		return insertDType(inputOrOutputWrapperName, wrapperId, "output");
	}
	
	public static Integer insertCommonDtype(String inputOrOutputWrapperName, Integer wrapperId) {
		return insertDType(inputOrOutputWrapperName, wrapperId, "common");
	}

	public static void insertInputWrapperField(Integer dtypeId,
									   Integer wrapperId, 
									   String fieldName, 
									   String friendlyName, 
									   String fieldTypeCode, 
									   Boolean hasDefault, 
									   String facetName, 
									   String enumeratorClassName, 
									   ArrayList<String> fieldNames, 
									   ArrayList<String> fieldValues,
									   boolean autoMap) {		
		insertWrapperField("input", dtypeId, wrapperId, fieldName, friendlyName, fieldTypeCode, hasDefault, facetName, null,
				           enumeratorClassName, fieldNames, fieldValues, autoMap);
	}
	
	public static void insertOutputWrapperField(Integer dtypeId,
				   							    Integer wrapperId, 
				   							    String fieldName, 
				   							    String friendlyName, 
				   							    String fieldTypeCode, 
				   							    String syntax) {
		insertWrapperField("output", dtypeId, wrapperId, fieldName, friendlyName, fieldTypeCode, null, null, syntax,
						   null, null, null, false);
	}	
	
	public static void insertCommonOutputWrapperField(Integer dtypeId,
				   							    Integer wrapperId, 
				   							    String fieldName, 
				   							    String friendlyName, 
				   							    String fieldTypeCode, 
				   							    String syntax) {
		insertWrapperField("common", dtypeId, wrapperId, fieldName, friendlyName, fieldTypeCode, null, null, syntax,
						   null, null, null, false);
	}
	
	
	/**
	 * Helper function for creating wrapper fields
	 * Do not call this method directly
	 */
	public static Integer insertWrapperField(Integer dtypeId,
											 Integer wrapperId, 
											 String fieldName, 
											 String friendlyName, 
											 String fieldTypeCode, 
											 Boolean hasDefault, 
											 String facetName, 
											 String syntax) {
		
		String qry = "SELECT basic_type_id FROM basic_types WHERE basic_type_code = ?";
		ArrayList <TypeValue> tva=new ArrayList<TypeValue>();
		tva.add(new TypeValue(Types.VARCHAR, fieldTypeCode));
		CachedRowSet crs = DBAccess.select(qry, tva);
		
		Integer basicTypeId = null;
		try {
			if (crs.next()) 
				basicTypeId = crs.getInt("basic_type_id");
		}
		catch(SQLException e) {
			throw new DBRTException(e);
		}
		
		if (basicTypeId == null) {
			throw new IllegalArgumentException(fieldTypeCode + 
					" is not a valid basic_type_code");
		}
		
		StringBuffer insert = new StringBuffer();
		insert.append("INSERT INTO wrapper_fields (field_name, field_friendly_name, field_type, has_default, facet, syntax) ");
		insert.append("VALUES (?, ?, (SELECT basic_type_id FROM basic_types WHERE basic_type_code = ?), ?, ?, ?) RETURNING field_id");
		ArrayList <TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.VARCHAR, fieldName));
		tv.add(new TypeValue(Types.VARCHAR, friendlyName));
		tv.add(new TypeValue(Types.VARCHAR, fieldTypeCode));
		tv.add(new TypeValue(Types.BOOLEAN, hasDefault));
		tv.add(new TypeValue(Types.VARCHAR, facetName));
		tv.add(new TypeValue(Types.VARCHAR, syntax));
		
		int wrapperFieldId=-1;
		
		CachedRowSet crs2=DBAccess.updateWithReturn(insert.toString(), tv);
		try {
			if(crs2.next())
				wrapperFieldId=crs2.getInt("field_id");
		} catch (SQLException e) {
			throw new DBRTException("DBVW.insertWrapperField failed to get returned field_id");
		}
		
		insert = new StringBuffer();
		insert.append("INSERT INTO dtype_wrapper_fields (dtype_id, field_id) VALUES (?, ?)");
		tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, dtypeId));
		tv.add(new TypeValue(Types.INTEGER, wrapperFieldId));
		DBAccess.insert(insert, tv);
		
		return wrapperFieldId;
	}
	
	/**
	 * Associate the virtual wrapper with locations -- the locations param should 
	 * be a list of the ids of the locations that apply to this wrapper.
	 */
	public static void insertVWrapperLocationClassification(Integer vWrapperId, Collection<Integer> locationIds) {
		
		// Null does nothing, and an empty collection inserts nothing.
		if (locationIds == null) {
			return;
		}
		
		for (Integer locId : locationIds)
			insertVWrapperStaticClassification(vWrapperId, "location", locId);
	}

	/**
	 * Associate the virtual wrapper with domains -- the domains param should 
	 * be a list of the ids of the domains that apply to this wrapper.
	 */
	public static void insertVWrapperDomainClassification(Integer vWrapperId, Collection<Integer> domainIds) {
		
		// Null does nothing, and an empty collection inserts nothing.
		if (domainIds == null) {
			return;
		}
		
		for(Integer domId : domainIds) 
			insertVWrapperStaticClassification(vWrapperId, "domain", domId);
	}

	/**
	 * The kind is spliced into the column name, so "location" writes location_id. Each id becomes
	 * its own row with only that one column set.
	 */
	static void insertVWrapperStaticClassification(Integer vWrapperId, String domainOrLocation, Integer theId) {
		StringBuffer insert = new StringBuffer();
		insert.append("INSERT INTO v_wrapper_static_classification(v_wrapper_id, " + domainOrLocation + "_id) ");
		insert.append("VALUES (?, ?)");
		ArrayList <TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, vWrapperId));
		tv.add(new TypeValue(Types.INTEGER, theId));
		DBAccess.update(insert, tv);
	}
	
	/**
	 * Create a mapping from the wrapper input represented by wrapperFieldInputId
	 * to the category node represented by nodeId. Returns
	 * the id of the mapping, or null if the mapping already exists.
	 */
	public static Integer insertWrapperFieldDomainMapping(Integer wrapperFieldInputId, Integer nodeId) {
		
		Integer retval = null;
		String qry = "SELECT * FROM wrapper_field_input_mapping WHERE wrapper_field_input_id = " + wrapperFieldInputId + " AND node_id = " + nodeId;
		CachedRowSet crs = DBAccess.select(qry);
		
		// An existing pair returns before any write, so its word counts and change_status_code
		// stay as they are.
		if (crs.size() > 0) {
			return retval;
		}
		
		// update the stats for this category
		qry = "SELECT input_friendly_name FROM wrapper_field_inputs WHERE wrapper_field_input_id = " + wrapperFieldInputId;
		crs = DBAccess.select(qry);
		
		try {
			if (crs.next()) {
				String fname = crs.getString("input_friendly_name");
				insertStatsWordNodeRelevance(fname, nodeId);
			}
		}
		catch(SQLException e) {
			throw new DBRTException(e);
		}
		
		// Clears any 'a' or 'd' mark set by updateDeltaWrapperFieldInputs. Once mapped, the input
		// no longer shows up in selectDeltaChangeWrapperInputValues.
		String update = "UPDATE wrapper_field_inputs SET change_status_code = null WHERE wrapper_field_input_id = " + wrapperFieldInputId;
		DBAccess.update(update);
		
		String insert = "INSERT INTO wrapper_field_input_mapping (wrapper_field_input_id, node_id) VALUES (?,?) RETURNING wrapper_field_input_mapping_id";
		ArrayList <TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, wrapperFieldInputId));
		tv.add(new TypeValue(Types.INTEGER, nodeId));
		
		int result=-1;
		
		CachedRowSet crs2=DBAccess.updateWithReturn(insert, tv);
		try {
			if(crs2.next())
				result=crs2.getInt("wrapper_field_input_mapping_id");
		} catch (SQLException e) {
			throw new DBRTException("DBVW.insertWrapperFieldDomainMapping failed to get wrapper_field_input_mapping_id");
		}
		return result;
	}
	
	/**
	 * Look for a dictionary word that has an exact match for word and return
	 * its ID. If one is not found, insert it into the dictionary and return its
	 * ID.
	 */
	static Integer selectOrInsertDictionaryId(String word) {
		String qry = "SELECT dictionary_id FROM dictionary WHERE word = ?";
		String insert = "INSERT INTO dictionary (word) VALUES (?) RETURNING dictionary_id";
		ArrayList <TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.VARCHAR, word));
		// The same one-element list serves both the select and the insert, since both bind only
		// the word.
		CachedRowSet crs = DBAccess.select(qry, tv);
		Integer dictId = null;
		try {
			if (crs.next()) {
				dictId = crs.getInt("dictionary_id");
			}
		}
		catch(SQLException e) {
			throw new DBRTException(e);
		}
		if (dictId == null) {
			CachedRowSet crs2=DBAccess.updateWithReturn(insert, tv);
			try {
				if(crs2.next())
					dictId = crs2.getInt("dictionary_id");
			} catch (SQLException e) {
				throw new DBRTException("DBVW.selectOrInsertDictionaryId failed to get returned dictionary_id");
			}
		}
		return dictId;
	}
	
	/**
	 * Keeps one row per word and node pair, counting how often the word appeared in input names
	 * mapped to that node. The first sighting inserts count 1.
	 */
	static void insertOrUpdateStatWordDomain(Integer dictionaryId, Integer nodeId) {
		String qry = "SELECT stat_word_domain_id, count FROM stat_word_domain WHERE dictionary_id = ? AND node_id = ?";
		ArrayList <TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, dictionaryId));
		tv.add(new TypeValue(Types.INTEGER, nodeId));
		CachedRowSet crs = DBAccess.select(qry, tv);
		Integer statWordDomainId = null;
		Integer count = null;
		try {
			if (crs.next()) {
				statWordDomainId = crs.getInt("stat_word_domain_id");
				count = crs.getInt("count");
			}
		}
		catch(SQLException e) {
			throw new DBRTException(e);
		}
		if (statWordDomainId == null) {
			String insert = "INSERT INTO stat_word_domain (dictionary_id, node_id, count) VALUES (?, ?, 1)";
			DBAccess.insert(insert, tv);
		}
		else {
			String update = "UPDATE stat_word_domain SET count = ? WHERE dictionary_id = ? AND node_id = ?";
			// The UPDATE takes count first and then the two WHERE values. The new count is
			// therefore put at index 0 of the list reused from the select. Example: a stored count
			// of 4 gives [5, dictionaryId, nodeId].
			tv.add(0, new TypeValue(Types.INTEGER, (count += 1)));
			DBAccess.insert(update, tv);
		}
	}
	
	/**
	 * The decoded text is split on single spaces. Repeated spaces yield empty words, so "Red
	 * Wine" gives "Red", "", "Wine", and the empty word is looked up and counted like any other. A
	 * word that appears twice, as in "Red Red", is counted twice.
	 */
	static void insertStatsWordNodeRelevance(String sentence, Integer nodeId) {
		sentence = StringManip.HTMLDecode(sentence);
		String[] splitSentence = sentence.split(" ");
		for (int i=0; i < splitSentence.length; i++) {
			Integer dictId = selectOrInsertDictionaryId(splitSentence[i]);
			insertOrUpdateStatWordDomain(dictId, nodeId);
		}
	}
	
	
	
	/**
	 * Create a mapping from the wrapper input represented by wrapperFieldInputId
	 * to the location represented by locationId. Returns the id of the mapping.
	 */
	public static Integer insertWrapperFieldLocationMapping(Integer wrapperFieldInputId, Integer locationId) {
		// If the mapping already exists do not update the table
		Integer retval = null;
		// The same duplicate rule applies as for domain mappings, but no word statistics are kept
		// for locations. Returns null for an existing pair.
		String qry = "SELECT * FROM wrapper_field_input_mapping WHERE wrapper_field_input_id = " + wrapperFieldInputId + " AND location_id = " + locationId;
		CachedRowSet crs = DBAccess.select(qry);
		if (crs.size() > 0) {
			return retval;
		}
		
		String insert = "INSERT INTO wrapper_field_input_mapping (wrapper_field_input_id, location_id) VALUES (?,?) RETURNING wrapper_field_input_mapping_id";
		ArrayList <TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, wrapperFieldInputId));
		tv.add(new TypeValue(Types.INTEGER, locationId));
		
		String update = "UPDATE wrapper_field_inputs SET change_status_code = null WHERE wrapper_field_input_id = " + wrapperFieldInputId;
		DBAccess.update(update);	// set change_status_code back to null
		
		int result=-1;
		
		CachedRowSet crs2=DBAccess.updateWithReturn(insert, tv);
		try {
			if(crs2.next())
				result=crs2.getInt("wrapper_field_input_mapping_id");
		} catch (SQLException e) {
			throw new DBRTException("DBVW.insertWrapperFieldLocationMapping failed to get returned wrapper_field_input_mapping_id");
		}
		return result;
	}
	
	/**
	 * Helper method for inserting wrapper fields. Do not call
	 * this directly
	 */
	static void insertWrapperField(String inputOrOutputOrCommon, 
			                       Integer dtypeId,
                                   Integer wrapperId,
                                   String fieldName,
                                   String friendlyName,
                                   String fieldTypeCode,
                                   Boolean hasDefault,
                                   String facetName,
                                   String syntax,
                                   String enumeratorClassName,
                                   ArrayList<String> fieldNames,
                                   ArrayList<String> fieldValues,
                                   boolean autoMap) {
		// The kind is checked before anything is inserted. It also decides whether fieldNames
		// become input rows: only "input" does.
		if (!inputOrOutputOrCommon.equals("input") &&
			!inputOrOutputOrCommon.equals("output") &&
			!inputOrOutputOrCommon.equals("common")) {
			throw new IllegalArgumentException("inputOrOutputOrCommon must equal 'input' or 'output' or 'common'");
		}

		// check if arguments fieldNames and fieldValues are consistent
		if  (fieldNames != null && fieldValues != null) {
			if (fieldNames.size() != fieldValues.size())
				throw new IllegalArgumentException("fieldNames and fieldValues must have the same sizes");
		}
				
		Integer wrapperFieldId = insertWrapperField(dtypeId, wrapperId, fieldName, friendlyName,
				                                    fieldTypeCode, hasDefault, facetName, syntax);
		
		// Name i and value i form one wrapper_field_inputs row. Output and common fields never
		// store inputs, even when names are passed.
		if (fieldNames != null) {
			for (int i = 0; i < fieldNames.size(); i++) {
				if (inputOrOutputOrCommon.equals("input")) {
					StringBuffer insert = new StringBuffer();
					insert.append("INSERT INTO wrapper_field_inputs(wrapper_field_id, input_friendly_name, input_value) VALUES (?, ?, ?) RETURNING wrapper_field_input_id");
					ArrayList <TypeValue> tv = new ArrayList<TypeValue>();
					tv.add(new TypeValue(Types.INTEGER, wrapperFieldId));
					tv.add(new TypeValue(Types.VARCHAR, fieldNames.get(i)));
					tv.add(new TypeValue(Types.VARCHAR, fieldValues.get(i)));
					
					int wrapperFieldInputId=-1;
					
					CachedRowSet crs=DBAccess.updateWithReturn(insert.toString(), tv);
					try {
						if(crs.next())
							wrapperFieldInputId=crs.getInt("wrapper_field_input_id");
					} catch (SQLException e1) {
						throw new DBRTException("DBVW.insertWrapperField failed to get returned wrapper_input_field_id");
					}
					
					// Automatic mapping applies only to facet names containing "location" in any
					// case, such as "Store Location". facetName must be non-null whenever autoMap
					// is true. The states of the wrapper's site review narrow the location match.
					if (autoMap) {
						if (facetName.toLowerCase().contains("location")) {
							insert = new StringBuffer();
							Collection<String> states = selectSiteReviewStates(wrapperId);
							
							try {
								Location bestLoc = DBLocation.getBestMatch(fieldNames.get(i), new ArrayList<String>(states));
								// With no best match, the input row stays without a mapping.
								if (bestLoc != null) {
									insertWrapperFieldLocationMapping(wrapperFieldInputId, bestLoc.getLocationId());
								}
							}
							catch (Exception e) {	// an exception in DBLocation is logged and not rethrown
								log.log(Level.INFO,"non-critical error in dbwrapper",e);
							}
						} 
					}
				
				}
			}
		}
	}
	
	/**
	 * Retrieve the states associated with the site review of the wrapper.
	 */
	public static Collection<String> selectSiteReviewStates(Integer wrapperId) {
		ArrayList<String> retval = new ArrayList<String>();
		Integer siteReviewId = DBCms.selectSiteReviewId(wrapperId);
		CachedRowSet states = DBCms.selectSiteReviewStates(siteReviewId);
		try {
			while (states.next()) {
				retval.add(states.getString("state_code"));
			}
		}
		catch (SQLException e) {
			throw new DBRTException(e);
		}
		return retval;
	}
	
	/**
	 * Find the id of the wrapper_metadata record for the given wrapper
	 * code (e.g. CN21_CSS20) and return it. If no record exsists, return null.
	 */
	public static Integer selectWrapperMetadataId(String wrapperCode) {
		Integer retval = null;
		String qry = "SELECT wrapper_metadata_id FROM wrapper_metadata WHERE wrapper_code = ?";
		ArrayList <TypeValue> tv=new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.VARCHAR, wrapperCode));
		CachedRowSet crs=DBAccess.select(qry,tv);
		try {
			if (crs.next()) {
				retval = crs.getInt("wrapper_metadata_id");
			}
		}
		catch(SQLException e) {
			throw new DBRTException(e);
		}
		return retval;
	}
	
	/**
	 * Find the id of the wrapper_metadata record for the given wrapper
	 * code (e.g. CN21_CSS20). If one does not exist create it and return
	 * its id.
	 */
	public static Integer selectOrInsertWrapperMetadataId(String wrapperCode) {
		Integer wrapperMetadataId = selectWrapperMetadataId(wrapperCode);
		if (wrapperMetadataId != null) {
			return wrapperMetadataId;
		}
		else {
			// The id is taken from the sequence before the insert, so it is known without
			// RETURNING.
			Integer wmdId = DBAccess.getNextSeq("wrapper_metadata", "wrapper_metadata_id");
			String qry = "INSERT INTO wrapper_metadata(wrapper_metadata_id, wrapper_code) VALUES (?, ?)";
			ArrayList <TypeValue> tv=new ArrayList<TypeValue>();
			tv.add(new TypeValue(Types.INTEGER, wmdId));
			tv.add(new TypeValue(Types.VARCHAR, wrapperCode));
			DBAccess.insert(qry, tv);
			return wmdId;
		}
	}
	
	/**
	 * Insert a wrapper and associate it with the jar. The caller
	 * should know the wrapper id's package name, site url and site name
	 * 
	 * Returns the value of the auto-generated wrapper id.
	 */
	
	public static Integer insertWrapper(Integer jarId, 
			                            String wrapperClassName,
			                            String wrapperSiteURL,
			                            String wrapperSiteName) {
		
		// check if the wrapper_metadata record exists for this wrapper
		// and, if not, add one; at this point the wrapper and source
		// will become associated in the data model
		Integer wmdId = selectOrInsertWrapperMetadataId(wrapperClassName);
    	
    	// extract the host from the site url
    	String host = StringManip.getHostFromUrl(wrapperSiteURL);
		
		// The class name is stored as wrapper_code and is also the wrapper_metadata key, so every
		// wrapper with the same class name shares one metadata row.
		String qry = "INSERT INTO wrappers (wrapper_metadata_id, wrapper_code, url, host, description, date_created) " +
				     "VALUES (?, ?, ?, ?, ?, now()) RETURNING wrapper_id";
		ArrayList <TypeValue> tv=new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, wmdId));
		tv.add(new TypeValue(Types.VARCHAR,wrapperClassName));
		tv.add(new TypeValue(Types.VARCHAR,wrapperSiteURL));
		tv.add(new TypeValue(Types.VARCHAR, host));
		tv.add(new TypeValue(Types.VARCHAR, wrapperSiteName));
		
		int wrapperId=-1;
		CachedRowSet crs=DBAccess.updateWithReturn(qry, tv);
		try {
			if(crs.next()) {
				wrapperId=crs.getInt("wrapper_id");
			}
		}
		catch(SQLException e) {
			log.error("Error reading from row set.", e);
		}
		
		// Virtual wrapper queries and selectWrapperJarInfo reach wrappers only through
		// jar_wrappers, so a wrapper without this row does not show up there.
		qry = "INSERT INTO jar_wrappers (jar_id, wrapper_id) VALUES (?, ?)";
		tv=new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, jarId));
		tv.add(new TypeValue(Types.INTEGER, wrapperId));
		DBAccess.insert(qry, tv);
				
		return wrapperId;
	}
		

	/**
	 * Update the status of the jar and return a collection of all other jars that
	 * were updated implicitly as a result of the jarId status change.
	 */
	public static Collection<Integer> updateJarStatus(Integer jarId, String status) {
		return updateJarStatus(jarId, status, true);
	}
	
	/**
	 * Update the status of the jar and return a collection of all other jars that
	 * were updated implicitly as a result of the jarId status change.
	 */
	public static Collection<Integer> updateJarStatus(Integer jarId, String status, boolean deactivate) {
		ArrayList<Integer> retval = new ArrayList<Integer>();
		
		if (status.equals("p") && deactivate == true) {	// if I am trying to set the jar's status to 'p' after I must set any previously active jars in production to be 'x'
			CachedRowSet jar = DBCms.selectJar(jarId);
			Integer siteReviewId = null;
			
			try {
				if(jar.next()) {	// get site_review_id from jar
					siteReviewId = jar.getInt("site_review_id");
				}
				
				// select all jars from the site that are currently in production
				CachedRowSet inprodjars = DBCms.selectProdJar(siteReviewId);
				while (inprodjars.next()) {
					Integer jarToDeactivate = inprodjars.getInt("jar_id");
					// Passing false keeps the nested call from running this production sweep
					// again.
					updateJarStatus(jarToDeactivate, "x", false);
					retval.add(jarToDeactivate);
				}
			}
			catch(SQLException e) {
				throw new DBRTException(e);
			}
		}
		
		// This jar is written after the sweep, so if the sweep also listed this jar, it still ends
		// up with the requested status rather than 'x'.
		String qry = "UPDATE jars SET status_code = ? WHERE jar_id = " + jarId;
		ArrayList <TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.VARCHAR, status));
		
		DBAccess.update(qry, tv);
		
		//Update the v_wrapper status based on the jar status
		updateVWrappersInJarStatus(jarId, status);
		
		return retval;
		
	}

	/**
	 * Cascades a jar status change to its virtual wrappers. A jar going to 'x' or 'd' prefixes
	 * each virtual wrapper's current status, so 'p' becomes 'xp' and 'r' becomes 'dr'. A status
	 * that already carries a prefix gets another one: 'xp' under a further 'x' becomes 'xxp'. A
	 * jar going to 'p' changes only virtual wrappers in 'r'. Every other combination leaves the
	 * row alone.
	 */
	public static void updateVWrappersInJarStatus(Integer jarId, String status) {
		CachedRowSet vws = selectVWrappersInJar(jarId);
		try {
			while (vws.next()) {
				Integer vwid = vws.getInt("v_wrapper_id");
				String oldStatus = vws.getString("status_code");
				boolean doUpdate = false;
				String newStatus = status;
				
				if ("x".equals(status) || "d".equals(status)) {	// if the jar is being set to either
																// 'x'expired or 'd'eleted then the vwrapper
																// status is prefixed with the jarstatus
					newStatus = status + oldStatus;
					doUpdate = true;
				} else if ("p".equals(status) && "r".equals(oldStatus)) {	// if the jar is being set to 'p'roduction
																			// and the vw is 'r'eview, the vw status
																			// is changed to 'p'roduction
					newStatus = "p";
					doUpdate = true;
				}
				
				if (doUpdate) {
					updateVWrapperStatus(vwid, newStatus);
				}
			}
		}
		catch (SQLException e) {
			throw new DBRTException(e);
		}
	}
	
	/**
	 * Writes the requested status, except that 'p' is lowered to 'r' while the virtual wrapper's
	 * jar is still 'n'. Returns the status actually written. Returns null without writing when
	 * selectVWrapper finds no row; that query inner-joins jars, so this includes a virtual wrapper
	 * whose wrapper is in no jar.
	 */
	public static String updateVWrapperStatus(Integer vWrapperId, String status) {
		CachedRowSet crs = selectVWrapper(vWrapperId);
		try{
			if (crs.next()){
				String jarStatus = crs.getString("jar_status");
				if (jarStatus.equals("n")&&status.equals("p")){
				status="r";	
				}
			}else{
				return null;
			}
		}catch (SQLException sqle){
			throw new DBRTException(sqle);
		}
		
		String qry = "UPDATE v_wrappers SET status_code = ? WHERE v_wrapper_id = "+vWrapperId;
		ArrayList <TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.VARCHAR, status));
		DBAccess.update(qry, tv);
		return status;
	}
	
	
	
	/**
	 * Update the db_loaded_flag column in the wrapper table
	 */
	public static void updateWrapperDBUpdatedStatus(Integer wrapperId, String dbUpdatedStatus) {
		String qry = "UPDATE wrappers " +
				     "SET db_loaded_flag = ? " +
				     "WHERE wrapper_id = ?";
		ArrayList <TypeValue> tv=new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.VARCHAR, dbUpdatedStatus));
		tv.add(new TypeValue(Types.INTEGER, wrapperId));
		DBAccess.update(qry, tv);
	}
	
	/**
	 * Select the wrapper_status rows that are associated with the argument
	 * owner.
	 */
	public static CachedRowSet selectStatus(String owner) {
		String qry = "SELECT status_code, status_desc FROM wrapper_status WHERE status_owner = ? ORDER BY status_code";
		ArrayList <TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.VARCHAR, owner));
		return DBAccess.select(qry, tv);
	}
	
	/**
	 * Select all the domains associated statically with a virtual wrapper
	 */
	public static CachedRowSet selectVWrapperStaticDomains(Integer vWrapperId) {
		// The join on nodes keeps only domain rows. Location rows have no domain_id to match.
		StringBuffer qry = new StringBuffer();
		qry.append("SELECT v.v_wrapper_id, v.domain_id, n.node_value as domain_name FROM v_wrapper_static_classification v, nodes n ");
		qry.append("WHERE v_wrapper_id = " + vWrapperId + " AND v.domain_id = n.node_id");
		CachedRowSet crs = DBAccess.select(qry);
		return crs;
	}
	
	/**
	 * Select all the locations associated statically with a virtual wrapper
	 */
	public static CachedRowSet selectVWrapperStaticLocations(Integer vWrapperId) {
		StringBuffer qry = new StringBuffer();
		qry.append("SELECT v.v_wrapper_id, v.location_id, l.name as location_name FROM v_wrapper_static_classification v, locations l ");
		qry.append("WHERE v_wrapper_id = " + vWrapperId + " AND v.location_id = l.location_id");
		CachedRowSet crs = DBAccess.select(qry);
		return crs;
	}
	
	/**
	 * Select all domains and locations statically associated with a virtual wrapper
	 */
	public static CachedRowSet selectVWrapperStaticClassification(Integer vWrapperId) {
		StringBuffer qry = new StringBuffer();
		qry.append("SELECT v_wrapper_id, domain_id, location_id FROM v_wrapper_static_classification WHERE v_wrapper_id = " + vWrapperId);
		CachedRowSet crs = DBAccess.select(qry);
		return crs;
		
	}

	/**
	 * Select the id of the wrapper from the id of the wrapper_field_input that belongs to the
	 * wrapper
	 */
	public static Integer selectWrapperIdFromInputId(Integer wrapperFieldInputId) {
		// The link goes only through input_dtype, so inputs of output or common fields, or unknown
		// ids, give null.
		StringBuffer qry = new StringBuffer();
		qry.append("SELECT wrapper_id FROM wrappers w, wrapper_field_inputs wfi, wrapper_fields wf, dtype_wrapper_fields dwf, dtypes d ");
		qry.append("WHERE wfi.wrapper_field_input_id =" + wrapperFieldInputId + " ");
		qry.append("AND wfi.wrapper_field_id = wf.field_id ");
		qry.append("AND dwf.field_id = wfi.wrapper_field_id ");
		qry.append("AND dwf.dtype_id = d.dtype_id ");
		qry.append("AND w.input_dtype = dwf.dtype_id ");
		CachedRowSet crs = DBAccess.select(qry);
		Integer retval = null;
		try {
			if (crs.next()) {
				retval = crs.getInt("wrapper_id");
			}
		}
		catch(SQLException e) {
			throw new DBRTException(e);
		}
		return retval;
	}

	/**
	 * Inner joins to jars and wrapper_status mean a virtual wrapper whose wrapper is in no jar is
	 * not found.
	 */
	public static CachedRowSet selectVWrapper(Integer vWrapperId){
		return selectVWrappersWithFilters(vWrapperId, null, null, null,  false, null);
	}
	
	/**
	 * Passes true for showJarsWithoutVWs, so jars of the review that have no virtual wrapper still
	 * appear.
	 */
	public static CachedRowSet selectVWrapperByReviewId(Integer srid) {
		return selectVWrappersWithFilters(null, null, null, null, true, null, false, srid);
	}
	
	public static CachedRowSet selectVWrappers() {
		return selectVWrappersWithFilters(null, null, null, null, false, null);
	}
	
	public static CachedRowSet selectVWrappersInJar(Integer jarId) {
		return selectVWrappersWithFilters(null, null, jarId, null, false, null);
	}
	
	public static CachedRowSet selectVWrappers(Integer wrapperId) {
		return selectVWrappersWithFilters(null, wrapperId, null, null, false, null);
	}
	
	public static CachedRowSet selectVWrappers(Integer wrapperId, Collection<String> vwStatusList, Boolean selectJarsWithoutVWs, String urlLikeSearch) {
		return selectVWrappersWithFilters(null, wrapperId, null, vwStatusList, selectJarsWithoutVWs, urlLikeSearch);
	}
	
	public static CachedRowSet selectVWrappers(Integer wrapperId, Collection<String> vwStatusList, Boolean selectJarsWithoutVWs, String urlLikeSearch, boolean friendlyNameSearch) {
		return selectVWrappersWithFilters(null, wrapperId, null, vwStatusList, selectJarsWithoutVWs, urlLikeSearch, friendlyNameSearch);
	}
	
	public static CachedRowSet selectVWrappersWithFilters(Integer vWrapperId, 
			                                              Integer wrapperId, 
			                                              Integer jarId, 
			                                              Collection<String> vwStatusList,
			                                              boolean showJarsWithoutVWs,
			                                              String urlLikeSearch) {
		boolean friendlyLikeSearch = false;
		return selectVWrappersWithFilters(vWrapperId, wrapperId, jarId, vwStatusList, showJarsWithoutVWs, urlLikeSearch, friendlyLikeSearch);
	}
	
	public static CachedRowSet selectVWrappersWithFilters(Integer vWrapperId, 
			 											  Integer wrapperId, 
														  Integer jarId, 
														  Collection<String> vwStatusList,
														  boolean showJarsWithoutVWs,
														  String urlLikeSearch,
														  boolean friendlyLikeSearch) {
		return selectVWrappersWithFilters(vWrapperId, wrapperId, jarId, vwStatusList, showJarsWithoutVWs, urlLikeSearch, 
										   friendlyLikeSearch, null);
	}
	
	/**
	 * Select all the virtual wrappers associated with any of the optional filters. If all invocations 
	 * pass in all nulls for the arguments, then all the virtual wrappers are returned.
	 * @param vWrapperId -- the id of the virtual wrapper that we wish to select
	 * @param wrapperId -- only return the virtual wrappers that have the argument wrapperId as a key
	 * @param jarId -- only return virtual wrappers associated with the jar that has this id.
	 * @param vwStatusList -- a list of jar statuses to filter by; ignored if it contains "-"
	 * @param showJarsWithoutVWs
	 * @param urlLikeSearch
	 * @param siteReviewId
	 * @return
	 */
	public static CachedRowSet selectVWrappersWithFilters(Integer vWrapperId, 
			                                              Integer wrapperId, 
			                                              Integer jarId, 
			                                              Collection<String> vwStatusList,
			                                              boolean showJarsWithoutVWs,
			                                              String urlLikeSearch,
			                                              boolean friendlyLikeSearch,
			                                              Integer  siteReviewId) {
		
		// Every non-null filter adds one AND clause, and a null filter adds nothing. With every
		// filter null and showJarsWithoutVWs false, the result is every virtual wrapper whose
		// wrapper is in a jar with a known wrapper_status.
		StringBuffer qry = new StringBuffer();
		ArrayList <TypeValue> tv = new ArrayList<TypeValue>();
		
		// LEFT keeps wrappers whose jar has no virtual wrapper, with every vw column null. A
		// vWrapperId or wrapperId filter compares vw columns, and NULL fails that comparison, so
		// those rows still drop out when either filter is set.
		String vwToWJoin = showJarsWithoutVWs?"LEFT":"INNER";
		
		qry.append("SELECT j.site_review_id, j.jar_id, j.jar_file_name, j.status_code as jar_status, ws.status_desc, vw.v_wrapper_id, w.wrapper_id, ");
		qry.append("vw.friendly_name, vw.created_date, vw.status_code, w.wrapper_code, w.url, w.host ");
		qry.append("FROM jars j ");
		qry.append("INNER JOIN jar_wrappers jw ON j.jar_id = jw.jar_id ");
		qry.append("INNER JOIN wrappers w ON jw.wrapper_id = w.wrapper_id ");
		qry.append("INNER JOIN wrapper_status ws ON j.status_code = ws.status_code ");
		qry.append(vwToWJoin + " JOIN v_wrappers vw ON vw.wrapper_id = w.wrapper_id WHERE 1=1 ");
		
		if (vWrapperId != null) {
			qry.append("AND vw.v_wrapper_id = " + vWrapperId + " ");
		}
		
		if (wrapperId != null) {
			qry.append("AND vw.wrapper_id = " + wrapperId + " ");
		}
		
		if (jarId != null) {
			qry.append("AND j.jar_id = " + jarId + " ");
		}
		
		if (siteReviewId != null) {
			qry.append("AND j.site_review_id = " + siteReviewId + " ");
		}
		
		// Values go into tv in the same order as their ? in the SQL: the url pattern or patterns
		// come before the statuses. Moving a clause means moving its tv.add with it.
		if (urlLikeSearch != null) {
			// The argument is wrapped for a substring match, so "shop" becomes "%shop%". ilike
			// ignores case, and any % or _ inside the argument still acts as a wildcard.
			String likePattern = "%" + urlLikeSearch + "%";
			if (friendlyLikeSearch) {
				qry.append("AND (w.url ilike ? OR vw.friendly_name ilike ?) ");
				tv.add(new TypeValue(Types.VARCHAR, likePattern));
				tv.add(new TypeValue(Types.VARCHAR, likePattern));
			}
			else {
				qry.append("AND w.url ilike ? ");
				tv.add(new TypeValue(Types.VARCHAR, likePattern));
			}
		}
		
		// This filters on the jar's status_code, not the virtual wrapper's. A null or empty list,
		// or a list containing "-" anywhere, applies no status filter.
		if (vwStatusList != null && vwStatusList.size() > 0 && !vwStatusList.contains("-")) { 
			StringBuffer andQry = new StringBuffer("AND j.status_code IN (");
			for (String status : vwStatusList) {
				andQry.append("?,");
				tv.add(new TypeValue(Types.VARCHAR, status));
			}
			// Drops the trailing comma, so three statuses give "?,?,?," and then "?,?,?".
			andQry.deleteCharAt(andQry.length() - 1);
			andQry.append(") ");
			qry.append(andQry);
		}
		
		qry.append("ORDER BY url, jar_file_name, wrapper_code, friendly_name ");
		// With no bound values, the parameterless select overload is used.
		if (tv.isEmpty()) {
			return DBAccess.select(qry);
		}
		return DBAccess.select(qry, tv);
	}
	
	/**
	 * Select the wrapper fields of a virtual wrapper together with their
	 * tag code and basic type code.
	 */
	public static CachedRowSet selectVWrapperFields(Integer vWrapperId) {
		// tag_code is null for untagged fields because of the LEFT JOIN. A field whose type has no
		// basic_types row is left out because that join is inner.
		StringBuffer qry = new StringBuffer();
		qry.append("SELECT vwf.v_wrapper_field_id, vwf.v_wrapper_id, vwf.wrapper_field_id, vwf.use_map, wf.field_name, wf.field_friendly_name, wf.facet, wf.has_default, wf.facet, t.tag_code, bt.basic_type_code ");
		qry.append("FROM v_wrapper_fields vwf, wrapper_fields wf LEFT JOIN tags t ON t.tag_id = wf.tag_id JOIN basic_types bt ON wf.field_type = bt.basic_type_id ");
		qry.append("WHERE vwf.v_wrapper_id = " + vWrapperId + " AND vwf.wrapper_field_id = wf.field_id");
		return DBAccess.select(qry);
	}
	
	static public String selectWrapperFieldName(Integer wrapperFieldId) {
		String query = "SELECT field_name FROM wrapper_fields WHERE field_id = ?";
		ArrayList <TypeValue> tv=new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, wrapperFieldId));
		CachedRowSet crs = DBAccess.select(query, tv);
		try {
			if (crs.next()) {
				return crs.getString("field_name");
			}
			else {
				return null;
			}
		}
		catch(SQLException e) {
			throw new DBRTException(e);
		}
	}
	
	public static Integer selectWrapperFieldIdFromInputId(Integer wrapperFieldInputId) {
		StringBuffer qry = new StringBuffer();
		qry.append("SELECT wf.field_id FROM wrapper_fields wf, wrapper_field_inputs wfi ");
		qry.append("WHERE wfi.wrapper_field_input_id = " + wrapperFieldInputId + " ");
		qry.append("AND wfi.wrapper_field_id = wf.field_id");
		CachedRowSet crs = DBAccess.select(qry);
		Integer retval = null;
		try {
			if (crs.next()) {
				retval = crs.getInt("field_id");
			}
		}
		catch(SQLException e) {
			throw new DBRTException(e);
		}
		return retval;
	}
	
	/**
	 * Select the 'facet' attribute of a wrapper field. If no record is found,
	 * return null.
	 */
	public static String selectWrapperFieldFacet(Integer wrapperFieldId) {
		String qry = "SELECT facet FROM wrapper_fields WHERE field_id = " + wrapperFieldId;
		CachedRowSet crs = DBAccess.select(qry);
		String retval = null;
		try {
			if (crs.next()) {
				retval = crs.getString("facet");
			}
		}
		catch(SQLException e) {
			throw new DBRTException(e);
		}
		return retval;
	}
	
	public static Integer selectWrapperFieldTag(Integer wrapperFieldId) {
		String qry = "SELECT tag_id FROM wrapper_fields WHERE field_id = " + wrapperFieldId;
		CachedRowSet crs  = DBAccess.select(qry);
		Integer retval = null;
		try {
			if (crs.next()) {
				retval = crs.getInt("tag_id");
				// getInt reads NULL as 0, so 0 is turned into null. A stored tag id of 0 therefore
				// also reads as no tag.
				if (retval == 0) {
					retval = null;
				}
			}
		}
		catch (SQLException e) {
			throw new DBRTException(e);
		}
		return retval;
	}
	
	
	/**
	 * Select all of the wrapper_field_inputs corresponding to a wrapper field that have not been
	 * mapped to a domain or location
	 */
	public static CachedRowSet selectUnmappedWrapperInputValues(Integer wrapperFieldId, Integer limit, Integer offset) {
		// The left join combined with "is null" keeps only inputs that have no mapping row of
		// either kind, domain or location.
		StringBuffer qry = new StringBuffer();
		qry.append("SELECT wfi.wrapper_field_input_id, wfi.input_friendly_name as friendly_name, wfi.input_value FROM wrapper_field_inputs wfi ");
		qry.append("LEFT OUTER JOIN wrapper_field_input_mapping wfim ON wfim.wrapper_field_input_id=wfi.wrapper_field_input_id ");
		qry.append("WHERE wrapper_field_id = ? AND wfim.wrapper_field_input_id is null ");	// have to test for null since we join with null
		qry.append("ORDER BY input_friendly_name ");
		
		if(limit != null) {
			qry.append("LIMIT " + limit + " ");
		}
		if(offset != null) {
			qry.append("OFFSET " + offset + " ");
		}
		
		ArrayList <TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, wrapperFieldId));
		return DBAccess.select(qry, tv);
	}
	
	/**
	 * Select all of the wrapper_field_inputs corresponding to a wrapper field that 
	 * were marked as changed because of a delta load
	 */	
	public static CachedRowSet selectDeltaChangeWrapperInputValues(Integer wrapperFieldId) {
		// Rows carry the 'a' or 'd' mark from the last clone. Mapping an input clears its mark.
		StringBuffer qry = new StringBuffer();
		qry.append("SELECT wfi.wrapper_field_input_id, wfi.input_friendly_name as friendly_name, wfi.input_value FROM wrapper_field_inputs wfi ");
		qry.append("WHERE wrapper_field_id = ? ");
		qry.append("AND change_status_code IS NOT NULL");
		ArrayList <TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, wrapperFieldId));
		return DBAccess.select(qry, tv);
	}
	
	/**
	 * Select all of the wrapper_field_inputs corresponding to a wrapper field that have not been
	 * mapped to a domain or location
	 */
	public static CachedRowSet selectUnmappedWrapperInputValues(Integer wrapperFieldId) {
		return selectUnmappedWrapperInputValues(wrapperFieldId, null, null);
	}
		
	
	/**
	 * Get the v_wrapper_field_inputs for a v_wrapper_field
	 */
	public static CachedRowSet selectVWrapperFieldValues(Integer vWrapperFieldId) {
		String qry = "SELECT v_wrapper_field_input_id, v_wrapper_field_id, wrapper_field_input_id, friendly_name, input_value FROM v_wrapper_field_values WHERE v_wrapper_field_id = " + vWrapperFieldId;
		return DBAccess.select(qry);
	}
	
	
	/**
	 * Get the wrapper_field_inputs for a wrapper_field
	 */
	public static CachedRowSet selectWrapperInputValues(Integer wrapperFieldId,
														String search, 
														Integer limit, 
														Integer offset,
														boolean mappedValuesOnly) {
		StringBuffer qry = new StringBuffer();
		ArrayList <TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, wrapperFieldId));
		qry.append("SELECT wfi.wrapper_field_input_id, wfi.input_friendly_name as friendly_name, wfi.input_value, wfi.change_status_code ");
		qry.append("FROM wrapper_field_inputs wfi ");
		qry.append("WHERE wfi.wrapper_field_id = ? ");
		// search is bound as given with no % added, unlike urlLikeSearch. Without wildcards, this
		// is a case-insensitive equality.
		if (search != null) {
			qry.append("AND wfi.input_friendly_name ilike ? ");
			tv.add(new TypeValue(Types.VARCHAR, search));
		}
		if (mappedValuesOnly)
			qry.append("AND wrapper_field_input_id IN (SELECT  wrapper_field_input_id FROM wrapper_field_input_mapping) ");
		qry.append("ORDER BY wfi.input_friendly_name ");
		
		// Each of limit and offset is appended only when non-null. An offset without a limit skips
		// rows and returns the rest.
		if(limit != null) {
			qry.append("LIMIT " + limit + " ");
		}
		if(offset != null) {
			qry.append("OFFSET " + offset + " ");
		}
		
		return DBAccess.select(qry, tv);
	}
	/**
	 * Get the wrapper_field_inputs for a wrapper_field
	 */
	public static CachedRowSet selectWrapperInputValues(Integer wrapperFieldId) {
		return selectWrapperInputValues(wrapperFieldId, null, null, null, false);
	}
	
	/**
	 * Get the wrapper_field_inputs for a wrapper_field
	 */
	public static CachedRowSet selectWrapperInputValues(Integer wrapperFieldId, boolean mappedFieldsOnly) {
		return selectWrapperInputValues(wrapperFieldId, null, null, null, mappedFieldsOnly);
	}
	
	/**
	 * Get the wrapper_field_inputs for a wrapper_field
	 */
	public static CachedRowSet selectWrapperInputValues(Integer wrapperFieldId, String search, Integer limit, Integer offset) {
		return selectWrapperInputValues(wrapperFieldId, search, limit, offset, false);
	}

	/**
	 * Get all the WrapperInputValue's for a wrapper_field as a list
	 * @param wrapperFieldId
	 * @return
	 */
	public static List<WrapperInputValue> selectAllWrapperInputValues(
			Integer wrapperFieldId) {
		List<WrapperInputValue> inputValues = new ArrayList<WrapperInputValue>();
		
		String qry = "SELECT wfi.wrapper_field_id, wfi.wrapper_field_input_id, wfi.input_friendly_name as friendly_name, wfi.input_value, wfi.change_status_code ";
		     qry += "FROM wrapper_field_inputs wfi ";
		     qry += "WHERE wfi.wrapper_field_id = ?";
		
		ArrayList <TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, wrapperFieldId));
		CachedRowSet crs = DBAccess.select(qry, tv);
		
		try {
			while (crs.next()) {
				Integer wrapperFieldInputId = crs.getInt("wrapper_field_input_id");
				String friendlyName = crs.getString("friendly_name");
				String inputValue = crs.getString("input_value");
				String changeStatusCode = crs.getString("change_status_code");
				WrapperInputValue wiv = new WrapperInputValue(wrapperFieldId,
						                                      wrapperFieldInputId, 
						                                      friendlyName, 
						                                      inputValue, 
						                                      changeStatusCode);
				inputValues.add(wiv);
			}
		}
		catch(SQLException e) {
			log.error("Error reading from row set.", e);
		}
		
		return inputValues;
		
	}

	/**
	 * Count the number of location and domain mappings associated with a wrapper_field_input
	 */	
	public static Integer countMappings(Integer wrapperFieldInputId) {
		// count(*) always returns one row, 0 when there are no mappings. Domain and location
		// mappings are counted together.
		String qry = "select count(*) as the_count from wrapper_field_input_mapping where wrapper_field_input_id = " + wrapperFieldInputId;
		CachedRowSet crs = DBAccess.select(qry);
		Integer retval = null;
		try {
			if (crs.next()) {
				retval = crs.getInt("the_count");
			}
		}
		catch(SQLException e) {
			throw new DBRTException(e);
		}
		return retval;
	}
	
	/**
	 * Get the wrapper_field_input_mappings for a wrapper_field_input
	 */
	public static CachedRowSet selectWrapperLocationMapping(Integer wrapperFieldInputId) {
		StringBuffer qry = new StringBuffer();
		qry.append("SELECT wfim.wrapper_field_input_mapping_id, wfim.wrapper_field_input_id, wfim.location_id, loc.name, loc.type, loc.state ");
		qry.append("FROM wrapper_field_input_mapping wfim, locations loc ");
		qry.append("WHERE wfim.wrapper_field_input_id = ? ");
		qry.append("AND wfim.location_id = loc.location_id ");
		ArrayList <TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, wrapperFieldInputId));
		return DBAccess.select(qry, tv);
	}
	
	public static CachedRowSet selectWrapperDomainMapping(Integer wrapperFieldInputId) {
		StringBuffer qry  = new StringBuffer();
		qry.append("SELECT wfim.wrapper_field_input_mapping_id, wfim.wrapper_field_input_id, wfim.node_id, n.node_value ");
		qry.append("FROM wrapper_field_input_mapping wfim, nodes n ");
		qry.append("WHERE wfim.wrapper_field_input_id = ? ");
		qry.append("AND wfim.node_id = n.node_id ");
		ArrayList <TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, wrapperFieldInputId));
		return DBAccess.select(qry, tv);	
	}
		
	public static CachedRowSet selectWrapperField(Integer wrapperFieldId) {
		String qry = "SELECT field_name FROM wrapper_fields WHERE field_id = " + wrapperFieldId;
		return DBAccess.select(qry);
	}
	
	public static CachedRowSet selectWrapperDomainMappings(Integer wrapperFieldId) {
		StringBuffer qry = new StringBuffer();
		qry.append("SELECT wfi.wrapper_field_input_id, wfi.input_friendly_name, wfi.input_value, wfim.node_id, n.node_value ");
		qry.append("FROM wrapper_field_inputs wfi, wrapper_field_input_mapping wfim, nodes n ");
		qry.append("WHERE wfi.wrapper_field_id = ? ");
		qry.append("AND wfi.wrapper_field_input_id = wfim.wrapper_field_input_id ");
		qry.append("AND wfim.node_id = n.node_id ");
		qry.append("ORDER BY wfi.wrapper_field_input_id ");
		ArrayList <TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, wrapperFieldId));
		return DBAccess.select(qry, tv);
	}
	
	/**
	 * Get the v_wrapper_field values and wrapper field info for the fields of a v_wrapper
	 * that do not use the map
	 */
	public static CachedRowSet selectVWrapperFieldValuesAndTypes( Integer vWrapperId) {
		// Only fields with use_map false appear. The LEFT JOIN keeps a field that has no values as
		// one row with null value columns.
		String qry = "SELECT * FROM v_wrapper_fields vwf  LEFT JOIN v_wrapper_field_values vwfv  ON vwf.v_wrapper_field_id = vwfv.v_wrapper_field_id LEFT JOIN wrapper_fields wf ON wf.field_id = vwf.wrapper_field_id WHERE v_Wrapper_id = " + vWrapperId + " AND use_map = 'false'"; 
		return DBAccess.select(qry);
	}
	
	public static CachedRowSet selectInputWrapperFields(Integer wrapperId) {
		return selectWrapperFields(wrapperId, "input");
	}
	
	public static CachedRowSet selectOutputWrapperFields(Integer wrapperId) {
		return selectWrapperFields(wrapperId, "output");
	}
	
	public static CachedRowSet selectCommonOutputWrapperFields(Integer wrapperId) {
		return selectWrapperFields(wrapperId, "common");
	}
	
	/**
	 * The kind is spliced into the column name w.<kind>_dtype. "input" is accepted in any case,
	 * while "output" and "common" must match exactly.
	 */
	static CachedRowSet selectWrapperFields(Integer wrapperId, String inputOrOutputOrCommon) {
		if (!inputOrOutputOrCommon.equalsIgnoreCase("input") && !inputOrOutputOrCommon.equals("output") && !inputOrOutputOrCommon.equals("common")) {
			throw new IllegalArgumentException("selectWrapperFields only accpet input or output for inputOrOutput arg");
		}
		StringBuffer qry = new StringBuffer();
		qry.append("SELECT wf.field_name, wf.field_friendly_name, wf.field_type, wf.has_default, wf.facet, wf.syntax, wf.tag_id, t.tag_code, t.tag_schema, t.tag_parser, w." + inputOrOutputOrCommon + "_dtype, dwf.field_id, bt.basic_type_code ");
		qry.append("FROM wrappers w, dtype_wrapper_fields dwf, basic_types bt, wrapper_fields wf LEFT JOIN tags t ON wf.tag_id = t.tag_id ");
		qry.append("WHERE w.wrapper_id = " + wrapperId + " AND ");
		qry.append("w." + inputOrOutputOrCommon + "_dtype = dwf.dtype_id AND ");
		qry.append("dwf.field_id = wf.field_id AND ");	
		qry.append("wf.field_type = bt.basic_type_id ");
		return DBAccess.select(qry);
	}

	/**
	 * Select the basic type code for a wrapper field.
	 */
	public static String selectWrapperBasicTypeCode(Integer wrapperFieldId) {
		String qry = "SELECT bt.basic_type_code FROM basic_types bt, wrapper_fields wf WHERE wf.field_type = bt.basic_type_id AND wf.field_id = " + wrapperFieldId;
		CachedRowSet crs = DBAccess.select(qry);
		String retval = null;
		try {
			if (crs.next()) {
				retval = crs.getString("basic_type_code");
			}
		}
		catch(SQLException e) {
			throw new DBRTException(e);
		}
		return retval;
	}

	/**
	 * If the wrapper is in several jars, only the first row is used, and the order is not fixed.
	 */
	public static String selectWrapperJar(Integer wrapperId) {
		String retval = null;
		String qry = "SELECT j.jar_file_name FROM jars j, jar_wrappers jw WHERE jw.wrapper_id = ? AND jw.jar_id = j.jar_id";
		ArrayList <TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, wrapperId));
		CachedRowSet crs = DBAccess.select(qry, tv);
		
		try {
			if (crs.next()) {
				retval = crs.getString("jar_file_name");
			}
		}
		catch(SQLException e) {
			throw new DBRTException(e);
		}
		return retval;
	}
	
	/*
	 * select the jar_file_name and jar.status_code associated with a wrapper
	 */
	public static CachedRowSet selectWrapperJarInfo(Integer wrapperId) {
		// insertVWrapper reads only the first row of this result to take the jar status.
		String qry = "SELECT j.jar_file_name, j.status_code FROM jars j, jar_wrappers jw WHERE jw.wrapper_id = " + wrapperId + " AND jw.jar_id = j.jar_id";
		return DBAccess.select(qry);
	}
	
	public static CachedRowSet selectWrapper(Integer wrapperId) {
		StringBuffer qry = new StringBuffer();
		qry.append("SELECT w.wrapper_code, w.url, w.host, w.description, w.db_loaded_flag, ");
		qry.append("d1.wrapper_class_name as input_class_name, d2.wrapper_class_name as output_class_name, d3.wrapper_class_name as common_class_name ");
		qry.append("FROM wrappers w ");
		qry.append("LEFT JOIN dtypes d1 ON (d1.dtype_id=w.input_dtype ) ");
		qry.append("LEFT JOIN dtypes d2 ON (d2.dtype_id=w.output_dtype ) ");
		qry.append("LEFT JOIN dtypes d3 ON (d3.dtype_id=w.common_dtype ) ");
		qry.append("WHERE wrapper_id = " + wrapperId);
		return DBAccess.select(qry);
	}
	
	public static CachedRowSet selectWrappers(Integer jarId) {
		String qry = "SELECT jw.wrapper_id, w.wrapper_code, w.url, w.host, w.description FROM jar_wrappers jw, wrappers w WHERE jw.jar_id = " + jarId + " AND jw.wrapper_id = w.wrapper_id";
		return DBAccess.select(qry);
	}
	
	/**
	 * Select the production vWrappers classified statically or through input mappings
	 * under the domain or the location, plus the vWrappers that have a ZIP input tag.
	 */
	public static CachedRowSet selectVWrappersByDomainAndLocation(Integer domainId, Integer locationId) {
		// The five SELECTs each yield a virtual wrapper id, a domain or node id and a location id.
		// UNION removes duplicate rows. The ZIP branch fills the last two columns with -1 and,
		// unlike the other four, does not require status 'p'.
		String queryStart = "(SELECT vwf.v_wrapper_id, domain_id, location_id FROM v_wrapper_static_classification vwsc JOIN v_wrapper_fields  vwf ON vwf.v_wrapper_id = vwsc.v_wrapper_id JOIN v_wrappers vw ON vw.v_wrapper_id = vwf.v_wrapper_id ";
		String locationQuery = queryStart + " WHERE location_id = " + locationId + " AND vw.status_code = 'p')";
		String domainQuery = queryStart + " WHERE domain_id = " + domainId + " AND vw.status_code = 'p')";
		String dynamicQueryStart = "(SELECT vwf.v_wrapper_id, node_id, location_id FROM v_wrapper_fields vwf JOIN wrapper_field_inputs wfi ON vwf.wrapper_field_id = wfi.wrapper_field_id LEFT JOIN wrapper_field_input_mapping wfim ON wfi.wrapper_field_input_id =  wfim.wrapper_field_input_id JOIN v_wrappers vw ON vw.v_wrapper_id = vwf.v_wrapper_id ";
		String locationQuery2 = dynamicQueryStart + " WHERE wfim.location_id = " + locationId + " AND vw.status_code = 'p')";
		String domainQuery2 = dynamicQueryStart + " WHERE wfim.node_id = " + (domainId) +  " AND vw.status_code = 'p')";
		String zipQuery = "(SELECT v_wrapper_id, -1, -1 FROM v_wrapper_fields vwf JOIN wrapper_fields wf ON vwf.wrapper_field_id = wf.field_id WHERE tag_id = (SELECT tag_id FROM tags WHERE tag_code = 'ZIP' AND tag_schema = 'in'))";
		String intersectionQuery = locationQuery + " UNION " + domainQuery + " UNION " + locationQuery2 + " UNION " + domainQuery2 + " UNION " + zipQuery;
		return DBAccess.select(intersectionQuery);
	}
	
	
	/**
	 * Select the basic_type_code for a field of name fieldName that is used as an input
	 * field for the wrapper represented by wrapperId;
	 */
	public static CachedRowSet selectWrapperBasicTypeCodeForInputField(String fieldName, Integer wrapperId) {
		String qry = "SELECT wf.field_name, wf.field_friendly_name, wf.field_type, wf.has_default, wf.facet, wf.syntax, " +
				     "input_dtype, dwf.field_id, bt.basic_type_code " +
				     " FROM wrappers w, dtype_wrapper_fields dwf, wrapper_fields wf, basic_types bt " +
				     " WHERE w.wrapper_id = " + wrapperId + " AND w.input_dtype = dwf.dtype_id AND " +
				     "dwf.field_id = wf.field_id AND wf.field_type = bt.basic_type_id AND wf.field_name = ? LIMIT 1";
		ArrayList <TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.VARCHAR, fieldName));
		return DBAccess.select(qry, tv);
	}
	
	/**
	 * Delete a wrapper_field_input_mapping record
	 */
	public static void deleteWrapperFieldInputMapping(Integer mappingId) {
		String delete = "DELETE from wrapper_field_input_mapping WHERE wrapper_field_input_mapping_id = " + mappingId;
		DBAccess.update(delete);
	}
	
	/**
	 * Delete a reference to a domain node from the wrapper_field_input_mapping table
	 * that matches the arguments wrapperFieldInputId and nodeId
	 */
	public static void deleteDomainWrapperFieldInputMapping(Integer wrapperFieldInputId, Integer nodeId) {
		String qry = "DELETE FROM wrapper_field_input_mapping WHERE wrapper_field_input_id = ? AND node_id = ?";
		ArrayList <TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, wrapperFieldInputId));
		tv.add(new TypeValue(Types.INTEGER, nodeId));
		DBAccess.update(qry, tv);
	}

	public static void deleteLocationWrapperFieldInputMapping(Integer wrapperFieldInputId, Integer locationId) {
		String qry = "DELETE FROM wrapper_field_input_mapping WHERE wrapper_field_input_id = ? AND location_id = ?";
		ArrayList <TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, wrapperFieldInputId));
		tv.add(new TypeValue(Types.INTEGER, locationId));
		DBAccess.update(qry, tv);
	}

	/**
	 * A null id does nothing. Deletes run from the leaves up: values, then fields, then static
	 * classification, then the virtual wrapper row, so no row is left pointing at a deleted
	 * parent.
	 */
	public static void deleteVWrapper(Integer vWrapperId) {
		
		if (vWrapperId == null) {
			return;
		}
		
		// Only fields that selectVWrapperFields returns are visited, and that query inner-joins
		// wrapper_fields and basic_types.
		CachedRowSet vwfs = selectVWrapperFields(vWrapperId);
		try {
			while (vwfs.next()) {
				Integer vWrapperFieldId = vwfs.getInt("v_wrapper_field_id");
				CachedRowSet vwfvs = selectVWrapperFieldValues(vWrapperFieldId);
				while(vwfvs.next()) {
					Integer vWrapperFieldValueId = vwfvs.getInt("v_wrapper_field_input_id");
					deleteVWrapperFieldValue(vWrapperFieldValueId);
				}
				deleteVWrapperField(vWrapperFieldId);
			}
		}
		catch (SQLException e) {
			throw new DBRTException(e);
		}
		
		// delete any virtual wrapper static classification records related to this
		// virtual wrapper
		String delClassif = "DELETE FROM v_wrapper_static_classification WHERE v_wrapper_id = " + vWrapperId;
		DBAccess.update(delClassif);
		
		String delete = "DELETE FROM v_wrappers WHERE v_wrapper_id = " + vWrapperId;
		DBAccess.update(delete);
	}

	static void deleteVWrapperFieldValue(Integer vWrapperFieldValueId) {
		String delete = "DELETE FROM v_wrapper_field_values WHERE v_wrapper_field_input_id = " + vWrapperFieldValueId;
		DBAccess.update(delete);
	}

	static void deleteVWrapperField(Integer vWrapperFieldId) {
		String delete = "DELETE FROM v_wrapper_fields WHERE v_wrapper_field_id = " + vWrapperFieldId;
		DBAccess.update(delete);
	}
	
	public static void updateWrapperFieldTagId(Integer wrapperFieldId, Integer tagId) {
		String update = "UPDATE wrapper_fields SET tag_id = ? WHERE field_id = ?";
		ArrayList <TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, tagId));
		tv.add(new TypeValue(Types.INTEGER, wrapperFieldId));
		DBAccess.update(update, tv);
	}
	
	/**
	 * Return an error message if the tag is already assigned to an output field of the
	 * wrapper (tags NO_DISPLAY, SOCIAL_MEDIA_LINK and AUTO_NO_DISPLAY excepted).
	 * Otherwise the method returns null.
	 */
	public static String selectFieldTagInfo(Integer wrapperId, Integer tagId) {
		// Only fields of the wrapper's output dtype are checked, and only the first matching row
		// is examined. A read error leaves the result null.
		String retval = null;
		StringBuffer qry = new StringBuffer();
		qry.append("select field_friendly_name, tag_code from wrappers w ");
		qry.append("join dtypes d on w.output_dtype = d.dtype_id ");
		qry.append("join dtype_wrapper_fields df on df.dtype_id = d.dtype_id ");
		qry.append("join wrapper_fields wf on df.field_id = wf.field_id ");
		qry.append("join tags t on wf.tag_id = t.tag_id ");
		qry.append("where wrapper_id = ? and wf.tag_id = ?");
		
		ArrayList <TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, wrapperId));
		tv.add(new TypeValue(Types.INTEGER, tagId));
		CachedRowSet crs = DBAccess.select(qry, tv);
		try {
			if (crs.next()) {
				String fname = crs.getString("field_friendly_name");
				String tname = crs.getString("tag_code");
				if (!tname.equalsIgnoreCase("NO_DISPLAY") && !tname.equalsIgnoreCase("SOCIAL_MEDIA_LINK") && !tname.equalsIgnoreCase("AUTO_NO_DISPLAY")) {
					retval = "Wrapper " + wrapperId + " already has tag " + tname + " assigned to " + fname;
				}
			}
		}
		catch(SQLException e) {
			
		}
		return retval;
	}
	
	/**
	 * Clone any the Virtual Wrapper configuration information from one wrapper to another.
	 * In cases where the same wrapper code appears in both versions, copy the tag information
	 * and wrapper field input mappings for all of the wrapper_field_inputs that have the same
	 * friendly name.
	 * @param jarToCopyTo --the id of the jar to copy the wrapper information to
	 * @param currQAJarId -- (optional) if found this jar is used as the source of wrapper information rather than
	 *                   currProdJarId.
	 * @param currProdJarId -- the jarId of the jar from which to get the source wrapper information
	 */
	public static void cloneWrapperInfo(Integer jarToCopyTo, Integer currQAJarId, Integer currProdJarId) {
		// The QA jar is used as the source when given, otherwise the production jar. Wrappers are
		// paired by wrapper_code. A code present in only one of the jars is skipped. Inputs and
		// outputs are cloned before virtual wrappers.
		if (jarToCopyTo == null) {
			return;
		}
		
		Integer jarToCopyFrom = currQAJarId;
		if (jarToCopyFrom == null) {
			jarToCopyFrom = currProdJarId;
		}
		
		if (jarToCopyFrom == null) {
			return;
		}
		
		CachedRowSet fromWrappers = selectWrappers(jarToCopyFrom);
		CachedRowSet toWrappers = selectWrappers(jarToCopyTo);
		
		Map<String, Integer> fromHash  = StructureManip.hashMapSIFromCachedRowSet(fromWrappers, "wrapper_code", "wrapper_id");
		Map<String, Integer> toHash = StructureManip.hashMapSIFromCachedRowSet(toWrappers, "wrapper_code", "wrapper_id");
		
		for (String key : fromHash.keySet()) {
			if (toHash.containsKey(key)) {
				Integer fromWrapperId = fromHash.get(key);
				Integer toWrapperId = toHash.get(key);
				cloneInputs(fromWrapperId, toWrapperId);
				cloneOutputs(fromWrapperId, toWrapperId);
				cloneVWrappers(fromWrapperId, toWrapperId);
			}
		}
	}
	
	/**
	 * The source tag is copied as is. When the source has no tag, null is written, which clears
	 * any tag on the target.
	 */
	static void cloneWrapperFieldTag(Integer fromWrapperFieldId, Integer toWrapperFieldId) {
		Integer tagId = DBVW.selectWrapperFieldTag(fromWrapperFieldId);
		updateWrapperFieldTagId(toWrapperFieldId, tagId);
	}
	
	static void cloneOutputs(Integer wrapperToCopyFrom, Integer wrapperToCopyTo) {
		
		CachedRowSet fromFields = selectOutputWrapperFields(wrapperToCopyFrom);
		CachedRowSet toFields = selectOutputWrapperFields(wrapperToCopyTo);
		
		Map<String, Integer> fromHash = StructureManip.hashMapSIFromCachedRowSet(fromFields, "field_name", "field_id");
		Map<String, Integer> toHash = StructureManip.hashMapSIFromCachedRowSet(toFields, "field_name", "field_id");
		
		for(String key : fromHash.keySet()) {
			if (toHash.containsKey(key)) {
				Integer fromWrapperFieldId = fromHash.get(key);
				Integer toWrapperFieldId = toHash.get(key);
				cloneWrapperFieldTag(fromWrapperFieldId, toWrapperFieldId);
			}
		}
	}
	
	/**
	 * Copy wrapper input information like input tags and wrapper field input mappings from
	 * wrapperToCopyFrom to wrapperToCopyTo
	 */
	static void cloneInputs(Integer wrapperToCopyFrom, Integer wrapperToCopyTo) {
		// Fields are paired by field_name and inputs by friendly name. Unpaired inputs are only
		// marked as delta changes below.
		CachedRowSet fromFields = selectInputWrapperFields(wrapperToCopyFrom);
		CachedRowSet toFields = selectInputWrapperFields(wrapperToCopyTo);
		
		Map<String, Integer> fromHash = StructureManip.hashMapSIFromCachedRowSet(fromFields, "field_name", "field_id");
		Map<String, Integer> toHash = StructureManip.hashMapSIFromCachedRowSet(toFields, "field_name", "field_id");
		
		for(String key : fromHash.keySet()) {
			if (toHash.containsKey(key)) {
				Integer fromWrapperFieldId = fromHash.get(key);
				Integer toWrapperFieldId = toHash.get(key);
				cloneWrapperFieldTag(fromWrapperFieldId, toWrapperFieldId);
				CachedRowSet fromWrapperInputs = selectWrapperInputValues(fromWrapperFieldId);
				CachedRowSet toWrapperInputs = selectWrapperInputValues(toWrapperFieldId);
				
				Map<String, Integer> fromInputHash = StructureManip.hashMapSIFromCachedRowSet(fromWrapperInputs, "friendly_name", "wrapper_field_input_id");
				Map<String, Integer> toInputHash = StructureManip.hashMapSIFromCachedRowSet(toWrapperInputs, "friendly_name", "wrapper_field_input_id");
				
				for (String inputKey : fromInputHash.keySet()) {
					if (toInputHash.containsKey(inputKey)) {
						Integer fromInputId = fromInputHash.get(inputKey);
						Integer toInputId = toInputHash.get(inputKey);
						// The insert methods skip pairs that already exist, so running the clone
						// again adds no duplicates. Each copied domain mapping also updates word
						// statistics for the target input and clears its change_status_code.
						CachedRowSet locationMappings = selectWrapperLocationMapping(fromInputId);
						CachedRowSet domainMappings = selectWrapperDomainMapping(fromInputId);
						try {
							while (locationMappings.next()) {
								Integer locationId = locationMappings.getInt("location_id");
								insertWrapperFieldLocationMapping(toInputId, locationId);
							}
						}
						catch (SQLException e)  {
							throw new DBRTException(e);
						}
						
						try {
							while (domainMappings.next()) {
								Integer nodeId = domainMappings.getInt("node_id");
								insertWrapperFieldDomainMapping(toInputId, nodeId);
							}
						}
						catch (SQLException e)  {
							throw new DBRTException(e);
						}
					}
				}
				
				// the 'add' / 'delete' change status code for newly
				// added / deleted wrapper inputs is set on the
				// wrapper_field_inputs for each clone
				List<Integer> adds = new ArrayList<Integer>();
				List<Integer> deletes = new ArrayList<Integer>();
				//1. For each key in fromInputHash if it is missing in toInputHash it has been deleted
				//Update the change_status_code for those fields with the deleted status
				for (String inputKey : fromInputHash.keySet()) {
					if (!(toInputHash.containsKey(inputKey))) {
						deletes.add(fromInputHash.get(inputKey));
					}
				}
				//2. For each key in toInputHash if it is missing in fromInputHash it has been added
				for(String inputKey : toInputHash.keySet()) {
					if (!(fromInputHash.containsKey(inputKey))) {
						adds.add(toInputHash.get(inputKey));
					}
				}
				// 'd' marks go on the source wrapper's input ids, since those inputs have no
				// counterpart. 'a' marks go on the target's. The mapping copies above clear the
				// status only of paired target inputs, so they never undo these marks.
				updateDeltaWrapperFieldInputs(adds, "a");
				updateDeltaWrapperFieldInputs(deletes, "d");
			}
		}
	}
		
	/**
	 * Set the change status flag to indicate an update for an array of wrapper_fields
	 * @param addedFields -- a list of wrapper field inputs to update
	 * @param status - the status of the delta change (i.e. 'a' = added, 'd' = deleted)
	 */
	private static void updateDeltaWrapperFieldInputs(List<Integer> addedFields, String status) {
		// An empty list is skipped, since it would produce "IN ()". Ids [12, 15] build "IN
		// (12,15," and the last comma is cut to give "IN (12,15)".
		if (addedFields.size() > 0) {
			String qry = "UPDATE wrapper_field_inputs SET change_status_code = '" + status + "' WHERE wrapper_field_input_id IN (";
			for (Integer addedField : addedFields) {
				qry += (addedField + ",");
			}
			qry = qry.substring(0, qry.length() - 1) + ")";
			DBAccess.update(qry);
		}
	}

	/**
	 * Clone virtual wrapper information from wrapperToCopyFrom to wrapperToCopyTo. Only 
	 * virtual wrappers in which all of the input fields for wrapperToCopyFrom are present in
	 * wrapperToCopyTo will be cloned.
	 */
	static void cloneVWrappers(Integer wrapperToCopyFrom, Integer wrapperToCopyTo) {
		CachedRowSet fromVWrappers = selectVWrappers(wrapperToCopyFrom);
		try {
			while (fromVWrappers.next()) {
				Integer fromVWId = fromVWrappers.getInt("v_wrapper_id");
				String friendlyName = fromVWrappers.getString("friendly_name");

				CachedRowSet vwFields = selectVWrapperFields(fromVWId);
				CachedRowSet wFields = selectInputWrapperFields(wrapperToCopyTo);
				Map<String, Integer> fromHash = StructureManip.hashMapSIFromCachedRowSet(vwFields, "field_name", "wrapper_field_id");
				// The target side holds the target wrapper's input fields, keyed by field_name.
				Map<String, Integer> toHash = StructureManip.hashMapSIFromCachedRowSet(wFields, "field_name", "field_id");
				Map<Integer, String> reverseFromHash = StructureManip.hashMapISFromHashMapSI(fromHash);
				
				// Cloning is all or nothing: if any field name of the source virtual wrapper is
				// missing from the target, nothing is created for it. A virtual wrapper with no
				// fields is always cloned.
				boolean doClone = true;
				for (String key : fromHash.keySet()) {
					if (!(toHash.containsKey(key))) {
						doClone = false;
					}
				}

				if (doClone) {
					// The two-argument insert is used, so the copy's status comes from the target
					// jar ('n', 'xn' or 'dn') and ignore_input_category starts false. Neither
					// value is copied from the source.
					Integer vWrapperId = insertVWrapper(wrapperToCopyTo, friendlyName);
					
					// get all of the static classification
					CachedRowSet staticClassif = selectVWrapperStaticClassification(fromVWId);
					ArrayList<Integer> domainIds = new ArrayList<Integer>();
					ArrayList<Integer> locationIds = new ArrayList<Integer>();
					while (staticClassif.next()) {
						Integer domainId = staticClassif.getInt("domain_id");
						Integer locationId = staticClassif.getInt("location_id");
						// getInt reads NULL as 0. Rows written by
						// insertVWrapperStaticClassification set only one of domain_id and
						// location_id, so 0 marks the one that is absent.
						if (domainId != null && domainId != 0) {
							domainIds.add(domainId);
						}
						if (locationId != null && locationId != 0) {
							locationIds.add(locationId);
						}
					}
					if (domainIds.size() > 0) {
						insertVWrapperDomainClassification(vWrapperId, domainIds);
					}
					if (locationIds.size() > 0) {
						insertVWrapperLocationClassification(vWrapperId, locationIds);
					}
					
					// Rewinds so this loop starts at the first field row, wherever building
					// fromHash left the cursor.
					vwFields.beforeFirst();
					while (vwFields.next()) {
						Integer origVWrapperFieldId = vwFields.getInt("v_wrapper_field_id");
						Integer origWrapperFieldId = vwFields.getInt("wrapper_field_id");
						// reverseFromHash maps the source wrapper_field_id back to its field_name,
						// and toHash turns that name into the target field id.
						String wrapperCode = reverseFromHash.get(origWrapperFieldId);
						Integer wrapperFieldId = toHash.get(wrapperCode);
						Boolean useMap = vwFields.getBoolean("use_map");
						Integer vwFieldId = insertVWrapperField(vWrapperId, wrapperFieldId, useMap);
						CachedRowSet vwFieldVals = selectVWrapperFieldValues(origVWrapperFieldId);
						while (vwFieldVals.next()) {
							// check if the input exists in the corresponding wrapper field in the new version
							CachedRowSet nextVWFieldVals = selectWrapperInputValues(wrapperFieldId);
							Map<String, Integer> vwfh = StructureManip.hashMapSIFromCachedRowSet(nextVWFieldVals, "friendly_name", "wrapper_field_input_id");
							String ival = vwFieldVals.getString("input_value");
							String fname = vwFieldVals.getString("friendly_name");
							Integer wrapperFieldInputId = vwfh.get(fname);
							if (wrapperFieldInputId != null) {
								insertVWrapperFieldValue(vwFieldId, fname, ival, wrapperFieldInputId);
							}
						}
					}
				}
			}
		}
		catch(SQLException e) {
			throw new DBRTException(e);
		}
	}

	
	/**
	 * Select the input values of a v_wrapper's fields that use the map and are mapped
	 * to one of the categories or locations
	 */
	public static CachedRowSet selectVWrapperMappableNodeFields(Integer wrapperId, Iterable<Category> categories, Iterator<Location> lIterator) {
		
		// "(-1)" is used when no locations or categories are given, which keeps the IN clause
		// valid. The location iterator is consumed.
		String locPred = null;
		
		if (lIterator != null && lIterator.hasNext()){
			locPred=toInPredLocStrItr(lIterator);
			} else {
				locPred="(-1)";
			}
		
		String catPred = null;
		if (categories != null && categories.iterator().hasNext()) {
			catPred = toInPredCatStr(categories);
		}else
			catPred = "(-1)";
		
		// wrapperId is compared with v_wrapper_id. DISTINCT ON keeps one row per input_value, and
		// without an ORDER BY, which of the duplicate rows is kept is not fixed.
		String qry = "SELECT DISTINCT on (input_value) v_wrapper_id, field_name, wfim.node_id, location_id, field_type, input_value, use_map FROM v_wrapper_fields vwf JOIN wrapper_field_inputs wfi ON vwf.wrapper_field_id = wfi.wrapper_field_id LEFT JOIN wrapper_field_input_mapping wfim ON wfi.wrapper_field_input_id =  wfim.wrapper_field_input_id JOIN wrapper_fields wf ON wf.field_id = vwf.wrapper_field_id WHERE v_wrapper_id = " + wrapperId + " AND use_map = 'true'  AND (wfim.node_id in " + catPred + " OR location_id in " + locPred + ")";
		return DBAccess.select(qry);
	}
	
	/**
	 * Select all of the virtual wrapper fields that are appropriate for a request from a 
	 * set of locations and domains.
	 */
	public static CachedRowSet selectVWrappers(Set<Category> set, List<Location> locations) {
		
		// Both collections must be non-empty, since each becomes an IN list through the helpers
		// below.
		String catEqualStr = null;
		String locationEqualStr = null;
		String locationIdStr = null;
	
		locationIdStr = toInPredLocStr(locations);
		locationEqualStr = " IN " + locationIdStr;
		
		
		catEqualStr = " IN " + toInPredCatStr(set);
		
		
		
		String queryStart = "(SELECT vwf.v_wrapper_id, domain_id, location_id FROM v_wrapper_static_classification vwsc JOIN v_wrapper_fields  vwf ON vwf.v_wrapper_id = vwsc.v_wrapper_id JOIN v_wrappers vw ON vw.v_wrapper_id = vwf.v_wrapper_id ";
		String locationQuery = queryStart + " WHERE location_id " + locationEqualStr + " AND vw.status_code = 'p')";
		String domainQuery = queryStart + " WHERE domain_id " + catEqualStr + " AND vw.status_code = 'p')";
		String dynamicQueryStart = "(SELECT vwf.v_wrapper_id, node_id, location_id FROM v_wrapper_fields vwf JOIN wrapper_field_inputs wfi ON vwf.wrapper_field_id = wfi.wrapper_field_id LEFT JOIN wrapper_field_input_mapping wfim ON wfi.wrapper_field_input_id =  wfim.wrapper_field_input_id JOIN v_wrappers vw ON vw.v_wrapper_id = vwf.v_wrapper_id ";
		String locationQuery2 = dynamicQueryStart + " WHERE wfim.location_id " + locationEqualStr + " AND vw.status_code = 'p')";
		String domainQuery2 = dynamicQueryStart + " WHERE wfim.node_id " + (catEqualStr) +  " AND vw.status_code = 'p')";
		// This branch also takes STATE, LONGITUDE, LATITUDE and CITY input tags. It excludes
		// virtual wrappers that have any static location, so those are found only through their
		// locations.
		String zipQuery = "(SELECT v_wrapper_id, -1, -1 FROM v_wrapper_fields vwf JOIN wrapper_fields wf ON vwf.wrapper_field_id = wf.field_id WHERE tag_id IN (SELECT tag_id FROM tags WHERE (tag_code = 'ZIP' OR tag_code = 'STATE' OR tag_code = 'LONGITUDE' OR tag_code = 'LATITUDE' OR tag_code = 'CITY') AND tag_schema = 'in') AND v_wrapper_id NOT IN (SELECT v_wrapper_id FROM v_wrapper_static_classification where location_id is not null))";
		String intersectionQuery = locationQuery + " UNION " + domainQuery + " UNION " + locationQuery2 + " UNION " + domainQuery2 + " UNION " + zipQuery;
		log.debug(intersectionQuery);
		return DBAccess.select(intersectionQuery);
	}
		

	/**
	 * Builds an IN list: ids 3 and 7 give "(3,7," and then "(3,7)". With no elements the result is
	 * just ")", so callers must pass at least one.
	 */
	static String toInPredLocStr(Iterable<Location> locations) {
		String start="(";
		for (Location loc : locations) {
			start = start + loc.getLocationId() + ",";
		}
		return start.substring(0, start.length() - 1) + ")";
	}
	
	/**
	 * Same as toInPredLocStr, but it consumes the iterator, which cannot be read again afterwards.
	 */
	static String toInPredLocStrItr(Iterator<Location> locations) {
		String start="(";
		for (Iterator<Location> iter=locations; iter.hasNext();) {
			Location loc = iter.next();
			start = start + loc.getLocationId() + ",";
		}
		return start.substring(0, start.length() - 1) + ")";
	}

	
	static String toInPredCatStr(Iterable<Category> categories) {
		String start="(";
		for (Category cat : categories) {
			start = start + cat.getId() + ",";
		}
		return start.substring(0, start.length() - 1) + ")";
	}
	
	/**
	 * Select from virtual wrapper the input values of fields that use the map
	 * and are mapped to a location or a domain node
	 */
	public static CachedRowSet selectMappableFields(int wrapperId) {
		// wrapperId is compared with v_wrapper_id. Only use_map fields with at least one mapping
		// appear, and an input with several mappings gives one row for each.
		String qry = "SELECT v_wrapper_id, field_name, wfim.node_id, location_id, field_type, input_value, use_map FROM v_wrapper_fields vwf JOIN wrapper_field_inputs wfi ON vwf.wrapper_field_id = wfi.wrapper_field_id LEFT JOIN wrapper_field_input_mapping wfim ON wfi.wrapper_field_input_id =  wfim.wrapper_field_input_id JOIN wrapper_fields wf ON wf.field_id = vwf.wrapper_field_id WHERE v_wrapper_id = " + wrapperId + " AND use_map = 'true' AND (location_id IS NOT NULL or wfim.node_id IS NOT NULL)";
		return DBAccess.select(qry);
	}

	/**
	 * Also false when the read fails.
	 */
	public static boolean withTimePoint(int id) {
		boolean withTimePoint = false;
		String qry = "SELECT distinct v_Wrapper_id from  v_Wrapper_fields vwf join wrapper_Fields wf  on wf.field_id = vwf.wrapper_field_id   where field_type = 1 and v_wrapper_id = "+id;
		CachedRowSet crs = DBAccess.select(qry);
		try {
			if (crs.next()) {
				withTimePoint = true;
			}
		}
		catch (SQLException e) {
			LOGGER.error("Error reading from database.", e);
		}
		return withTimePoint;
	}

	/**
	 * Refers to the same logger as log, since both are obtained for DBVW.class.
	 */
	private static final Logger LOGGER = LogManager.getLogger(DBVW.class);
	
	/**
	 * Return the site_review_id associated with the virtual wrapper
	 *
	 * @param vwrapperId -- the id of the virtual wrapper
	 */
	public static Integer selectSiteReviewId(int vwrapperId) {
		// Returns 0 when no row exists, when site_review_id is NULL, or when the read fails.
		int id = 0;
		String qry = "SELECT site_review_id FROM v_wrappers WHERE v_wrapper_id =" + vwrapperId;
		CachedRowSet crs = DBAccess.select(qry);
		try {
			if (crs.next()) {
				id = crs.getInt(1);
			}
		} catch (SQLException e) {
			LOGGER.error("Error reading from database.", e);
		}
		return id;
	}
	
	/**
	 * Get a list of radius values for a radius wrapper_field
	 */
	
	public static List<Integer> selectRadiusValues(int fieldId) {
		// fieldId is a v_wrapper_field_id, resolved by the subquery to its wrapper field. Only the
		// first run of digits is read, so "25 miles" gives 25 and "1,000" gives 1. Inputs without
		// digits are skipped. A run too large for an int, such as "99999999999", ends the loop,
		// and the values collected so far are returned.
		List<Integer> radiusValues = new ArrayList<Integer>();
		String qry = "SELECT input_value FROM wrapper_field_inputs WHERE wrapper_field_id = (SELECT wrapper_field_id from v_Wrapper_fields where v_wrapper_field_id = ?)";
		ArrayList <TypeValue> tv=new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, fieldId));
		CachedRowSet crs = DBAccess.select(qry, tv);
		try {
			while (crs.next()) {
				String input = crs.getString("input_value");
				
				Matcher m = numberPattern.matcher(input);
				
				if(m.find()) {
					radiusValues.add(Integer.parseInt(input.substring(m.start(),m.end())));
				}
			}
		} catch (NumberFormatException e) {
			LOGGER.error("Error parsing integer.", e);
		} catch (SQLException e) {
			LOGGER.error("Error reading from database.", e);
		}
		return radiusValues;
	}
	
	/**
	 * Static fields are set up in order when the class loads, before any method runs, so this
	 * declaration below selectRadiusValues is ready when that method runs.
	 */
	private static Pattern numberPattern = Pattern.compile("[0-9]+");

	/**
	 * Get a list of wrapper IDs that have the same wrapper code for a specified
	 * virtual wrapper
	 * 
	 * @param vwId  -- the virtual wrapper ID
	 * @return a list of wrapper IDs with the same wrapper_code
	 */
	public static List<Integer> selectWrapperIdsWithSameWrapperCode(Integer vwId) {
		// The result includes the virtual wrapper's own wrapper. It is empty for an unknown id or
		// on a read error.
		List<Integer> wrapperIds = new ArrayList<Integer>();
		String qry = "SELECT distinct wrapper_id FROM wrappers WHERE wrapper_code IN (SELECT wrapper_code FROM v_wrappers v JOIN wrappers w ON w.wrapper_id = v.wrapper_id  WHERE  v_wrapper_id = ?)";
		ArrayList <TypeValue> tv=new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, vwId));
		CachedRowSet crs = DBAccess.select(qry, tv);
		try {
			while (crs.next()) {
				wrapperIds.add(crs.getInt(1));
			}
		} catch (SQLException e) {
			LOGGER.error("Error reading from database.", e);
		}
		return wrapperIds;
	}
	
	public static Integer selectVWId(Integer resultId){
		Integer retval=null;
		if (resultId==null){
			return retval;
		}
		// An aggregate always returns one row, and with no matching steps max is NULL, which
		// getInt reads as 0. Null is therefore returned only for a null resultId or a read error.
		// "max" is the column name PostgreSQL gives to an unaliased max().
		String qry="SELECT max(v_wrapper_id) FROM plan_step_result psr ";
		qry+="join plan_step ps on ps.plan_step_id=psr.plan_step_id ";
		qry+="where result_id=?";
		ArrayList <TypeValue> tv=new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, resultId));
		CachedRowSet crs=DBAccess.select(qry,tv);
		try {
			if (crs.next()){
				retval=crs.getInt("max");
			}
		} catch (Exception e) {
			log.error("encountered exception while selecting from result table joined to plan_step...",e);
		}
		return retval;
	}


	/**
	 * If the wrapper is in several jars, only the first row is used, and the order is not fixed.
	 */
	public static Integer selectJarId(String wrapperId) {
		Integer retval = null;
		String qry = "SELECT jar_id FROM jar_wrappers WHERE wrapper_id = ?";
		ArrayList <TypeValue> tv=new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, wrapperId));
		CachedRowSet crs = DBAccess.select(qry, tv);
		try {
			if (crs.next()) {
				retval = crs.getInt("jar_id");
			}
		} catch (SQLException e) {
			LOGGER.error("Error reading from database.",e);
		}
		return retval;
	}

}
