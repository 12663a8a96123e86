package com.fenvovel.content.dns;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import com.welvotia.util.exception.DBRTException;

/**
 * Resolves data-source names to JDBC settings from the one settings file
 * datasources.properties on the classpath. A name is looked up as
 * "&lt;name&gt;.url", "&lt;name&gt;.user" and "&lt;name&gt;.password"; a name without a url
 * of its own uses the "default" entry. A system property of the same key overrides the file.
 */
public class ContextManager {

	private static Logger log = LogManager.getLogger(ContextManager.class);

	private static final String SETTINGS = "/datasources.properties";
	private static final String DEFAULT = "default";
	private static final Properties props = new Properties();

	static {
		try (InputStream in = ContextManager.class.getResourceAsStream(SETTINGS)) {
			props.load(in);
		} catch (IOException | NullPointerException e) {
			log.error("Unable to read " + SETTINGS, e);
		}
	}

	/**
	 * The JDBC settings of one data source.
	 */
	public static class DataSourceConfig {
		private final String url;
		private final String user;
		private final String password;

		DataSourceConfig(String url, String user, String password) {
			this.url = url;
			this.user = user;
			this.password = password;
		}

		public String getUrl() {
			return url;
		}

		public String getUser() {
			return user;
		}

		public String getPassword() {
			return password;
		}

		/** host of a jdbc:subprotocol://host[:port]/database url */
		public String getServerName() {
			String rest = url.substring(url.indexOf("//") + 2);
			return rest.split("[:/]")[0];
		}

		public String getDatabaseName() {
			String rest = url.substring(url.indexOf("//") + 2);
			return rest.substring(rest.indexOf('/') + 1).split("\\?")[0];
		}
	}

	private static String setting(String key) {
		return System.getProperty(key, props.getProperty(key));
	}

	public static DataSourceConfig getConfig(String dsName) {
		String name = dsName != null && setting(dsName + ".url") != null ? dsName : DEFAULT;
		return new DataSourceConfig(setting(name + ".url"), setting(name + ".user"), setting(name + ".password"));
	}

	/**
	 * A new connection to the named data source (the default one for null), in auto-commit
	 * mode off: the caller commits and closes it.
	 */
	public static Connection getConnection(String dsName) {
		DataSourceConfig config = getConfig(dsName);
		try {
			Connection conn = DriverManager.getConnection(config.getUrl(), config.getUser(), config.getPassword());
			conn.setAutoCommit(false);
			return conn;
		} catch (SQLException e) {
			throw new DBRTException("Unable to connect to data source " + dsName, e);
		}
	}

	public static String getServerName(String dsName) {
		return getConfig(dsName).getServerName();
	}

	public static String getUser(String dsName) {
		return getConfig(dsName).getUser();
	}

	public static String getPassword(String dsName) {
		return getConfig(dsName).getPassword();
	}

	public static String getDatabaseName(String dsName) {
		return getConfig(dsName).getDatabaseName();
	}
}
