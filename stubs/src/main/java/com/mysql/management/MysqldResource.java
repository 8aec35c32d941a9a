package com.mysql.management;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for MySQL Connector/MXJ's <code>MysqldResource</code>, whose served binaries are an old MySQL for x86
 * only. It runs the machine's MariaDB server (<code>/usr/sbin/mariadbd</code>, Debian package mariadb-server) on
 * the data folder, first initialising an empty one with <code>mariadb-install-db</code> (user root without
 * password, as MXJ leaves it). The base folder, where MXJ would unpack its binaries, keeps the socket, the pid file,
 * the server's log and its temporary files (servers sharing one folder for these disturb each other). Only the option
 * "port" is read. Like MXJ's server, it ends with the program.
 */
public class MysqldResource {

	private static final String SERVER = "/usr/sbin/mariadbd"; //$NON-NLS-1$

	private static final String INSTALLER = "mariadb-install-db"; //$NON-NLS-1$

	private static final long START_TIMEOUT_MILLIS = 60000L;

	private final File baseDir;

	private final File dataDir;

	private Process process;

	private int port;

	public MysqldResource(File baseDir, File dataDir) {
		this.baseDir = baseDir.getAbsoluteFile();
		this.dataDir = dataDir.getAbsoluteFile();
	}

	/**
	 * Starts the server and waits until it takes connections on its port.
	 * @param threadName the name MXJ gives the server's thread (not used)
	 * @param options the server options; "port" is the TCP port (3306 when absent)
	 * @throws RuntimeException when the data folder can't be initialised
	 */
	public synchronized void start(String threadName, Map<String, String> options) {
		if (isRunning()) {
			return;
		}
		// Unlike MXJ, which hands every option to the server as a command-line argument, this stub
		// ignores all options but "port".
		String value = options == null ? null : options.get("port"); //$NON-NLS-1$
		port = value == null ? 3306 : Integer.parseInt(value);
		baseDir.mkdirs();
		dataDir.mkdirs();
		try {
			if (!new File(dataDir, "mysql").isDirectory()) { //$NON-NLS-1$
				List<String> install = command(INSTALLER, "--datadir=" + dataDir.getPath(), "--tmpdir=" + baseDir.getPath(), //$NON-NLS-1$ //$NON-NLS-2$
						"--auth-root-authentication-method=normal", "--skip-test-db"); //$NON-NLS-1$ //$NON-NLS-2$
				Process installer = new ProcessBuilder(install).redirectErrorStream(true)
						.redirectOutput(new File(baseDir, "install.log")).start(); //$NON-NLS-1$
				if (installer.waitFor() != 0) {
					throw new RuntimeException("Unable to initialise the database in " + dataDir + ", see " //$NON-NLS-1$ //$NON-NLS-2$
							+ new File(baseDir, "install.log")); //$NON-NLS-1$
				}
			}
			List<String> server = command(SERVER, "--datadir=" + dataDir.getPath(), "--tmpdir=" + baseDir.getPath(), //$NON-NLS-1$ //$NON-NLS-2$
					"--port=" + port, //$NON-NLS-1$
					"--socket=" + new File(baseDir, "mysql.sock").getPath(), //$NON-NLS-1$ //$NON-NLS-2$
					"--pid-file=" + new File(baseDir, "mysqld.pid").getPath()); //$NON-NLS-1$ //$NON-NLS-2$
			process = new ProcessBuilder(server).redirectErrorStream(true)
					.redirectOutput(ProcessBuilder.Redirect.appendTo(new File(baseDir, "mysqld.log"))).start(); //$NON-NLS-1$
			// Here threadName only names this shutdown hook. No server thread is made, since the
			// server runs as its own process.
			Runtime.getRuntime().addShutdownHook(new Thread(this::shutdown, threadName + "-shutdown")); //$NON-NLS-1$
			long end = System.currentTimeMillis() + START_TIMEOUT_MILLIS;
			while (process.isAlive() && !accepts() && System.currentTimeMillis() < end) {
				Thread.sleep(200);
			}
		} catch (IOException e) {
			throw new RuntimeException("Unable to start " + SERVER, e); //$NON-NLS-1$
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * @return whether the server runs and takes connections
	 */
	public synchronized boolean isRunning() {
		return process != null && process.isAlive() && accepts();
	}

	/**
	 * Stops the server and waits until it has shut down.
	 */
	public synchronized void shutdown() {
		if (process == null) {
			return;
		}
		process.destroy();
		try {
			if (!process.waitFor(60, TimeUnit.SECONDS)) {
				process.destroyForcibly().waitFor();
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private boolean accepts() {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 500);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * @return the program with --no-defaults (so the machine's server settings are not read), the arguments, and
	 *         --user=root when run as root, which the server otherwise refuses
	 */
	private static List<String> command(String program, String... arguments) {
		List<String> command = new ArrayList<String>();
		command.add(program);
		command.add("--no-defaults"); //$NON-NLS-1$
		for (String argument : arguments) {
			command.add(argument);
		}
		if ("root".equals(System.getProperty("user.name"))) { //$NON-NLS-1$ //$NON-NLS-2$
			command.add("--user=root"); //$NON-NLS-1$
		}
		return command;
	}
}
