package com.welvotia.util.containers;

/**
 * A value bound to a statement parameter, with the java.sql.Types code it is bound as.
 */
public class TypeValue {

	private final int type;
	private final Object value;

	public TypeValue(int type, Object value) {
		this.type = type;
		this.value = value;
	}

	public int getType() {
		return type;
	}

	public Object getValue() {
		return value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
