package com.welvotia.util.containers;

import java.io.Serializable;
import java.util.Objects;

/**
 * A named string value. Ordered by name, then value, so a TreeSet of them (a plan step's
 * arguments) always prints and hashes the same way.
 */
public class NameValue implements Serializable, Comparable<NameValue> {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final String value;

	public NameValue(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public String getTrimmedValue() {
		return value == null ? null : value.trim();
	}

	@Override
	public int compareTo(NameValue o) {
		int c = compare(name, o.name);
		return c != 0 ? c : compare(value, o.value);
	}

	private static int compare(String a, String b) {
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : -1) : 1;
		}
		return a.compareTo(b);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof NameValue && compareTo((NameValue) o) == 0;
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, value);
	}

	@Override
	public String toString() {
		return name + "=" + value;
	}
}
