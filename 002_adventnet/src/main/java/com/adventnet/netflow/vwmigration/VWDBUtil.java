/*
 * Manages one shared handle for starting, stopping, probing and exporting from the VW database.
 * startVWDB first loads connection settings through setVWConfig, which reads nfa.properties under
 * the home set by setOPMHome and then VWEngine's connection map, so setOPMHome must be called
 * before it. Those fields then feed getVWConnection, isLocalDB and the export command line. Start
 * and stop scripts and exports all run as child processes through executeService, which waits on a
 * Worker and returns its exit value, or -1 when launching fails.
 */
package com.adventnet.netflow.vwmigration;

import com.adventnet.netflow.vectorwise.VWEngine;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class VWDBUtil {
	private static final Logger LOGGER = Logger.getLogger("com.adventnet.netflow.vectorwise.vwmigration");

	/**
	 * Computed once per instance from os.name; selects .bat or .sh scripts, cmd.exe or bash, and
	 * which environment set is built.
	 */
	private boolean isWindows = System.getProperty("os.name").trim().toLowerCase(Locale.ENGLISH).indexOf("windows") >= 0;
	private String opmHome = null;
	/**
	 * Connection defaults. setVWConfig may overwrite each one, and blanks host, port and
	 * credentials when isVWCompleteInstall is false, before the engine's map is applied.
	 */
	private String host = "localhost";
	private int portNo = 27839;
	private String dbName = "OpManagerDB";
	private String user = "";
	private String password = "";
	private String vnode = "";
    /**
     * Stays true when nfa.properties is missing or has no isVWCompleteInstall key.
     */
    boolean isVWCompleteInstall = true;
	private boolean localDB = true;
	/**
	 * Changed only through setVWVersion.
	 */
	private boolean isOlderThreePointFiveVersion = false;

	// Windows & Linux Environment Variables. [ Environment Variables will be set only while executing the command loader / copy query.]
	private Properties winEnvProp = null;
	/**
	 * Each set is built on first use and then reused, so later changes to opmHome or the process
	 * environment are not picked up.
	 */
	private Properties linEnvProp = null;

	private static VWDBUtil instance = null;

	private VWDBUtil() {
	}

	/**
	 * Returns def when the variable is unset or empty, e.g. an unset PATH gives /bin:/usr/bin on
	 * the Linux side.
	 */
	private static String envOrDefault(String name, String def) {
		String value = System.getenv(name);
		return (value == null || value.isEmpty()) ? def : value;
	}

	/**
	 * The unsynchronized check returns an existing instance; otherwise the class lock with a
	 * second null check keeps concurrent first callers from creating two objects.
	 */
	public static VWDBUtil getInstance() {
		if (instance != null) {
			return instance;
		}
		synchronized (VWDBUtil.class) {
			if (instance == null) {
				instance = new VWDBUtil();
			}
		}
		return instance;
	}

	public void setOPMHome(String opmHome) {
		this.opmHome = opmHome;
	}

	public void setDBName(String dbName) {
		this.dbName = dbName;
	}

	/**
	 * Any exception, such as a non-numeric VW_PORT, is printed and swallowed; fields assigned
	 * before it keep their new values and localDB is then not recomputed.
	 */
	private void setVWConfig() {
		try {
			File confFile = new File(opmHome + File.separator + "conf" + File.separator + "netflow" + File.separator + "nfa.properties");
			if (confFile.exists()) {
				Properties p = new Properties();
				try (FileInputStream confStream = new FileInputStream(confFile)) {
					p.load(confStream);
				}
                // Boolean.parseBoolean gives false for any value other than true in any letter
                // case.
                if(p.getProperty("isVWCompleteInstall") != null) {
                    isVWCompleteInstall = Boolean.parseBoolean(p.getProperty("isVWCompleteInstall"));
                }

                if(!isVWCompleteInstall) {
                    host = "";
                    portNo = 0;
                    user = "";
                    password = "";
                }

				// Each non-null entry overrides the current field and absent keys keep it, e.g. no
				// VW_HOST leaves localhost, or the empty host set just above.
				Map<String, String> vwConDetMap = VWEngine.getInstance().getVWConnectionDetails();
                if(vwConDetMap.get("VW_HOST") != null) {
                    host = vwConDetMap.get("VW_HOST");
                }
                if(vwConDetMap.get("VW_PORT") != null) {
                    portNo = Integer.parseInt(vwConDetMap.get("VW_PORT"));
                }
                if(vwConDetMap.get("VW_USERNAME") != null) {
                    user = vwConDetMap.get("VW_USERNAME");
                }
                if(vwConDetMap.get("VW_PWD") != null) {
                    password = vwConDetMap.get("VW_PWD");
                }
                if(vwConDetMap.get("VW_VNODE") != null) {
                    vnode = vwConDetMap.get("VW_VNODE");
                }
			}
			// Runs even when the config file is missing, so the defaults give true while an empty
			// host gives false.
			localDB = host.equals("localhost") || host.equals("127.0.0.1");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs the start script, then probes with isStarted. If the probe fails it runs the stop
	 * script, waits five seconds, runs the start script again and returns the second probe's
	 * result; the returned value depends only on the probes.
	 */
	public boolean startVWDB() {
		setVWConfig();
		ProcessBuilder pb = new ProcessBuilder();
		if (isWindows) {
			pb.command(new ArrayList(Arrays.asList(System.getProperty("server.home") + File.separator + "bin" + File.separator + "VWstartdb.bat")));
		} else {
			pb.command(new ArrayList(Arrays.asList(System.getProperty("server.home") + File.separator + "bin" + File.separator + "VWstartdb.sh")));
		}
		boolean isVWDBStarted = executeService(pb) == 0;
		if (!isStarted()) {
			LOGGER.info("Initial startup failed. going to stop and start again...");
			stopVWDB();
			try {
				Thread.sleep(5000);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			isVWDBStarted = executeService(pb) == 0;
			return isStarted();
		}
		return true;
	}

	/**
	 * Sets the working directory to opmHome/bin, replacing any directory already set on pb, and
	 * blocks until the Worker thread finishes. Returns the Worker's exit value, or -1 if start or
	 * join throws; the process is destroyed afterwards in every case.
	 */
	public int executeService(ProcessBuilder pb) {
		Process process = null;
		int exitValue = -1;
		try {
			pb.directory(new File(opmHome+File.separator+"bin"));
			process = pb.start();
			Worker worker = new Worker(process);
			worker.start();
			worker.join();
			exitValue = worker.getExitValue();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (process != null) {
					process.destroy();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return exitValue;
	}

	/**
	 * Tries isVectStarted up to 10 times with a one-second sleep after each failure, so it gives
	 * up after about ten seconds plus the time spent connecting.
	 */
	private boolean isStarted() {
		boolean isStarted = false;
		int count = 10;
		while (count > 0) {
			if (isVectStarted()) {
				isStarted = true;
				break;
			}
			try {
				Thread.sleep(1000);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			count--;
		}
		return isStarted;
	}

	/**
	 * Opens a fresh connection and runs select user; any exception, such as a refused connection
	 * or rejected credentials, counts as not started.
	 */
	private boolean isVectStarted() {
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean isExists = false;
		try {
			con = getVWConnection();
			stmt = con.prepareStatement("select user");
			rs = stmt.executeQuery();
			isExists = true;
		} catch (Exception e) {
			isExists = false;
			e.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
				if (con != null) {
					con.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isExists;
	}

	public Connection getVWConnection() throws Exception {
		return DriverManager.getConnection("jdbc:ingres://" + host + ":" + portNo + "/" + dbName, user, password);
	}

	/**
	 * Returns true only when the stop script exits with 0; a launch failure yields -1 and so
	 * false.
	 */
	public boolean stopVWDB() {
		ProcessBuilder pb = new ProcessBuilder();
		if (isWindows) {
			pb.command(new ArrayList(Arrays.asList(System.getProperty("server.home") + File.separator + "bin" + File.separator + "VWstopdb.bat")));
		} else {
			pb.command(new ArrayList(Arrays.asList(System.getProperty("server.home") + File.separator + "bin" + File.separator + "VWstopdb.sh")));
		}

		if (executeService(pb) == 0) {
			LOGGER.info("<=====VectorWise Database Stopped=======>");
			return true;
		}
		return false;
	}

	public boolean isLocalDB() {
		return localDB;
	}

	/**
	 * VWDataExportHandler reads this flag in exportRawTable to send exports down the shell COPY
	 * path.
	 */
	public void setVWVersion(boolean isOlderThreePointFiveVer) {

		LOGGER.log(Level.INFO, "Setting  isOlderThreePointFiveVersion : {0}", isOlderThreePointFiveVer);
		this.isOlderThreePointFiveVersion = isOlderThreePointFiveVer;
	}

	public boolean isOlderThreePointFiveVersion() {
		return this.isOlderThreePointFiveVersion;
	}

	/**
	 * Runs the piped sql command through cmd.exe /c or /bin/bash -c with the tool environment
	 * added and returns the exit value, -1 if it could not be run. IOException comes only from
	 * resolving the home path for the environment.
	 */
	public int executeExportCommand(String tableName, String filePath, String olderVersionCopyQuery) throws java.io.IOException {

		long time = System.currentTimeMillis();
		String remoteExportQuery = getExportOlderVersionCommand(tableName, filePath, olderVersionCopyQuery, isLocalDB());

		LOGGER.log(Level.FINE, "ExportCommand : {0}", remoteExportQuery);

		List<String> commandList = new ArrayList<>();
		if (isWindows) {
			// cmd.exe is located through SystemRoot inherited from the parent environment.
			commandList.add(System.getenv("SystemRoot") + File.separator + "system32" + File.separator + "cmd.exe");
			commandList.add("/c");
		} else {
			commandList.add("/bin/bash");
			commandList.add("-c");
		}

		// The whole pipeline is one argument so the shell itself handles the echo and the pipe.
		commandList.add(remoteExportQuery);

		// On Windows with a local database createProcessBuilder appends the credentials to this
		// last element.
		ProcessBuilder pb = createProcessBuilder(commandList, isWindows ? getEnvironmentPropertiesForWindows() : getEnvironmentPropertiesForLinux(), isLocalDB());
		int returnValue = executeService(pb);
		LOGGER.log(Level.INFO, "ExportCommand returnValue : {0} , timetaken (ms) : {1} ", new Object[]{returnValue, (System.currentTimeMillis() - time)});
		return returnValue;
	}

	/**
	 * Gives echo "<query> \g" | sql <db> on Linux, without the quotes on Windows; a remote
	 * database gets vnode and :: in front, e.g. local yields ... | sql OpManagerDB and vnode n1
	 * yields ... | sql n1::OpManagerDB.
	 */
	private String getExportOlderVersionCommand(String tableName, String filePath, String copyQuery, boolean isLocalDatabase) throws java.io.IOException {
		StringBuilder str = new StringBuilder("echo ");
		str.append(isWindows ? "" : "\"").append(copyQuery).append(" \\g");
		str.append(isWindows ? "" : "\"").append(" | sql ");
		str.append(isLocalDatabase ? "" : (vnode + "::")).append(this.dbName);
		return str.toString();
	}

	/**
	 * Puts the tool's bin and utility folders under the canonical opmHome in front of the
	 * inherited PATH, and its lib folder in front of LD_LIBRARY_PATH.
	 */
	private Properties getEnvironmentPropertiesForLinux() throws java.io.IOException {

		if (linEnvProp != null) {
			return linEnvProp;
		}

		String vwHome = new File(opmHome).getCanonicalPath() + File.separator + "Actian";

		Properties envProp = new Properties();

		envProp.setProperty("TERM_INGRES", "vt100fx");
		envProp.setProperty("II_SYSTEM", vwHome);
		envProp.setProperty("PATH", vwHome + "/ingres/bin:" + vwHome + "/ingres/utility:" + envOrDefault("PATH", "/bin:/usr/bin"));
		envProp.setProperty("LD_LIBRARY_PATH", vwHome + "/ingres/lib:" + envOrDefault("LD_LIBRARY_PATH", "/lib:/usr/lib"));

		linEnvProp = envProp;

		LOGGER.log(Level.INFO, "---------------------------");
		LOGGER.log(Level.INFO, "Linux Environment Variables : {0}", linEnvProp);
		LOGGER.log(Level.INFO, "---------------------------");

		return linEnvProp;
	}

	private Properties getEnvironmentPropertiesForWindows() throws java.io.IOException {

		if (winEnvProp != null) {
			return winEnvProp;
		}

		String vwHome = new File(opmHome).getCanonicalPath() + File.separator + "Actian" + File.separator + "VectorwiseVW";

		Properties envProp = new Properties();

		envProp.setProperty("II_SYSTEM", vwHome);
		envProp.setProperty("PATH", vwHome + "\\ingres\\bin;" + vwHome + "\\ingres\\utility;" + envOrDefault("PATH", ""));
		envProp.setProperty("LIB", vwHome + "\\ingres\\lib;" + envOrDefault("LIB", ""));
		envProp.setProperty("INCLUDE", vwHome + "\\ingres\\files;" + envOrDefault("INCLUDE", ""));

		winEnvProp = envProp;

		LOGGER.log(Level.INFO, "---------------------------");
		LOGGER.log(Level.INFO, "Windows Environment Variables : {0}", winEnvProp);
		LOGGER.log(Level.INFO, "---------------------------");

		return winEnvProp;
	}

	/**
	 * On Windows with a local database, appends +user=<user>,<password> to the last list element,
	 * which is the piped sql command; the caller's list is changed in place. Each property then
	 * replaces the variable of the same name in the inherited environment.
	 */
	private ProcessBuilder createProcessBuilder(List<String> commandList, Properties envVariables, boolean isLocalDatabase) throws java.io.IOException {

		LOGGER.log(Level.INFO, "ProcessBuilder commandList : {0} ", new Object[]{commandList});
		
		if (isWindows && isLocalDatabase) {
			int exportCmdPosition = commandList.size() - 1;
			commandList.set(exportCmdPosition, commandList.get(exportCmdPosition) + " +user=" + this.user + "," + this.password);
		}

		// Setting Environment Variables.
		ProcessBuilder processBuilder = new ProcessBuilder(commandList);
		Map<String, String> environment = processBuilder.environment();
		if (envVariables != null) {
			// The String cast holds because both environment builders fill their Properties only
			// through setProperty.
			for (Enumeration<Object> keys = envVariables.keys(); keys.hasMoreElements();) {
				String key = (String) keys.nextElement();
				environment.put(key, envVariables.getProperty(key));
				LOGGER.log(Level.FINE, "Setting Env variable : {0} , value : {1}", new Object[]{key, envVariables.getProperty(key)});
			}
		}
		return processBuilder;
	}
}
