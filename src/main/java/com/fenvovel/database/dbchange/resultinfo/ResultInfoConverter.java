package com.fenvovel.database.dbchange.resultinfo;

import org.json.JSONObject;

/**
 * Transforms a result info JSON object; false means it was not converted.
 */
public interface ResultInfoConverter {
	/**
	 * Converts info.
	 * 
	 * @param info the source info to be converted.
	 * @return boolean: true for success. false for fail.
	 */
	public boolean convert(JSONObject info);
}
