/*
 * Starts and stops the flow-analysis service: start() picks a cold or warm start, initializes
 * shared state, and launches a collector thread; non-reporting servers then call
 * startAllSheduler(). CollectorProcess loads the lookup caches before opening the flow collectors,
 * so the caches are populated before any flow is parsed. startAllSheduler() starts one dumper
 * thread per meta table, the cruncher, and a set of ClockDaemon timers for flow dumps, interface
 * status, alert mail, polling and tracing. stop() reverses this: it stops the dumper threads,
 * deletes writer temp files and flushes buffered top-N records. Most cross-step state lives in
 * NetFlowUtil's static fields, such as coldStart, dbType and isStartupFailed.
 */
package com.adventnet.netflow.flow.collector;

import EDU.oswego.cs.dl.util.concurrent.ClockDaemon;

import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.la.util.dm.DMProcessor;
import com.adventnet.mfw.ConsoleOut;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.netflow.alerting.AlertFilterCatalog;
import com.adventnet.netflow.alerting.MailServerSettings;
import com.adventnet.netflow.alerting.SendAlertMail;
import com.adventnet.netflow.cloudflow.vpc.collectors.CloudFlowCollector;
import com.adventnet.netflow.cstore.CstoreUtil;
import com.adventnet.netflow.flow.util.FlowDumper;
import com.adventnet.netflow.flow.util.FlowLogger;
import com.adventnet.netflow.flow.util.GetDiskSpace;
import com.adventnet.netflow.flow.util.InterfaceStatusUtil;
import com.adventnet.netflow.flow.util.NBAR2AppDumper;
import com.adventnet.netflow.flow.util.NFDataWriter;
import com.adventnet.netflow.flow.util.NFDumperTask;
import com.adventnet.netflow.flow.util.NetFlowCacheMgr;
import com.adventnet.netflow.flow.util.NetFlowPersistenceRemote;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.NetFlowWriter;
import com.adventnet.netflow.flow.util.TRHandler;
import com.adventnet.netflow.ipsla.DynamicTableHandler;
import com.adventnet.netflow.ipsla.IPSLADBUtil;
import com.adventnet.netflow.ipsla.PollAPI;
import com.adventnet.netflow.ipsla.SLAWarmStart;
import com.adventnet.netflow.license.LicenseManagement;
import com.adventnet.netflow.medianet.mediatrace.MediaTraceSchedule;
import com.adventnet.netflow.medianet.mediatrace.TraceTableHandler;
import com.adventnet.netflow.meta.NFMetaTable;
import com.adventnet.netflow.meta.NFTableQueryInfo;
import com.adventnet.netflow.nbar.NbarWarmStart;
import com.adventnet.netflow.npm.NfToOpManPortUpdate;
import com.adventnet.netflow.qos.QosWarmStart;
import com.adventnet.netflow.tuning.TunerThread;
import com.adventnet.netflow.utils.DoneException;
import com.adventnet.netflow.utils.IfInfo;
import com.adventnet.netflow.waas.WAASService;
import com.adventnet.nfaee.service.NFAEEInitialize;
import com.adventnet.nfaee.util.NFAEEUtil;
import com.adventnet.npm.CommonUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.PersistenceException;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.internal.SequenceGeneratorRepository;
import com.adventnet.sensor.util.SensorUtil;
import com.adventnet.taskengine.Scheduler;
import com.me.tools.zcutil.METrack;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import java.util.Base64;

/**
 * The NetFlow service MBean. On start it initializes the NetFlow Analyzer
 * caches, starts the collector and the dumper, cruncher and scheduler threads;
 * on stop it writes pending data to persistent storage.
 */
public class NetFlowService implements NetFlowServiceMBean {

    public NetFlowService() {
    }


    /**
     * Sets the servlet container's session and SSO cookie names before any web session is created.
     * A reporting server gets "NFACS_Jsession" and "NFACS__SSO" (the prefix already ends in an
     * underscore), and any other server gets "NFA_Jsession" and "NFA__SSO".
     */
    public void create(DataObject obj){
    	String jkey = "NFA_"; 
		if(NFAEEUtil.getInstance().isReportingServer()) {
			jkey = "NFACS_";
		}
    	System.setProperty("org.apache.catalina.SESSION_COOKIE_NAME",jkey+"Jsession");
    	System.setProperty("org.apache.catalina.authenticator.Constants.SSO_SESSION_COOKIE_NAME",jkey+"_SSO");
    	
    }
    /**
     * Startup order matters here: the upgrade check, DB type and notify rate are set first, then
     * the license is checked, then cold or warm start state is chosen, and only after the
     * in-memory init succeeds are the tracking and collector threads started. A DoneException
     * thrown from here stops the service start.
     */
    public void start() throws DoneException {
        NetFlowUtil.chkIsUpgraded();
        String dBType = NetFlowUtil.setSystemVariableForDBType();
        NetFlowUtil.setNotifyFlRate();
        // The port, host name and protocol sync runs only when isOpManagerInstalled() reports
        // true; on https the JVM truststore properties are set before any later HTTPS call is
        // made.
        if (NfToOpManPortUpdate.getInstance().isOpManagerInstalled()) {
            NfToOpManPortUpdate.getInstance().updateOpManagerPortsInNetFlow();
            NfToOpManPortUpdate.getInstance().updateNewOpManagerPortIfChanged();
            NfToOpManPortUpdate.getInstance().updateOpManagerHostNameInFeed();
            String opmProtocol = NfToOpManPortUpdate.getInstance().getOpManagerProtocol();

            // Setting system property for OpManager SSL truststore file if it is not already set
            if (opmProtocol.equalsIgnoreCase("https")) {
                setNPMTrustStore();
            }
        }

        IfInfo info = IfInfo.getIfInfoInstance();
        // A failed license check is logged as SEVERE and aborts startup before any cache, thread
        // or directory is created.
        boolean startServer = info.checkLicense();
        if (!startServer) {
            java.util.logging.Logger.getLogger(NetFlowService.class.getName()).log(Level.SEVERE, "License fails at server startup - netflow");
            throw new DoneException(" License Fails. Checks the netflow logs for details.");
        }

        java.util.logging.Logger.getLogger(NetFlowService.class.getName()).log(Level.INFO, "NetFlowUtil.isMetaTablePopulated() is " + NetFlowUtil.isMetaTablePopulated());
        // An unpopulated meta table marks a cold start. NetFlowUtil.coldStart is set here, and
        // NFAEEInitialize and SensorUtil read it further down, so this branch must run before the
        // try block that initializes them.
        if (!NetFlowUtil.isMetaTablePopulated()) {
            java.util.logging.Logger.getLogger(NetFlowService.class.getName()).log(Level.INFO, "populating NetFlowProperties table from xml file");
            NetFlowUtil.coldStart = Boolean.TRUE;
            
            NetFlowUtil.populateNetFlowProperties();
            
            // License tasks are inserted only on a cold start, because on a warm start their
            // TaskEngine_Task rows are expected to exist already.
            loadLicenseTask();
            // The disk-space check runs in its own thread, and only when os.name starts with
            // "Windows".
            if (System.getProperty("os.name").startsWith("Windows")) {
                Thread diskSpace = new Thread(new GetDiskSpace());
                diskSpace.start();
            }
	    // dBType is the string returned by setSystemVariableForDBType(); only the value "mssql"
	    // creates the master key and certificate.
	    if(dBType.equals("mssql")){
		NetFlowUtil.createMasterKeyAndCertificate();
            }
            java.util.logging.Logger.getLogger(NetFlowService.class.getName()).log(Level.INFO, "1netflow util cold start is=" + NetFlowUtil.isColdStart("string"));
        }
        else {
            java.util.logging.Logger.getLogger(NetFlowService.class.getName()).log(Level.INFO, "getting the locale value from the Db during the warm start");
            NetFlowUtil.coldStart = Boolean.FALSE;
            NetFlowUtil.getLocalevaluefromDB();
        }

        // The server start time is recorded after the cold or warm branch has run and before
        // init(), so anything started later sees a set value.
        long cTime = System.currentTimeMillis();
        NetFlowUtil.getInstance().setServerStartTime(cTime);

        //Create the Datadir if it is not exists
        File dataFile = new File(System.getProperty("server.home") + File.separator + "data");
        if (!dataFile.exists()) {
            dataFile.mkdir();
        }

        MailServerSettings.getInstance().loadProxySettings();
        // initialize the datastructures used by raw data
        try {
            NetFlowUtil.getInstance().init();
            NFAEEInitialize.getInstance().initialize(NetFlowUtil.coldStart);
            SensorUtil.getInstance().initialize(NetFlowUtil.coldStart);
            NetFlowUtil.getInstance().initiateIDGen();

        } catch (Exception ex) {
            ex.printStackTrace();
            NetFlowUtil.isStartupFailed = true;
            throw new DoneException("Exception in initializing the memory. Please see the logs for more details");

        }
        String configDir = System.getProperty("server.home") + File.separator + "conf" + File.separator + "netflow";
        // populating the proxy settings
        Properties proxyProp = new Properties();
        proxyProp.setProperty("username", "null");
        proxyProp.setProperty("password", "null");
        proxyProp.setProperty("host", "null");
        proxyProp.setProperty("port", "null");
        populateProxyProp(proxyProp);
        // starting the METrack thread
        METrack me = new METrack(configDir, System.getProperty("server.home"), "mickeylite", null, null, true, proxyProp, null);
        Thread metrack = new Thread(me);
        metrack.start();

        // Cache loading and collector start run in a separate thread, so start() returns without
        // waiting for the caches to fill.
        CollectorProcess collectorProcess = new CollectorProcess();
        Thread processThread = new Thread(collectorProcess);
        processThread.start();
        AlertFilterCatalog.getInstance().reinit();
        // A reporting server stops here; it gets the collector-process caches and the alert
        // filters but none of the schedulers, dumpers or engines below.
        if(NFAEEUtil.getInstance().isReportingServer()) {
        	return;
        }
        
        startAllSheduler();

    }

    /**
     * Leaves an existing javax.net.ssl.trustStore setting alone. Otherwise it looks for
     * conf/netflow.truststore one directory above user.dir and, only if that file exists, sets the
     * truststore path and password system properties. Exceptions are printed and swallowed, so
     * start() continues without a truststore.
     */
    public void setNPMTrustStore() {
        try {
            Logger npmLogger = Logger.getLogger(NetFlowService.class.getName());
            if (System.getProperty("javax.net.ssl.trustStore") != null) {
                npmLogger.log(Level.INFO, "NPM javax.net.ssl.trustStore = " + System.getProperty("javax.net.ssl.trustStore"));
                return;
            }

            File npmtStoreF = new File(System.getProperty("user.dir") + File.separator + ".." + File.separator + "conf" + File.separator + "netflow.truststore");
            if (npmtStoreF.exists()) {
                // Backslashes in the absolute path are turned into forward slashes before the path
                // is stored as a system property; for example, C:\nfa\conf\x becomes
                // C:/nfa/conf/x.
                String npmTStoreVal = npmtStoreF.getAbsolutePath().replaceAll("\\\\", "/");
                npmLogger.log(Level.INFO, " NPM sslTrustore value = " + npmTStoreVal + " Actual value = " + npmtStoreF.getAbsolutePath());
                System.setProperty("javax.net.ssl.trustStore", npmTStoreVal);
                System.setProperty("javax.net.ssl.trustStorePassword", "netflow");
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Static so it can run apart from start(); start() calls it only on non-reporting servers.
     * Each ClockDaemon created here has its own thread and is referenced only locally, so none of
     * these timers is cancelled by stop().
     */
    public static void startAllSheduler() {
        String dBType = NetFlowUtil.setSystemVariableForDBType();

        //handling the Scheduler to fix USE_DATE_IN_REVERSE

        handleSchedule();
    //start the 10 min Data Dump 
        long cTime = System.currentTimeMillis();
        // The first flow dump is aligned to a ten-minute boundary. For example, at minute 23 the
        // offset is 3 and skipMin is 30, so the dump runs once at hh:30. At minute 57 skipMin is
        // 60, and the lenient Date rolls the time over to the next hour at :00.
        Date date = new Date(cTime);
        int curMin = date.getMinutes();
        int offSet = curMin % 10;
        if (offSet != 0) {
            int skipMin = curMin + (10 - offSet);
            date.setMinutes(skipMin);
            ClockDaemon shortRun = new ClockDaemon();
            shortRun.executeAt(date, new FlowDumper());

        } else {
            //this will wait for 10 min and then start executing perodically
            long interval = 10 * 60 * 1000L;
            ClockDaemon scheduler = new ClockDaemon();
            scheduler.executePeriodically(interval, new FlowDumper(), false);
            FlowDumper.tenMinScheduler = true;
        }

        String dMXmlFileName = "/conf/DataManagement.xml";

        java.util.logging.Logger.getLogger(NetFlowService.class.getName()).log(Level.INFO, "The dBType is {0}", dBType);
        // Picks the data-management XML by the DB type string: mssql and postgres get their own
        // files, and any other value keeps DataManagement.xml.
        if (dBType.equals("mssql")) {
            dMXmlFileName = "/conf/DataManagement_Mssql.xml";
        } else if (dBType.equals("postgres")) {
            dMXmlFileName = "/conf/DataManagement_Postgres.xml";
        }
        DMProcessor processor = new DMProcessor(dMXmlFileName);
        processor.startScheduler();
        Logger sysout = Logger.getLogger("systemprint");

        // The VW engine is considered only when isOpManagerInstalled() is false; in that case,
        // without an enabled add-on, only a log line is written.
        if (!NfToOpManPortUpdate.getInstance().isOpManagerInstalled()) {
            VWServiceUtil vwserviceutil = VWServiceUtil.getInstance();
            if (vwserviceutil.isVWAddonEnabled()) {
                vwserviceutil.startVWstrtTh();
            }
            else {
                sysout.info("<=====HPRE License Not Found / Expired =======>");
            }
            
        }
        
        Logger avcLogger = Logger.getLogger(NetFlowService.class.getName());          

        // One thread per meta table, named after the table. Each dumper is given its table's
        // writer, and the writer's single instance gets the dumper back, so the two hold
        // references to each other before the thread starts. Tables that count flows are set to
        // task 0.
        NFMetaTable[] metaTbls = NFTableQueryInfo.getInstance().getMetaTableList();
        avcLogger.info(" NetFlowService. Going to Start all the TableThread for MetaTables:");
        for (int metaI = 0; metaI < metaTbls.length; metaI++) {
            NFMetaTable metaTbl = metaTbls[metaI];
            NFDumperTask nftask = metaTbl.getDataDumper();
            nftask.setNFDataWriter(metaTbl.getWriter());
            if (metaTbl.isCountFlows()) {
                nftask.setTask(0);
            }
            nftask.getSingleWriterInsance().setDumper(nftask);
            Thread dumpThread = new Thread(nftask);
            dumpThread.setName(metaTbl.getName());
            avcLogger.info(metaTbl.getName() + " Thread Starts Here ===>");
            dumpThread.start();
        }
        
        
      // Initializing appFlow
        
        NBAR2AppDumper nbarappdump = NBAR2AppDumper.getInstance();
        Thread nbar2AppThread = new Thread(nbarappdump);
        nbar2AppThread.setName("AppFlow-Dumper");
        nbarappdump.setThreadRefernce(nbar2AppThread);
        
        nbar2AppThread.start();
        avcLogger.info("NetFlowService. NBAR2AppFlow Thread Starts==>"); 


        // The writer instance and the column store are initialized after the dumper threads are
        // already running.
        NetFlowWriter.initWriterInstance();
        CstoreUtil.getInstance().initializeCstore();

        //Interface status is refreshed every 5 minutes
        long it2 = 1000 * 60 * 5;
        //start scheduling the InterfaceInfouse util to execute periodically  
        ClockDaemon scheduler2 = new ClockDaemon();
        scheduler2.executePeriodically(it2, new InterfaceStatusUtil(), false);

        // The cruncher singleton is given the same DMProcessor whose scheduler was started above.
        CruncherProcess cruncher = CruncherProcess.getSingletonInstance(processor);
        Thread cruncherThread = new Thread(cruncher);
        cruncherThread.setName("Warm-Cruncher");
        cruncherThread.start();
        // create a reports dir to hold the archived reports          
        File reportFile = new File(System.getProperty("server.home") + File.separator + "reports");
        if (!reportFile.exists()) {
            reportFile.mkdir();
        }

        // cleanup the chart pngs
        NetFlowUtil.getInstance().cleanupchartPNGfiles();
        // cleanup the ipsla chart pngs
        if (!NfToOpManPortUpdate.getInstance().isOpManagerInstalled()) {
            NetFlowUtil.getInstance().cleanupIPSLAPNGfiles();
        }
        IfInfo info = IfInfo.getIfInfoInstance();
        try {
            // NBA catalogs are loaded whether or not the add-on is enabled, and the alert filters
            // are reloaded after them. The engine starts and a session is created only with the
            // add-on. Any exception in this block is printed and the rest of startup continues.
            boolean isNbaEnabled = info.isNbaAddOnEnabled();
            NbaServiceUtil.loadNBACtlgs();

            //Reloading the alert filter catalog
            AlertFilterCatalog.getInstance().reinit();
            if (isNbaEnabled) {
                boolean isNbaEngRunning = NbaServiceUtil.startNbaEngine();
                if (isNbaEngRunning) {
                    sysout.info("-----------------Nba Engine started------------------");
                    if (!NbaServiceUtil.createSession(NetFlowUtil.nbaSessionName)) {
                        sysout.info("NBA Session creation failed with session name" + NetFlowUtil.nbaSessionName);
                    }
                }
                else {
                    sysout.info("-----------------NBA Engine failed to start.----------");
                }
            }
            else {
                sysout.info("NBA Addon license not found or expired");
            }
        } catch (Exception nba) {
            nba.printStackTrace();
        }
        // Starting a Timer of one minute to send alert mails
        long timer = 1000 * 60;
        ClockDaemon alertMailScheduler = new ClockDaemon();
        alertMailScheduler.executePeriodically(timer, new SendAlertMail(), false);

        // Table-handler init failures are ignored, so a missing dynamic or trace table does not
        // stop the schedulers that follow.
        if (!NfToOpManPortUpdate.getInstance().isOpManagerInstalled()) {
            try {
                DynamicTableHandler.getInstance().init(true);
            } catch (Exception ee) {
                //ignore;
            }
        }
        try {
            TraceTableHandler.getInstance().init(true);
        } catch (Exception ee) {
            //ignore
       }
       if (!NfToOpManPortUpdate.getInstance().isOpManagerInstalled()) {
            try {
                // The IPSLA monitor count is cached in a static field before polling data is
                // populated. SLAWarmStart then runs every five minutes with startNow true, so the
                // first run is immediate.
                NetFlowUtil.ipsla_MonitorCount = IPSLADBUtil.getInstance().getIPSLAMonitorsCount(null);
                PollAPI.getInstance().populatePollData("true");
                //Will start the Schedular for every 5 Min
                long i = 1000 * 60 * 5;
                ClockDaemon scheduler3 = new ClockDaemon();
                scheduler3.executePeriodically(i, new SLAWarmStart(), true);
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }

        try {
            // The media trace schedule runs every 30 s, starting at once.
            long interval = 30 * 1000L;
            ClockDaemon traceScheduler = new ClockDaemon();
            traceScheduler.executePeriodically(interval, new MediaTraceSchedule(), true);
        } catch (Exception ee) {
            ee.printStackTrace();
        }

        // If the SeqIDGen definition lookup throws, tbleDef stays null and is still passed to
        // initGeneratorValues; both failures are logged at SEVERE and startup continues.
        TableDefinition tbleDef = null;
        try {
            tbleDef = MetaDataUtil.getTableDefinitionByName("SeqIDGen");
        } catch (MetaDataException ex) {
            java.util.logging.Logger.getLogger(NetFlowService.class.getName()).log(Level.SEVERE, null, ex);
        }
        try {
            SequenceGeneratorRepository.initGeneratorValues(tbleDef);
        } catch (PersistenceException ex) {
            java.util.logging.Logger.getLogger(NetFlowService.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        WAASService.getInstance().callWAASService();
        openConnForOPM();
        // start tuning thread
        if (!NfToOpManPortUpdate.getInstance().isOpManagerInstalled()) {
            boolean status = TunerThread.startTuningThread();
            java.util.logging.Logger.getLogger(NetFlowService.class.getName()).log(Level.SEVERE,
                    "Tuning Thread Started =" + status);
        }
    }

    /**
     * Does nothing unless isOpManagerInstalled() reports true. It loads OpManagerRSSProp by name
     * through reflection, calls its getInstance and getOpmDetails methods, and uses the returned
     * table to build an unauthenticated servlet URL with action=getNPMRouters. Any reflection,
     * parse or I/O failure is printed and swallowed.
     */
    public static void openConnForOPM() {

        if (!NfToOpManPortUpdate.getInstance().isOpManagerInstalled()) {
            return;
        }

        try {
            // Each reflective call creates a new instance with newInstance() and invokes the
            // method on it with no arguments; getInstance's return value is discarded.
            Class rBean = Class.forName("com.adventnet.netflow.rss.OpManagerRSSProp");
            Class rParams[] = new Class[]{};
            Object rO = rBean.newInstance();
            Method rM = rBean.getMethod("getInstance", rParams);
            Object rOA[] = new Object[]{};
            rM.invoke(rO, rOA);

            Class rBean1 = Class.forName("com.adventnet.netflow.rss.OpManagerRSSProp");
            Class rParams1[] = new Class[]{};
            Object rO1 = rBean1.newInstance();
            Method rM1 = rBean1.getMethod("getOpmDetails", rParams1);
            Object rOA1[] = new Object[]{};
                //update opm port
                Hashtable opmHash = (Hashtable) rM1.invoke(rO1, rOA1);

                // The protocol and port come from the returned Hashtable, while the host is
                // replaced by CommonUtil.getOpmHost(). A missing or non-numeric opmport makes
                // Integer.parseInt throw, which the outer catch handles.
                if (opmHash != null) {
                    String opmHost = (String) opmHash.get("opmHost");
                    String opmPort = (String) opmHash.get("opmport");
                    String opmProtocol = (String) opmHash.get("opmProtocol");
                    opmHost = CommonUtil.getOpmHost();
                    String url1 = "/unauthenticatedservlets/NPMRequestHandler";
                    StringBuffer url = new StringBuffer(url1);
                    url.append("?");
                    url.append("action=getNPMRouters");
                    // openConnection only creates the connection object and sets a User-Agent
                    // header on it; the result is not used after this block.
                    URL url2 = new URL(opmProtocol, opmHost, Integer.parseInt(opmPort), url.toString());
                    HttpURLConnection hc = (HttpURLConnection) url2.openConnection();
                    hc.addRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.0)");
                }

        }
        catch (Exception ee) {
            ee.printStackTrace();
        }

    }

    /**
     * Reports 0 regardless of the port the collector uses.
     */
    public int getNetFlowListenerPort() {
        return 0;
    }

    /**
     * Ignores its argument.
     */
    public void setNetFlowListenerPort(int port) {
    }

    /**
     * Shutdown order: the tuning thread is stopped first, then the tracker and the SNMP session.
     * Device-view and interface data are written to files, sockets are closed so no new flows
     * arrive, then dumpers and the appflow dumper are stopped. The buffered top-N records are
     * flushed, and the VW and NBA engines are stopped last.
     */
    public void stop() {
        if (!NfToOpManPortUpdate.getInstance().isOpManagerInstalled()) {
            // stop tuning thread	
            boolean status = TunerThread.stopTuningThread();
            java.util.logging.Logger.getLogger(NetFlowService.class.getName()).log(Level.SEVERE,
                    "Tuning Thread Stopped =" + status);
        }
        ConsoleOut.println("Shutdown Message has been posted to NetFlow Analyzer Service");
        ConsoleOut.println("Writing Data to persistent storage.Please wait...");
        //shuting down the mickeyLite
        Properties proxyProp = new Properties();
        proxyProp.setProperty("username", "null");
        proxyProp.setProperty("password", "null");
        proxyProp.setProperty("host", "null");
        proxyProp.setProperty("port", "null");
        // Shutting down the tracker needs the same proxy settings start() built, so they are
        // rebuilt here from nfa.properties.
        populateProxyProp(proxyProp);
        METrack.shutdown(proxyProp);
        // close the snmp session 
        NetFlowUtil.getInstance().closeSnmpSession();
        // Write DeviceView Hash values to file
        NetFlowCacheMgr.getSingletonInstance().updateDevViewHashtoFile();
        //Writing interface info to File
        NetFlowUtil.getInstance().updateTabVectToFile();
        //closing the sockets 
        Collector.closeChannels();
        //shutting down the Dumpers and the Writers
        NFMetaTable[] metaTbls = NFTableQueryInfo.getInstance().getMetaTableList();
        // Each meta table's dumper is stopped before its writer's temp files are deleted; a table
        // without a writer is skipped for deletion.
        for (int metaI = 0; metaI < metaTbls.length; metaI++) {
            NFMetaTable metaTbl = metaTbls[metaI];
            NFDumperTask nftask = metaTbl.getDataDumper();
            nftask.stop();

            // delete the local files from writer       
            NFDataWriter nfw = metaTbl.getWriter();
            if (nfw != null) {
                nfw.deleteTempFiles();
            }
        }

        //shutting down the NBar2APP flow FilesDumper

        NBAR2AppDumper.getInstance().stop();

        //dumping the TopNRecords

        try {
            // Top-N maps are keyed by time and are copied into a TreeMap, so they are written in
            // ascending time order. This happens only when the FlowDumper dump status is true.
            ConcurrentHashMap refHash = TRHandler.getHandlerInstance().getTopHash();
            FlowLogger fl = FlowLogger.getInstance();
            FlowDumper fd = new FlowDumper();
            //TreeMap will sort based on key values
            TreeMap sortedList = new TreeMap();
            if (fd.getDumpStatus()) {
                Iterator itr = refHash.keySet().iterator();
                while (itr.hasNext()) {
                    Long time = (Long) itr.next();
                    ConcurrentHashMap ltTopHash = (ConcurrentHashMap) refHash.get(time);
                    sortedList.put(time, ltTopHash);
                }
                itr = sortedList.keySet().iterator();
                // cTime is the current time floored to a ten-minute boundary. At 10:47 it is
                // 10:40, so entries keyed up to 10:50 are written to file and dumped, and any
                // later key is left unwritten.
                long cTime = (System.currentTimeMillis() / (10 * 60 * 1000)) * 10 * 60 * 1000;

                while (itr.hasNext()) {
                    Long time = (Long) itr.next();
                    if (time <= (cTime + (10 * 60 * 1000))) {
                        ConcurrentHashMap ltTopHash = (ConcurrentHashMap) sortedList.get(time);
                        fl.writeToFile(ltTopHash, time);
                        fd.dumpAdapter(ltTopHash, time);
                    }
                }
            }
            try {
                if (VWServiceUtil.isVWDB()) {
                    Logger.getLogger(NetFlowService.class.getName()).info("HighPerf shutting down...");
                    VWServiceUtil.getInstance().stopVWEngine();
                }
                // unload the NBA catalogs before stopping the Nba engine
                NbaServiceUtil.unloadNBACtlgs();
                if (NbaServiceUtil.isNbaEngineRunning()) {
                    boolean nbaServiceStatus = NbaServiceUtil.stopNbaEngine();
                    if (nbaServiceStatus) {
                        Logger.getLogger(NetFlowService.class.getName()).info("Successfully shutdowned Nba Engine");
                    }
                    else {
                        Logger.getLogger(NetFlowService.class.getName()).info("Cannot shutdown Nba Engine");
                    }
                }
            } catch (Exception excep) {
                excep.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads conf/netflow/nfa.properties under server.home and fills proxyProp only when
     * ProxyServer, ProxyPort, ProxyUser and ProxyPass are all present. Otherwise the caller's
     * values, here the "null" strings, stay as they are.
     */
    public void populateProxyProp(Properties proxyProp) {

        String nfaProp = System.getProperty("server.home") + File.separator + "conf" + File.separator + "netflow" + File.separator + "nfa.properties";

        try {
            File propFile = new File(nfaProp);
            Properties p = new Properties();
            try (FileInputStream fis = new FileInputStream(propFile)) { p.load(fis); }
            if (p.getProperty("ProxyServer") != null && p.getProperty("ProxyPort") != null) {
                if (p.getProperty("ProxyUser") != null && p.getProperty("ProxyPass") != null) {
                    // ProxyPass is stored MIME-Base64 encoded and is decoded with the platform
                    // default charset. A decode error throws before any property is set, so
                    // proxyProp is left unchanged.
                    Base64.Decoder decoder = Base64.getMimeDecoder();
                    byte[] decodedUserByte = decoder.decode(p.getProperty("ProxyPass"));
                    String decodedUserPwd = new String(decodedUserByte);
                    String proxyPort = p.getProperty("ProxyPort");
                    String username = p.getProperty("ProxyUser");
                    proxyProp.setProperty("host", p.getProperty("ProxyServer"));
                    proxyProp.setProperty("port", proxyPort);
                    proxyProp.setProperty("username", username);
                    proxyProp.setProperty("password", decodedUserPwd);
                } //end of if	

            } //end of if
        } catch (Exception ee) {
            ee.printStackTrace();
        } //end of catch

    }

    public void destroy() {
    }

//Class to do collector process in a separate thread

    class CollectorProcess implements Runnable {

        public CollectorProcess() {
        }

        /**
         * Fills every lookup cache (flow filter, appflow, app IDs, AS info, interface-router,
         * protocol IDs, device views) before any collector starts, so incoming flows can be
         * resolved. The order of these loads is the order the collector depends on.
         */
        public void run() {
            NetFlowUtil util = NetFlowUtil.getInstance();
            //we need to populate the cache irrespective of the start
            util.populateCache();

            NetFlowUtil.addMetaTable();

            NetFlowUtil.loadFlowFilter();
            //populating the caches needed for NBAR2APP

            NetFlowCacheMgr cache = NetFlowCacheMgr.getSingletonInstance();
            cache.loadNBAR2App();
            cache.loadAppIDCache();
            
            cache.loadASInfoCache();
            
            cache.loadIntrfcRouterIDHash();
            
            cache.loadProtIdHash();

            cache.loadDeviceViewHash();

            // A reporting server only needs the caches and returns before any collector is
            // started.
            if (NFAEEUtil.getInstance().isReportingServer()) {
            	//CS init complete
            	return;
            }

            // The NBAR poll, the QoS warm-start thread and the file-meta end index run only on a
            // warm start, when the meta table is already populated.
            if (NetFlowUtil.isMetaTablePopulated()) {
                NbarWarmStart.poll();
                //Policy warm start thread
                new Thread(new QosWarmStart()).start();
                Logger.getLogger(NetFlowService.class.getName()).info("Poplulating filemeta table");
                util.populateFileMetaTableEndIndex();
            }

            // The cloud flow collector's run() is called directly on this thread, so new
            // Collector().start() follows only after it returns.
            CloudFlowCollector.getInstance().run();
            new Collector().start();
        }
    }

    /**
     * 
     * @return Locale value read from Locale.txt, "en" if the file does not exist
     */
    public String getLocaleValue() {
        // The path is built from java.home, not server.home: conf/netflow/Locale.txt one level
        // above the JVM directory.
        String localeFilePath = System.getProperty("java.home") + File.separator + ".." + File.separator + "conf" + File.separator + "netflow" + File.separator + "Locale.txt";
        File localeFile = new File(localeFilePath);
        String line = "en"; //by default its English
        if (localeFile.exists()) {

            BufferedReader br = null;
            try {
                br = new BufferedReader(new InputStreamReader(new FileInputStream(localeFile)));
                // Only the first line is used. An empty file makes readLine return null, and null
                // is what the method returns. A read error after opening keeps the "en" default.
                line = br.readLine();
                if (line != null) {
                    java.util.logging.Logger.getLogger(NetFlowService.class.getName()).info("Locale value obtained is : " + line);
                }

            } catch (Exception ee) {
                ee.printStackTrace();
            } finally {
                if (br != null) {
                    try { br.close(); } catch (Exception ce) { ce.printStackTrace(); }
                }
            }

        } // file not found

        return line;
    }
//method for withdrawing the defaultIP grps

public void deldefIpGrps(){
    // Loads every IPGroups row. For each group it deletes the AaaRole named after the group and
    // the permission "ViewRoutersOf<name>Only"; for group "Sales" that is ViewRoutersOfSalesOnly.
    try{
            Table ipGrpTable = new Table("IPGroups");
            Column ipidColumn = new Column("IPGroups","*");

            SelectQueryImpl selectIfProps = new SelectQueryImpl(ipGrpTable);
            selectIfProps.addSelectColumn(ipidColumn);
            DataObject queryDataObj = NetFlowPersistenceRemote.getPersistence().get(selectIfProps);

           Iterator iter =  queryDataObj.getRows("IPGroups");
           while(iter.hasNext()){
                Row interfaceRecord = (Row) iter.next();
                Integer ipid = (Integer)interfaceRecord.get("IP_GROUP_ID");
                String gName = (String)interfaceRecord.get("IP_GROUP_NAME");
                String pName = "ViewRoutersOf"+ gName + "Only";
                try {
                    Criteria criteria = new Criteria(new Column("AaaRole", "NAME"), gName, 0);
                    NetFlowPersistenceRemote.getPersistence().delete(criteria);
                    Criteria criteria1 = new Criteria(new Column("AaaPermission", "PERMISSION_NAME"), pName, 0);
                    NetFlowPersistenceRemote.getPersistence().delete(criteria1);
                    // A row is removed from the DataObject only after both deletes succeed, so the
                    // update below deletes only those IPGroups rows and keeps groups whose role or
                    // permission delete failed.
                    iter.remove();
               }
                catch(Exception e){
                    e.printStackTrace();
                }
            }

            // Committing the DataObject applies the row removals made through the iterator.
            NetFlowPersistenceRemote.getPersistence().update(queryDataObj);
            java.util.logging.Logger.getLogger(NetFlowService.class.getName()).info("succesfully deleted defIPGrps in ja and chin installation");
    }
    catch(Exception ee){
       java.util.logging.Logger.getLogger(NetFlowService.class.getName()).severe("Exception while deleting defIPGrps in ja n chin install");
       ee.printStackTrace();
    }
}
 
   /**
    * Sets USE_DATE_IN_REVERSE to false in the Calendar of every scheduled task.
    * Tasks with admin status 3 are set to status 4 while their calendar is
    * updated and set back to 3 afterwards.
    */
    public static void handleSchedule() {
        //Nothing to update for DB type 0
        if (NetFlowUtil.dbType == NetFlowUtil.DBTYPE_PSQL) {
            return;
        }
        java.util.logging.Logger.getLogger(NetFlowService.class.getName()).log(Level.INFO, " Updating the Scheduler to fix USE_DATE_IN_REVERSE in calendar ");
        // Task_Input rows are joined to Calendar on SCHEDULE_ID, and every task's calendar gets
        // USE_DATE_IN_REVERSE set to false, one update per task.
        try {
            //Calendar Table
            Column column = new Column("Calendar", "USE_DATE_IN_REVERSE");
           
            Table table = new Table("Task_Input");
            SelectQueryImpl sQ = new SelectQueryImpl(table);        

            Join j1 = new Join("Task_Input", "Calendar", new String[] {"SCHEDULE_ID"}, new String[] {"SCHEDULE_ID"}, 2);
            sQ.addSelectColumn(new Column("Task_Input","*"));
            sQ.addSelectColumn(new Column("Calendar","*"));
            sQ.addJoin(j1);
            
            // criteriaID is built from the DB type ("1" for MSSQL, "-1" otherwise) but is not
            // added to the query or to the updates below.
            String queryCrit = "-1";
            if(NetFlowUtil.dbType == NetFlowUtil.DBTYPE_MSSQL)
                queryCrit = "1";
            Criteria criteriaID = new Criteria(column,Integer.valueOf(queryCrit),0);
                        
            DataObject doo = NetFlowPersistenceRemote.getPersistence().get(sQ);
            Column critCol = new Column("Calendar","SCHEDULE_ID");
            Scheduler dbScheduler = (Scheduler)BeanUtil.lookup("Scheduler");
            Iterator itr = doo.getRows("Task_Input");
            while(itr.hasNext()){
                
                Row r3 =(Row)itr.next();
                int admStatus = ((Integer)r3.get("ADMIN_STATUS")).intValue();
                long inst_id = ((Long)r3.get("INSTANCE_ID")).longValue();
                
                // A task with admin status 3 is moved to status 4 while its calendar is updated
                // and is then set back to 3. Tasks with any other status are updated without a
                // status change.
                if(admStatus == 3) {
                    java.util.logging.Logger.getLogger(NetFlowService.class.getName()).log(Level.INFO, " Going to update for " + inst_id + ", schedule ID is " + r3.get("SCHEDULE_ID"));
                    dbScheduler.setTaskInputAdminStatus(inst_id,4);
                    java.util.logging.Logger.getLogger(NetFlowService.class.getName()).log(Level.INFO, " Disabling for  " + inst_id + ", schedule ID is " + r3.get("SCHEDULE_ID"));
                }
                
                UpdateQueryImpl updat = new UpdateQueryImpl("Calendar");
                updat.setUpdateColumn("USE_DATE_IN_REVERSE", Boolean.parseBoolean("false"));
                // The update is limited to the calendar whose SCHEDULE_ID matches the current task
                // row; if several tasks share a schedule, that calendar is updated once per task.
                updat.setCriteria(new Criteria(critCol,r3.get("SCHEDULE_ID"),0));             
                NetFlowPersistenceRemote.getPersistence().update(updat);
                                
                if(admStatus == 3){
                    dbScheduler.setTaskInputAdminStatus(inst_id,3);
                    java.util.logging.Logger.getLogger(NetFlowService.class.getName()).log(Level.INFO, " Enabling for  " + inst_id + ", schedule ID is " + r3.get("SCHEDULE_ID"));
                }
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * This method populate the TaskEngine Table with the license management tasks
     */
    public void loadLicenseTask() {
        try {
            // Four TaskEngine_Task rows, all pointing to the same DefaultLicenseManagement class,
            // are added to one DataObject and written in a single update.
            DataObject dataObj = NetFlowPersistenceRemote.getPersistence().constructDataObject();
            Row taskEngine_Task = new Row("TaskEngine_Task");
            taskEngine_Task.set("TASK_NAME", "CBQoSNBARLicMgmt");
            taskEngine_Task.set("CLASS_NAME", "com.adventnet.netflow.license.DefaultLicenseManagement");

            dataObj.addRow(taskEngine_Task);

            Row taskEngine_Task1 = new Row("TaskEngine_Task");
            taskEngine_Task1.set("TASK_NAME", "CapPlanLicMgmt");
            taskEngine_Task1.set("CLASS_NAME", "com.adventnet.netflow.license.DefaultLicenseManagement");
            dataObj.addRow(taskEngine_Task1);

            Row taskEngine_Task2 = new Row("TaskEngine_Task");
            taskEngine_Task2.set("TASK_NAME", "FailOverLicMgmt");
            taskEngine_Task2.set("CLASS_NAME", "com.adventnet.netflow.license.DefaultLicenseManagement");
            dataObj.addRow(taskEngine_Task2);
            
            Row taskEngine_Task3 = new Row("TaskEngine_Task");
            taskEngine_Task3.set("TASK_NAME", "BillingLicMgmt");
            taskEngine_Task3.set("CLASS_NAME", "com.adventnet.netflow.license.DefaultLicenseManagement");
            dataObj.addRow(taskEngine_Task3);

            NetFlowPersistenceRemote.getPersistence().update(dataObj);
            
                // The extra license task is inserted only when the user type equals "R", ignoring
                // case; if the update above throws, this step is skipped along with it.
                if(IfInfo.getIfInfoInstance().getUserType().equalsIgnoreCase("R")){
                    LicenseManagement.getInstance().insertLicTask(true);
            }
            
        	
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

}
