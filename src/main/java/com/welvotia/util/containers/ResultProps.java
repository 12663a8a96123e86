package com.welvotia.util.containers;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A result's properties: each field name has a list of values and may have a tag id. Stored as
 * one JSON document, {"field": {"tagId": 3, "values": ["a", "b"]}, ...}. Iterates over the
 * field names.
 */
public class ResultProps implements Iterable<String> {

	private static final String TAG_ID = "tagId";
	private static final String VALUES = "values";

	private final Map<String, List<String>> values = new LinkedHashMap<String, List<String>>();
	private final Map<String, Integer> tagIds = new LinkedHashMap<String, Integer>();

	public ResultProps() {
	}

	/** Reads the JSON document in the props column of the current row. */
	public ResultProps(ResultSet rs) throws SQLException {
		String json = rs.getString("props");
		if (json == null) {
			return;
		}
		JSONObject doc = new JSONObject(json);
		for (String name : doc.keySet()) {
			JSONObject field = doc.getJSONObject(name);
			List<String> list = new ArrayList<String>();
			JSONArray arr = field.optJSONArray(VALUES);
			for (int i = 0; arr != null && i < arr.length(); i++) {
				list.add(arr.isNull(i) ? null : arr.getString(i));
			}
			values.put(name, list);
			tagIds.put(name, field.has(TAG_ID) ? Integer.valueOf(field.getInt(TAG_ID)) : null);
		}
	}

	/** Adds a value to the field's values (a null value only makes the field known). */
	public void addProp(String name, String value) {
		addProp(name, value, null);
	}

	/** As addProp(name, value); a non-null tag id replaces the field's tag id. */
	public void addProp(String name, String value, Integer tagId) {
		List<String> list = field(name, tagId);
		if (value != null) {
			list.add(value);
		}
	}

	/** Adds every non-null element, as a string. */
	public void addProp(String name, @SuppressWarnings("rawtypes") Collection vals, Integer tagId) {
		List<String> list = field(name, tagId);
		for (Object v : vals) {
			if (v != null) {
				list.add(v.toString());
			}
		}
	}

	/** Replaces the field's values by this one value, keeping its tag id. */
	public void setProp(String name, String value) {
		setProp(name, value, null);
	}

	/** Replaces the field's values by this one value; a non-null tag id replaces the old one. */
	public void setProp(String name, String value, Integer tagId) {
		List<String> list = field(name, tagId);
		list.clear();
		if (value != null) {
			list.add(value);
		}
	}

	private List<String> field(String name, Integer tagId) {
		List<String> list = values.get(name);
		if (list == null) {
			list = new ArrayList<String>();
			values.put(name, list);
			tagIds.put(name, tagId);
		} else if (tagId != null) {
			tagIds.put(name, tagId);
		}
		return list;
	}

	public Set<String> getNames() {
		return values.keySet();
	}

	/** The field's values, or null when the field is not there. */
	public List<String> getValue(String name) {
		return values.get(name);
	}

	@Override
	public Iterator<String> iterator() {
		return values.keySet().iterator();
	}

	public String getJson() {
		JSONObject doc = new JSONObject();
		for (Map.Entry<String, List<String>> e : values.entrySet()) {
			JSONObject field = new JSONObject();
			if (tagIds.get(e.getKey()) != null) {
				field.put(TAG_ID, tagIds.get(e.getKey()).intValue());
			}
			field.put(VALUES, new JSONArray(e.getValue()));
			doc.put(e.getKey(), field);
		}
		return doc.toString();
	}
}
