package com.fenvovel.content.dns;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Where the database behind a data-source name lives, for programs that reach it with psql:
 * hosts.properties on the classpath maps a data-source name to a key prefix, and the prefix to
 * "&lt;prefix&gt;.host", ".user" and ".dbname". A system property of the same key overrides the file.
 */
public class HostsConfig {

	private static Logger log = LogManager.getLogger(HostsConfig.class);

	private static final String SETTINGS = "/hosts.properties";
	private static final HostsConfig instance = new HostsConfig();

	private final Properties props = new Properties();

	private HostsConfig() {
		try (InputStream in = HostsConfig.class.getResourceAsStream(SETTINGS)) {
			props.load(in);
		} catch (IOException | NullPointerException e) {
			log.error("Unable to read " + SETTINGS, e);
		}
	}

	public static HostsConfig get() {
		return instance;
	}

	public String getString(String key) {
		return System.getProperty(key, props.getProperty(key));
	}
}
