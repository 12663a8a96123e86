package com.fenvovel.content.flow;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What one run of a pipeline step did: named counts in the order they were recorded.
 */
public class Execution {

	private final Map<String, Object> records = new LinkedHashMap<String, Object>();

	public void record(String name, Object value) {
		records.put(name, value);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> e : records.entrySet()) {
			sb.append(e.getKey()).append(": ").append(e.getValue()).append("\n");
		}
		return sb.toString();
	}
}
