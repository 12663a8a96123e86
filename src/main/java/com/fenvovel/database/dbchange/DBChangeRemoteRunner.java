/*
 * Fills in a classpath SQL script and starts it on a fixed remote host through psql. The script
 * gets a search_path prefix and `${name}` substitutions. It is then written to a timestamped local
 * file, copied there with scp, and run in the background with output sent to a log file next to
 * it. Database host, user and name come from HostsConfig, keyed off the data source name.
 */
package com.fenvovel.database.dbchange;

import com.fenvovel.content.dns.HostsConfig;
import com.fenvovel.content.ssh.RemoteShellClient;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateFormatUtils;

public class DBChangeRemoteRunner {

	private RemoteShellClient sshClient = new RemoteShellClient();

	private static final String LOCAL_SCRIPT_FOLDER = "/poidb_task/";
	private static final String REMOTE_SCRIPT_FOLDER = "~/remote_sqls/";
	private static final String REMOTE_USER = "scriptuser";
	private static final String REMOTE_HOST = "remote-runner.example";

	public void runScript(String scriptName, Map<String, String> params, String schemaName, String dsName) {

		// The data source name maps to a second name that prefixes the host, user and dbname keys,
		// e.g. "p1" gives "p1.host", "p1.user" and "p1.dbname".
		String pdbName = HostsConfig.get().getString(dsName);
		String dbHost = HostsConfig.get().getString(pdbName + ".host");
		String dbUser = HostsConfig.get().getString(pdbName + ".user");
		String dbName = HostsConfig.get().getString(pdbName + ".dbname");
		// Only the default PostgreSQL port is stripped so psql -h gets a bare host, e.g.
		// "db1:5432" becomes "db1"; any other port stays attached.
		if (dbHost.endsWith(":5432")) {
			dbHost = StringUtils.removeEnd(dbHost, ":5432");
		}

		String scriptPath = LOCAL_SCRIPT_FOLDER + scriptName;
		String scriptContent = null;
		try {
			try (InputStream in = getClass().getResourceAsStream(scriptPath)) {
				scriptContent = IOUtils.toString(in);
			}
			if (StringUtils.isBlank(scriptContent)) {
				throw new IllegalArgumentException("Empty script content.");
			}
			// The prefix is added before substitution, so a `${name}` inside the schema name is
			// replaced too.
			if (StringUtils.isNotBlank(schemaName)) {
				scriptContent = "set search_path=" + schemaName + ";" + scriptContent;
			}
			if (MapUtils.isNotEmpty(params)) {
				// Each `${name}` is replaced everywhere it appears; placeholders with no entry
				// stay as written, and a null value makes String.replace throw
				// NullPointerException.
				for (String paramName : params.keySet()) {
					String paramValue = params.get(paramName);

					String placeHolder = "${" + paramName + "}";
					scriptContent = scriptContent.replace(placeHolder, paramValue);
				}
			}
			// The name is the script name plus a timestamp down to the second, so two runs of one
			// script within the same second share a file name; the file sits in the working
			// directory.
			String timeStr = DateFormatUtils.format(new Date(), "yyyyMMdd_HHmmss");
			String fileName = scriptName + "." + timeStr;
			File tmp = new File(fileName);
			tmp.createNewFile();
			FileUtils.write(tmp, scriptContent);
			String remotePath = REMOTE_SCRIPT_FOLDER + fileName;
			String logFile = remotePath + ".log";
			try {
				sshClient.scp(tmp, REMOTE_USER, REMOTE_HOST, remotePath);
			} finally {
				tmp.delete();
			}

			// The profile is sourced so the remote user's settings apply, -a echoes the script
			// into the log, and the trailing & backgrounds psql in the remote shell.
			String psqlCmd = "source ~/.bash_profile; psql -h " + dbHost + " -d " + dbName + " -U " + dbUser + " -a -f " + remotePath + " > " + logFile + " &";
			System.out.println(psqlCmd);
			sshClient.execute(REMOTE_USER, REMOTE_HOST, psqlCmd);

		} catch (IOException e) {
			throw new RuntimeException("Error", e);
		}

	}

	/**
	 * Sample run with no placeholder values.
	 */
	public  static void main(String[] args){
		String scriptName = "ana_stat_mv.sql";
		DBChangeRemoteRunner runner = new DBChangeRemoteRunner();
		Map<String, String> params = new HashMap<String, String>();
		String schemaName = "gen3_search_na_17q1_20171015_epl";
		String dsName = "ds.POI_NA";
		runner.runScript(scriptName, params, schemaName, dsName);
	}

}
