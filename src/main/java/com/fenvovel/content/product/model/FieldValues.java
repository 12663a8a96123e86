package com.fenvovel.content.product.model;

import java.util.EnumMap;
import java.util.Map;

/**
 * Values keyed by EntityField: the common form of a product POI and its parts.
 */
public abstract class FieldValues {

	private final Map<EntityField, Object> values = new EnumMap<EntityField, Object>(EntityField.class);

	public void set(EntityField field, Object value) {
		values.put(field, value);
	}

	/**
	 * The value as classOfT; asked for as a String, any value gives its text (an Integer poiId
	 * gives "42").
	 */
	@SuppressWarnings("unchecked")
	public <T> T get(EntityField field, Class<T> classOfT) {
		Object value = values.get(field);
		if (value != null && classOfT == String.class && !(value instanceof String))
			return (T) String.valueOf(value);
		return classOfT.cast(value);
	}
}
