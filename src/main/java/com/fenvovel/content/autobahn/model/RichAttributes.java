package com.fenvovel.content.autobahn.model;

import java.util.List;
import java.util.Map;

/**
 * Attributes beyond the basic ones. extraAttributes holds named values such as "PPID";
 * vanityCities is the list VanityCityConverter makes of a single vanityCity.
 */
public class RichAttributes {

	private Map<String, Object> extraAttributes;
	private List<String> vanityCities;

	public Map<String, Object> getExtraAttributes() {
		return extraAttributes;
	}
}
