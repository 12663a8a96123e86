package com.fenvovel.content.ssh;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Stand-in for the ssh/scp client that commands another machine as user@host. Here the "remote
 * machine" is this one: the remote account's home is the local folder named by the system
 * property remote.home (default: remote_home under java.io.tmpdir), whatever the user and host.
 * scp copies into that folder ("~/" and relative paths are taken from it), and execute runs the
 * command with bash there, with HOME pointing at it.
 */
public class RemoteShellClient {

	private static Logger log = LogManager.getLogger(RemoteShellClient.class);

	private static File home() {
		return new File(System.getProperty("remote.home", new File(System.getProperty("java.io.tmpdir"), "remote_home").getPath()));
	}

	private static File remoteFile(String remotePath) {
		String path = remotePath.startsWith("~/") ? remotePath.substring(2) : remotePath;
		return new File(path).isAbsolute() ? new File(path) : new File(home(), path);
	}

	public void scp(File local, String user, String host, String remotePath) throws IOException {
		File target = remoteFile(remotePath);
		log.info("scp " + local + " " + user + "@" + host + ":" + remotePath + " -> " + target);
		FileUtils.copyFile(local, target);
	}

	/**
	 * Runs command and waits for it; its output goes to this process's own.
	 */
	public void execute(String user, String host, String command) throws IOException {
		File home = home();
		home.mkdirs();
		log.info("ssh " + user + "@" + host + " " + command);
		ProcessBuilder pb = new ProcessBuilder("bash", "-c", command).directory(home).inheritIO();
		pb.environment().put("HOME", home.getAbsolutePath());
		try {
			int exit = pb.start().waitFor();
			if (exit != 0)
				log.warn("command exited with " + exit + ": " + command);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IOException("Interrupted while running " + command, e);
		}
	}
}
