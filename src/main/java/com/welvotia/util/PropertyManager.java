/*
 * Loads the settings file once, when the class initializes, and every lookup reads from what was
 * loaded then.
 */
package com.welvotia.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Application settings from welvotia.properties on the classpath. A system property of the
 * same name overrides the file.
 */
public class PropertyManager {

	private static Logger log = LogManager.getLogger(PropertyManager.class);

	private static final String SETTINGS = "/welvotia.properties";
	private static final Properties props = new Properties();

	static {
		// A missing file gives a null stream, so load throws NullPointerException. That is caught
		// and logged, which leaves the file settings empty.
		try (InputStream in = PropertyManager.class.getResourceAsStream(SETTINGS)) {
			props.load(in);
		} catch (IOException | NullPointerException e) {
			log.error("Unable to read " + SETTINGS, e);
		}
	}

	public static String getProperty(String name) {
		return System.getProperty(name, props.getProperty(name));
	}

	public static int getIntPropertyOrDefault(String name, int defaultValue) {
		String value = getProperty(name);
		// Spaces are trimmed first; text such as "12a" still throws NumberFormatException.
		return value == null ? defaultValue : Integer.parseInt(value.trim());
	}

	public static boolean getBoolPropertyOrDefault(String name, boolean defaultValue) {
		String value = getProperty(name);
		// Any value other than "true", in any case, gives false rather than the default; "yes",
		// for example, gives false.
		return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
	}
}
