/*
 * Converts objects to and from JSON through one shared Gson instance. That instance carries an
 * adapter that writes each SimpleEntry as an object with "key" and "value" members and reads it
 * back by the entry's declared type arguments.
 */
package com.fenvovel.REST;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.AbstractMap.SimpleEntry;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

/**
 * Reads and writes JSON through Gson. Fields are bound by name; transient fields are left out.
 */
public class JsonOutputUtil {

	/**
	 * Gson is thread-safe, so this single instance serves every call; registering against the raw
	 * SimpleEntry class lets the adapter also match parameterized entries.
	 */
	private static final Gson gson = new GsonBuilder()
			.registerTypeAdapter(SimpleEntry.class, new SimpleEntryAdapter()).create();

	public static <T> T fromJson(String json, Class<T> classOfT) {
		return gson.fromJson(json, classOfT);
	}

	public static String toString(Object obj, Class<?> classOfObj) {
		// Writes by classOfObj rather than the runtime class, so fields declared only in a
		// subclass are left out.
		return gson.toJson(obj, classOfObj);
	}

	/**
	 * SimpleEntry (ValidationReport's logs) as {"key": ..., "value": ...}; Gson may not reach
	 * into the fields of JDK classes.
	 */
	private static class SimpleEntryAdapter implements JsonSerializer<SimpleEntry<?, ?>>, JsonDeserializer<SimpleEntry<?, ?>> {

		public JsonElement serialize(SimpleEntry<?, ?> src, Type type, JsonSerializationContext context) {
			JsonObject obj = new JsonObject();
			// context.serialize goes back through the same Gson, so key and value are written by
			// their own types, nested entries included.
			obj.add("key", context.serialize(src.getKey()));
			obj.add("value", context.serialize(src.getValue()));
			return obj;
		}

		public SimpleEntry<?, ?> deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
			// A raw SimpleEntry gives no type arguments, so key and value are read as plain Object
			// (strings, doubles, lists or maps).
			Type[] args = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()
					: new Type[] { Object.class, Object.class };
			// A non-object element throws IllegalStateException; a missing "key" or "value" member
			// yields null for that side.
			JsonObject obj = json.getAsJsonObject();
			return new SimpleEntry<Object, Object>(context.deserialize(obj.get("key"), args[0]),
					context.deserialize(obj.get("value"), args[1]));
		}
	}
}
