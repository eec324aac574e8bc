/*
 * Command-line program whose result is reported through its process exit code. Class loading first
 * reads two property files and ends the JVM if either file is missing. main either runs one action
 * (MOVEFILES, EXECUTEQUERIES or REVERT) by reflection on SPHandler and then records the outcome in
 * a status file, or polls a servlet URL until it stops answering. The static fields config,
 * revert, executedTask and bootupAvailable carry state from class loading and the constructor
 * through performActions into main.
 */
package com.calvodex.opmanager.server.servicepack;

import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;

public class SPUpgrade {

    SPObject obj = new SPObject();
    URLClassLoader jfl = null;
    /**
     * Read in the static block. PatchVersion, PrevBuildNo and LatestBuilNo are looked up from it
     * by name below.
     */
    static Properties config = null;
    static Properties revert = null;
    /**
     * Stays "Upgrade" unless the REVERT branch completes its invoke. main uses it to choose which
     * status wording to write.
     */
    static String executedTask = "Upgrade";
    /**
     * Set to true by the constructor when BOOTUP_TEMP_FILE exists and never reset. When true,
     * performActions loads SPHandler through ReloadableClassImpl.
     */
    static boolean bootupAvailable = false;
    
    static {
        // A missing file ends the JVM with status 258 before main runs. If an existing file fails
        // to load, the error is only printed and the Properties may be empty or partial.
        if (new File(SPConstants.SPUPGRADEDTLS_PROPS_FILE).exists()) {
            config = new Properties();
            loadConfigProperties(SPConstants.SPUPGRADEDTLS_PROPS_FILE, config);
        } else {
            SPLogger.printErr(1, " Config file is not available ::: " + SPConstants.SPUPGRADEDTLS_PROPS_FILE, null);
            System.exit(258);
        }
        
        if (new File(SPConstants.SPREVERTDTLS_PROPS_FILE).exists()) {
            revert = new Properties();
            loadConfigProperties(SPConstants.SPREVERTDTLS_PROPS_FILE, revert);
        } else {
            SPLogger.printErr(1, " Config file is not available ::: " + SPConstants.SPREVERTDTLS_PROPS_FILE, null);
            System.exit(258);
        }
        NmsLogMgr.init();
    }
    
    public enum Actions {

        MOVEFILES, EXECUTEQUERIES, REVERT;
    }
    public SPUpgrade() {
        File file = new File(SPConstants.BOOTUP_TEMP_FILE);
        SPLogger.printLog(1, "Classpath jar file path  :: "+file);
        if(file.exists()) {
            bootupAvailable = true;
        }
        
    }
    /**
     * Fills props in place, and the stream is closed in finally whether or not load succeeds.
     */
    private static void loadConfigProperties(String fileName, Properties props) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(fileName);
            props.load(fis);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if(fis != null){
                try {
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Expects host, port, trust-store path, retry count and interval in seconds at args[2] to
     * args[6]. The loop keeps polling while the server answers. With retryCount 2, three answers
     * in a row take it to -1 and the exit code is 1001. A first-attempt ConnectException leaves it
     * at 2 and the exit code is 0. Other exceptions, such as bad arguments or non-connect I/O
     * errors, are printed and the method returns without exiting.
     */
    public void checkOpManagerConnection(String args[]) {
        String hostName = null;
        String port = null;
        String trustStoreFile = null;
        String retryCountStr = null;
        String checkIntervalStr = null;
        String protocol = null;
        int retryCount = 0;
        long checkInterval = 0;
        URL url = null;
        try {
            hostName = args[2];
            port = args[3];
            trustStoreFile = args[4];
            retryCountStr = args[5];
            checkIntervalStr = args[6];
            retryCount = Integer.parseInt(retryCountStr);
            // The interval is given in seconds and converted to milliseconds, so "5" becomes 5000.
            checkInterval = (Long.parseLong(checkIntervalStr)) * 1000;
            protocol = NmsUtil.getProtocolName();

            url = new URL(protocol + "://" + hostName + ":" + port + "/unauthenticatedservlets/com.adventnet.nms.servlets.ConnectionCheckServlet");
            while (connectSSL(url, protocol)) {
                if (--retryCount < 0) {
                    break;
                }
                try {
                    Thread.sleep(checkInterval);
                } catch (InterruptedException interrupted) {
                }
            }
            if (retryCount > -1) {
                System.exit(0);
            } else {
                System.exit(1001);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true once the URL opens and its whole body is read, with each line logged at level
     * 4. Only ConnectException turns into false; every other exception reaches the caller.
     */
    private boolean connectSSL(URL url, String protocol) throws Exception {
        try {
            if (protocol.equals("https")) {
                HttpsURLConnection httpsConnection = (HttpsURLConnection) url.openConnection();
                InputStream content = httpsConnection.getInputStream();
                BufferedReader in = new BufferedReader(new InputStreamReader(content));
                String line = null;
                while ((line = in.readLine()) != null) {
                    OpManagerLogger.printLog(4, " ******* Https error stream :" + line);
                }
                in.close();
                return true;
            } else {
                HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
                InputStream content = httpConnection.getInputStream();
                BufferedReader in = new BufferedReader(new InputStreamReader(content));
                String line = null;
                while ((line = in.readLine()) != null) {
                    OpManagerLogger.printLog(4, " ******* Http error stream :" + line);
                }
                in.close();
                return true;
            }
        } catch (ConnectException e) {
        }
        return false;
    }

    private int performActions(String[] args) {
        new SPHandler();

        String operation = args[0];
        SPLogger.printLog(1, "Inside performActions .. " + operation);
        String dbName = null, version = null;
        boolean status = false;
        int exitCode = -1;

        Class myObjectClass = null;
        Object obj = null;

        try {
            // Upper-casing lets "revert" match REVERT. An unknown name throws
            // IllegalArgumentException, which is caught below and leaves exitCode at -1.
            Actions task = Actions.valueOf(operation.toUpperCase());
            myObjectClass = Class.forName("com.calvodex.opmanager.server.servicepack.SPHandler");
            obj = myObjectClass.newInstance();

            // A class loaded by another loader is a different type from the classpath SPHandler.
            // That is why every handler method is looked up by name and invoked by reflection
            // rather than called through a cast.
            if (bootupAvailable) {
                ClassLoader parentClassLoader = ReloadableClassImpl.class.getClassLoader();
                ReloadableClassImpl classLoader = new ReloadableClassImpl(parentClassLoader);
                myObjectClass = classLoader.loadClass(SPConstants.BOOTUP_FOLDER, "com.calvodex.opmanager.server.servicepack.SPHandler");
                obj = myObjectClass.newInstance();
            }

            switch (task) {
                case MOVEFILES:
                    try {
                        // The invoke result is turned into a string and parsed. True leads on to
                        // QUERY_EXECUTION; false or an exception gives REVERT.
                        status = Boolean.valueOf(myObjectClass.getMethod("moveFilesAndFolders", String.class).invoke(obj, config.getProperty("PatchVersion")).toString());
                        if (status) {
                            exitCode = SPConstants.QUERY_EXECUTION;
                        } else {
                            exitCode = SPConstants.REVERT;
                        }
                    } catch (Exception ex) {
                        SPLogger.printErr(1, " Exception occured for  :::  Operation = " + task + " Status = " + status, ex);
                        exitCode = SPConstants.REVERT;
                    }
                    break;
                case EXECUTEQUERIES:
                    try {
                        status = Boolean.valueOf(myObjectClass.getMethod("executeMigrationQueries", String.class, String.class).invoke(obj, config.getProperty("PrevBuildNo"), config.getProperty("PatchVersion")).toString());
                        // deleteTemporaryFiles runs whatever the migration status is. If it
                        // throws, exitCode becomes REVERT even after a successful migration.
                        myObjectClass.getMethod("deleteTemporaryFiles", String.class).invoke(obj, config.getProperty("PatchVersion"));
                        if (status) {
                            exitCode = SPConstants.SUCCESS;
                        } else {
                            exitCode = SPConstants.REVERT;
                        }
                    } catch (Exception ex) {
                        SPLogger.printErr(1, " Exception occured for  :::  Operation = " + task + " Status = " + status, ex);
                        exitCode = SPConstants.REVERT;
                    }
                    break;
                case REVERT:
                    try {
                        // Receives the full args array and the revert properties. If invoke
                        // throws, executedTask stays "Upgrade" and exitCode stays -1, so main
                        // writes no status file.
                        status = Boolean.valueOf(myObjectClass.getMethod("callRevert", String[].class,Properties.class).invoke(obj, args,revert).toString());
                        executedTask = "Revert";
                        if (status) {
                            exitCode = SPConstants.SUCCESS;
                        } else {
                            exitCode = SPConstants.REVERT_FAILURE;
                        }
                    } catch (Exception ex) {
                        SPLogger.printErr(1, " Exception occured for  :::  Operation = " + task + " Status = " + status, ex);
                    }
                    break;
            }
        } catch (Exception ex) {
            SPLogger.printErr(1, " Exception occured for perform actions :::  Operation = " + operation, ex);
        }
        return exitCode;
    }

    /**
     * Creates the file if needed, then stores props with comment as a header. With append true a
     * new block is added after the old content; false replaces it. Errors are logged, not thrown.
     */
    public static void writeConfigProperties(String filePath, Properties props, String comment, boolean append) {
        File configFile = new File(filePath);
        try {
            if (!configFile.exists()) {
                configFile.createNewFile();
            }
            FileWriter writer = new FileWriter(configFile, append);
            props.store(writer, comment);
            writer.close();
        } catch (Exception ex) {
            SPLogger.printErr(1, "Exception occured while writing configuartion properties ::: filePath =  "+filePath+" props = "+props, ex);
        }
    }

    /**
     * args[0] of "revert" in any case, or a single argument, runs an action. Two or more arguments
     * without "revert" run the connection check instead.
     */
    public static void main(String[] args) throws Exception {
        SPUpgrade upgrade = new SPUpgrade();
        int exitCode = -1;
        if (args[0].equalsIgnoreCase("revert") || args.length <= 1) {
            try {
                exitCode = upgrade.performActions(args);
                // A status file is written only for these three codes, so QUERY_EXECUTION and -1
                // leave the previous file unchanged. Upgrade with SUCCESS gives "Upgrade Success"
                // and any other upgrade code gives "Upgrade Failure". Revert with SUCCESS gives
                // "Upgrade Failure"; any other revert code gives "Revert Failure".
                if (exitCode == SPConstants.SUCCESS || exitCode == SPConstants.REVERT || exitCode == SPConstants.REVERT_FAILURE) {
                    Properties props = new Properties();
                    props.setProperty("buildNo", config.getProperty("LatestBuilNo"));
                    props.setProperty("operation", executedTask);
                    if (executedTask.equalsIgnoreCase("Upgrade")) {
                        props.setProperty("status", (exitCode == SPConstants.SUCCESS) ? "Upgrade Success" : "Upgrade Failure");
                    } else if (executedTask.equalsIgnoreCase("Revert")) {
                        props.setProperty("status", (exitCode == SPConstants.SUCCESS) ? "Upgrade Failure" : "Revert Failure");
                    }
                    writeConfigProperties(SPConstants.SPUPGRADE_STATUS_FILE, props, "Upgrade / Revert configuration for getting status and also revert purpose", false);
                }
            } catch (Exception ex) {
                SPLogger.printErr(1, "Exception occured while executing " + executedTask + " operation :: ", ex);
                if(executedTask.equalsIgnoreCase("Upgrade")) {
                    Properties props = new Properties();
                    props.setProperty("buildNo", config.getProperty("LatestBuilNo"));
                    props.setProperty("operation", executedTask);
                    props.setProperty("status", "Upgrade Failure");
                    writeConfigProperties(SPConstants.SPUPGRADE_STATUS_FILE, props, "Upgrade / Revert configuration for getting status and also revert purpose", false);
                }
            }
            // Exits with the code from performActions even when writing the status failed; it
            // stays -1 if performActions itself threw.
            System.exit(exitCode);
        } else {
            upgrade.checkOpManagerConnection(args);
        }
    }
}
