package com.fenvovel.database.containers.publishmeta;

/**
 * One measured figure of a quality template or report: its name, value, the type of the value
 * and the command that measures it. Indicators sort by their text, so a template's fingerprint
 * does not depend on the order they were listed in.
 */
public class MatrixIndicator implements Comparable<MatrixIndicator> {
	private String name;
	private String value;
	private String type;
	private String command;

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public String getType() {
		return type;
	}

	public String getCommand() {
		return command;
	}

	@Override
	public int compareTo(MatrixIndicator o) {
		return toString().compareTo(o.toString());
	}

	@Override
	public String toString() {
		return "name: " + name + ", value: " + value + ", type: " + type + ", command: " + command;
	}
}
