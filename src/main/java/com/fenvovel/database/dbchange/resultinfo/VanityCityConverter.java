/*
 * Moves richAttributes.vanityCity into a one-element vanityCities array. It returns false, leaving
 * info unchanged, when either richAttributes or vanityCity is missing.
 */
package com.fenvovel.database.dbchange.resultinfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VanityCityConverter  implements ResultInfoConverter{

	@Override
	public boolean convert(JSONObject info) {
		try {
			JSONObject richAttributes = info.optJSONObject("richAttributes");
			if(richAttributes == null){
				return false;
			}
			// remove returns the old value and drops the key in one step.
			Object vanityCity = richAttributes.remove("vanityCity");
			if(vanityCity == null){
				return false;
			}
			JSONArray array = new JSONArray();
			array.put(vanityCity);
			richAttributes.put("vanityCities", array);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		return true;
	}

}
