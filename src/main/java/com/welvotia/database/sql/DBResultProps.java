/*
 * Keeps each result's properties as one JSON document in result_props_json, keyed by result_id.
 * Most single-property writes fetch the current ResultProps with getResultProps, change it in
 * memory, then call saveResultProps to INSERT when no row was found or updateResultProps to
 * rewrite the whole JSON. Some calls name a connection pool: inserts go to "dbmasterwrite" and
 * reads to "masterdb". Insert failures raise DBRTException, while read failures in getResultProps
 * are only logged and give null.
 */
package com.welvotia.database.sql;

import com.welvotia.database.containers.Property;
import com.welvotia.util.StringManip;
import com.welvotia.util.containers.NameValue;
import com.welvotia.util.containers.ResultProps;
import com.welvotia.util.containers.Triple;
import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;
import com.welvotia.util.exception.DBRTException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.rowset.CachedRowSet;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class DBResultProps {
	
	private static final String RESULT_PROPS_JSON_TABLE_NAME = "result_props_json"; 
	
	public static void deleteResultProps(Integer resultId){
		// Passes null as the pool name. The Integer is unboxed for the int overload, so a null
		// resultId throws NullPointerException.
		deleteResultProps(resultId, null);
	}
	
	static void deleteResultProps(int resultId, String dbPoolName){
		String del = "DELETE FROM " + RESULT_PROPS_JSON_TABLE_NAME + " WHERE result_id = ?";
		DBAccess.update(del, Arrays.asList(new TypeValue(Types.INTEGER, resultId)), null, dbPoolName);
		
	}

	private static void updateResultProps(Integer resultId, ResultProps props){
		// Replaces the entire stored JSON, so props must already hold every property that should
		// remain.
		String qry = "UPDATE "+RESULT_PROPS_JSON_TABLE_NAME+" SET props = ? WHERE result_id = ?";
		ArrayList<TypeValue> tv = new ArrayList<>();
		// Binds the JSON text as Types.OTHER rather than VARCHAR.
		tv.add(new TypeValue(Types.OTHER, props.getJson()));
		tv.add(new TypeValue(Types.INTEGER, resultId));
		
		DBAccess.update(qry, tv);
	}
	
	public static void updateResultProp(String name, String value, int resultId, int tagId){
		// Read-modify-write: a missing row gives null, which leads to an INSERT below; otherwise
		// the changed set is written with an UPDATE.
		ResultProps props = getResultProps(resultId);
		boolean isNew = props == null;
		if(isNew) props = new ResultProps();
		props.setProp(name, value, tagId);
		if(isNew){
			saveResultProps(resultId, props);
		}else{
			updateResultProps(resultId, props);
		}
		
	}
	
	public static void updateResultProp(String name, String value, int resultId){
		// Same flow as the tagged overload, but sets the property with no tag id.
		ResultProps props = getResultProps(resultId);
		boolean isNew = props == null;
		if(isNew) props = new ResultProps();
		props.setProp(name, value);
		if(isNew){
			saveResultProps(resultId, props);
		}else{
			updateResultProps(resultId, props);
		}
	}
	
	public static void insertResultProp(int resultId, String name, String value, Integer tagId, boolean addToExisting){
		boolean isNew = false;
		// Null characters are scrubbed before the value goes into the JSON sent to PostgreSQL.
		value = StringManip.scrubNullCharactersForPostGres(value);
		ResultProps props = getResultProps(resultId);
		// Missing props and props with no names both start from an empty set. Only missing props
		// are saved with an INSERT; an existing row is updated.
		if(props == null || props.getNames().size()==0){
			// If we have no props for this resultId, create a new one and save it
			isNew = props == null;
			// Existing props with no names are also replaced by an empty set, but isNew stays
			// false, so that row is updated rather than inserted again.
			props = new ResultProps();
		}
		
		// If we have props and addToExisting is set, add the value to existing ones.
		if(!isNew && addToExisting){
			props.addProp(name, value, tagId);
			
		}else {
			props.setProp(name, value, tagId);
		}
		
		
		if(isNew){
			saveResultProps(resultId,props);
		}else{
			updateResultProps(resultId,props);	
		}
		
		
	}
	
	public static void insertResultProp(int resultId, String name, String value, Integer tagId){
		insertResultProp(resultId, name, value, tagId, false);
	}
	
	public static void insertResultProp(int resultId, String name, String value){
		insertResultProp(resultId, name, value, null);
	}

	
	public static int saveResultProps(int resultId, ResultProps props){
		// RETURNING gives back the generated key, which is the method's result.
		String insert = "INSERT INTO " + RESULT_PROPS_JSON_TABLE_NAME + " (result_id, props) VALUES (?, ?) RETURNING result_props_json_id";
		ArrayList<TypeValue> tv = new ArrayList<>();
		tv.add(new TypeValue(Types.INTEGER, resultId));
		tv.add(new TypeValue(Types.OTHER, props.getJson()));
		CachedRowSet crs = DBAccess.updateWithReturn(insert, tv, "dbmasterwrite");
		
		try {
			if(crs.next()){
				int result = crs.getInt("result_props_json_id");
				return result;
			}
		} catch (SQLException e) {
			// Unlike the reads in this class, a failure here is rethrown as DBRTException instead
			// of being logged.
			throw new DBRTException(e);
		}
		// Reached only when the insert returns no row.
		return -1;
	}
	
	public static ResultProps getResultProps(Integer resultId){
		if(resultId == null) return null;
		// resultId is an Integer, so only its digits go into the concatenated query; SELECT *
		// passes the full row to the ResultProps constructor.
		String qry = "SELECT * FROM  " + RESULT_PROPS_JSON_TABLE_NAME +" WHERE result_id = "+resultId;
		ResultSet rs = DBAccess.select(qry, "masterdb");
		try {
			// Only the first matching row is used; no row means null, which the update methods
			// treat as "insert new".
			if(!rs.next()) return null;
			return new ResultProps(rs);
		}  catch (SQLException e) {
			log.error("Error while reading from row set.", e);
		}
		return null;
	}
	
	/**
	 * Always INSERTs a fresh set without checking for an existing row; names missing from tagMap
	 * get a null tag.
	 */
	public static void insertTNResultProps(int resultId, List<NameValue> rawProps, Map<String, Integer> tagMap) {
		
		// Create result props object to save to the db
		ResultProps props = new ResultProps();
		
		for(NameValue rawProp: rawProps) {
			String value = StringManip.scrubNullCharactersForPostGres(rawProp.getTrimmedValue());
			String propName = rawProp.getName();
			props.addProp(propName, value, tagMap.get(propName));
		}
		saveResultProps(resultId, props);
	}
	
	public static void insertResultProps(int resultId, List<NameValue> rawProps) {
		// Each property costs one read and one write, through insertResultProp's
		// get-then-save-or-update path.
		for(NameValue nv: rawProps){
			insertResultProp(resultId, nv.getName(), nv.getTrimmedValue());
		}
	}
	
	/**
	 * Builds and returns a ResultProps for the given wrapper's output attributes without writing
	 * anything to the database.
	 */
	public static ResultProps insertResultProps(List<Property> props, int resultId, int wrapperId){
		ResultProps rp = new ResultProps();
		List<Triple<String, String, Integer>> oalist = DBVW.getOutputAttributeList(wrapperId);
		for(Property p: props){
			String fieldName = p.getFieldName();
			Object val = p.getValue();
			
			Integer tagId=null;
			
			// Takes the tag id from the first output attribute whose name equals the field name,
			// ignoring case; with no match the tag stays null.
			for(Triple<String, String, Integer> t : oalist){
				if(t.getFirst().equalsIgnoreCase(fieldName)){
					tagId = t.getThird();
					break;
				}
			}
			
			// Only String, null or Collection values are added; a value of any other type is left
			// out.
			if(val instanceof String || val == null){
				rp.addProp(fieldName, (String)val, tagId);
			}
			else if(val instanceof Collection){
				rp.addProp(fieldName, (Collection)val, tagId);
			}
		}
		return rp;
	}
	
	public static ArrayList<String> selectDistinctValues(Integer wrapperId, String outputFieldName){
		ArrayList<TypeValue> tvs = new ArrayList<TypeValue>();
		tvs.add(new TypeValue(Types.INTEGER, wrapperId));
		
		// Loads every props row of results linked to the wrapper through wrapper_result, and
		// parses each row separately.
		ResultSet rs = DBAccess.select("SELECT rp.* FROM result_props_json rp, wrapper_result wr WHERE rp.result_id = wr.result_id AND wr.wrapper_id = ?", tvs );
		Set<String> distinctValues = new HashSet<String>();
		
		try {
			while(rs.next()) {
				ResultProps props = new ResultProps(rs);
				List<String> propertyValues = props.getValue(outputFieldName);
				for(String propertyValue: propertyValues)
					distinctValues.add(propertyValue);
			}
		} catch(SQLException e) {
			throw new DBRTException(e);
		}
		
		// The set removes duplicate values across results, and the order of the returned list is
		// not defined.
		return new ArrayList<String>(distinctValues);
	}
	
	public static void insertUGResultProps(int resultId, List<NameValue> rawProps, boolean update) {
		if(update == true){
			// When update is true, the existing row is removed on the write pool first, so the
			// INSERT below replaces the stored set.
			deleteResultProps(resultId, "dbmasterwrite");
		}
		
		// Create result props object to save to the db
		ResultProps props = new ResultProps();
		
		for(NameValue nv: rawProps){
			// Each value is trimmed and scrubbed of null characters before it is added, with no
			// tag id.
			props.addProp(nv.getName(), StringManip.scrubNullCharactersForPostGres(nv.getTrimmedValue()));
		}
		saveResultProps(resultId, props);
		
	}
	
	static Logger log = LogManager.getLogger(DBResultProps.class);
}
