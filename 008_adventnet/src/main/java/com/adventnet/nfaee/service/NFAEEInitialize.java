/*
 * Starts up and shuts down an enterprise-mode node, which acts either as a central reporting
 * server or as a collector. initialize loads parameter catalogs, creates working directories and
 * loads proxy details, then branches by role into initCS or initColl, each with a cold and a warm
 * path. On a cold start the collector may reuse a saved identity file, then loops until it reaches
 * the central server, asking the operator for a new host and port after each failure. Most shared
 * state lives in static fields of NFAEEConstants (server IP, HTTPS port, intervals, data loader
 * pool). stopAllProcess reverses the startup by cancelling the sender timer, draining the loader
 * pool and waiting for any send in progress.
 */
package com.adventnet.nfaee.service;

import com.adventnet.mfw.ConsoleOut;
import com.adventnet.nfaee.meta.NFAEEParameterCatalog;
import com.adventnet.nfaee.meta.Parameter;
import com.adventnet.nfaee.meta.URLCatalog;
import com.adventnet.nfaee.util.CollectorConfHandler;
import com.adventnet.nfaee.util.CollectorStatusUtil;
import com.adventnet.nfaee.util.Filler;
import com.adventnet.nfaee.util.NFAEEConstants;
import com.adventnet.nfaee.util.NFAEEUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Date;
import java.util.Properties;
import java.util.Timer;
import java.util.TreeMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class NFAEEInitialize {

    private static final Logger LOGGER = Logger.getLogger("com.adventnet.nfaee");
    /**
     * Created by the first getInstance call; every later call returns that same object.
     */
    private static NFAEEInitialize initializer = null;
    /**
     * Assigned only by coldInitColl or warmInitColl, so it stays null on a reporting server and
     * getUpdateFormInst returns null there.
     */
    private UpdateFormData updateForm = null;
    private Filler filler = null;
    /**
     * Created by startConfSender and cancelled by stopAllTask, which checks for null because the
     * reporting server path never creates it.
     */
    private Timer collTimer = null;
    /**
     * Set to true by stopAllProcess before any task is stopped.
     */
    public boolean isshuDownCalled = false;

    public static NFAEEInitialize getInstance() {
        if (initializer == null) {
            initializer = new NFAEEInitialize();
        }
        return initializer;
    }

    public UpdateFormData getUpdateFormInst() {
        return updateForm;
    }

    /**
     * This method is to initialize the catalogs depending upon the
     * configuration
     *
     * @throws java.lang.Exception
     */
    public void initialize(boolean isColdStart) throws Exception {
        // Outside the enterprise edition every step below is skipped, including directory creation
        // and role setup.
        if (!NFAEEUtil.getInstance().isEnterpriseEdition()) {
            return;
        }
        // Catalogs load first because loadCatalogs sets probeTimerInterval, which startConfSender
        // later uses as its schedule period.
        loadNFAEECatalogs(isColdStart);
        createDirs();
        NFAEEUtil.getInstance().loadProxyInformation(null);
        if (NFAEEUtil.getInstance().isReportingServer()) {
            initCS(isColdStart);
        } else {
            initColl(isColdStart);
        }
    }

    /**
     * This method is to initialize the servers parameter
     */
    public void initCS(boolean isColdStart) {
        // The HTTPS port is set before the cold or warm setup; the loader pool, collector status
        // thread and Filler are then started on both paths.
        NFAEEUtil.getInstance().setHttpsPortReportingSer();
        if (isColdStart) {
            coldInitCS();
        } else {
            warmInitCS();
        }
        // The pool is kept in a static field so that shutDownFiller can reach it during shutdown.
        NFAEEConstants.dataLoader = new ScheduledThreadPoolExecutor(NFAEEConstants.dataLoadingThreads);
        new CollectorStatusUtil().start();
        filler = new Filler();
        filler.start();
    }

    /**
     * Stores the start value of the long id sequence range
     */
    private void addSequenceStartID(long stID) {
        try {
            String seqState = "SeqGenState";
            // Writes a single SeqGenState row, with the key name in column 1 and the start value
            // in column 2; failures are printed and not thrown, so startup goes on without the
            // row.
            Row r = new Row(seqState);
            r.set(1, "server.startLongidrange");
            r.set(2, stID);
            DataObject dobj = new WritableDataObject();
            dobj.addRow(r);
            dobj = DataAccess.add(dobj);
            LOGGER.log(Level.INFO," setting the Long sequence range value {0} ",dobj);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * This method is for cold start of the Central Server
     */
    private boolean coldInitCS() {
        // The central server starts at one block of longIDGenPerColl, while collectors start at
        // longIDGenPerColl*(11+collID), so the two ranges start apart.
        addSequenceStartID(NFAEEConstants.longIDGenPerColl);
        NFAEEUtil.getInstance().updateBuildNumber(NFAEEConstants.buildNumber);
        NFAEEUtil.getInstance().dropUniqeIP();
        // initializing SLA,interface count for no Device scenario
        NFAEEConstants.collIPSLACount.put("-1", 0);
        NFAEEConstants.collInfCount.put("-1", 0);
        return true;
    }

    /**
     * This method is to warm start of the Central server
     */
    private void warmInitCS() {
        LOGGER.log(Level.INFO, " NFAEE WARM START OF CENTRAL SERVER");
        //read cached config objects
        TreeMap confObj = NFAEEUtil.getInstance().getConfObj(-1L, NFAEEConstants.confCache_Count);
        if (confObj != null) {
            NFAEEConstants.confFileCache.putAll(confObj);
        }
        NFAEEUtil.getInstance().populateAllCollDetails();
        NFAEEUtil.getInstance().setNextCollInfo();

        NFAEEUtil.getInstance().populateConfFile();
        NFAEEUtil.getInstance().resetInterfaceCount();
        NFAEEUtil.getInstance().resetIPSLACount();
        NFAEEUtil.getInstance().loadPPMInfo();
    }

    /**
     * This method is to initialize the collector thread depending upon the
     * start up
     *
     * @throws java.lang.Exception
     */
    public void initColl(boolean isColdStart) throws Exception {
        // Both the cold and the warm path create updateForm, so one of them must run before
        // updateForm.start() below, or that call fails with a NullPointerException.
        if (isColdStart) {
            coldInitColl();
        } else {
            warmInitColl();
        }
        LOGGER.info("Loading Collector conf send by ID");
        CollectorConfHandler.getInstance().loadCollBackupConfID();
        LOGGER.log(Level.INFO, " NFAEEInitialize coll ID after geting basic Details :{0}", NFAEEConstants.collDetails.getCollID());
        updateForm.start();
        //start the collector sender
        startConfSender();
    }

    /**
     * This method is to start up the collector when it starts as a fresh
     * collector. It will first get the details about the server and if it
     * can't, will ask for new values
     */
    private boolean coldInitColl() throws Exception {
        LOGGER.info(" NFAEEInitialize : Cold Init for Collector");
        // Server info loads before registerHttps because setHostNameVerifier reads
        // NFAEEConstants.serverIP and httpsPort, and it does nothing while serverIP is null.
        NFAEEUtil.getInstance().loadServerInfo();
        registerHttps();
        //fall back to the default collector values
        NFAEEUtil.getInstance().setDefaultCollValue();
        updateForm = new UpdateFormData(true);
        NFAEEUtil.getInstance().updateBuildNumber(NFAEEConstants.buildNumber);
        //populate the backup config catalog on cold start of the collector
        NFAEEUtil.getInstance().populateCollBackupConfig();
        NFAEEUtil.getInstance().addNoDevEntry();
        
        try {
            
            // When the JVM runs with proxySet=true, nfa.properties is rewritten with
            // SetNoProxyTOCS=false and requests to the central server are flagged to go through
            // the proxy. The flag is set only if both the read and the write succeed; any failure
            // is printed and startup continues.
            if ("true".equalsIgnoreCase(System.getProperty("proxySet"))) {
                String nfaProp = System.getProperty("server.home") + File.separator
                        + "conf" + File.separator + "netflow" + File.separator
                        + "nfa.properties";
                File propFile = new File(nfaProp);
                Properties p = new Properties();
                FileInputStream pin = new FileInputStream(propFile);
                try {
                    p.load(pin);
                } finally {
                    pin.close();
                }
                p.setProperty("SetNoProxyTOCS", "false");
                FileOutputStream pout = new FileOutputStream(propFile);
                try {
                    p.store(pout, null);
                } finally {
                    pout.close();
                }
                NFAEEConstants.sendCSReqThroughProxy = true;
            }
        }catch(Exception ex) {
            ex.printStackTrace();
        }
        
        // collprops keeps the saved identity only when the operator confirms reuse; otherwise it
        // is cleared, so ConfRequestor receives no prior IDs.
        Properties collprops = new Properties();
        boolean startAsSameColl=false;
        if (new File(NFAEEConstants.COLLECTOR_FILE).exists()) {
            try {
                // A missing ID key or an unreadable answer throws inside the check, and that is
                // treated here as a refusal.
                startAsSameColl= chKStartASSameCollector(collprops);
            } catch (Exception ex) {
                startAsSameColl = false;
            }
            if(startAsSameColl!=true){
            collprops.clear();
            }
        }

        ConfRequestor confreq = new ConfRequestor();
        boolean contacted = false;

        // This loop only ends once getBasicDetails succeeds. Each failure goes to getNewValues,
        // which may end the process with exit code 100, and writeConf catches its own errors, so a
        // failed write never restarts the loop.
        while (!contacted) {
            try {
                confreq.getBasicDetails(collprops);
                NFAEEUtil.getInstance().updateReportingServerInfo(NFAEEConstants.serverIP, NFAEEConstants.httpsPort);
                // The URL catalog is rebuilt after the server info is stored so that later
                // requests use the confirmed host and port.
                URLCatalog.getInstance().reinit();
                contacted = true;
                writeConf(collprops,startAsSameColl);
            } catch (Exception ex) {
                ex.printStackTrace();
                //get New values from user
                getNewValues();
                //refresh URL catalog with new values
                LOGGER.info(" NFAEEInitialize coldInitColl call for URL Catalog ");
                URLCatalog.getInstance().reinit();
            }
        }
        //add the server Start ID
        addSequenceStartID(NFAEEConstants.longIDGenPerColl*(11+NFAEEConstants.collDetails.getCollID()));
        return true;
    }

    /**
     * Chooses the console message: "same collector" when the server marked HAS_OLDCONFIGURATION.
     * Otherwise the message says "fresh collector", with an extra line first when the operator
     * asked for reuse but it was not accepted. The marker is removed before the properties are
     * stored, so it is never persisted to the file.
     */
    private void writeConf(Properties prop, boolean startAsSameColl) {
        FileOutputStream fs = null;
        try {
            StringBuilder message = new StringBuilder();
            if("true".equalsIgnoreCase(prop.getProperty("HAS_OLDCONFIGURATION"))) {
                message.append("Starting as Same Collector");
            }else {
                if(startAsSameColl)
                {
                    message.append("Unable to start as the same collector as the Central Reporting Server is reinitialized.");
                    message.append(System.getProperty("line.separator"));
                }
                message.append("Starting as a fresh collector.");
            }
            
            fs = new FileOutputStream(NFAEEConstants.COLLECTOR_FILE);
            prop.remove("HAS_OLDCONFIGURATION");
            prop.store(fs, "Collector Details Info for " + new Date().toString());
            if (!"true".equalsIgnoreCase(System.getProperty("startingAsService"))) {
                ConsoleOut.println(message.toString());
            }else {
                LOGGER.log(Level.INFO,"Starting  as Same Collector ");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (fs != null) {
                    fs.close();
                }
            } catch (Exception exe) {
                exe.printStackTrace();
            }
        }
    }

    /**
     * This method is to collector warm start
     *
     */
    private boolean warmInitColl() {
        // setReportingServer runs before registerHttps so that the hostname verifier sees the
        // stored server address. Default collector values are used only when populateCollDetails
        // leaves collDetails null.
        LOGGER.info(" NFAEEInitialize : Warm Init for Collector");
        NFAEEUtil.getInstance().setReportingServer();
        registerHttps();
        // read the base details
        NFAEEUtil.getInstance().populateCollDetails();
        if (NFAEEConstants.collDetails == null) {
            //fall back to the default collector values
            NFAEEUtil.getInstance().setDefaultCollValue();
        }
        updateForm = new UpdateFormData(false);
        NFAEEUtil.getInstance().getCSTZone();
        // The last configuration ID is restored into a static field of UpdateFormData, so it is
        // shared by all of its instances.
        UpdateFormData.lastConfID = NFAEEUtil.getInstance().getLastConfID();
        // Unsent configurations are reloaded before the old buffer files are cleaned.
        CollectorConfSender.populateUnSentFile();
        //clear the buffer configuration file
        CollectorConfSender.cleanOldConfig();
        NFAEEUtil.getInstance().getManagedCSInfo();
        return true;
    }

    /**
     * this method is to load the all NFAEE Catalogs
     *
     */
    public void loadNFAEECatalogs(boolean isColdStart) {
        // NFAEE properties are repopulated only on a cold start; any exception is printed so
        // initialize still goes on to create the directories.
        try {
            if (isColdStart) {
                NFAEEUtil.getInstance().populateNFAEEProperties();
            }
            loadCatalogs();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * This method is to create conf and temp directories required for NFAEE
     *
     */
    private void createDirs() {
        // mkdir creates only the last path element and its result is ignored, so a missing parent
        // directory leaves that directory uncreated without any error.
        File tempF = new File(NFAEEConstants.TEMP_DIRECTORY);
        if (!tempF.exists()) {
            tempF.mkdir();
        }
        File runtimeF = new File(NFAEEConstants.RUN_TIME_CONF);
        if (!runtimeF.exists()) {
            runtimeF.mkdir();
        }
        File unloadedF = new File(NFAEEConstants.UNLOADED_FILE_CONF);
        if (!unloadedF.exists()) {
            unloadedF.mkdir();
        } 
        File collConfF = new File(NFAEEConstants.CONF_DIRECTORY);
        if (!collConfF.exists()) {
            collConfF.mkdir();
        }
        
    }

    /**
     * This method is to load all parameter catalog
     */
    private boolean loadCatalogs() {

        try {
            //reinit Parameter Catalog
            NFAEEParameterCatalog.getInstance().reinit();
            CollectorConfHandler.getInstance().reinit();
            //Probe time interval
            Parameter pConfIntvl = NFAEEParameterCatalog.getInstance().get("PROBE_TIMER_INTERVAL");
            // A missing parameter or value defaults to 10*60*1000 = 600000 ms. A non-numeric value
            // throws, the method returns false, and the fetch interval below keeps its previous
            // value.
            NFAEEConstants.probeTimerInterval = (pConfIntvl == null || pConfIntvl.getValue() == null)
                    ? 10 * 60 * 1000 : Long.parseLong(pConfIntvl.getValue());
            LOGGER.log(Level.INFO, " NFAEEInitialize probe interval :{0}", NFAEEConstants.probeTimerInterval);
            //Interval to get the new configuration by coll 
            Parameter rtConfIntvl = NFAEEParameterCatalog.getInstance().get("RUNTIME_CONF_FETCH_INTERVAL");
            // A missing value defaults to 60*1000 = 60000 ms, one minute.
            NFAEEConstants.runTimeConfFetchInterval = (rtConfIntvl == null || rtConfIntvl.getValue() == null)
                    ? 60 * 1000 : Long.parseLong(rtConfIntvl.getValue());
            LOGGER.log(Level.INFO, " NFAEEInitialize RUNTIME_CONF_FETCH_INTERVAL :{0}", NFAEEConstants.runTimeConfFetchInterval);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * This method is to get start collector as same collector
     */
    private boolean chKStartASSameCollector(Properties collprops) throws Exception {
        BufferedReader in = null;
        FileInputStream fis = null;
        try {
            // Loads the file into the caller's Properties object, so the caller must clear it when
            // reuse is refused.
            fis = new FileInputStream(NFAEEConstants.COLLECTOR_FILE);
            collprops.load(fis);
            //fails when either id is missing from the file
            collprops.getProperty("COLLECTOR_ID").trim();
            collprops.getProperty("UNIQUE_ID").trim();
            in = new BufferedReader(new InputStreamReader(System.in));
            StringBuilder text = new StringBuilder("This collector has been identified by the Server earlier.");
            text.append(System.getProperty("line.separator"));
            text.append("Do you want to start it as the Same Collector(y/n)?");
            // An interactive run asks on the console and accepts only "y" or "Y"; when
            // startingAsService is "true" a Swing yes/no dialog asks instead. End of input on the
            // console makes ch null and throws.
            if (!"true".equalsIgnoreCase(System.getProperty("startingAsService"))) {
                ConsoleOut.print(text.toString());
                String ch = in.readLine();
                if ("Y".equalsIgnoreCase(ch.trim())) {
                    return true;
                } else {
                    return false;
                }

            } else {
                new JOptionPane();
                int i = JOptionPane.showConfirmDialog(new JFrame(), text.toString(), "NetFlow Analyzer EE Collector", JOptionPane.YES_NO_OPTION);
                // 0 is JOptionPane.YES_OPTION; No or closing the dialog counts as a refusal.
                if (i != 0) {
                    return false;
                } else {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;

        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * This method get the new Value for reporting Server for Collector
     */
    private boolean getNewValues() {
        boolean contacted = false;
        String startingAsService = System.getProperty("startingAsService");
        // The prompt shows the server address and port that just failed, so the operator can see
        // what to change.
        String msg = new StringBuilder().append("Unable to contact CentralServer at https://").append(NFAEEConstants.serverIP).append(":").
                append(NFAEEConstants.httpsPort).append("\nPlease ensure that CentralServer is up and running. \n").
                append("If the CentralServer is running then ensure the values provided are correct.\n").
                append("CentralServer:").append(NFAEEConstants.serverIP).append("\nHttps port:").append(NFAEEConstants.httpsPort).
                append("\nDo you want to change the values provided (Y/N)?").toString();
        // Any value of startingAsService, even "false", selects the dialog path here, unlike the
        // other checks, which compare it with "true".
        if (startingAsService != null) {
            LOGGER.log(Level.INFO, " NFAEEInitialize Starting as Service  ");
            return getRepServerInfoService(msg);

        } else {
            LOGGER.log(Level.INFO, " NFAEEInitialize Starting as Application  ");
            return getRepServerInfoAppli(msg);
        }
    }

    private boolean getRepServerInfoService(String msg) {
        boolean contacted = false;
        try {
            // Option 1 is NO_OPTION and ends the process with code 100; closing the dialog returns
            // -1 and carries on to the prompts.
            int option = JOptionPane.showConfirmDialog(null, msg, "NetFlow Analyzer EE Collector", JOptionPane.YES_NO_OPTION);
            if (option == 1) {
                LOGGER.severe("Unable to communicate Collector. Going to shutdown");
                System.exit(100);
            }
            String server = "";
            // Blank input asks again; Cancel returns null, breaks out and keeps the current
            // serverIP.
            while (server.trim().length() == 0) {
                server = JOptionPane.showInputDialog(null, "Please Provide The CentralServer name :", NFAEEConstants.serverIP);
                LOGGER.info("new serverName is " + server);
                if (server == null) {
                    break;
                }
            }
            if (server != null) {
                NFAEEConstants.serverIP = server;
            }
            int port = -1;
            String portStr = null;
            // Non-numeric input leaves port at -1 and asks again, as does typing -1 itself; Cancel
            // keeps the current port.
            while (port == -1) {
                portStr = JOptionPane.showInputDialog(null, "Please Provide The HTTPS PORT :", NFAEEConstants.httpsPort);
                LOGGER.info("new serverName is " + server);
                if (portStr == null) {
                    break;
                }
                try {
                    port = Integer.parseInt(portStr);
                } catch (Exception e) {
                    port = -1;
                }
            }
            if (portStr != null) {
                NFAEEConstants.httpsPort = port;
            }
            contacted = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return contacted;
    }
    
    private boolean getRepServerInfoAppli(String msg) {
        boolean contacted = false;
        BufferedReader in = null;
        try {
            
            in = new BufferedReader(new InputStreamReader(System.in));
            ConsoleOut.print(msg);
            String ch = in.readLine();
            // Only "n" (any case) exits with code 100; every other answer, including a blank one,
            // goes on to the prompts.
            if (ch.trim().equalsIgnoreCase("n")) {
                LOGGER.severe("Unable to communicate Collector. Going to shutdown");
                ConsoleOut.println("Unable to communicate the Central Server. Going to shutdown.");
                System.exit(100);
            } else {
                ConsoleOut.println("Please Press Enter to take the value entered in paranthesis:");
                ConsoleOut.print("Enter new CentralServer name(" + NFAEEConstants.serverIP + "):");
                String server = in.readLine();
                // Pressing Enter on an empty line keeps the value shown in parentheses; end of
                // input makes server null, and the exception is caught, so the method returns
                // false.
                if (server.trim().length() != 0) {
                    NFAEEConstants.serverIP = server;
                }
                boolean intvalue = false;
                while (!intvalue) {
                    try {
                        ConsoleOut.print("Enter new Https Port(" + NFAEEConstants.httpsPort + "):");
                        String port = in.readLine();
                        // End of input stops the port loop and keeps the current port; input that
                        // is not an integer throws and asks again.
                        if (port == null) {
                            break;
                        }
                        if (port.trim().length() != 0) {
                            NFAEEConstants.httpsPort = Integer.parseInt(port);
                        }
                        intvalue = true;
                    } catch (Exception e) {//catch exception if the user enters value which is not int
                    }
                }
            }
            contacted = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return contacted;
    }

    /**
     * This method is to set the trsted faile for Collector and central Server
     *
     */
    public void registerHttps() {
        try {
            // A trust store supplied at JVM start is kept as it is; the hostname verifier is then
            // installed only when noSSLMatchHost is "true".
            if (System.getProperty("javax.net.ssl.trustStore") != null) {
                LOGGER.log(java.util.logging.Level.INFO, "javax.net.ssl.trustStore" + System.getProperty("javax.net.ssl.trustStore"));
                LOGGER.log(java.util.logging.Level.INFO, "javax.net.ssl.trustStorePassword" + (System.getProperty("javax.net.ssl.trustStorePassword") != null ? " is set" : " is not set"));
                if ("true".equalsIgnoreCase(System.getProperty("noSSLMatchHost"))) {
                    setHostNameVerifier();
                }
                return;
            }
            // Looks for client.keystore in the server conf directory first, then under a conf path
            // relative to the working directory; backslashes are turned into forward slashes
            // before the path is stored as a system property.
            File keyFile = new File(NFAEEConstants.SERVER_CONF_DIR + "client.keystore");
            if(!keyFile.exists())
            {
                keyFile = new File("conf"+File.separator+"client.keystore");
            }
            String keystoreVal = keyFile.getAbsolutePath().replaceAll("\\\\", "/");
            LOGGER.log(java.util.logging.Level.INFO, " keystore value " + keystoreVal+" actual Value "+keyFile.getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStore", keystoreVal);
            System.setProperty("javax.net.ssl.trustStorePassword", "passwd");
            // On this path the verifier is always installed.
            setHostNameVerifier();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setHostNameVerifier() {
        try {
            // Does nothing until serverIP is known. openConnection only creates the connection
            // object; the verifier is installed process-wide.
            if (NFAEEConstants.serverIP != null) {
                URL url = new URL("https://" + NFAEEConstants.serverIP + ":" + (NFAEEConstants.httpsPort));
                HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                HttpsURLConnection.setDefaultHostnameVerifier(
                        new HostnameVerifier() {

                            public boolean verify(String hostName, SSLSession session) {
                                LOGGER.log(java.util.logging.Level.FINER, " I am inside Verifier  and verifing for the hostname " + hostName + " and sessions are " + session.toString());
                                // serverIP is read each time a check runs, so a later change to
                                // the server address applies without reinstalling the verifier.
                                return hostName.equalsIgnoreCase(NFAEEConstants.serverIP);
                            }
                        }
                );
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startConfSender() {
        // Aligns the first run to a multiple of probeTimerInterval, which must be positive, since
        // zero makes the division throw an ArithmeticException. Example: with interval 600000 and
        // now 1000300000, rounding down gives 1000200000, which is in the past, so one step
        // forward gives 1000800000, 500000 ms from now.
        collTimer = new Timer("CollectorConfSender");
        /*  Get the time rounded, to start the task at even probe intervals  */
        long time = System.currentTimeMillis();
        long interval = NFAEEConstants.probeTimerInterval;
        time = (time / interval) * interval;
        //-----xxxxx---------(Curent time)-----------(next interval)
        while (time < System.currentTimeMillis()) {
            time += interval;
        }
        //-------------xxxxxx-----------currenttime-----------(next interval)
        while (time > System.currentTimeMillis() + interval) {
            time -= interval;
        }
        LOGGER.log(java.util.logging.Level.INFO, " probe  timer is scheduled at  {0} ad for every {1}", new Object[]{new Date(time), NFAEEConstants.probeTimerInterval});
        // Runs at a fixed rate, so later runs stay on the aligned boundaries and do not drift.
        collTimer.scheduleAtFixedRate(new CollectorConfSender(), new Date(time), interval);
    }

    /**
     * This method is to stop all running task related to NFAEE
     */
    public void stopAllTask() {
        if (collTimer != null) {
            // Timer.cancel lets a task that is already running finish but stops all later runs.
            collTimer.cancel();
        }
    }

    public void shutDownFiller() {
        // shutdown stops new tasks from being accepted; the loop then waits up to 30 rounds of 2
        // seconds, about 60 seconds in all, and stops early once the pool has terminated. Tasks
        // still running after that are left to run.
        if (NFAEEConstants.dataLoader != null) {
            NFAEEConstants.dataLoader.shutdown();
            for (int i = 0; i < 30; i++) {
                try {
                    ConsoleOut.println("Waiting for orderly shutdown of running tasks...");
                    if (NFAEEConstants.dataLoader.awaitTermination(2, TimeUnit.SECONDS)) {
                        break;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
    /*this methd is to stop all process activity after scheduling*/
    public void stopAllProcess(){
        // The flag is set first, then the timer stops new sends and the loader pool drains. After
        // that the method polls every 500 ms, with no time limit, until the configuration sender
        // reports that no send is in progress.
        isshuDownCalled=true;
        stopAllTask();
        //close the data filler
        shutDownFiller();
        //wait for confSender if running
        while(CollectorConfSender.isConfSenderInprogres()) {
            try {
                Thread.sleep(500);
            }catch(Exception ex) {
                ex.printStackTrace();
            }
        } 
    }
}
