/*
 * Holds the flow collector's shared state and helpers. getInstance builds one lazy instance; its
 * constructor opens the SNMP session, settles the license flags, loads the UI and table catalogs
 * and picks the SQL dialect helper. init() and the static populate/load methods fill many static
 * caches from persistence tables and from files under server.home. Incoming flows reach
 * getInterfaceID and getASID, which map router IP plus ifIndex or AS number to database IDs,
 * insert rows on first sight and cache them in routerHash. SNMP requests sent for new routers
 * record their request IDs in idTable, and callback later matches each reply to its host to store
 * names, speeds, types and NBAR/QoS state.
 */
package com.adventnet.netflow.flow.util;
import EDU.oswego.cs.dl.util.concurrent.ClockDaemon;
import com.adventnet.db.adapter.Jdbc20DBAdapter;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.netflow.alerting.AlertFilterCatalog;
import com.adventnet.netflow.alerting.MailServerSettings;
import com.adventnet.netflow.dbutils.ConnectionUtil;
import com.adventnet.netflow.dbutils.Encrypt;
import com.adventnet.netflow.dbutils.NFInstallUtil;
import com.adventnet.netflow.flow.collector.NbaServiceUtil;
import com.adventnet.netflow.flow.collector.NetFlowService;
import com.adventnet.netflow.flow.collector.VWServiceUtil;
import com.adventnet.netflow.flow.packets.FlowString;
import com.adventnet.netflow.flow.packets.FlowStringMssql;
import com.adventnet.netflow.flow.packets.FlowStringMySql;
import com.adventnet.netflow.flow.packets.FlowStringPostgres;
import com.adventnet.netflow.flow.packets.FlowStringVW;
import com.adventnet.netflow.ipsla.ConfigureIPSLAMonitor;
import com.adventnet.netflow.license.LicenseManagement;
import com.adventnet.netflow.meta.NFFieldCatalog;
import com.adventnet.netflow.meta.NFTableDef;
import com.adventnet.netflow.meta.NFTableQueryInfo;
import com.adventnet.netflow.nbar.GetProtocolTask;
import com.adventnet.netflow.nbar.PollController;
import com.adventnet.netflow.nbar.scheduler.Scheduler;
import com.adventnet.netflow.npm.NfToOpManPortUpdate;
import com.adventnet.netflow.qos.QosAction;
import com.adventnet.netflow.qos.QosController;
import com.adventnet.netflow.qos.QosRouter;
import com.adventnet.netflow.qos.QosUtil;
import com.adventnet.netflow.qos.ServicePolicy;
import com.adventnet.netflow.utils.ConnectionResource;
import com.adventnet.netflow.utils.IfInfo;
import com.adventnet.netflow.utils.LicenseInfo;
import com.adventnet.netflow.utils.OpMInterfaceUpdate;
import com.adventnet.netflow.utils.Snmpv3Credential;
import com.adventnet.netflow.utils.TestTemplateMetaHandler;
import com.adventnet.nfaee.util.CriticalDataSender;
import com.adventnet.nfaee.util.NFAEEConstants;
import com.adventnet.nfaee.util.NFAEEThreadLocal;
import com.adventnet.nfaee.util.NFAEEUtil;
import com.adventnet.persistence.ConfigurationParser;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.PersistenceInitializer;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.xml.Xml2DoConverter;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.snmp2.Snmp3Message;
import com.adventnet.snmp.snmp2.SnmpAPI;
import com.adventnet.snmp.snmp2.SnmpClient;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpSession;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import com.adventnet.snmp.snmp2.UDPProtocolOptions;
import com.adventnet.tools.prevalent.Wield;
import com.sun.management.OperatingSystemMXBean;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Method;
import java.security.spec.KeySpec;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * As an SnmpClient, this instance is registered on the session in initSession, so replies arrive
 * in callback and authenticate is consulted. Implementing QueryConstants lets criteria below use
 * EQUAL without a prefix.
 */
public class NetFlowUtil
        implements com.adventnet.snmp.snmp2.SnmpClient, QueryConstants
{
    /**
     * Read from the EnableHuvai system property in the constructor. When true, getInterfaceID
     * passes each ifIndex through getRouterIndex, which uses an SNMP-walked table, before looking
     * the index up.
     */
    private static boolean isHuvaiRout = false;
    /**
     * Ceiling that setNotifyFlRate reads from the Notify_FlowRate system property. An unparsable
     * value resets it to this 10000 default.
     */
    public static int maxFlowRate = 10000;
    public static boolean isFlowExceeded = false;
    public static String flStr = null;
    /**
     * The singleton that getInstance creates on first use and then returns to every caller.
     */
    private static NetFlowUtil handle = null;
    /**
     * Router IP string to Router object, holding each router's ifHash (ifIndex to interface ID)
     * and asHash (AS number to AS ID). getInterfaceID, getASID and addRouterToDB lock on this
     * table while they check and insert.
     */
    private Hashtable routerHash;
    /**
     * The static community, writeCommunity and snmpPort are the defaults that
     * loadNetFlowProperties sets (falling back to "public", "" and 161). Routers first seen
     * through flows are stored with them by updateAndGetRouterInfo.
     */
    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow"); private static String community = null;
    private static String writeCommunity = null;
    private static int snmpPort = 0;
    /**
     * Set by setServerStartTime. Until a completed hourly count exists, getFlowRateLastHour
     * divides by the seconds elapsed since this moment.
     */
    private long serverStartTime;
    /**
     * Interface ID to speed (Long). getInterfaceSpeed falls back to defaultSpeed (1000000, set in
     * the constructor) for IDs that are missing here.
     */
    private Hashtable speedHash;
    private long defaultSpeed;
    /**
     * Overwritten by each scanInterfaceInfo call. callback writes the SNMP description and speed
     * to the database only while it is true.
     */
    private boolean SU;
    /**
     * Keyed by ifIndex string only, not by router, so entries from replies of different routers
     * share one table. callback fills it from the description, ifName and ifAlias OIDs and never
     * clears it.
     */
    private Hashtable IFDesc;
    private Hashtable IFName;
    private Hashtable IFAlias;
    /**
     * Records every index string seen in any SNMP reply, both as key and value. Exposed through
     * getIfIndex.
     */
    private Hashtable IFIndex;
    /**
     * Each flag is true while its filter map below holds interface IDs. updateFlowFilterInMem sets
     * both together, and loadFlowFilter feeds it from the FlowFilter table.
     */
    public static boolean espFlag = false;
    public static boolean aclFlag = false;
    public static boolean opSuppFlag = false;
    public static boolean greFlag = false;
    public static HashMap espFilter = new HashMap();
    public static HashMap aclFilter = new HashMap();
    public static HashMap opSuppFilter = new HashMap();
    public static HashMap greFilter = new HashMap();
    /**
     * Replaced in loadNetFlowProperties by the port that NetFlowParamsHandler reports for
     * NETFLOW_LISTENER_PORT.
     */
    public static String NETFLOW_LISTENER_PORT = "9996";
    public static final int INTERFACE_MANAGED = 0;
    public static final int INTERFACE_NEW = 1;
    public static final int INTERFACE_UNMANAGED = 2;
    public static final int INTERFACE_REMOVED = 3;
    public Hashtable intrfc_Router = new Hashtable();
    public static final int NBAR_SUPPORTED = 0;
    public static final int NBAR_NOT_SUPPORTED = 1;
    public static final int NBAR_STATUS_UNKNOWN = 2;
    public static final int NBAR_ENABLED = 0;
    public static final int NBAR_DISABLED = 1;
    public static final int NBAR_ENABLED_STATUS_UNKNOWN = 2;
    public static final int INTERFACE_ACTIVE = 0;
    public static final int INTERFACE_LINKUP_INACTIVE = 1;
    public static final int INTERFACE_LINKDOWN = 2;
    public static final int INTERFACE_SNMP_UNKNOWN = 3;
    /**
     * Link-down and no-flows alert states. populateLinkDownAlert loads them; linkDownAlertenDis
     * and noFlowsAlertenDis change them.
     */
    public static int LINK_DOWN_ALERT = 1;
    public static int NO_FLOWS_ALERT = 1;
    public static final int CONVERSATION_IN = 0;
    public static final int CONVERSATION_OUT = 1;
    /**
     * Percentages read from RAW_CLEANUP_PERCENTAGE and FREESPACE_MAIL_PERCENTAGE.
     * freeSpaceValueUpdate clears mailsentFlag whenever the mail percentage changes, so a new
     * threshold can mail again.
     */
    public static int FREE_SPACE_CLEANUP = 10;
    public static int FREE_SPACE_MAIL = 0;
    public static boolean mailsentFlag = false;
    public static final int NetFlow = 0;
    public static final int Sflow = 1;

    /**
     * setRawIntrvl turns this off when the raw interval is 0 and on for any other value.
     */
    public static boolean storeRawCheck = true;
    public static ThreadLocal showPortEnable = new ThreadLocal();
    /**
     * redirectRawVal comes from REDIRECT_AGGREGATE, dnsMapSize from DNS_MAP_SIZE and dnsOption
     * from AUTO_DNS. When dnsOption is 0, populateSystemProperties starts the auto DNS thread.
     */
    public static int redirectRawVal = 0;
    public static boolean rawAvail = true;
    public static int dnsMapSize = 5000;
    public static int dnsOption = 1;
    public static int secdnsChk = 0;
    /**
     * Taken from the OEM row of System_Properties and overridden by the OEM key of oem.properties
     * when loadOEMValues runs later.
     */
    public static String oemEnableDisable = "disabled";
    /**
     * getFlowrate uses flowResetTime, current_count, last_completedCount, flowrate and timediff.
     * The fields ending in 1 serve getFlowRateLastHour.
     */
    public static long flowResetTime = 0L;
    public static long current_count = 0L;
    public static long last_completedCount = 0L;
    public static long flowResetTime1 = 0L;
    public static long last_completedCount1 = 0L;
    public static double flowrate = 0.0D;
    public static long timediff = 0L;
    public static final long onehour = 86400L;
    public static final int QOS_POLICY_AVAILABLE = 0;
    public static final int QOS_POLICY_NOT_AVAILABLE = 1;
    public static final int QOS_POLICY_STATUS_UNKNOWN = 2;
    public static final int CODEPOINT_ACTIVE = 0;
    public static final int CODEPOINT_INACTIVE = 1;
    public static boolean dropFlows = true;
    public static boolean excludePresent = false;
    public static boolean excludeDropMode = false;
    /**
     * The first line of conf/netflow/Locale.txt on a cold start, otherwise the LOCALE_VALUE row
     * that getLocalevalue reads.
     */
    public static String Localevalue;
    /**
     * Created on the first addToErrorBag or addToV9ErrorBag call, so the getters return null until
     * some source has been recorded.
     */
    private LinkedList errorBag = null;
    private LinkedList v9errorBag = null;

    /**
     * Schedule settings loaded by populateScheduleSetting. schSettings replaces them in memory
     * only.
     */
    public static int ipaddDns = 0;
    public static int speedUtil = 0;
    public static int zipPdf = 0;
    public static int entry = -1;
    public static int retainDailySch = 30;
    public static int retainWeeklySch = 52;
    public static int retainMonthlySch = 12;
    public static int propId = 1;
    public static int reportDays = -1;
    /**
     * Set in init from getDBServerStatus: true when persistence is configured not to start its own
     * database server.
     */
    public static boolean externalDBServer = false;
    /**
     * Cached by getTotalDiskSpace on the first call. getFreeSpaceOnLinux can overwrite it with the
     * df block total.
     */
    public static long totalDiskSpace = 0L;
    private static boolean diskFlag = false;
    /**
     * Request IDs of the QoS probe in scanRouter. callback uses it to mark an unexpected varbind
     * as a QoS failure (qosStatus 1) rather than an NBAR one, and removes the ID once handled.
     */
    private Set<Integer> qosSet;
    /**
     * DSCP code point (as a string) to name, plus the fixed entry "-883" to "NA". populateDSCPMap
     * and populateNetFlowProperties fill it.
     */
    public static Hashtable dscpMapHash = new Hashtable();

    /**
     * Interface ID to outgoing speed. Filled by populateIntOutSpeed, and updated by addInterfaceDB
     * and updateInterfaceDB for non-zero indexes.
     */
    public static Hashtable ifOutSpeedHash = new Hashtable();
    /**
     * Resolved DNS names keyed by the IPv4 address packed into a long by getAddrLong.
     * populateSystemProperties resizes it to DNS_MAP_SIZE.
     */
    public static FixedHashMap systemMap = new FixedHashMap(5000);
    /**
     * User-given names keyed the same way as systemMap, read from User_Defined_Names.
     */
    public static LinkedHashMap userMap = new LinkedHashMap();

    /**
     * Interface ID to sampling rate. New interfaces get 1 unless a rate is already present.
     */
    public static Hashtable ifIDVsSampRtMap = new Hashtable();


    public static boolean startAutoDNSThread = false;
    public static int Alert_Calc_Min = 3;
    /**
     * IDs of enabled IP groups that hold excluded addresses, networks or ranges, as refreshed by
     * refreshExculdeIPIdsInMemory.
     */
    public static Vector exludeIPGrpIds = null;
    /**
     * setLicenseType fills licenseType. The two enable strings hold "true" or "false" and are
     * changed by setVariableforCBQoS and setVariableforBilling.
     */
    public String licenseType = null;
    public String enableNetFlowCBQoS = "false";
    public String enableNetFlowBilling = "false";
    /**
     * IP group ID to a two-element Vector [from group, to group], filled by setBetweenGroups and
     * read by getBetweenTraffic.
     */
    public static HashMap betweenIPMap = new HashMap();
    /**
     * Static, so setdBType changes it for every instance even though it is written through this.
     */
    private static String dBType = "postgres";
    /**
     * SQL fragments that queries elsewhere splice in. These defaults are what the mysql branch of
     * setDBParameters keeps; the mssql and postgres branches replace them.
     */
    public static String orderByParam = "order by null";
    public static String highPriority = " HIGH_PRIORITY ";
    public static String sqlCache = " SQL_CACHE ";
    public static String dscpQueryCrit = " TOS>>2 ";
    public static String srcNetworkCri = "INET_NTOA(SRC_ADDR_ID&(0xFFFFFFFF<<(32-SRC_MASK)))";
    public static String dstNetworkCri = "INET_NTOA(DST_ADDR_ID&(0xFFFFFFFF<<(32-DST_MASK)))";
    public static String INET_NTOA = " INET_NTOA";
    public static String inet_AtoN = " INET_ATON('";
    /**
     * Week-day numbers with Sunday as 1. The defaults equal what populateExcludeWeekEnd computes
     * for "saturday,sunday": excluded {1,7}, included {2..6}, and for each included day the number
     * of the day after it, {3..7}.
     */
    public static String INC_WEEK_DAYS = "2,3,4,5,6";
    public static int[] execWeekDays = {1, 7};
    public static int[] incWeekDaysAll = {2, 3, 4, 5, 6};
    public static int[] incWeekDaysPrev = {3, 4, 5, 6, 7};
    public static String timeDiffCal = "DATEDIFF(ss,max(fsTime),max(feTime))";
    /**
     * UI switches read by loadUIProperties from UI.properties; a missing key means true.
     */
    public static boolean showAdminTree = true;
    public static boolean showClientHeader = true;
    public static boolean showAdminTab = true;
    public static boolean showAdminBreadcrumb = true;
    public static boolean showGoogleMap = true;
    public static boolean showClientFooter = true;
    public static boolean showReportProfileTree = true;
    public static int reportFilterRedirect = 4;
    /**
     * Per-router flags written by setasaChk, setIPV6Chk, setappChk and setMulticastChk. Being
     * static, they hold whichever router was checked last by any thread.
     */
    public static boolean asaChk = false;
    public static boolean ipv6Chk = false;
    public static boolean fnfnbr = false;
    public static boolean isDemo = false;
    public static boolean appChk = false;
    public static boolean multicastChk = false;
    public static boolean isUpgraded = false;
    /**
     * Router ID to the DataObject prepared by initializeDO, returned by getPolicyObject.
     */
    private Hashtable<Integer,DataObject> dataObjectHash = new Hashtable();
    private ArrayList<Integer> removeList = new ArrayList();
    public static int qosOption = 0;
    public static Hashtable widgetTypeHash = new Hashtable();
    public static int STATUS_MAX_THREAD_POOL = 4;
    /**
     * Request ID to policy Vector. getQosConfigHash hands the whole table out and replaces it with
     * a new one.
     */
    private static Hashtable qosConfigHash = new Hashtable();
    /**
     * nbarAppHash maps NBAR app ID to name from NfaNbarAppNames.xml. The sub-app tables map
     * SiteIPMap/SiteIPV6Map IDs to APPNAME (first table) and SNAME (second).
     */
    public static Hashtable nbarAppHash = new Hashtable();
    public static Hashtable subAppHash = new Hashtable();
    public static Hashtable subAppHash2 = new Hashtable();
    public static Hashtable ipv6subAppHash = new Hashtable();
    public static Hashtable ipv6subAppHash2 = new Hashtable();
    /**
     * Router IP keys mark ASA, medianet, app-flow and AVC routers. Callers test the keys with
     * containsKey, except isAVCRouters, which compares the value with "true".
     */
    public static Hashtable asaHash = new Hashtable();
    public static Hashtable medianetHash = new Hashtable();
    public static Hashtable appHash = new Hashtable();
    public static Hashtable ipv6Hash = new Hashtable();
    public static Hashtable avcRouterMap = new Hashtable();
    /**
     * Epoch milliseconds of the license generation date and the AMS expiry, set by
     * populateGenDateinProp and populateAmsDateinProp.
     */
    public static long genTime = 0L;
    public static long amsTime = 0L;

    /**
     * Supplies the database connection details as a Vector: URL at 1, driver at 2, user at 3 and
     * password at 4. The SNMP v3 user store reads them through initJdbcParams.
     */
    public ConnectionResource connection = ConnectionResource.getInstance();
  
    /**
     * stores users added dashboard wigets
     */
    public static Vector userDashboardList = new Vector();

    /**
     * Router IP to Boolean IPSLA support, written by scanRouterForIPSLA and read by callback when
     * it updates the router row.
     */
    protected HashMap ipslaMap = new HashMap();

    /**
     * v5 sampling rate per router IP, v9 sampler IDs, and router IPs flagged IPv6 or multicast.
     * The populate methods append to these lists without removing anything.
     */
    public static HashMap v5SampMap = new HashMap();
    public static HashSet v9SampMap = new HashSet();
    public static Vector ipV6Routers = new Vector();
    public static Vector muticastRouters = new Vector();

    /**
     * SNMP ifType number to icon file name, filled by updateIfTypeHash.
     */
    public static HashMap ifTypeHash = new HashMap();
    public static int fcnt = 0;
    public long timediff1 = 0L;

    /**
     * Values from oem.properties. tabVect and toplinkVect stay null unless their keys are present.
     */
    public static String theme = null;
    public static Vector tabVect = null;
    public static Vector toplinkVect = null;
    public static boolean radiusUserEnabled = false;
    public static boolean renewMailSent = false;
    public static boolean externalLink = true;
    public static boolean googlemap = true;
    public static String javaSize = "32 Bit";
    /**
     * Dialect helper for raw-table SQL. It starts as the postgres helper and setFSInstance
     * replaces it according to dbType.
     */
    private static FlowString fs = new FlowStringPostgres();
    /**
     * Rows of ConvMetaTable, each a Vector of six strings: TABLE_NAME, START_INDEX, END_INDEX,
     * LOOKUP_TABLENAME, ARCHIVED_ID, BUILD_NUMBER.
     */
    public static Vector convMTVect = null;
    public static final short DBTYPE_PSQL = 0;
    public static final short DBTYPE_MSSQL = 1;
    public static final short DBTYPE_MYSQL = 2;
    public static final short DBTYPE_VECTOR = 3;
    /**
     * Set by setDBParameters. setFSInstance reads it, so it must be set before the singleton is
     * built.
     */
    public static short dbType = 0; //0 --> postgres; 1 --> mssql; 2 --> mysql; 3 --> vectorwise
    public static String dbName = "netflow";
    /**
     * SNMP PDU version number: 0 is v1, and the constructor sets 1 (v2c) when the SNMPTargetV2C
     * system property is "true".
     */
    public static int snmpVersion = 0;
    public static String nbaSessionName = "NETFLOW";
    /**
     * Total physical memory in bytes. Getting it needs the cast to the com.sun extension of the
     * management bean.
     */
    public static final long SYSTEM_MEMORY = ((OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getTotalPhysicalMemorySize();

    public void setdBType(String dBServerType) {
        // Anything other than the three exact lower-case names is stored as "postgres". A null
        // argument throws before the check.
        if(!dBServerType.equals("mysql") && !dBServerType.equals("mssql") && !dBServerType.equals("postgres")) {
            dBServerType = "postgres";
        }
        this.dBType = dBServerType;
    }
    
    public String getdBType() {
        return this.dBType;
    }
    
    /**
     * Picks dbType and the SQL fragments for the named database. mysql and vectorwise change only
     * dbType and keep the default fragments, and an unknown name changes nothing. Only the
     * postgres branch replaces timeDiffCal; mssql keeps the DATEDIFF default.
     */
    public static void setDBParameters(String dbType) {
        // The mssql and postgres names are compared case-sensitively, while mysql and vectorwise
        // are compared ignoring case.
        if(dbType.equals("mssql")) {
            NetFlowUtil.dbType = DBTYPE_MSSQL;
            orderByParam = "";
            highPriority = "";
            sqlCache = "";
            dscpQueryCrit = " TOS/4 ";
            srcNetworkCri = " dbo.INET_NETWORK(SRC_ADDR_ID,SRC_MASK) ";
            dstNetworkCri = " dbo.INET_NETWORK(DST_ADDR_ID,DST_MASK)";
            INET_NTOA = " dbo.INET_BINTOSTR ";
            // An opening fragment: callers append the address text and close the expression
            // themselves. The postgres version below opens with "('" in the same way.
            inet_AtoN = " CONVERT(VARBINARY(16),0x";
        } else if(dbType.equals("postgres")) {
            NetFlowUtil.dbType = DBTYPE_PSQL;
            orderByParam = "";
            highPriority = "";
            sqlCache = "";
            srcNetworkCri = " network(inet(concat(SRC_ADDR_ID,'/',SRC_MASK))) ";
            dstNetworkCri = " network(inet(concat(DST_ADDR_ID,'/',DST_MASK))) ";
            INET_NTOA = "";
            inet_AtoN = "('";
            timeDiffCal = "(EXTRACT(EPOCH FROM MAX(feTime)) - EXTRACT(EPOCH FROM MAX(fsTime)))";
        } else if(dbType.equalsIgnoreCase("mysql")) {
            NetFlowUtil.dbType = DBTYPE_MYSQL;
        } else if(dbType.equalsIgnoreCase("vectorwise")) {
            NetFlowUtil.dbType = DBTYPE_VECTOR;
        }
    }

    /**
     * The order of these calls matters. The SNMP session exists before any scan, license flags are
     * set before loadImageInfo (called from setLicenseType) chooses logos, and the table catalogs
     * are loaded before setFSInstance initialises the dialect tables.
     */
    private NetFlowUtil()
    {
        routerHash = new Hashtable();
        serverStartTime = 0L;
        speedHash = new Hashtable();
        defaultSpeed = 1000000L;
        SU = true;
        IFDesc = new Hashtable();
        IFName = new Hashtable();
        IFAlias = new Hashtable();
        IFIndex = new Hashtable();
        qosSet = new HashSet();
        initSession();
        setLicenseType();
        loadUIProperties();
        NFGroupManager.getSingletonInstance();
        MailServerSettings.getInstance();
        radiusUserEnabled = isRadiusEnabled();
        loadNFTableCatalogs();
        setFSInstance();
        // Switches PDUs built with snmpVersion from v1 to v2c for every later request.
        if("true".equalsIgnoreCase(System.getProperty("SNMPTargetV2C")))
        {
            snmpVersion=1;
        }
        isHuvaiRout = "true".equalsIgnoreCase(System.getProperty("EnableHuvai"));
        setDemoVariable();
    }

   
 

    /**
     * Uses the current millisecond as the ID, so two calls within the same millisecond get equal
     * IDs.
     */
    public Long getQosRequestID()
    {
        long requestID = System.currentTimeMillis();
        return new Long(requestID);
    }

    /**
     * Synchronized so concurrent first callers build one instance. Whichever thread calls first
     * pays for the constructor's database, file and SNMP work.
     */
    public static synchronized NetFlowUtil getInstance()
    {
        if (handle == null)
        {
            handle = new NetFlowUtil();
        }
        return handle;
    }

    public static boolean showNotifyAlert = false;
    /**
     * Seven days in milliseconds (604800000); TRAIL_NOT_DUR below is one day.
     */
    public static final long PERL_NOT_DUR = 86400000 * 7;
    public static final long TRAIL_NOT_DUR = 86400000;
    /** Whether the flow analyzer runs in this server (the product editions that carry it). */
    public boolean isNFAAvailable() {
        return com.adventnet.nms.util.NmsUtil.isNetFlow;
    }

    /**
     * Derives licenseType and the add-on license flags in layers. The user type gives a first
     * answer, the edition name may then override it, Essential or Distributed with type "R"
     * re-grants each add-on that has not expired, and an OpManager install (isOpManagerInstalled)
     * hides the notice and may re-enable CBQoS/NBAR and billing from the enable strings. An
     * exception stops the remaining layers and is only logged, leaving the flags as far as they
     * were set.
     */
    public void setLicenseType() {
        showNotifyAlert = false;
        try {
            licenseType = com.adventnet.netflow.utils.IfInfo.getIfInfoInstance().getLicenseType();
            String userType = IfInfo.getIfInfoInstance().getUserType();
            // Type "F" keeps only the edition name and clears every add-on. Any type other than
            // "F" or "R" grants them all. Type "R" skips this block and is handled further down.
            if (userType.equalsIgnoreCase("F")) {
                if (NFAEEUtil.getInstance().isEnterpriseEdition()) {
                    licenseType = "Distributed";
                }
                else {
                    licenseType = "Essential";
                }
                showNotifyAlert = true;
                LicenseInfo.getInstance().setCBQoSLic(false);
                LicenseInfo.getInstance().setNBARLic(false);
                LicenseInfo.getInstance().setBillingLic(false);
                LicenseInfo.getInstance().setCapPlanLic(false);
                LicenseInfo.getInstance().setFailOverLic(false);
            }
            else if ((!userType.equalsIgnoreCase("F")) && (!userType.equalsIgnoreCase("R"))) {
                if (NFAEEUtil.getInstance().isEnterpriseEdition()) {
                    licenseType = "Distributed";
                }
                else {
                    licenseType = "Essential";
                }
                showNotifyAlert = true;
                LicenseInfo.getInstance().setCBQoSLic(true);
                LicenseInfo.getInstance().setNBARLic(true);
                LicenseInfo.getInstance().setBillingLic(true);
                LicenseInfo.getInstance().setCapPlanLic(true);
                LicenseInfo.getInstance().setFailOverLic(true);
            }
            // With no match in any branch, a null licenseType throws here; the catch below logs it
            // and the flags keep the user-type result.
            if ("EnterpriseNG".equalsIgnoreCase(licenseType) || ( licenseType.equalsIgnoreCase("Enterprise") && !IfInfo.getIfInfoInstance().isPerFormAvailable() ) 
                || licenseType.equalsIgnoreCase("ProfessionalNG") || licenseType.equalsIgnoreCase("Professional")) {
                LicenseInfo.getInstance().setCBQoSLic(false);
                LicenseInfo.getInstance().setNBARLic(false);
                LicenseInfo.getInstance().setBillingLic(false);
                LicenseInfo.getInstance().setCapPlanLic(false);
                LicenseInfo.getInstance().setFailOverLic(false);
                showNotifyAlert = false;
            }
            else if ("EnterpriseNGPlus".equalsIgnoreCase(licenseType) || ( licenseType.equalsIgnoreCase("Enterprise") && IfInfo.getIfInfoInstance().isPerFormAvailable() ) 
                    || licenseType.equalsIgnoreCase("ProfessionalNGPlus")) {
                LicenseInfo.getInstance().setCBQoSLic(true);
                LicenseInfo.getInstance().setNBARLic(true);
                LicenseInfo.getInstance().setBillingLic(true);
                LicenseInfo.getInstance().setCapPlanLic(true);
                LicenseInfo.getInstance().setFailOverLic(false);
                showNotifyAlert = false;
            }
            else if((licenseType.equalsIgnoreCase("Essential") || licenseType.equalsIgnoreCase("Distributed")) && userType.equalsIgnoreCase("R")) {
                LicenseInfo.getInstance().setCBQoSLic(false);
                LicenseInfo.getInstance().setNBARLic(false);
                LicenseInfo.getInstance().setBillingLic(false);
                LicenseInfo.getInstance().setCapPlanLic(false);
                LicenseInfo.getInstance().setFailOverLic(false);
                LicenseInfo.getInstance().setNBARLic(false);
                showNotifyAlert = true;
                // re-enable each add-on whose license has not expired
                if(!IfInfo.getIfInfoInstance().isCapPlanExpired()) {
                    LicenseInfo.getInstance().setCapPlanLic(true);
                }
                if(!IfInfo.getIfInfoInstance().isBillingExpired()) {
                    LicenseInfo.getInstance().setBillingLic(true);
                }
                if(!IfInfo.getIfInfoInstance().isCBQoSNBARExpired()) {
                    LicenseInfo.getInstance().setCBQoSLic(true);
                    LicenseInfo.getInstance().setNBARLic(true);
                }
                if(!IfInfo.getIfInfoInstance().isFailOverExpired()) {
                    LicenseInfo.getInstance().setFailOverLic(true);
                }
            }
            // Applies after the edition branches, so Enterprise shows the notice even where the
            // branch above cleared it; only the OpManager check below turns it off again.
            if(licenseType.equalsIgnoreCase("Enterprise")){
                showNotifyAlert = true;
            }
            // When isOpManagerInstalled() is true, type "R" users get CBQoS/NBAR and billing back
            // exactly when the enable strings, set by the setVariable methods, hold "true".
            if (NfToOpManPortUpdate.getInstance().isOpManagerInstalled())
            {
                showNotifyAlert = false;
                if(userType.equalsIgnoreCase("R")){
                    if("true".equalsIgnoreCase(enableNetFlowCBQoS)){
                        LicenseInfo.getInstance().setCBQoSLic(true);
                        LicenseInfo.getInstance().setNBARLic(true);
                    }
                    if("true".equalsIgnoreCase(enableNetFlowBilling)){
                        LicenseInfo.getInstance().setBillingLic(true);
                    }
                }
            }
            // Runs after licensing because the logo set depends on the edition and on whether this
            // server is a reporting server.
            loadImageInfo();
            nfLogger.log(Level.INFO, "License type is : {0}", licenseType);
            nfLogger.log(Level.INFO, "Licensed to Company : {0}", com.adventnet.tools.prevalent.Wield.getInstance().getCompanyName());
            nfLogger.log(Level.INFO, "Licensed to User : {0}", com.adventnet.tools.prevalent.Wield.getInstance().getUserName());
        } catch (Exception e) {
            nfLogger.log(Level.INFO, "Coming into catch of set license type");
            nfLogger.log(Level.INFO, "License type is : {0}", licenseType);
            nfLogger.log(Level.INFO, "Licensed to Company : {0}", com.adventnet.tools.prevalent.Wield.getInstance().getCompanyName());
            nfLogger.log(Level.INFO, "Licensed to User : {0}", Wield.getInstance().getUserName());
            e.printStackTrace();
        }
    }
    
    /**
     * Reloads the field catalog first, then all table query info, and stops at the first part that
     * fails. Progress goes to standard output, and exceptions are printed and swallowed.
     */
    public void loadNFTableCatalogs() {
        try {
            NFFieldCatalog.getInstance().reinit();
            if (!NFFieldCatalog.getInstance().isInit()) {
                System.out.println(" NFFieldCatalog: Conf Not loaded properly.");
                return;
            }
            else {
                System.out.println(" NFFieldCatalog: All NF Field Config loaded.");
            }
            if (NFTableQueryInfo.getInstance().reinitAll()) {
                System.out.println(" NFRawTableConfig: All Table Config loaded.");
            }
            else {
                System.out.println(" NF Table Conf not loaded properly");
                return;
            }
            System.out.println(" NF Configuration Files loaded successfully.");
        }
        catch (Exception ex1) {
            System.out.println("NF Configuration Files load fails.");
            ex1.printStackTrace();
        }
    }
    
    public void setFSInstance() {
        // The VW database check wins over dbType. A dbType of DBTYPE_VECTOR without a VW database
        // matches no branch and leaves fs as it was.
        if(com.adventnet.netflow.flow.collector.VWServiceUtil.isVWDB()) {
            NFTableQueryInfo.getInstance().intitTables("VW");
            fs = new FlowStringVW();
            System.out.println("Raw DB is VW");
        } else if(dbType == DBTYPE_MSSQL) {
            NFTableQueryInfo.getInstance().intitTables("MSSQL");
            fs = new FlowStringMssql();
            System.out.println("Raw DB is MSSQL");
        } else if(dbType == DBTYPE_PSQL) {
            NFTableQueryInfo.getInstance().intitTables("PSQL");
            fs = new FlowStringPostgres();
            System.out.println("Raw DB is PSQL");
        }
        else if(dbType == DBTYPE_MYSQL) {
            NFTableQueryInfo.getInstance().intitTables("MYSQL");
            fs = new FlowStringMySql();
            System.out.println("Raw DB is MYSQL");
        }
    }
    
    public FlowString getFSInstance() {
        return fs;
    }
    
    /**
     * Keys HeaderImg, csHeaderImg, LoginImg and mailImg, filled by loadImageInfo; getImageName
     * returns null for any other key.
     */
    private HashMap imageInfo = new HashMap();
    
    public String getImageName(String imgKey) {
        return (String)imageInfo.get(imgKey);
    }
    
    private void loadImageInfo() {
        // Three logo sets: enterprise reporting server, enterprise collector, and the standard
        // edition.
        if (NFAEEUtil.getInstance().isEnterpriseEdition()) {
            if (NFAEEUtil.getInstance().isReportingServer()) {
                imageInfo.put("HeaderImg", "/netflow/images/cs_headerlogo.gif");
                imageInfo.put("csHeaderImg", "/netflow/images/cs_headerlogo.gif");
                imageInfo.put("LoginImg", "/netflow/images/cs_loginlogo.gif");
            }
            else {
                imageInfo.put("HeaderImg", "/netflow/images/coll_headerlogo.gif");
                imageInfo.put("csHeaderImg", "/netflow/images/cs_headerlogo.gif");
                imageInfo.put("LoginImg", "/netflow/images/coll_loginlogo.gif");
            }
            imageInfo.put("mailImg", "eeHeader.gif");
        }
        else {
            imageInfo.put("HeaderImg", "/netflow/images/headerlogo-plus.gif");
            imageInfo.put("csHeaderImg", "/netflow/images/headerlogo-plus.gif");
            imageInfo.put("LoginImg", "/netflow/images/loginlogo.gif");
            imageInfo.put("mailImg", "headerlogo-plus.gif");
        }
    }
    

    /**
     * Three-state cache: null until isMetaTablePopulated first queries successfully, then TRUE or
     * FALSE for the rest of the process.
     */
    private static Boolean isMetaTablePopulated = null;



    /**
     * Instance-level license counter for interfaces. allowInterface and incrementInterfaceCount
     * decide whether a new interface may be managed.
     */
    IfInfo info=IfInfo.getIfInfoInstance();

    /**
     * Type "R" stores the argument, while "F" and "T" force "true" and other types keep the
     * previous value. The value is persisted, the CBQoS and NBAR flags are set together, and
     * updateLicMgmt then re-runs setLicenseType, which may override them again.
     */
    public void setVariableforCBQoS(String enableCBQoS)
    {
        String userType = IfInfo.getIfInfoInstance().getUserType();
        if(userType.equalsIgnoreCase("R"))
            enableNetFlowCBQoS = enableCBQoS;
        else if(userType.equalsIgnoreCase("F"))
            enableNetFlowCBQoS = "true";
        else if(userType.equalsIgnoreCase("T"))
            enableNetFlowCBQoS = "true";
        NfToOpManPortUpdate.getInstance().updateDB("CBQoS", enableNetFlowCBQoS);
        if("true".equalsIgnoreCase(enableNetFlowCBQoS))
        {
			LicenseInfo.getInstance().setCBQoSLic(true);
			LicenseInfo.getInstance().setNBARLic(true);
		}
		else
		{
			LicenseInfo.getInstance().setCBQoSLic(false);
			LicenseInfo.getInstance().setNBARLic(false);
		}
		updateLicMgmt();
    }

    /**
     * Same user-type rules as setVariableforCBQoS. The billing flag, however, follows the argument
     * enableBilling even when the user type forced the stored value to "true".
     */
    public void setVariableforBilling(String enableBilling)
    {
        String userType = IfInfo.getIfInfoInstance().getUserType();
        if(userType.equalsIgnoreCase("R"))
            enableNetFlowBilling = enableBilling;
        else if(userType.equalsIgnoreCase("F"))
            enableNetFlowBilling = "true";
        else if(userType.equalsIgnoreCase("T"))
            enableNetFlowBilling = "true";
        NfToOpManPortUpdate.getInstance().updateDB("Billing", enableNetFlowBilling);
		if("true".equalsIgnoreCase(enableBilling))
			LicenseInfo.getInstance().setBillingLic(true);
		else 
			LicenseInfo.getInstance().setBillingLic(false);
		updateLicMgmt();
    }

    /**
     * True when the AS_ENABLED parameter is "0", as loaded by populateSystemProperties.
     */
    private static boolean isASFlag = false;
    private static boolean isIPG = true;
  	
	public static boolean getASFlag(){
		return isASFlag;
	}

    public static void setASFlag(boolean boo){
		isASFlag = boo;
	}

  
    
	/**
	 * Changes the in-memory schedule settings only; nothing is written to Schedule_Properties
	 * here.
	 */
	public void schSettings(int ipDns, int spUtil, int zippdf, int qosoption, int entries, int dailySch, int weeklySch, int monthlySch)
    {
        ipaddDns = ipDns;
        speedUtil = spUtil;
        zipPdf = zippdf;
        qosOption = qosoption;
        entry = entries;
        retainDailySch = dailySch;
        retainWeeklySch = weeklySch;
        retainMonthlySch = monthlySch;
       
    }

    /**
     * Only reportDays is kept; the business-alert and time arguments are ignored.
     */
    public void alertSettings(int reportDays1, int businessAlert1, int StartingTime1, int EndingTime1)
    {
        reportDays = reportDays1;
    }

    public void dnsSettings(int dnsOp, int dnsSize)
    {
        dnsOption = dnsOp;
        dnsMapSize = dnsSize;
    }

    public void linkDownAlertenDis(int val)
    {
    	try{
    		String tTable = "LinkDownAlertProfile";
            com.adventnet.ds.query.UpdateQueryImpl updateQ = new com.adventnet.ds.query.UpdateQueryImpl(tTable);
            updateQ.setUpdateColumn("STATE", new Integer(val));
            NetFlowPersistenceRemote.getPersistence().update(updateQ);
    	}
        catch(Exception e){
        	nfLogger.severe("Error updating the endis state of linkdownalert");
            e.printStackTrace();
        }
        finally{	
            LINK_DOWN_ALERT = val;
        }
    }

    /**
     * Memory only; NO_FLOWS_ALERT reverts to the stored value at the next populateLinkDownAlert.
     */
    public void noFlowsAlertenDis(int val)
    {
     	NO_FLOWS_ALERT  = val;
    }

   
    
    
    
    // Packs a dotted IPv4 address into a long; 0 for an invalid address
    private static long getAddrLong(String address)
    {
        int addr[] = getAddrArray(address);
        if(addr == null)
            return 0L;
        long laddr = 0L;
        for(int i = 0; i < 4; i++)
            laddr |= (long)addr[i] << 8 * (3 - i);

        return laddr;
    }

    /**
     * Returns the four octets of a dotted IPv4 string, or null for null, wrong token count,
     * non-numeric parts or values outside 0..255. StringTokenizer skips empty tokens, so
     * "1..2.3.4" is accepted as 1.2.3.4.
     */
    public static int[] getAddrArray(String address)
    {
        if(address == null)
            return null;
        StringTokenizer st = new StringTokenizer(address, ".");
        if(st.countTokens() != 4)
            return null;
        int addr[] = new int[4];
        try
        {
            for(int i = 0; i < 4; i++)
                addr[i] = Integer.parseInt(st.nextToken());

        }
        catch(NumberFormatException ne)
        {
            return null;
        }
        for(int i = 0; i < 4; i++)
            if(addr[i] < 0 || addr[i] > 255)
                return null;

        return addr;
    }

    
    /**
     * Writes both percentages into System_Properties by reusing one UpdateQueryImpl, replacing its
     * value and criteria before the second update. The finally block updates memory even after a
     * failed write, and resets mailsentFlag only when the mail threshold differs from the one held
     * before.
     */
    public void freeSpaceValueUpdate(int cleanupVal, int mailValue)
    {
    	 try{
             String temporaryTable = "System_Properties";
             com.adventnet.ds.query.UpdateQueryImpl updateQ = new com.adventnet.ds.query.UpdateQueryImpl(temporaryTable);
             updateQ.setUpdateColumn("PARAMVALUE", Integer.toString(cleanupVal));
             Criteria crit = new Criteria(new Column("System_Properties","PARAMETER"),new String("RAW_CLEANUP_PERCENTAGE") ,0);
             updateQ.setCriteria(crit);
             NetFlowPersistenceRemote.getPersistence().update(updateQ);
             
             updateQ.setUpdateColumn("PARAMVALUE", Integer.toString(mailValue));
             Criteria crit1 = new Criteria(new Column("System_Properties","PARAMETER"),new String("FREESPACE_MAIL_PERCENTAGE") ,0);
             updateQ.setCriteria(crit1);
             NetFlowPersistenceRemote.getPersistence().update(updateQ);
    	 }
    	 catch(Exception e){
         	nfLogger.severe("Error updating the endis state of linkdownalert");
             e.printStackTrace();
         }
         finally{	
         	FREE_SPACE_CLEANUP = cleanupVal;
         	if(FREE_SPACE_MAIL != mailValue){
         		mailsentFlag = false;
             }
         	FREE_SPACE_MAIL = mailValue;
         }
    }
    
  /**
   * Cold start only: when isMetaTablePopulated reports FALSE, adds one MetaTable row per name in
   * the list, each with the current time, -1, the name again and 0. Every row is added in a single
   * call, so a failure adds none.
   */
  public static void addMetaTable()
    {
        String constantTables[] = {
            "Conversation10Min", "ConversationHourly", "Conversation6Hour", "Conversation24Hour", "ConversationWeekly", "ApplicationIn10Min", "ApplicationInHourly", "ApplicationIn6Hour", "ApplicationIn24Hour", "ApplicationInWeekly", 
            "ApplicationOut10Min", "ApplicationOutHourly", "ApplicationOut6Hour", "ApplicationOut24Hour", "ApplicationOutWeekly", "SrcIf10Min", "SrcIfHourly", "SrcIf6Hour", "SrcIf24Hour", "SrcIfWeekly", 
            "DstIf10Min", "DstIfHourly", "DstIf6Hour", "DstIf24Hour", "DstIfWeekly"
        };
        if(isMetaTablePopulated())
        {
            nfLogger.info("Warm start: Meta Table exists.");
        }else{
            nfLogger.info("Cold Start: Populating MetaTable");
            String META_TABLE = "MetaTable";
            try
            {
                DataObject metaDataObj = NetFlowPersistenceRemote.getPersistence().constructDataObject();
                for(int i = 0; i < constantTables.length; i++)
                {
                    Row metaTblRecord = new Row(META_TABLE);
                    metaTblRecord.set(1, constantTables[i]);
                    metaTblRecord.set(2, new Long(System.currentTimeMillis()));
                    metaTblRecord.set(3, new Long(-1L));
                    metaTblRecord.set(4, constantTables[i]);
                    metaTblRecord.set(5, new Long(0L));
                    metaDataObj.addRow(metaTblRecord);
                }

                NetFlowPersistenceRemote.getPersistence().add(metaDataObj);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cold-start seeding of the database. It reads the locale from Locale.txt, imports
     * NetFlowProperties.xml, then adds default rows for the schedule, link-down alert, system,
     * alert and CBQoS properties in one DataObject. After that it loads DSCP names into memory,
     * syncs SiteIPMap, stores the admin time zone and adjusts database and config files. Any
     * exception skips every step after it and is only logged.
     */
    public static void populateNetFlowProperties()
    {
        try{
            String SProps = System.getProperty("server.home") + File.separator + "conf" + File.separator + "netflow" + File.separator + "Locale.txt";
            BufferedReader br = new BufferedReader(new FileReader(SProps));
            // Only the first line of the file is used; a file that is empty stores null as
            // LOCALE_VALUE.
            Localevalue = br.readLine();
            br.close();
            String NFAProps = System.getProperty("server.home") + File.separator + "conf" + File.separator + "netflow" + File.separator + "NetFlowProperties.xml";
            DataObject NFAPropObj = Xml2DoConverter.transform(NFAProps);
            NetFlowPersistenceRemote.getPersistence().add(NFAPropObj);
            DataObject sysDataObj = NetFlowPersistenceRemote.getPersistence().constructDataObject();
            Row sysTblRecord3 = new Row("Schedule_Properties");
            sysTblRecord3.set(1, new Integer(1));
            sysTblRecord3.set(2, new Integer(0));
            sysTblRecord3.set(3, new Integer(0));
            sysTblRecord3.set(4, new Integer(0));
            sysTblRecord3.set(5, new Integer(-1));
            sysTblRecord3.set(6, new Integer(30));
            sysTblRecord3.set(7, new Integer(52));
            sysTblRecord3.set(8, new Integer(12));
            sysTblRecord3.set(9, new Integer(0));
            sysDataObj.addRow(sysTblRecord3);
            Row sysTblRecord4 = new Row("LinkDownAlertProfile");
            sysTblRecord4.set(1, new Integer(8888));
            sysTblRecord4.set(2, "Link Down");
            sysTblRecord4.set(3, "The link is down");
            sysTblRecord4.set(4, new Integer(1));
            sysTblRecord4.set(5, "Critical");
            sysTblRecord4.set(6, "DEFAULTADDR");        
            sysTblRecord4.set(7, new Integer(1));       
            sysDataObj.addRow(sysTblRecord4);
            Row sysTblRecord = new Row("System_Properties");
            // PROP_IDs run 1..6 and 8..17. The mail row uses 6 and the locale row 5, so they are
            // added out of numeric order, and 7 is not used.
            sysTblRecord.set(1, new Integer(1));
            sysTblRecord.set(2, "Application");
            sysTblRecord.set(3, "DISCARD_BYTES_BELOW");
            String disByteBel = "1";
            // With isOpManagerInstalled() true, the DISCARD_BYTES_BELOW default is raised from "1"
            // to "1000".
            if(NfToOpManPortUpdate.getInstance().isOpManagerInstalled())
                disByteBel = "1000";
            sysTblRecord.set(4, disByteBel);
            sysDataObj.addRow(sysTblRecord);
            Row sysTblRecord1 = new Row("System_Properties");
            sysTblRecord1.set(1, new Integer(2));
            sysTblRecord1.set(2, "Application");
            sysTblRecord1.set(3, "AS_ENABLED");
            sysTblRecord1.set(4, "1");
            sysDataObj.addRow(sysTblRecord1);
            Row sysTblRecord2 = new Row("System_Properties");
            sysTblRecord2.set(1, new Integer(3));
            sysTblRecord2.set(2, "Application");
            sysTblRecord2.set(3, "NBAR_RAW_CLEANUP_DAY");
            sysTblRecord2.set(4, "61");
            sysDataObj.addRow(sysTblRecord2);
            Row sysTblRecord5 = new Row("System_Properties");
            sysTblRecord5.set(1, new Integer(4));
            sysTblRecord5.set(2, "Application");
            sysTblRecord5.set(3, "RAW_CLEANUP_PERCENTAGE");
            sysTblRecord5.set(4, "10");
            sysDataObj.addRow(sysTblRecord5);
            Row sysTblRecord7 = new Row("System_Properties");
            // The default mail percentage of 0 matches the static FREE_SPACE_MAIL, and the cleanup
            // default of 10 matches FREE_SPACE_CLEANUP.
            sysTblRecord7.set(1, new Integer(6));
            sysTblRecord7.set(2, "Application");
            sysTblRecord7.set(3, "FREESPACE_MAIL_PERCENTAGE");
            sysTblRecord7.set(4, "0");
            sysDataObj.addRow(sysTblRecord7);
            Row sysTblRecord6 = new Row("System_Properties");
            sysTblRecord6.set(1, new Integer(5));
            sysTblRecord6.set(2, "Application");
            sysTblRecord6.set(3, "LOCALE_VALUE");
            sysTblRecord6.set(4, Localevalue);
            sysDataObj.addRow(sysTblRecord6);            
            Row sysTblRecord8 = new Row("System_Properties");
            sysTblRecord8.set(1, new Integer(8));
            sysTblRecord8.set(2, "Application");
            sysTblRecord8.set(3, "ONE_MIN_FILE_CLEANUP_MONTHS");
            sysTblRecord8.set(4, "3");
            sysDataObj.addRow(sysTblRecord8);
            Row sysTblRecord11 = new Row("System_Properties");
            sysTblRecord11.set(1, new Integer(9));
            sysTblRecord11.set(2, "Application");
            sysTblRecord11.set(3, "ALERT_CALC_MIN");
            sysTblRecord11.set(4, "3");
            sysDataObj.addRow(sysTblRecord11);           
            Row sysTblRecord21 = new Row("System_Properties");
            sysTblRecord21.set(1, new Integer(10));
            sysTblRecord21.set(2, "Application");
            sysTblRecord21.set(3, "DNS_MAP_SIZE");
            sysTblRecord21.set(4, "5000");
            sysDataObj.addRow(sysTblRecord21);
            Row sysTblRecord31 = new Row("System_Properties");
            sysTblRecord31.set(1, new Integer(11));
            sysTblRecord31.set(2, "Application");
            sysTblRecord31.set(3, "AUTO_DNS");
            sysTblRecord31.set(4, "1");
            sysDataObj.addRow(sysTblRecord31);
            Row sysTblRecord12 = new Row("System_Properties");
            sysTblRecord12.set(1, new Integer(12));
            sysTblRecord12.set(2, "Application");
            sysTblRecord12.set(3, "IPGROUP_EXCLUDE_DROP");
            sysTblRecord12.set(4, "true");
            sysDataObj.addRow(sysTblRecord12);
			Row sysTblRecord13 = new Row("System_Properties");
            sysTblRecord13.set(1, new Integer(13));
            sysTblRecord13.set(2, "Application");
            sysTblRecord13.set(3, "REDIRECT_AGGREGATE");
            sysTblRecord13.set(4, "0");
			sysDataObj.addRow(sysTblRecord13);
            Row sysTblRecord14 = new Row("System_Properties");
            sysTblRecord14.set(1, new Integer(14));
            sysTblRecord14.set(2, "Application");
            sysTblRecord14.set(3, "SEC_DNS_CHECK");
            sysTblRecord14.set(4, "0");
            sysDataObj.addRow(sysTblRecord14);
			Row sysTblRecord15 = new Row("System_Properties");
            sysTblRecord15.set(1, new Integer(15));
            sysTblRecord15.set(2, "Application");
            sysTblRecord15.set(3, "REPORTFILTER_REDIRECT");
            sysTblRecord15.set(4, "4");
            sysDataObj.addRow(sysTblRecord15);	
			Row sysTblRecord16 = new Row("System_Properties");
            sysTblRecord16.set(1, new Integer(16));
            sysTblRecord16.set(2, "Application");
            sysTblRecord16.set(3, "OEM");
            sysTblRecord16.set(4, "disabled");
            sysDataObj.addRow(sysTblRecord16);
			Row sysTblRecord17 = new Row("System_Properties");
            sysTblRecord17.set(1, new Integer(17));
            sysTblRecord17.set(2, "Application");
            sysTblRecord17.set(3, "ISVWRUNNING");
            sysTblRecord17.set(4, "false");
            sysDataObj.addRow(sysTblRecord17);

            Row sysTblRecord9 = new Row("Alert_Properties");
            sysTblRecord9.set(1, new Integer(1));
            sysTblRecord9.set(2, new Integer(60));
            sysTblRecord9.set(3, new Integer(0));
            sysTblRecord9.set(4, new Integer(0));
            sysTblRecord9.set(5, new Integer(23));
            sysDataObj.addRow(sysTblRecord9);
			
			Row sysTblRecord10 = new Row("CBQos_Properties");
            sysTblRecord10.set(1, new Integer(1));
            sysTblRecord10.set(2, new Integer(10));
            sysTblRecord10.set(3, new Integer(10));
            sysDataObj.addRow(sysTblRecord10);

            // All the default rows go to the database in this one add, so a duplicate key on a
            // repeated cold start fails the whole set and skips the steps below.
            NetFlowPersistenceRemote.getPersistence().add(sysDataObj);
            String tT = "DscpMap";
            SelectQuery ss = new SelectQueryImpl(new Table(tT));
            ss.addSelectColumn(new Column(tT, "CODE_POINT"));
            ss.addSelectColumn(new Column(tT, "DSCP_NAME"));
            DataObject queryDataObj = NetFlowPersistenceRemote.getPersistence().get(ss);
            Iterator iter = queryDataObj.getRows(tT);
            while(iter.hasNext()) 
            {
            	Row record = (Row)iter.next();
            	Integer cP = (Integer)record.get("CODE_POINT");
            	String dscpName = (String)record.get("DSCP_NAME");
            	dscpMapHash.put(String.valueOf(cP), dscpName);
            }
            // The same sentinel entry that populateDSCPMap adds, so lookups of code point -883
            // give "NA".
            dscpMapHash.put("-883", "NA");
            populateSubApp();
      
           
			
            Logger.getLogger(NetFlowUtil.class.getName()).info(" NetFlowUtil.populateNetFlowProperties : Going to load TimeZone IDS");
			populateUserTimeZone();
			
			// Needs the dbType system property, which setSystemVariableForDBType sets. Without it
			// this line throws and the remaining steps are skipped.
			String db = System.getProperty("dbType");
			
			if(db.equals("mysql"))
				createUserDefinedFunction();
			
            disableRandomPortselection();
			
			// Despite the indentation, only the jre deletion depends on the OS being Linux. The
			// server folder deletion runs on any OS once isOpManagerInstalled() is true.
			if(NfToOpManPortUpdate.getInstance().isOpManagerInstalled()){
			File file= new File(System.getProperty("server.home")+File.separator +"jre");
			String osName = System.getProperty("os.name");
			if(osName.startsWith("Linux"))
				deleteFile(file);
				
				File serverFolder = new File(System.getProperty("server.home")+File.separator+"server");
				deleteFile(serverFolder);
			}
	 
	   }
    	catch(Exception e){
    		Logger.getLogger(NetFlowUtil.class.getName()).severe("catch of cold start");    		
    		e.printStackTrace();
    	}
    	
    	
    	
    }

    /**
     * Deletes depth-first. Empty subdirectories are removed as soon as they are seen, and every
     * child is recursed into before the directory itself. If a child cannot be deleted, the final
     * delete of its parent fails without notice. A directory that cannot be listed makes listFiles
     * return null, and the loop's exception is caught.
     */
    private static void deleteFile(File pfile){
    	try{
    		if (pfile.isDirectory()) {
				File[] childlist = pfile.listFiles();
				for(int i=0;i<childlist.length;i++){
					if(childlist[i].isDirectory()){
						File[] sublist = childlist[i].listFiles();
						if(sublist.length == 0){
							childlist[i].delete();
						}
					}
					deleteFile(childlist[i]);
				}	
			}
			pfile.delete();
    	}
    	catch(Exception e){
    		e.printStackTrace();
    	}
	}
    
    
    
    
    // Turns off the automatic port change options in system_properties.conf
    public static  void disableRandomPortselection()
    {
    // The file.separator property plus File.separator gives a doubled separator, which the path
    // resolver accepts. The file is located relative to user.dir, not server.home. This local also
    // hides the static field fs.
    String fs = System.getProperty("file.separator") + File.separator;
    String Path = System.getProperty("user.dir") + fs + ".." + fs + "conf" + fs + "system_properties.conf"; 
	FileOutputStream fos = null; 
    File propFile = new File(Path);
	Properties p = new Properties();
    	try {
			FileInputStream fis = new FileInputStream(propFile);
			try {
				p.load(fis);
			} finally {
				fis.close();
			}
			// Only keys already present are changed to "false"; absent keys are not added.
			// Properties.store rewrites the whole file, so its original comments and key order are
			// lost.
			if(p.getProperty("useAvailableTomcatPort") != null){
				p.setProperty("useAvailableTomcatPort","false");
			} 
			if(p.getProperty("httpport.autochange") != null){
				p.setProperty("httpport.autochange","false");
			}
			if(p.getProperty("httpsport.autochange") != null){
				p.setProperty("httpsport.autochange","false");
			}
			fos = new FileOutputStream(propFile);
			p.store(fos, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
		   	try {
	    		if(fos != null) {
		        	fos.close();
        		}
            } catch (Exception ee) {}
            
		}
		}
  
  /**
   * Registers the two IPv6 conversion functions from a shared library whose name depends on the
   * OS. When the functions already exist, the CREATE throws and the error is only printed.
   */
  public static void createUserDefinedFunction() {
    String osName = System.getProperty("os.name");
    ResultSet rs = null;
    Connection conn = null;
    Statement stmt = null;
    String fName = "mysqlipv6.dll";
    try{
      conn = RelationalAPI.getInstance().getConnection();
      stmt = conn.createStatement();
      if(osName.startsWith("Linux")){
        fName = "mysqlipv6.so";
      }
      stmt.execute("CREATE FUNCTION inetipv6_ntop RETURNS STRING SONAME '"+fName+"'");
      stmt.execute("CREATE FUNCTION inetipv6_pton RETURNS STRING SONAME '"+fName+"'");
    }catch(Exception e){
      e.printStackTrace();
    }finally{
      try{
         if(rs != null)rs.close();
        if(stmt != null)stmt.close();
        if(conn != null)conn.close();
      }catch(Exception ee){ ee.printStackTrace();}
    }
  }  
    
  /**
   * Adds the pgcrypto extension. Running it again when the extension exists throws, and the
   * exception is printed and ignored.
   */
  public static void createEncryptionFunction() {
    ResultSet rs = null;
    Connection conn = null;
    Statement stmt = null;
    try{
      conn = RelationalAPI.getInstance().getConnection();
      stmt = conn.createStatement();
      stmt.execute("CREATE EXTENSION pgcrypto");
    }catch(Exception e){
      e.printStackTrace();
    }finally{
      try{
         if(rs != null)rs.close();
        if(stmt != null)stmt.close();
        if(conn != null)conn.close();
      }catch(Exception ee){ }
    }
  }  

  public long getServerStartTime () {
    return serverStartTime;
  }

  public void setServerStartTime(long serverStartTime) {
    this.serverStartTime = serverStartTime;
  }
  public static long getTotalDiskSpace(){
		// Calls GetDiskSpace once, while the total is still 0 and diskFlag is unset; later calls
		// return the cached value even if the first query gave 0.
		if(!diskFlag && totalDiskSpace == 0 ) {
			totalDiskSpace = GetDiskSpace.getSpace();
			diskFlag = true;
			return totalDiskSpace;
		}
  	return totalDiskSpace;
  }


  /**
   * This method will verify if the MetaTable contains the relevant 
   * information or not.
   *
   */
  public static synchronized boolean isMetaTablePopulated(){
    // Queries MetaTable only while the cache is null. If the query throws, the cache stays null
    // and the unboxing return throws NullPointerException in the caller, and the next call queries
    // again.
    if(isMetaTablePopulated==null){
      nfLogger.finest ("Check if MetaTable is Populated");
      final String META_TABLE = "MetaTable";
      Table metaTable = new Table(META_TABLE);
      Column idColumn = new Column (META_TABLE,"ARCHIVED_ID");
      Column tblNameColumn = new Column (META_TABLE,"TABLE_NAME");
      Column startColumn = new Column (META_TABLE,"START_INDEX");
      Column endColumn = new Column (META_TABLE,"END_INDEX");

      String tblName = "NetFlowRaw";
      Criteria primaryTablesCriteria = new Criteria(
      		tblNameColumn,tblName, 3);
      SelectQueryImpl selectMetaQuery = new SelectQueryImpl(metaTable);
      selectMetaQuery.addSelectColumn(idColumn);
      selectMetaQuery.addSelectColumn(tblNameColumn);
      selectMetaQuery.addSelectColumn(startColumn);
      selectMetaQuery.addSelectColumn(endColumn);
      selectMetaQuery.setCriteria(new Criteria(tblNameColumn,"NetFlowRaw", 3));

      nfLogger.finest ("Query for checking if MetaTable is populated : "+
          selectMetaQuery);

    
      try{
        DataObject queryDataObj = NetFlowPersistenceRemote.
          getPersistence().get(selectMetaQuery);
        if(queryDataObj.isEmpty())isMetaTablePopulated = Boolean.FALSE;
        else{isMetaTablePopulated = Boolean.TRUE;}
      }catch(Exception e){
        e.printStackTrace();
      }
    }
    nfLogger.finest("Check for MetaTable populated returns: "+isMetaTablePopulated);
    return isMetaTablePopulated;
  }

  /**
   * Stays null until some caller assigns it. isColdStart ignores appName and unboxes this value,
   * so it throws until coldStart is set.
   */
  public static Boolean coldStart = null;
  private static final String NETFLOW_ROUTER = "NetFlow_Router";
  private static final String ROUTER_SNMP_MAP = "Router_Snmp_Map";
  private static final String SNMP_CONNECTION = "Snmp_Connection";
  private static final String CREDENTIAL_MAPPING = "CredentialMapping";
  private static final String NETFLOW_PROPERTIES = "NetFlow_Properties";
  private static final String NETFLOW_INTERFACE = "NetFlow_Interface";

  public static boolean isColdStart(String appName){
    return coldStart;
  }
 
  public void populateCache() {
    // The router cache is built first because the interface and AS caches reach each Router
    // through the router ID to IP table it returns.
    nfLogger.finest ("Started Populating Interface Cache");
		Hashtable idVsIp = populateRouterIndex();
    populateInterfaceCache(idVsIp);
		populateASCache(idVsIp);
	}


public void populateFileMetaTableEndIndex(){

    Table fileMetaTable = new Table("FileMetaTable");
    Column ID = new Column("FileMetaTable","ID");
    Column ifID = new Column("FileMetaTable","INTERFACE_ID");
    Column fileName = new Column("FileMetaTable","FILENAME");
    Column stTime = new Column("FileMetaTable","START_INDEX");
    Column endIndex = new Column("FileMetaTable","END_INDEX");
    Criteria endIndexCri = new Criteria(endIndex,new Long(-1),EQUAL);
    SelectQueryImpl selectFileNameQry = 
						new SelectQueryImpl(fileMetaTable);
    selectFileNameQry.addSelectColumn(ID);
    selectFileNameQry.addSelectColumn(ifID);
    selectFileNameQry.addSelectColumn(fileName);
    selectFileNameQry.addSelectColumn(stTime);
    selectFileNameQry.setCriteria(endIndexCri);
    String dName = null;
    try{
      DataObject dataObject = 
							NetFlowPersistenceRemote.getPersistence().get(selectFileNameQry);
			Iterator iterator = dataObject.getRows("FileMetaTable");
      while(iterator.hasNext()){
        Row fileMetaRow = (Row)iterator.next();
        Integer ifId = (Integer)fileMetaRow.get("INTERFACE_ID");
			  String fName = (String)fileMetaRow.get("FILENAME");
				long startTime = ((Long)fileMetaRow.get("START_INDEX")).longValue();
				Integer rId = NetFlowCacheMgr.getSingletonInstance().getRouterID(ifId);
        if(rId != null) {
          dName = "Router_"+String.valueOf(rId.intValue());  
        }
        else{
          dName = "IPGRP_"+String.valueOf(ifId.intValue());  
        }        
		     String ifIdS = ifId.toString();
         String fPath = System.getProperty("server.home") + File.separator +
                          "data" + File.separator + dName + 
                          File.separator + fName + ".txt";
         File dataf = new File(fPath);
				 long lenOfFile = 0;
         // The file holds 40-byte records, one per minute; the last record starts with its end index
         if(dataf.exists()){
					 // Trims any partial trailing record: a 170-byte file counts as 160 bytes,
					 // which is 4 records, and a file under 40 bytes is discarded with its row.
					 lenOfFile = dataf.length() - (dataf.length()%40L);
				   if( lenOfFile  >= 40L  ){
             RandomAccessFile rFilePtr = new RandomAccessFile(dataf, "r");
             long len = lenOfFile;
				     long readFrom = len - 40L;
             rFilePtr.seek(readFrom);
	 					   long endIndex1 = rFilePtr.readLong();
             rFilePtr.close();
						 // Records one minute apart from START_INDEX: with 160 bytes there are 4
						 // records, the last starts at byte 120, and its first long must equal
						 // start + 3*60*1000 = start + 180000 for the file to be kept.
						 long availMin = ((lenOfFile-40L)/40L);
				     long expectedEndIndex = startTime + (availMin*60L*1000L);
						 if(expectedEndIndex == endIndex1){
               fileMetaRow.set("END_INDEX",new Long(endIndex1));
               dataObject.updateRow(fileMetaRow);
							dataf.setReadOnly();
						}
           else{
 					// Deletes go straight to persistence, while kept rows are batched in
 					// dataObject and written by the update after the loop.
 					dataf.delete(); 
  					NetFlowPersistenceRemote.getPersistence().delete(fileMetaRow);        
					}
				}
				 else{
					dataf.delete();
  					NetFlowPersistenceRemote.getPersistence().delete(fileMetaRow);        
						continue;
					}
        }
				else{
				NetFlowPersistenceRemote.getPersistence().delete(fileMetaRow);        
					continue;
				}
      }
      NetFlowPersistenceRemote.getPersistence().update(dataObject);
			FlowLogger.cleanupOldFiles();
    }
    catch(Exception exception){
      exception.printStackTrace();
    }
	}



  /**
   * Puts each stored interface into its router's ifHash through the router ID to IP table. It
   * counts managed ones (state 0) against the license, adds a status entry with status 3 and time
   * 0, and records the sampling rate. An interface whose router is missing from the cache throws,
   * and the catch ends the whole load.
   */
  private void populateInterfaceCache(Hashtable idVsIp) {
    Table interfaceTable  = new Table(NETFLOW_INTERFACE);

    Column ifIDColumn = new Column(NETFLOW_INTERFACE,"INTERFACE_ID");
    Column routerIDColumn = new Column(NETFLOW_INTERFACE,"ROUTER_ID");
    Column ifIndexColumn = new Column(NETFLOW_INTERFACE,"INTERFACE_INDEX");
    Column ifStateColumn = new Column(NETFLOW_INTERFACE,"STATE");
    Column ifSampRtColumn = new Column(NETFLOW_INTERFACE,"SAMPLING_RATE");
    Column ifTypeColumn = new Column(NETFLOW_INTERFACE,"INTERFACE_TYPE");

    ArrayList columnList = new ArrayList();
    columnList.add(ifIDColumn);
    columnList.add(routerIDColumn);
    columnList.add(ifIndexColumn);
    columnList.add(ifStateColumn);
    columnList.add(ifSampRtColumn);
    columnList.add(ifTypeColumn);

		SelectQueryImpl selectInterfaceQuery = 
							new SelectQueryImpl(interfaceTable);
		selectInterfaceQuery.addSelectColumns(columnList);

		nfLogger.finest ("Query for Interface Population: "+
					selectInterfaceQuery);

    try{
      DataObject queryDataObj = NetFlowPersistenceRemote.
						getPersistence().get(selectInterfaceQuery);
      Iterator iter = queryDataObj.getRows(NETFLOW_INTERFACE);
      while(iter.hasNext()){
        Row interfaceRecord = (Row)iter.next();

        // Rows are read by their NetFlow_Interface column position: 1 interface ID, 2 router ID, 3
        // ifIndex, 7 state, 12 sampling rate, 14 type.
        Integer id = (Integer)interfaceRecord.get(1);
        Integer routerID = (Integer)interfaceRecord.get(2);
        Integer ifIndex = (Integer)interfaceRecord.get(3);
        Integer manage_state = (Integer)interfaceRecord.get(7);
        Integer sampRt = (Integer)interfaceRecord.get(12);
        Integer ifType = (Integer)interfaceRecord.get(14);

        nfLogger.finest("Interface Records :--- ");
        nfLogger.finest("Interface ID = "+id);
        nfLogger.finest("Router ID = "+routerID);
        nfLogger.finest("IFIndex   = "+ ifIndex);
        nfLogger.finest("Interface Manage State   = "+manage_state);
        nfLogger.finest("Sampling Rate   = "+sampRt);
        nfLogger.finest("ifType  = "+ ifType);

        ((Router)routerHash.get(idVsIp.get(routerID))).
                                            ifHash.put(ifIndex,id);

        // Only interfaces stored as managed count against the licensed interface limit at start.
        int ifState = manage_state.intValue();
        if(ifState == 0){
          info.incrementInterfaceCount();          
        }
        addInterfaceDetails(id,3,0,ifState);
        updateSamplingRateInMem(id, sampRt);
      }
      updateIfTypeHash();
    }catch(Exception e){
      nfLogger.severe("Exception populating Interface Cache");
      e.printStackTrace();
    }
  }

	/**
	 * Fills each Router's asHash with AS number to AS ID from NetFlow_AS. As in
	 * populateInterfaceCache, a row whose router is not cached ends the load through the catch.
	 */
	private void populateASCache(Hashtable idVsIp){
		//populate asHash in router.
		Table netFlowASTable  = new Table("NetFlow_AS");

		SelectQueryImpl selectASQuery = 
							new SelectQueryImpl(netFlowASTable);

    selectASQuery.addSelectColumn(new Column("NetFlow_AS","AS_ID"));
    selectASQuery.addSelectColumn(new Column("NetFlow_AS","ROUTER_ID"));
    selectASQuery.addSelectColumn(new Column("NetFlow_AS","AS_NUMBER"));
				
		nfLogger.finest ("Query for AS Population: "+
					selectASQuery);
    try{
		DataObject dataObject =	NetFlowPersistenceRemote.getPersistence().
      get(selectASQuery);
    	Iterator iterator = dataObject.getRows("NetFlow_AS");
		while(iterator.hasNext()){
    	Row netFlowASRow = (Row)iterator.next();
		  Integer asID = (Integer) netFlowASRow.get(1);
			Integer routerID = (Integer)netFlowASRow.get(2);
			Integer asNumber = (Integer)netFlowASRow.get(3);
			nfLogger.finest("AS Records :--- ");
    	nfLogger.finest("AS ID = "+asID);
    	nfLogger.finest("Router ID = "+routerID);
    	nfLogger.finest("AS Number   = "+ asNumber);
    	((Router)routerHash.get(idVsIp.get(routerID))).
                                            asHash.put(asNumber,asID);
    	}
		}
    catch(Exception e){
      nfLogger.severe ("Exception populating AS Cache");
      e.printStackTrace();
    }
	}

  public Hashtable getRouterDetails(){
    // Router ID to a Vector [IP, display name]. The table is empty, not null, when the query
    // fails.
    Hashtable ht = new Hashtable();
    Table routerTable = new Table(NETFLOW_ROUTER);
    SelectQuery selectRouterInfoQuery = new SelectQueryImpl(routerTable);
    Column routerIDColumn = new Column(NETFLOW_ROUTER, "ROUTER_ID");                                        ;
    selectRouterInfoQuery.addSelectColumn(routerIDColumn);
    Column ipColumn = new Column(NETFLOW_ROUTER, "ROUTER_IP");
    selectRouterInfoQuery.addSelectColumn(ipColumn);
    Column nameColumn = new Column(NETFLOW_ROUTER, "ROUTER_DISPLAYNAME");
    selectRouterInfoQuery.addSelectColumn(nameColumn);
    try{
      DataObject queryDataObj = NetFlowPersistenceRemote.getPersistence().
        get(selectRouterInfoQuery);
      Iterator routerIterator = queryDataObj.getRows(NETFLOW_ROUTER);
      while(routerIterator.hasNext()){
        Row routerRow = (Row)routerIterator.next();
        Integer routerID = (Integer) routerRow.get(1);
        String routerIP = (String) routerRow.get(2);
        String routerName = (String) routerRow.get(3);
        Vector v = new Vector();
        v.add(routerIP);
        v.add(routerName);
        ht.put(routerID,v);
      }
    }catch(Exception e){
      e.printStackTrace();
    }
    return ht;
  }

  /**
   * Builds a Router for every stored router from the join of NetFlow_Router, Router_Snmp_Map and
   * Snmp_Connection, registers the ID to IP mapping, and disables routers whose ROUTER_DISABLED is
   * 1. It returns router ID to IP for the interface and AS caches. Any exception, including a
   * missing mapping row, ends the loop and returns what was gathered so far.
   */
  private Hashtable populateRouterIndex() {
    RouterFilter rFilter = RouterFilter.getSingletonInstance();
    nfLogger.finest ("Populating Router Cache");
    Hashtable toRet = new Hashtable();
    Table routerTable = new Table(NETFLOW_ROUTER);
    SelectQuery selectRouterInfoQuery = new SelectQueryImpl(routerTable);
    Column routerIDColumn = new Column(NETFLOW_ROUTER, "ROUTER_ID");                                        ;
    selectRouterInfoQuery.addSelectColumn(routerIDColumn);

    Column ipColumn = new Column(NETFLOW_ROUTER, "ROUTER_IP");
    selectRouterInfoQuery.addSelectColumn(ipColumn);

    Column routerDisabledColumn = 
                new Column(NETFLOW_ROUTER,"ROUTER_DISABLED");
    selectRouterInfoQuery.addSelectColumn(routerDisabledColumn);

    Column ssColumn = new Column(NETFLOW_ROUTER,"SNMP_SUPPORTED");
    selectRouterInfoQuery.addSelectColumn(ssColumn);

    Column snmpID = new Column(SNMP_CONNECTION,"SNMP_ID");
    selectRouterInfoQuery.addSelectColumn(snmpID);

		Column snmpType = new Column(SNMP_CONNECTION,"SNMP_TYPE");
    selectRouterInfoQuery.addSelectColumn(snmpType);

    Column communityCol = new Column(SNMP_CONNECTION,"COMMUNITY");
    selectRouterInfoQuery.addSelectColumn(communityCol);
    
    Column writeCommCol = new Column(SNMP_CONNECTION,"WRITECOMMUNITY");
    selectRouterInfoQuery.addSelectColumn(writeCommCol);

    Column portColumn = new Column(SNMP_CONNECTION,"SNMP_PORT");
    selectRouterInfoQuery.addSelectColumn(portColumn);

    Column mapID = new Column(ROUTER_SNMP_MAP, "ROUTER_ID");
    selectRouterInfoQuery.addSelectColumn(mapID);
    selectRouterInfoQuery.addSelectColumn(
                new Column(ROUTER_SNMP_MAP,"SNMP_ID"));
    selectRouterInfoQuery.addJoin(new Join(NETFLOW_ROUTER, ROUTER_SNMP_MAP,
                                new String[]{"ROUTER_ID"}, new String[]{"ROUTER_ID"}, 2));
    selectRouterInfoQuery.addJoin(new Join(ROUTER_SNMP_MAP, SNMP_CONNECTION,
                                new String[]{"SNMP_ID"}, new String[]{"SNMP_ID"}, 2));
    nfLogger.finest ("Query to populate router info cache : "+
				selectRouterInfoQuery); 
    try{
      DataObject queryDataObj = NetFlowPersistenceRemote.getPersistence().
        get(selectRouterInfoQuery);
      Iterator routerIterator = queryDataObj.getRows(NETFLOW_ROUTER);
      nfLogger.finest ("The Router Info DO holds : "+
				queryDataObj); 
      while(routerIterator.hasNext()){
        Row routerRow = (Row)routerIterator.next(); 
        Integer routerID = (Integer) routerRow.get(1);
        String routerIP = (String) routerRow.get(2);
        Integer routerFilter = (Integer)routerRow.get(4);
        Integer snmpSupported = (Integer)routerRow.get(5);
        Iterator snmpRouterIter = queryDataObj.getRows( ROUTER_SNMP_MAP, 
                new Criteria( new Column(ROUTER_SNMP_MAP, "ROUTER_ID"), routerID,
                QueryConstants.EQUAL));
        // Assumes each router has one mapping row and one connection row in the joined result; a
        // missing one makes next() throw, which ends the load.
        Row snmpRouterMap = (Row)snmpRouterIter.next();
        Integer snmpId = (Integer) snmpRouterMap.get("SNMP_ID");

        Iterator snmpIterator = queryDataObj.getRows( SNMP_CONNECTION, 
                new Criteria( new Column(SNMP_CONNECTION, "SNMP_ID"), snmpId,
                QueryConstants.EQUAL));
        Row snmpRow = (Row)snmpIterator.next();
        String community = (String) snmpRow.get("COMMUNITY");
        int snmpPort = ((Integer) snmpRow.get("SNMP_PORT")).intValue();
        String snmptype = (String) snmpRow.get("SNMP_TYPE");
        String writeCommunity = (String) snmpRow.get("WRITECOMMUNITY");
        // Only the write community is decrypted; the read community is used as stored, matching
        // addToRouterTable, which encrypts only the write community.
        if(writeCommunity != null && !writeCommunity.trim().equals("")){
          writeCommunity = NetFlowUtil.decrypt(writeCommunity);
        }

        toRet.put(routerID, routerIP);
        mapRouterID(routerID.intValue(), routerIP);

        Router rout = null;
        // An SNMP_TYPE other than V1 or V3 leaves rout null, and Hashtable.put rejects null
        // values, so the catch then ends the whole load.
        if ( snmptype.equals("V1") ) {
          rout = new Router(routerIP,routerID.intValue(),community,
                          snmpPort,snmpSupported.intValue(),writeCommunity);
        }
        else if ( snmptype.equals("V3") ) {
          // Load the v3 credentials reflectively
          Class rBean = Class.forName("com.adventnet.netflow.utils.CredentialValidation");
          // getV3Credentials takes the SNMP_ID of the connection row as an int.
          Class[] rParams = { int.class };
          Object rO = rBean.newInstance() ;
          Method rM = rBean.getMethod("getV3Credentials", rParams);
          Object[] rOA = {snmpId};
          Snmpv3Credential v3CredentialObj = (Snmpv3Credential)
				rM.invoke( rO, rOA );
          rout = new Router(routerIP,routerID.intValue(),community,
                          snmpPort,snmpSupported.intValue() , v3CredentialObj);
          nfLogger.finest("v3CredentialObj    : "+v3CredentialObj);
        }                                                                                                
        routerHash.put(routerIP, rout);        	
        if(routerFilter.intValue() == 1){
          rFilter.disableRouter(routerIP);
        }
        nfLogger.finest("Router Cache : ");
        nfLogger.finest("Router IP    : "+routerIP);
        nfLogger.finest("Community    : "+(community != null ? "****" : null));
        nfLogger.finest("SNMP Port    : "+snmpPort);
				
      }      
    }catch(Exception e){
      nfLogger.severe ("Exception retrieving Router Information");
      e.printStackTrace();
    }
    return toRet;
  }

    /**
     * Maps a flow's input and output ifIndex on routerIP to interface IDs [in, out]. An unknown
     * router gets router and interface rows, a QoS poll thread when CBQoS is licensed or enabled,
     * and a full SNMP scan. A known router gets rows only for new indexes. Everything runs under
     * the routerHash lock, including the database inserts and SNMP sends, so flows from all
     * routers wait on it.
     */
    public int[] getInterfaceID(String routerIP, int input, int output,long contactTime,int flowType)
    {

        int [] toRet = new int[2];

        // When both indexes are 0, input becomes -1, so the pair maps to two different interface
        // entries instead of one.
        if ( input == 0 && output == 0)
            input=-1;

        GetPolicyInterface gpi = null;
        synchronized(routerHash)
        {
            Router router = (Router)routerHash.get(routerIP);

            boolean doScan =false;
            boolean doRouterScan=false;

            if( router == null)
            {
                // Remapping with a null credential: getRouterIndex walks with the default
                // community and port, and gives -1/-2 when the walk yields nothing.
                if(isHuvaiRout ){
                    // no router object exists yet, so there is no stored credential
                    int [] indxVal = getRouterIndex(routerIP, input, output, null);
                    input = indxVal[0];
                    output = indxVal[1];
                }
                // Inserts the router with the default community and port. If input equals output,
                // two interface rows are added and the second overwrites the first in ifHash.
                router=updateAndGetRouterInfo(routerIP,input,output,contactTime,flowType);
                routerHash.put(routerIP,router);
                mapRouterID(router.id, routerIP);
                toRet[0]= ((Integer)router.ifHash.get(new Integer(input))).intValue();
                toRet[1]= ((Integer)router.ifHash.get(new Integer(output))).intValue();
                doRouterScan=true;
                doScan=true;
                String licenseType = NetFlowUtil.getInstance().licenseType;
                String enableCBQoS = NetFlowUtil.getInstance().enableNetFlowCBQoS;
                if((LicenseInfo.getInstance().hasCBQoSLic()) || (enableCBQoS != null && enableCBQoS.equalsIgnoreCase("true")))
                {
                    new Thread(new com.adventnet.netflow.qos.StartDefaultQoSPoll(routerIP)).start();
                }

            }
            else   {

                if(isHuvaiRout ){
                    int [] indxVal = getRouterIndex(routerIP, input, output, router.v3Credential);
                    input = indxVal[0];
                    output = indxVal[1];
                }
                int [] index = {input, output};
                for(int i =0; i < index.length; ++i) {
                    Integer ifInt = new Integer(index[i]);
                    Integer interfaceID = (Integer)router.ifHash.get(ifInt);
                    if (interfaceID == null)
                    {
                        interfaceID = addInterfaceDB(router.id, index[i], null, contactTime);
                        router.ifHash.put(ifInt,interfaceID);
                        doScan = true;
                    }
                    else
                    {
                        // For a known interface the scan is repeated only when
                        // updateInterfaceStatus reports that the interface has just become
                        // managed.
                        doScan = updateInterfaceStatus(interfaceID.intValue(), 0, contactTime);
                    }
                    toRet[i]=interfaceID.intValue();
                }
            }
            if (doScan)
            {
                // Asks SNMP for description, type and speed of both indexes; the replies arrive
                // later in callback.
                updateInterfaceInfo(router, input, output);
                if (NfToOpManPortUpdate.getInstance().isOpManagerInstalled())
                {
                    int routerID = router.id;
                    // schedule the OpManager interface update five seconds from now
                    long currentTime=System.currentTimeMillis();
                    java.util.Date date=new java.util.Date(currentTime);
                    int currSec = date.getSeconds();
                    date.setSeconds(currSec+5);
                    // A new ClockDaemon is created per scheduled update. Date.setSeconds
                    // normalises overflow, so second 58 plus 5 rolls into the next minute.
                    ClockDaemon shortRun = new ClockDaemon();
                    shortRun.executeAt( date , new OpMInterfaceUpdate(routerID) );
                }
            }

            if(doRouterScan){
                // Called for new routers only, and with the community argument, so a v3 router
                // gets the v1/v2c scan here.
                scanRouter(router.ipAddress,router.community,router.snmpPort);
            }

            //Updating the primary Router ID also
            NetFlowCacheMgr.getSingletonInstance().addToIntrfcRouterIDHash(new Integer(toRet[0]), new Integer(router.id));
            NetFlowCacheMgr.getSingletonInstance().addToIntrfcRouterIDHash(new Integer(toRet[1]), new Integer(router.id));
        }

        return toRet;
    }

    public Vector getInterfaceIP( int input, int output)
    {
        return new Vector();
    }


    /**
     * Creates the router with the static default community, port and write community, then one
     * interface row per index. The Router it returns has snmpSupported 0 until callback learns
     * otherwise.
     */
    private Router updateAndGetRouterInfo(String routerIP,int input,int output, long time, int flowType)
    {
        int routerID = addToRouterTable(routerIP, community, snmpPort, writeCommunity, flowType);
        Integer inputIfID = addInterfaceDB(routerID,input, null, time);
        Integer outputIfID = addInterfaceDB(routerID,output, null, time);

        Router router = new Router(routerIP,routerID, community,snmpPort,0);
        router.flowType = flowType;
        router.ifHash.put(new Integer(input),inputIfID);
        router.ifHash.put(new Integer(output),outputIfID);

        return router;
    }




    //The hash table is updated in the caller method
    private int addToRouterTable(String routerIP,String community,int snmpPort,String writeCommunity, int flowType)
    {
        return addToRouterTable(routerIP, community, snmpPort, writeCommunity, flowType, false);
    }
    /**
     * Builds three rows added in one call. The NetFlow_Router row takes a new counter ID with the
     * IP as both address and display name. The Snmp_Connection row reuses that ID as SNMP_ID, with
     * type V1, the read community and the encrypted write community. Router_Snmp_Map links the
     * two. It returns the stored router ID, or 0 when the add failed.
     */
    private int addToRouterTable(String routerIP,String community,int snmpPort,String writeCommunity, int flowType, boolean isIPSLAEnabled)  {

        nfLogger.info("Inserting Router Info of "+routerIP+"to DB");

        int routerID = 0;

    try{
    DataObject dataObject = NetFlowPersistenceRemote.getPersistence().constructDataObject();
        Integer routID = new Integer( getNewRouterID());
        Row routerRecord = new Row("NetFlow_Router");
        routerRecord.set("ROUTER_ID", routID);
        routerRecord.set(2,routerIP);
        routerRecord.set(3,routerIP);
        routerRecord.set(6,new Integer(flowType));
        routerRecord.set(10, Boolean.toString(isIPSLAEnabled));
        Row  snmpConnRow = new Row("Snmp_Connection");
        String type="V1";
        String snmpString = "Notgiven";
        snmpConnRow.set(1,routID);
        snmpConnRow.set(2,type);
        snmpConnRow.set(3,snmpString);
        snmpConnRow.set(4,community);
        if(writeCommunity != null && !writeCommunity.equals("")){

        // Stored encrypted; populateRouterIndex and getRouterWriteCommunity decrypt it with
        // decrypt when reading it back.
        writeCommunity =  Encrypt.encrypt(writeCommunity);

        }
        snmpConnRow.set(5,writeCommunity);
        snmpConnRow.set(6, new Integer(snmpPort));

        Row snmpRouterIDRow = new Row("Router_Snmp_Map");
        snmpRouterIDRow.set(1,routerRecord.get("ROUTER_ID"));
        snmpRouterIDRow.set(2, snmpConnRow.get("SNMP_ID"));

                dataObject.addRow(routerRecord);
		dataObject.addRow(snmpRouterIDRow);
                dataObject.addRow(snmpConnRow);

	dataObject = NetFlowPersistenceRemote.getPersistence().add(dataObject);
        Object rID = dataObject.getFirstRow("NetFlow_Router").get(1);
        routerID = ((Integer)rID).intValue();

        NFAEEUtil.getInstance().addNewRout(routerIP);
 }catch(Exception e) { e.printStackTrace(); }

        return routerID;

    }



    //The hash table is updated in the caller method
    private int addToRouterTable(String routerIP,String community,int snmpPort,String writeCommunity, int flowType,Snmpv3Credential v3Credential)  {

        nfLogger.info("Inserting Router Info of "+routerIP+"to DB");

        int routerID = 0;

    try{
        DataObject dataObject = NetFlowPersistenceRemote.getPersistence().constructDataObject();
        Row routerRecord = new Row("NetFlow_Router");
        Integer routID = new Integer( getNewRouterID());
        routerRecord.set("ROUTER_ID", routID);
        routerRecord.set(2,routerIP);
        routerRecord.set(3,routerIP);
        routerRecord.set(6,new Integer(flowType));

        Row  snmpConnRow = new Row("Snmp_Connection");
        String type=null;
        if(v3Credential !=null)
          type="V3";
        else
          type="V1";

        String snmpString = "Notgiven";
        snmpConnRow.set("SNMP_ID",routID);
        snmpConnRow.set(2,type);
        snmpConnRow.set(3,snmpString);
        snmpConnRow.set(4,community);
        if(writeCommunity !=null && !writeCommunity.equals("") ){
            writeCommunity =  Encrypt.encrypt(writeCommunity);
        }
        snmpConnRow.set(5,writeCommunity);
        snmpConnRow.set(6, new Integer(snmpPort));

        Row snmpRouterIDRow = new Row("Router_Snmp_Map");
        snmpRouterIDRow.set(1,routerRecord.get("ROUTER_ID"));
        snmpRouterIDRow.set(2, snmpConnRow.get("SNMP_ID"));

                dataObject.addRow(routerRecord);
                dataObject.addRow(snmpRouterIDRow);
                dataObject.addRow(snmpConnRow);
        dataObject = NetFlowPersistenceRemote.getPersistence().add(dataObject);

        Object rID = dataObject.getFirstRow("NetFlow_Router").get(1);
        routerID = ((Integer)rID).intValue();



      if(v3Credential !=null)
     {


        DataObject dataObject1 = NetFlowPersistenceRemote.getPersistence().constructDataObject();
                Row credentialMappingRow = new Row("CredentialMapping");
                credentialMappingRow.set(1,Integer.valueOf(routerID));
                credentialMappingRow.set(2, Integer.valueOf(v3Credential.v3CredentialID));
                dataObject1.addRow(credentialMappingRow);
                NetFlowPersistenceRemote.getPersistence().add(dataObject1);
   }

      }catch(Exception e) { e.printStackTrace(); }

        return routerID;

    }
    private static final String IDGEN="IDGen";
    /**
     * Inserts one interface and registers it in memory. It is managed (state 0, activity 0) when
     * the license allows another interface, otherwise unmanaged (state 1, activity 3). The ID
     * comes from an IDGen row added in the same call. On failure it returns 0 but still registers
     * memory entries under ID 0.
     */
    private Integer addInterfaceDB(int routerID,int ifIndex,String snmp_descr,long time) {
        int activityState = 3;
        int interface_state =1; // Here the interface is in Un-Managed state

        // allowInterface is checked and the count raised at once, so a managed interface counts
        // against the license even if the insert below fails.
        if(info.allowInterface()){

            interface_state = 0;  //Here the interface is in Managed state
            info.incrementInterfaceCount();
            activityState = 0;
        }
        if(snmp_descr==null)
            snmp_descr ="IfIndex"+ifIndex;
        // Integer.MAX_VALUE/2 = 1073741823 marks whole-device traffic; scanInterfaceInfo skips
        // that index, as it does 0.
        if(ifIndex ==  (Integer.MAX_VALUE/2)) {

        snmp_descr = "Device traffic";

        }



        int index =0;

        try  {


                DataObject dataObject = NetFlowPersistenceRemote.getPersistence().constructDataObject();

                Row idGenRecord = new Row(IDGEN);
                                idGenRecord.set("UNQ_ID",new Integer(getNewIDGenID()));

                                dataObject.addRow(idGenRecord);

                                Object ifID = dataObject.getFirstRow("IDGen").get("UNQ_ID");

                Row interfaceRecord = new Row("NetFlow_Interface");
                interfaceRecord.set(1,ifID);
                interfaceRecord.set(2,new Integer(routerID));
                interfaceRecord.set(3,new Integer(ifIndex));
                interfaceRecord.set(4,snmp_descr);

                String query=null;
                com.adventnet.persistence.DataObject dObj=null;



                        // The description is also written to column 6 (the link name column that
                        // updateInterfaceDB reads), so the link name starts equal to the
                        // description; updateInterfaceDB keeps replacing it only while the two
                        // stay equal.
                        interfaceRecord.set(6,snmp_descr);
                        interfaceRecord.set(7,new Integer(interface_state));
                        interfaceRecord.set("SPEED",new Long(defaultSpeed));
                        interfaceRecord.set("OUT_SPEED",new Long(defaultSpeed));

                        nfLogger.finer("Inserting row to Interface Table"+interfaceRecord);
                dataObject.addRow(interfaceRecord);
                dObj = NetFlowPersistenceRemote.getPersistence().add(dataObject);
                Object ind = dObj.getFirstRow("NetFlow_Interface").get(1);
                index =((Integer)ind).intValue();

        }
        catch(Exception e) {
            nfLogger.severe("Exception while add/update of Interface Table");
            e.printStackTrace();}

        Integer bigIndex = new Integer(index);
        if(speedHash.containsKey(bigIndex)== false) {
            speedHash.put(bigIndex,new Long(defaultSpeed));
        }
        addInterfaceDetails(bigIndex,activityState,time,interface_state);
        // Alert profiles and out speed are set only for real interfaces; index 0 is left out.
        if (interface_state == 0 && ifIndex != 0)
        {
            AlertGroupManager.getSingletonInstance().loadAllInterfacesAlertProfiles(bigIndex, defaultSpeed, 10);
        }
        if(ifIndex != 0) ifOutSpeedHash.put(bigIndex, new Long(defaultSpeed));

        //add to interface sampling rate map if not already present
        if(ifIDVsSampRtMap.get(bigIndex) == null){
            updateSamplingRateInMem(bigIndex,new Integer(1));
        }
        return bigIndex;
    }


  /**
   * Applies an SNMP description and speed to one interface. The link name is replaced only while
   * it still equals the old description, and the stored speeds only while SPEED and OUT_SPEED are
   * equal. This keeps names and distinct speeds a user has set. The in-memory speed and the alert
   * speed are updated regardless of that check.
   */
  private void updateInterfaceDB(String routerIP,int ifIndex,String sDescr,String speed)
    {

                if(sDescr==null && speed==null)
                {
                        return;
                }

                Router rout  = (Router)routerHash.get(routerIP);
                Integer id  = (Integer)rout.ifHash.get(new Integer(ifIndex));

                // Throws when the router or index is not cached; callback reaches this only for
                // indexes it asked about.
                int ifID = id.intValue();

                if ( ifID == 0)
                {
                        return;
                }

                try{



                        Column snmpDescColumn = new Column("NetFlow_Interface","SNMP_DESCRIPTION");
                        Column linkColumn = new Column("NetFlow_Interface", "LINK_NAME");
                        Column ifidColumn = new Column("NetFlow_Interface","INTERFACE_ID"); //NO18N
                        Column inSpeedColumn = new Column("NetFlow_Interface","SPEED"); //NO18N
                        Column outSpeedColumn = new Column("NetFlow_Interface","OUT_SPEED");//NO18N
                        Table netflowInterfaceTable = new Table("NetFlow_Interface");//NO18N
                        SelectQueryImpl selectIfProps= new SelectQueryImpl(netflowInterfaceTable);
                        selectIfProps.addSelectColumn(ifidColumn);
                        selectIfProps.addSelectColumn(snmpDescColumn);
                        selectIfProps.addSelectColumn(linkColumn);
                        selectIfProps.addSelectColumn(inSpeedColumn);
                        selectIfProps.addSelectColumn(outSpeedColumn);
                        Criteria criteria = new Criteria(ifidColumn, id, EQUAL);
                        selectIfProps.setCriteria(criteria);
                        DataObject queryDataObj = NetFlowPersistenceRemote.getPersistence().get(selectIfProps);
                        Iterator iter = queryDataObj.getRows("NetFlow_Interface");//NO18N
                        String snmpDesc = null;
                        String linkName = null;
                        long inSpeed=0;
                        long outSpeed=0;
                        // Columns: 4 description, 5 speed, 6 link name, OUT_SPEED. If more than
                        // one row matches, the last one wins.
                        while(iter.hasNext()) {
                                Row netflow_if = (Row) iter.next();
                                snmpDesc = (String)netflow_if.get(4);
                                linkName = (String)netflow_if.get(6);
                                inSpeed = ((Long)netflow_if.get(5)).longValue();
                                outSpeed = ((Long)netflow_if.get("OUT_SPEED")).longValue();
                        }
                        boolean changeLinkName = false;
                        boolean changeSpeed = false;
                        // Example: description and link name both "IfIndex3" means the link was
                        // never renamed, so it follows the new description, such as "Gi0/1".
                        if(snmpDesc != null && linkName != null)
                                if ((snmpDesc.trim()).equals(linkName.trim()))
                                {
                                        changeLinkName = true;
                                }
                        if(inSpeed == outSpeed)
                        {
                            changeSpeed = true;
                        }


                        nfLogger.fine("Update of Interface Table");

                        Column snmpColumn = new Column("NetFlow_Interface","SNMP_DESCRIPTION");//NO18N
                        Column idColumn = new Column("NetFlow_Interface","INTERFACE_ID");//NO18N
                        Column ridCol   = new Column("NetFlow_Interface","ROUTER_ID");//NO18N
                        Column indCol   = new Column("NetFlow_Interface","INTERFACE_INDEX");//NO18N
                        Column enableCol   = new Column("NetFlow_Interface","NBAR_STATE");//NO18N
                        SelectQueryImpl selectInterfaceProps= new SelectQueryImpl(netflowInterfaceTable);
                        selectInterfaceProps.addSelectColumn(snmpColumn);
                        if(changeSpeed)
                        {
                                Column speedColumn = new Column("NetFlow_Interface","SPEED");//NO18N
                                selectInterfaceProps.addSelectColumn(speedColumn);
                                Column oSpeedColumn = new Column("NetFlow_Interface","OUT_SPEED");//NO18N
                                selectInterfaceProps.addSelectColumn(oSpeedColumn);
                        }
                        selectInterfaceProps.addSelectColumn(idColumn);
                        selectInterfaceProps.addSelectColumn(ridCol);
                        selectInterfaceProps.addSelectColumn(indCol);
                        selectInterfaceProps.addSelectColumn(enableCol);
                        if ( changeLinkName)
                        {
                                Column linkNameColumn = new Column("NetFlow_Interface", "LINK_NAME");
                                selectInterfaceProps.addSelectColumn(linkNameColumn);
                        }
                        nfLogger.finest("Query for Interface Table Update : "+selectInterfaceProps);
                        // This query has no criteria, so it fetches every interface row; the row
                        // for this ID is then picked out of them.
                        com.adventnet.persistence.DataObject dObject= NetFlowPersistenceRemote.getPersistence().get(selectInterfaceProps);
                        Row conditionRow = new Row ("NetFlow_Interface");//NO18N
                        conditionRow.set(1, new Integer(ifID));
                        Row interfaceRecord = dObject.getFirstRow("NetFlow_Interface",conditionRow);
                        if ( sDescr == null)
                        {
                                // A null description falls back to "IfIndex" plus the interface
                                // ID, not the SNMP index.
                                sDescr = "IfIndex" + ifID;
                        }
                        sDescr = sDescr.trim();
                        interfaceRecord.set(4,sDescr);

                        try{
                                // An unparsable speed skips the speed updates through the
                                // NumberFormatException catch, but the description is still
                                // written below.
                                speed = speed.trim();
                                Long speedLong = new Long(Long.parseLong(speed));
                                if (changeSpeed)
                                {
                                        interfaceRecord.set(5,speedLong);
                                        interfaceRecord.set("OUT_SPEED",speedLong);
                                }
                                updateSpeedInMem(id,speedLong);

                                if(speedLong.longValue() != 0 && ifIndex != 0) {
                                        ifOutSpeedHash.put(id, speedLong);
                                        // The alert speed passed on is the SNMP speed multiplied
                                        // by 7.
                                        Long speedLongBpM = new Long(speedLong.longValue()*7);
                                        AlertGroupManager.getSingletonInstance().updateSpeed(id, speedLongBpM);

                                }

                        }
                        catch(NumberFormatException nfe) {nfe.printStackTrace();}

                        if ( changeLinkName)
                        {
                                interfaceRecord.set(6,sDescr);
                        }
                        dObject.updateRow(interfaceRecord);
                        NetFlowPersistenceRemote.getPersistence().update(dObject);
                        // A collector server forwards the changed row to the central server.
                        if(NFAEEUtil.getInstance().isCollectorServer()){
                            CriticalDataSender.getInstance().informServer(interfaceRecord,"InterfaceUpdate");
                        }
                }
                catch(Exception e) {
                        nfLogger.severe("Exception while add/update of Interface Table");
                        e.printStackTrace();}
    }

    public long getInterfaceSpeedDB(Integer ifID)
    {
        // Returns 1 when no row is found or the query fails; with several rows the last one wins.
        long speed =1l;
                // default speed
        try {
            Column ifidColumn = new Column("NetFlow_Interface","INTERFACE_ID");
            Column speedColumn = new Column("NetFlow_Interface","SPEED");
            Table netflowInterfaceTable = new Table("NetFlow_Interface");//NO18N
            SelectQueryImpl selectIfProps= new SelectQueryImpl(netflowInterfaceTable);
            selectIfProps.addSelectColumn(ifidColumn);
            selectIfProps.addSelectColumn(speedColumn);
            Criteria criteria = new Criteria(ifidColumn, ifID, EQUAL);
            selectIfProps.setCriteria(criteria);
            DataObject queryDataObj = NetFlowPersistenceRemote.getPersistence().get(selectIfProps);
            Iterator iter = queryDataObj.getRows("NetFlow_Interface");//NO18N
            while(iter.hasNext()) {
                Row netflow_if = (Row) iter.next();
                    speed = ((Long)netflow_if.get("SPEED")).longValue();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return speed;
    }



    public void updateRouterTable(String rIP , boolean ipslaEnabled) {

        try {
            // Sets IPSLAMONITOR on the first router row with this IP, as the text "true" or
            // "false".
            Criteria cri = new Criteria(new Column("NetFlow_Router", "ROUTER_IP"), rIP, QueryConstants.EQUAL);
            DataObject dobj =  DataAccess.get("NetFlow_Router", cri);
            java.util.Iterator rows = dobj.getRows("NetFlow_Router");
            if(rows.hasNext()) {
                Row row = (Row) rows.next();
                if(ipslaEnabled)
                    row.set("IPSLAMONITOR", "true");
                else
                    row.set("IPSLAMONITOR", "false");
                dobj.updateRow(row);
                DataAccess.update(dobj);
            }
        }catch(Exception ee) {
          ee.printStackTrace();
        }

    }

    public void updateRouterTable(String routerIP,String routerName, boolean isSnmp,int nbarStatus,int qosStatus)
    {
        updateRouterTable(routerIP,routerName,isSnmp,nbarStatus,qosStatus,Boolean.valueOf(false));
    }
  /**
   * Updates the cached Router flags and then the router row. The display name is written when
   * given, SNMP_SUPPORTED becomes 0 when isSnmp is true, and NBAR and QoS statuses are written
   * unless they are 2 (status unknown). IPSLA is written only when true, so false never clears a
   * stored "true". A router not in the cache ends in the catch.
   */
  public void updateRouterTable(String routerIP, String routerName, boolean isSnmp, int nbarStatus, int qosStatus, Boolean ipslaEnabled){
    try{
      Router rout = (Router) routerHash.get(routerIP);
      Integer rID = new Integer(rout.id);
      rout.snmpSupported = isSnmp;
      rout.nbarSupported = nbarStatus;

      Column rIDColumn =  new Column("NetFlow_Router","ROUTER_ID");
      Column routerIPColumn =  new Column("NetFlow_Router","ROUTER_IP");
      Column routerDisplayNameCol =  new Column("NetFlow_Router","ROUTER_DISPLAYNAME");
      Column routerDisabledColumn =  new Column("NetFlow_Router","ROUTER_DISABLED");
      Column snmpColumn = new Column("NetFlow_Router","SNMP_SUPPORTED");
      Column nbarColumn = new Column("NetFlow_Router","NBAR_SUPPORTED");
      Column qosColumn  = new Column("NetFlow_Router","QOS_STATUS");
      Column ipslaColumn  = new Column("NetFlow_Router","IPSLAMONITOR");

      Table netflowRouterTable =  new Table("NetFlow_Router");

      SelectQueryImpl selectRProps = new SelectQueryImpl(netflowRouterTable);
      selectRProps.addSelectColumn(rIDColumn);
      selectRProps.addSelectColumn(routerIPColumn);
      selectRProps.addSelectColumn(routerDisplayNameCol);
      selectRProps.addSelectColumn(routerDisabledColumn);
      selectRProps.addSelectColumn(snmpColumn);
      selectRProps.addSelectColumn(nbarColumn);
      selectRProps.addSelectColumn(qosColumn);
      selectRProps.addSelectColumn(ipslaColumn);

      Criteria  criteria = new Criteria(rIDColumn,rID,EQUAL);
      selectRProps.setCriteria(criteria);


      DataObject dObject =  NetFlowPersistenceRemote.getPersistence().get(selectRProps);
      nfLogger.finest("Query for Router Table Update : "+selectRProps);

      Row conditionRow = new Row("NetFlow_Router");
      conditionRow.set(1,rID);
      Row routerRecord = dObject.getFirstRow("NetFlow_Router",conditionRow);
      if(routerName != null)
        routerRecord.set(3,routerName);
      if(isSnmp)
        routerRecord.set(5,new Integer(0));
      if(nbarStatus != 2)
        routerRecord.set(7,new Integer(nbarStatus));
      if(qosStatus != 2)
        routerRecord.set(9,new Integer(qosStatus));
      if(ipslaEnabled.toString().equalsIgnoreCase("true"))
    	  routerRecord.set(10,ipslaEnabled.toString());

      dObject.updateRow(routerRecord);

      NetFlowPersistenceRemote.getPersistence().update(dObject);
      if (NFAEEUtil.getInstance().isCollectorServer()) {
    	  CriticalDataSender.getInstance().informServer(routerRecord,"SNMP_ROUTER");
      }

    }catch(Exception e){
        nfLogger.log(Level.SEVERE," Exception while updating router table {0} ",e);
      }
  }

  /**
   * Persists the managed state of one interface and adjusts alerting. Managed with a non-zero
   * index loads the alert profiles; any other state with a non-zero index removes the interface
   * from alert memory. Collectors forward the row as a license-management change.
   */
  public void updateInterfaceStateInDB(Integer interfaceID, int state){
    try{

       Column ifidColumn =  new Column("NetFlow_Interface","INTERFACE_ID");
       Column stateCol = new Column("NetFlow_Interface","STATE");
       Table netflowInterfaceTable =  new Table("NetFlow_Interface");

       // The query has no criteria, so every interface row is fetched and the one for this ID is
       // taken from the result.
       SelectQueryImpl selectInterfaceProps = new SelectQueryImpl(netflowInterfaceTable);

      Column speedColumn = new Column("NetFlow_Interface","SPEED");
      Column ridCol = new Column("NetFlow_Interface","ROUTER_ID");
      Column indCol = new Column("NetFlow_Interface","INTERFACE_INDEX");
      Column snmpDesc = new Column("NetFlow_Interface", "SNMP_DESCRIPTION");
      Column linkName = new Column("NetFlow_Interface", "LINK_NAME");


      selectInterfaceProps.addSelectColumn(stateCol);
      selectInterfaceProps.addSelectColumn(ifidColumn);
      selectInterfaceProps.addSelectColumn(speedColumn);
      selectInterfaceProps.addSelectColumn(ridCol);
      selectInterfaceProps.addSelectColumn(indCol);
      selectInterfaceProps.addSelectColumn(snmpDesc);
      selectInterfaceProps.addSelectColumn(linkName);


      nfLogger.finest("Query for Interface Table Update : "+selectInterfaceProps);

      DataObject dObject =  NetFlowPersistenceRemote.getPersistence().get(selectInterfaceProps);
      Row conditionRow = new Row("NetFlow_Interface");
      conditionRow.set(1,interfaceID);
      Row interfaceRecord = dObject.getFirstRow("NetFlow_Interface",conditionRow);
      interfaceRecord.set(7,new Integer(state));
      long  speed = ((Long) interfaceRecord.get("SPEED")).longValue();
      dObject.updateRow(interfaceRecord);

      NetFlowPersistenceRemote.getPersistence().update(dObject);
      if (state==0 && ((Integer) interfaceRecord.get("INTERFACE_INDEX")).intValue()!= 0) {
          AlertGroupManager.getSingletonInstance().loadAllInterfacesAlertProfiles(interfaceID,speed,10);
      }else if (((Integer) interfaceRecord.get("INTERFACE_INDEX")).intValue()!= 0) {
		  AlertGroupManager.getSingletonInstance().deleteInterfaceFromMemory(interfaceID);
      }
      if (NFAEEUtil.getInstance().isCollectorServer()) {
    	  CriticalDataSender.getInstance().informServer(interfaceRecord,"LIC_MGMT");
      }
    }catch(Exception e){
      nfLogger.severe("Exception while add/update of Interface Table");
      e.printStackTrace();
      }
  }
  public long getInterfaceSpeed(Integer ifID){
    long speed = defaultSpeed;
    if (speedHash.containsKey(ifID)) {
      Long speedLong = (Long)speedHash.get(ifID);
      speed = speedLong.longValue();
    }
    return speed;
  }


  public void updateSpeedInMem(Integer ifID,Long speed){

      speedHash.put(ifID,speed);
  }
  /**
   * Passes the description column OID of the standard interfaces table as the third OID per index;
   * callback files replies under it into IFDesc.
   */
  private void updateInterfaceInfo(Router routObj,int input,int output){
      int[] indexArr = {input,output};
      scanInterfaceInfo(routObj.ipAddress,routObj.community,routObj.snmpPort,indexArr,this.SU,".1.3.6.1.2.1.2.2.1.2.",false);
  }


  public Hashtable getRouterHash(){
      return routerHash;
  }

  public static int getRawCleanUPHours(){
      // With a VW database, the hours come from vw_raw_cleanup_hours in nfa.properties, defaulting
      // to 24 when the file or key is absent. Other databases read column 12 of the first
      // NetFlow_Properties row, or 1 when there is none or the read fails.
      if(VWServiceUtil.isVWDB()) {
          String cleanupHrs = "";
          File confFile = new File(System.getProperty("server.home")+File.separator+"conf"+File.separator+"netflow"+File.separator+"nfa.properties");
          if(confFile.exists()){
              Properties p = new Properties();
              try{
                  p.load(new FileInputStream(confFile));
              }catch (Exception ex) {
                  ex.printStackTrace();
              }
              if(p.getProperty("vw_raw_cleanup_hours") != null){
                  cleanupHrs = p.getProperty("vw_raw_cleanup_hours");
              }
          }
          return cleanupHrs.equals("") ? 24 : Integer.parseInt(cleanupHrs);
      }
    Column rawColumn =  new Column("NetFlow_Properties","*");
    Table proptable =  new Table("NetFlow_Properties");
    SelectQueryImpl query = new SelectQueryImpl(proptable);
    query.addSelectColumn(rawColumn);
    try{
      DataObject queryData = NetFlowPersistenceRemote.getPersistence().get(query);
      Iterator iter = queryData.getRows("NetFlow_Properties");
      return iter.hasNext() ? ((Integer)(((Row)iter.next()).get(12))).intValue() : 1;
    }
    catch(Exception e){
      e.printStackTrace();
    }
    return 1;
  }

  /**
   * Returns [raw cleanup %, free-space mail %] from System_Properties; an element stays 0 when its
   * row is missing or its value cannot be parsed.
   */
  public static int[] getRawCleanPerc() {
      int[] RawCleanPer = new int[2];
      Table sysTable = new Table("System_Properties");
      Column allParam = new Column("System_Properties", "*");
      Column param = new Column("System_Properties", "PARAMETER");
      Column value = new Column("System_Properties", "PARAMVALUE");
      SelectQueryImpl sysValue = new SelectQueryImpl(sysTable);
      sysValue.addSelectColumn(allParam);
      sysValue.setCriteria(new Criteria(param, "FREESPACE_MAIL_PERCENTAGE", EQUAL).or(new Criteria(param, "RAW_CLEANUP_PERCENTAGE", EQUAL)));
      try {

          DataObject sysData = NetFlowPersistenceRemote.getPersistence().get(sysValue);                  //get System_Properties table detail
          //sys property
          RawCleanPer[0] = Integer.parseInt((String) sysData.getRow("System_Properties", new Criteria(param, "RAW_CLEANUP_PERCENTAGE", EQUAL)).get("PARAMVALUE"));
          RawCleanPer[1] = Integer.parseInt((String) sysData.getRow("System_Properties", new Criteria(param, "FREESPACE_MAIL_PERCENTAGE", EQUAL)).get("PARAMVALUE"));

      } catch (Exception e) {
          e.printStackTrace();
      }
      return RawCleanPer;
  }
    /**
     * Loads the in-memory configuration in a fixed order at start. The populate methods that
     * declare exceptions abort the sequence, and init logs and rethrows. The default IP groups
     * load only on non-collector servers and only once, guarded by the
     * troubleshooting/chkdefipgrp.log marker file. The conversion dump starts only on mssql.
     */
    public void init() throws Exception {
        try {
            loadNetFlowProperties();
            populateSystemProperties();
            populateDSCPMap();
            populateScheduleSetting();
            populateLinkDownAlert();
            populateAlertProperties();
            populateSystemMap();
            populateIPGrpBetweenMap();
            populateIntOutSpeed();
            loadNbarAppInMem();
            loadUserDashboardMapinMemory(-1);
            // With no dashboards mapped to anyone, user 1 receives the Administrator defaults.
            if(userDashboardList.isEmpty()){
                populateUserDashboardMap("1","Administrator");
            }
            /**
             * default ip groups
             */
            if(!NFAEEUtil.getInstance().isCollectorServer()) {
                String chkf= System.getProperty("server.home") + File.separator + "troubleshooting" + File.separator + "chkdefipgrp.log";
                File chkFile= new File(chkf);
                if (!chkFile.exists()) {
                    loadDefIpGroups(Localevalue, chkFile);
                }
            }else{
                nfLogger.info(" NetFlowUtil.loadDefaultIpGrps Not loaded : Working_Mode is Collector_Server");
            }
            populateGenDateinProp(false);
            loadsubAppHash();
            loadipv6subAppHash();
            populateExcludeWeekEnd();
            populateASADevType();
            populateIPV6RoutersMap();
            populateMulticastRoutersMap();
            populateAmsDateinProp();
            loadOEMValues();
            setRenewMailSent();
            populateBussListToMemory();
            TimeZoneUtil.loadAllTimeZoneIDs();
            externalDBServer = getInstance().getDBServerStatus();

            // Needs the dbType system property set earlier by setSystemVariableForDBType; when it
            // is missing, init fails here.
            String db = (System.getProperty("dbType"));
            if (db.equalsIgnoreCase("mssql")) {
                convDump();
            }

        } catch (Exception ex) {
            nfLogger.severe("Exception while initializing memory ");
            ex.printStackTrace();
            throw ex;
        }
    }

  /**
   * Reads the single NetFlow_Properties row into a map and applies side effects: top count, raw
   * interval, listener port, and the default SNMP statics. With several rows the last wins, and
   * with none the defaults "public", "" and 161 apply.
   */
  public static HashMap loadNetFlowProperties(){
      HashMap propHash = new HashMap();
      Column allColumn =  new Column("NetFlow_Properties","*");
      Table netflowPropsTable =  new Table("NetFlow_Properties");
      SelectQueryImpl selectNfProps = new SelectQueryImpl(netflowPropsTable);
      selectNfProps.addSelectColumn(allColumn);
      nfLogger.finest("Query to get Application Properties : "+selectNfProps);

      try{
        DataObject queryDataObj = NetFlowPersistenceRemote.getPersistence().get(selectNfProps);
        Iterator iter = queryDataObj.getRows("NetFlow_Properties");

        while(iter.hasNext()){
          Row netflow_resources = (Row)iter.next();

          propHash.put("NET_BIND_PORT",(Integer)netflow_resources.get(2));
          propHash.put("NET_BIND_HOST",(String)netflow_resources.get(3));

          propHash.put("BUFFER_SIZE",(Long)netflow_resources.get(4));
          propHash.put("MAX_QUEUE_LENGTH",(Integer)netflow_resources.get(5));

          propHash.put("STATISTICS_INTERVAL",(Integer)netflow_resources.get(6));
          propHash.put("COLLECTOR_THREAD",(Integer)netflow_resources.get(7));
          propHash.put("DEFAULT_SNMP_COMMUNITY",(String)netflow_resources.get(8));
          propHash.put("DEFAULT_SNMP_PORT",(Integer)netflow_resources.get(9));
          String encryptedTxt = (String)netflow_resources.get(15);
          // The stored write community is decrypted. If decryption returns null, the default
          // becomes "" a few lines below.
          String origTxt = decrypt(encryptedTxt);
          propHash.put("DEFAULT_SNMP_WRITE_COMMUNITY",origTxt);

          Double uFac = (Double)netflow_resources.get(10);
          Integer topCount = (Integer)netflow_resources.get(11);
          setTopCount(topCount.intValue());
          // A raw interval of 0 turns storeRawCheck off.
          setRawIntrvl(((Integer)netflow_resources.get(12)).intValue());
        }
        nfLogger.info("NetFlow Properties : "+propHash);
        NETFLOW_LISTENER_PORT= NetFlowParamsHandler.getInstance().getPort("NETFLOW_LISTENER_PORT");
      }catch(Exception e){
        nfLogger.severe("Error retrieving Application Details");
        e.printStackTrace();
      }
      community = (String)propHash.get("DEFAULT_SNMP_COMMUNITY");
      writeCommunity =(String)propHash.get("DEFAULT_SNMP_WRITE_COMMUNITY");
      Integer defaultPort = (Integer)propHash.get("DEFAULT_SNMP_PORT");
      snmpPort = defaultPort != null ? defaultPort : 0;
      if (community == null) community = "public";
      if (writeCommunity == null) writeCommunity ="";
      if (snmpPort == 0) snmpPort = 161;

      return propHash;

  }

  /**
   * Loads a fixed set of System_Properties parameters into statics. Each is looked up in one
   * fetched DataObject; a missing parameter makes next() throw NoSuchElementException, which
   * aborts init. The same happens with a value that does not parse as an integer.
   */
  public static void populateSystemProperties() throws Exception{
      
      String D = "System_Properties";
      SelectQuery s = new SelectQueryImpl(new Table(D));
      s.addSelectColumn(new Column(null, "*"));
      DataObject queryDataObj = NetFlowPersistenceRemote.getPersistence().get(s);
      
      //AS Enable Disabled
      Iterator iterator = queryDataObj.getRows(D, 
     		 new Criteria(new Column(D, "PARAMETER"), 
     				new String("AS_ENABLED"), QueryConstants.EQUAL));
      Row row = (Row) iterator.next();
      String val = (String) row.get("PARAMVALUE");
      // The flag is true when AS_ENABLED holds "0".
      if(val.equals("0"))
    	  isASFlag = true;
      
      //free space cleanup
      iterator = queryDataObj.getRows(D, 
     		 new Criteria(new Column(D, "PARAMETER"), 
     				new String("RAW_CLEANUP_PERCENTAGE"), QueryConstants.EQUAL));
      row = (Row) iterator.next();
      String cleanVal = (String) row.get("PARAMVALUE");
      FREE_SPACE_CLEANUP = Integer.parseInt(cleanVal);
      
      //free space mail
      iterator = queryDataObj.getRows(D, 
     		 new Criteria(new Column(D, "PARAMETER"), 
     				new String("FREESPACE_MAIL_PERCENTAGE"), QueryConstants.EQUAL));
      row = (Row) iterator.next();
      String mailval = (String) row.get("PARAMVALUE");
      FREE_SPACE_MAIL = Integer.parseInt(mailval);
      
      //redirect option
      iterator = queryDataObj.getRows(D, 
     		 new Criteria(new Column(D, "PARAMETER"), 
     				new String("REDIRECT_AGGREGATE"), QueryConstants.EQUAL));
      row = (Row) iterator.next();
      String redirectval = (String) row.get("PARAMVALUE");
      setRedirectVal(Integer.parseInt(redirectval));
      
      //DNS map size
      iterator = queryDataObj.getRows(D, 
     		 new Criteria(new Column(D, "PARAMETER"), 
     				new String("DNS_MAP_SIZE"), QueryConstants.EQUAL));
      row = (Row) iterator.next();
      String mapSize = (String) row.get("PARAMVALUE");
      dnsMapSize = Integer.parseInt(mapSize);
      // The DNS cache is resized at once to the stored size.
      systemMap.setMapSize(dnsMapSize);
      
      //SEC_DNS_CHECK
      iterator = queryDataObj.getRows(D, 
      		 new Criteria(new Column(D, "PARAMETER"), 
      				new String("SEC_DNS_CHECK"), QueryConstants.EQUAL));
     row = (Row) iterator.next();
     String dnsval = (String) row.get("PARAMVALUE");
     setsecdnsVal(Integer.parseInt(dnsval));
     
     //AUTO_DNS (dns check activated or not)
     iterator = queryDataObj.getRows(D, 
     		 new Criteria(new Column(D, "PARAMETER"), 
     				new String("AUTO_DNS"), QueryConstants.EQUAL));
    row = (Row) iterator.next();
    String DnsOption = (String) row.get("PARAMVALUE");
    dnsOption = Integer.parseInt(DnsOption);
      
    //REPORTFILTER_REDIRECT (report filter redirect option)
    iterator = queryDataObj.getRows(D, 
    		 new Criteria(new Column(D, "PARAMETER"), 
    				new String("REPORTFILTER_REDIRECT"), QueryConstants.EQUAL));
   row = (Row) iterator.next();
   String repFilter = (String) row.get("PARAMVALUE");
   reportFilterRedirect = Integer.parseInt(repFilter);
  
   iterator = queryDataObj.getRows(D, 
   		 new Criteria(new Column(D, "PARAMETER"), 
  				new String("OEM"), QueryConstants.EQUAL));
  row = (Row) iterator.next();
  oemEnableDisable = (String) row.get("PARAMVALUE");
  
   // Auto DNS is on when AUTO_DNS is 0; the thread is flagged and resumed here.
   if(dnsOption == 0){
 	  //autodns should start
 	  AutoDNSThread.getInstance().setAutoDNSStatus(true);
 	  AutoDNSThread.getInstance().resumeAutoDNSThread();
   }
   
     //loading the alert calculation minimizing duration
     iterator = queryDataObj.getRows(D, 
        		 new Criteria(new Column(D, "PARAMETER"), 
       				new String("ALERT_CALC_MIN"), QueryConstants.EQUAL));
       row = (Row) iterator.next();
       String alertCalcMin = (String) row.get("PARAMVALUE");
       Alert_Calc_Min = Integer.parseInt(alertCalcMin);
   }
  
  /**
   * Runs one GrpIPBetween query per IP group. A group with several between rows keeps only the
   * last (from, to) pair, because setBetweenGroups replaces the entry.
   */
  public static void populateIPGrpBetweenMap() throws Exception{
    SelectQueryImpl selQ = new SelectQueryImpl(new Table("IPGroups"));
    selQ.addSelectColumn(new Column("IPGroups","*"));
    DataObject sysPropDataObj =  NetFlowPersistenceRemote.getPersistence().get(selQ);
    Iterator itr5 = sysPropDataObj.getRows("IPGroups");
    while(itr5.hasNext()){
      Row record = (Row)itr5.next();
      int grpID =((Integer)record.get("IP_GROUP_ID")).intValue();
      String ipgName = (String)record.get("IP_GROUP_NAME");
      SelectQuery selQ1 = new SelectQueryImpl(new Table("GrpIPBetween"));
      selQ1.addSelectColumn(new Column("GrpIPBetween","*"));
      selQ1.setCriteria(new Criteria(new Column("GrpIPBetween","IP_GROUP_ID"),new Integer(grpID),EQUAL));
      DataObject betweenDataObj = NetFlowPersistenceRemote.getPersistence().get(selQ1);
      Iterator itr6 = betweenDataObj.getRows("GrpIPBetween");
      while(itr6.hasNext()){
        Row betRecord = (Row)itr6.next();
        int from_id =((Integer)betRecord.get("FROM_GROUP_ID")).intValue();
        int to_id =((Integer)betRecord.get("TO_GROUP_ID")).intValue();
        setBetweenGroups(grpID,from_id,to_id);
      }
    }
  }
  /**
   * Loads every interface's OUT_SPEED into ifOutSpeedHash, replacing entries with the same ID.
   */
  public static void populateIntOutSpeed() throws Exception{
    String tNI = "NetFlow_Interface";
    SelectQuery sNI = new SelectQueryImpl(new Table(tNI));
    sNI.addSelectColumn(new Column(tNI,"INTERFACE_ID"));
    sNI.addSelectColumn(new Column(tNI,"OUT_SPEED"));
    DataObject qDatNIObj = NetFlowPersistenceRemote.getPersistence().get(sNI);
    Iterator itrNI = qDatNIObj.getRows(tNI);
    while(itrNI.hasNext()){
      Row recNI = (Row)itrNI.next();
      Integer niID = (Integer)recNI.get("INTERFACE_ID");
      Long oSpeed = (Long)recNI.get("OUT_SPEED");
      ifOutSpeedHash.put(niID,oSpeed);
    }
  }

    /**
     * Fills the DNS caches from SystemDNSNames and User_Defined_Names, keyed by the getAddrLong
     * packing; invalid or IPv6 text turns into key 0.
     */
    public static void populateSystemMap() throws Exception

    {

       String tName3 = "SystemDNSNames";
       SelectQuery sDI = new SelectQueryImpl(new Table(tName3));
       sDI.addSelectColumn(new Column(tName3,"ID"));
       sDI.addSelectColumn(new Column (tName3,"IPADDRESS"));
       sDI.addSelectColumn(new Column (tName3,"DNSNAMES"));
       DataObject qDatObj3 = NetFlowPersistenceRemote.getPersistence().get(sDI);
       Iterator itr3 = qDatObj3.getRows(tName3);
       while( itr3.hasNext())
       {
	  Row record = (Row) itr3.next();
	  String iP  = (String) record.get("IPADDRESS");
	  String dnsName = (String) record.get("DNSNAMES");

	  Long IP = new Long(NetFlowUtil.getAddrLong(iP));
	  systemMap.put(IP, dnsName);

       }

	    //Selecting the user defined DNS names from the User_Defined_Names table. The dns names defined by the user are cached in userMap
       String tName2 = "User_Defined_Names";
       SelectQuery sSI = new SelectQueryImpl( new Table(tName2));
       sSI.addSelectColumn(new Column(tName2,"ID"));
       sSI.addSelectColumn(new Column (tName2,"IPADDRESS"));
       sSI.addSelectColumn(new Column (tName2,"USERDNSNAMES"));
       DataObject qDatObj4 = NetFlowPersistenceRemote.getPersistence().get(sSI);
       Iterator itr4 = qDatObj4.getRows(tName2);
       while( itr4.hasNext())
       {
	  Row record = (Row) itr4.next();
	  String iPAddr = (String) record.get("IPADDRESS");
	  String DnsName = (String) record.get("USERDNSNAMES");
	  Long IP2 = new Long(NetFlowUtil.getAddrLong(iPAddr));
	  userMap.put(IP2, DnsName);
       }

    }



   /**
  *    Store all the code point numbers and their
  *   corresponding DSCP name value key pairs in memory
  */

  public static void populateDSCPMap() throws Exception
  {
      // Adds or overwrites entries and removes none, so codes deleted from the table stay in
      // memory until restart.
      String tT= "DscpMap";
     SelectQuery sQI = new SelectQueryImpl( new Table(tT));
     sQI.addSelectColumn(new Column(tT,"CODE_POINT"));
     sQI.addSelectColumn(new Column(tT,"DSCP_NAME"));
     DataObject qDatObj = NetFlowPersistenceRemote.getPersistence().get(sQI);
     Iterator itr = qDatObj.getRows(tT);
     while(itr.hasNext())
     {
	Row record = (Row) itr.next();
	 Integer cP = (Integer) record.get("CODE_POINT");
	String dscpName = (String) record.get("DSCP_NAME");
	dscpMapHash.put(String.valueOf(cP), dscpName);

      }

	dscpMapHash.put("-883","NA");

  }

  public static void populateScheduleSetting() throws Exception
  {
	// Uses the first Schedule_Properties row; an empty table makes getRow return null and the next
	// line throw.
	String E = "Schedule_Properties";

	SelectQuery ss = new SelectQueryImpl( new Table(E));
	ss.addSelectColumn(new Column(E,"*"));

     DataObject qDataObj = NetFlowPersistenceRemote.getPersistence().get(ss);
     Row r = qDataObj.getRow(E);

     Integer ipdnsVal = (Integer)r.get("IP_DNS");
     Integer speedUtilVal = (Integer)r.get("SPEED_UTILIZATION");
     Integer zipPdfVal = (Integer)r.get("ZIP_PDF");
     Integer entryVal = (Integer)r.get("ENTRY");
     Integer qosoptionVal = (Integer)r.get("QOS_OPTION");


    ipaddDns         = ipdnsVal;
    speedUtil        = speedUtilVal;
    zipPdf      = zipPdfVal;
    entry            = entryVal;
    qosOption = qosoptionVal;
    retainDailySch      = (Integer)r.get("RETAIN_DAILY_SCHEDULE");
    retainWeeklySch      = (Integer)r.get("RETAIN_WEEKLY_SCHEDULE");
    retainMonthlySch     = (Integer)r.get("RETAIN_MONTHLY_SCHEDULE");
  }



   /**
    * Loads the link down and no-flows alert states from the database
    * into static fields.
    **/


  public static void populateLinkDownAlert() throws Exception
  {
     // Reads the first LinkDownAlertProfile row; STATE and NOFLOWS_ALERT must both be non-null.
     String tempTable = "LinkDownAlertProfile";
     SelectQuery seQuery = new SelectQueryImpl ( new Table(tempTable));
     seQuery.addSelectColumn(new Column(tempTable,"*"));
     DataObject quedataObj = NetFlowPersistenceRemote.getPersistence().get(seQuery);
     Row oneRow = quedataObj.getRow(tempTable);
     Integer downalert=(Integer)oneRow.get("STATE");
     Integer nFlowsAlert = (Integer) oneRow.get("NOFLOWS_ALERT");
     LINK_DOWN_ALERT = downalert.intValue();
     NO_FLOWS_ALERT = nFlowsAlert.intValue();
  }


  public static void populateAlertProperties()  throws Exception
  {
	// Reads the first Alert_Properties row into propId and reportDays.
	String tableName = "Alert_Properties";

	SelectQuery sq = new SelectQueryImpl( new Table(tableName));
	sq.addSelectColumn(new Column(tableName,"*"));

	DataObject QDataObj = NetFlowPersistenceRemote.getPersistence().get(sq);
	Row row12 = QDataObj.getRow(tableName);

	propId = ((Integer) row12.get("PROP_ID")).intValue();
	reportDays = ((Integer) row12.get("REPORT_DAYS")).intValue();

  }

    /**
     * Compares the stored SiteIPMap rows with NFAsiteipmap.xml and writes the difference, bringing
     * the table in line with the shipped file. Failures are logged and leave the table unchanged.
     */
    public  static void populateSubApp()
    {
        try
        {
            Column cl = new Column("SiteIPMap","*");
            Table subt = new Table("SiteIPMap");
            SelectQueryImpl selsubt = new SelectQueryImpl(subt);
            selsubt.addSelectColumn(cl);
            DataObject doSubApp = NetFlowPersistenceRemote.getPersistence().get(selsubt);
            String NFAsubapp = System.getProperty("server.home")+File.separator+"conf"+File.separator+"netflow"+File.separator+"NFAsiteipmap.xml";
            DataObject NFAsubappObj = Xml2DoConverter.transform(NFAsubapp);
            DataObject diffdo =  doSubApp.diff(NFAsubappObj);
            NetFlowPersistenceRemote.getPersistence().update(diffdo);
        }
        catch(Exception ex1)
        {

            nfLogger.log(Level.SEVERE,"exception cauhgt while diff the SiteIPMap table ",ex1);
            ex1.printStackTrace();
        }
    }

     /*
	Method to store the admin's time zone in the DB
      **/
     public static void populateUserTimeZone()
     {
		// Stores the JVM default time zone under the name "admin". If a row for admin already
		// exists, the add fails and is only printed.
		try
		{
			DataObject dataObject = NetFlowPersistenceRemote.getPersistence().constructDataObject();
			Row tzoneRow = new Row("Users_TZone");
			String myTZone = TimeZone.getDefault().getID();
			tzoneRow.set("NAME","admin");
			tzoneRow.set("ZONE_ID",myTZone);
			dataObject.addRow(tzoneRow);
			NetFlowPersistenceRemote.getPersistence().add(dataObject);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
     }

	/**
	 * Method used to get the user's time
	 * zone from the DB.
	 */
	public static String getUserTimeZone(final String userName)
	{
		// Returns the ZONE_ID of the first row for userName, or null when there is none or the
		// query fails.
		String confTbl = "Users_TZone";
		String tzID = null;
		SelectQueryImpl confSel = new SelectQueryImpl(new Table(confTbl));
		confSel.addSelectColumn(new Column(confTbl,"*"));
		confSel.setCriteria(new Criteria(new Column(confTbl, "NAME"), userName,QueryConstants.EQUAL));
		try
		{
		    DataObject confDataObj = NetFlowPersistenceRemote.getPersistence().get(confSel);
		    Iterator userDetItr = confDataObj.getRows(confTbl);
		    if(userDetItr.hasNext())
		    {
				Row row = (Row)userDetItr.next();
				tzID = (String)row.get("ZONE_ID");
		    }
		}
		catch(Exception ex)
		{
		    ex.printStackTrace();
		}
		return tzID;
	}

    /**
     * Adds or overwrites SiteIPMap entries (ID to APPNAME and ID to SNAME) without removing old
     * ones, then has NFGroupManager refresh its sub-app data, even when the query failed.
     */
    public static void loadsubAppHash()
    {
        Table nodeTab = new Table("SiteIPMap");
        SelectQuery selectqry2 = new SelectQueryImpl(nodeTab);

        Column Att1 = new Column("SiteIPMap", "ID");
        Column Att2 = new Column("SiteIPMap", "APPNAME");
        Column Att3 = new Column("SiteIPMap","SNAME");

        selectqry2.addSelectColumn(Att1);
        selectqry2.addSelectColumn(Att2);
        selectqry2.addSelectColumn(Att3);
        try
        {
            DataObject nodD1 = NetFlowPersistenceRemote.getPersistence().get(selectqry2);
            Iterator it1 = nodD1.getRows("SiteIPMap");
            while(it1.hasNext())
            {
                Row nodeRecord = (Row)it1.next();
                subAppHash.put((Integer)nodeRecord.get("ID"),(String)nodeRecord.get("APPNAME"));
                subAppHash2.put((Integer)nodeRecord.get("ID"),(String)nodeRecord.get("SNAME"));
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        NFGroupManager.getSingletonInstance().
        refreshsubAppApi();

    }

    /**
     * The IPv6 counterpart of loadsubAppHash, reading SiteIPV6Map into the ipv6 tables.
     */
    public static void loadipv6subAppHash()
    {
        Table nodeTab = new Table("SiteIPV6Map");
        SelectQuery selectqry2 = new SelectQueryImpl(nodeTab);

        Column Att1 = new Column("SiteIPV6Map", "ID");
        Column Att2 = new Column("SiteIPV6Map", "APPNAME");
        Column Att3 = new Column("SiteIPV6Map","SNAME");

        selectqry2.addSelectColumn(Att1);
        selectqry2.addSelectColumn(Att2);
        selectqry2.addSelectColumn(Att3);
        try
        {
            DataObject nodD1 = NetFlowPersistenceRemote.getPersistence().get(selectqry2);
            Iterator it1 = nodD1.getRows("SiteIPV6Map");
            while(it1.hasNext())
            {
                Row nodeRecord = (Row)it1.next();
                ipv6subAppHash.put((Integer)nodeRecord.get("ID"),(String)nodeRecord.get("APPNAME"));
                ipv6subAppHash2.put((Integer)nodeRecord.get("ID"),(String)nodeRecord.get("SNAME"));
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        NFGroupManager.getSingletonInstance().
        refreshsubAppApi();
    }

    /**
     * Appends userID followed by dashboardID, as text, for each mapping; user 1 with dashboard 5
     * gives "15". An ID of -1 loads all mappings. Entries are appended without duplicate checks.
     */
    public static void loadUserDashboardMapinMemory(long dashboardID){

    SelectQuery selQ2 = new SelectQueryImpl(new Table("UserDashboardMap"));
    selQ2.addSelectColumn(new Column("UserDashboardMap", "*"));
    if(dashboardID != -1){
    selQ2.setCriteria(new Criteria(new Column("UserDashboardMap", "DASHBOARD_ID"),new Long(dashboardID),QueryConstants.EQUAL));
    }
   try
     {
          DataObject dashqueryDataObj = NetFlowPersistenceRemote.getPersistence().get(selQ2);
          Iterator itr7 = dashqueryDataObj.getRows("UserDashboardMap");
            while(itr7.hasNext())
            {
             Row dRec = (Row)  itr7.next();
             long dID     = ((Long)dRec.get("DASHBOARD_ID")).longValue();
             long uID     = ((Long)dRec.get("USER_ID")).longValue();
               userDashboardList.add(String.valueOf(uID) + dID);
           }
     }catch(Exception ee)
        {nfLogger.severe("Could not get the values of UserDashboardMap");
         ee.printStackTrace();
        }

    }

    /**
     * Maps the default dashboards to a user. Administrators get three named dashboards and others
     * only NetworkSnapShot. Each mapping is added in its own call, so a failure midway keeps the
     * ones already added.
     */
    public static void populateUserDashboardMap(String userID,String privilage) {

            try
            {
                 SelectQuery selQ = new SelectQueryImpl(new Table("Dashboard"));
                 selQ.addSelectColumn(new Column("Dashboard", "*"));

                  Criteria cri1 = new Criteria(new Column("Dashboard", "DASHBOARD_NAME"),"NetworkSnapShot", QueryConstants.EQUAL);
                  Criteria cri2 = new Criteria(new Column("Dashboard", "DASHBOARD_NAME"),"Top Stats", QueryConstants.EQUAL);
                  Criteria cri3 = new Criteria(new Column("Dashboard", "DASHBOARD_NAME"),"PRO PLUS", QueryConstants.EQUAL);
                  if(privilage.equalsIgnoreCase("Administrator"))
                    selQ.setCriteria(cri1.or(cri2.or(cri3)));
                  else
                    selQ.setCriteria(cri1);
                DataObject dashqueryDataObj = NetFlowPersistenceRemote.getPersistence().get(selQ);
                Iterator itr = dashqueryDataObj.getRows("Dashboard");
                    while(itr.hasNext())
                    {
                      Row dRec = (Row)  itr.next();
                      Long dID = Long.valueOf(dRec.get("DASHBOARD_ID").toString());

                      DataObject Dobj = NetFlowPersistenceRemote.getPersistence().constructDataObject();
                      Row sysTblRecord    = new Row("UserDashboardMap");


                        sysTblRecord.set(1, dID);
                        sysTblRecord.set(2, Long.valueOf(userID));

                        Dobj.addRow(sysTblRecord);
                        NetFlowPersistenceRemote.getPersistence().add(Dobj);
                        userDashboardList.add(userID + dID);
                    }
            }catch(Exception e){
                e.printStackTrace();
                 nfLogger.log(Level.SEVERE, "Exception while populating UserDashBoard ", e);
            }
    }


/**
 * This method is used to get the
 * value of Locale from the Database and stored to
 * the variable for further use.
 */
    public static String getLocalevalue() {

        // Queries only while the cached value is null or empty. A missing row makes next() throw;
        // the catch logs it and the old value is returned.
        if(Localevalue == null|| Localevalue.equals("")) {
        try {

            String D = "System_Properties";
              SelectQuery s = new SelectQueryImpl(new Table(D));
              s.addSelectColumn(new Column(D, "PROP_ID"));
              s.addSelectColumn(new Column(D, "PARAMETER"));
              s.addSelectColumn(new Column(D, "PARAMVALUE"));
              s.setCriteria(new Criteria(new Column(D, "PARAMETER"), new String("LOCALE_VALUE"), QueryConstants.EQUAL));

              DataObject queryDataObj = NetFlowPersistenceRemote.getPersistence().get(s);
            Iterator iterator = queryDataObj.getRows(D);
            Row  row  = (Row) iterator.next();
            Localevalue = (String) row.get("PARAMVALUE");

        }
        catch(Exception e) {
            nfLogger.severe("Error in taking localevalue from db");
            e.printStackTrace();
        }
        }
         return Localevalue;

    }

    public static void getLocalevaluefromDB() {

        // Unlike getLocalevalue, this reloads from the database on every call.
        try {

            String D = "System_Properties";
              SelectQuery s = new SelectQueryImpl(new Table(D));
              s.addSelectColumn(new Column(D, "PROP_ID"));
              s.addSelectColumn(new Column(D, "PARAMETER"));
              s.addSelectColumn(new Column(D, "PARAMVALUE"));
              s.setCriteria(new Criteria(new Column(D, "PARAMETER"), new String("LOCALE_VALUE"), QueryConstants.EQUAL));

              DataObject queryDataObj = NetFlowPersistenceRemote.getPersistence().get(s);
            Iterator iterator = queryDataObj.getRows(D);
            Row  row  = (Row) iterator.next();
            Localevalue = (String) row.get("PARAMVALUE");
}catch(Exception e) {
            nfLogger.severe("Error in taking localevalue from db");
            e.printStackTrace();
        }

    }

  /**
    * Decrypts a Base64 encoded DES encrypted string.
    * Returns null if decryption fails.
    *
    * @param encryptedStr
    */
    public static String decrypt(String encryptedStr)
    {
        // The key bytes come from a fixed string in the code, and "DES" uses the provider's
        // default mode and padding. The MIME decoder ignores line breaks in the Base64 text. The
        // length test is true for every non-null string, so any non-null input is attempted; null
        // returns null without an attempt.
        String decryptedTxt = null;
        try
        {
            if (encryptedStr != null && encryptedStr.trim().length()>=0)
            {
                String myprivatekey = "CHANGE_ME_DES_KEY";
                String scheme = "DES";
                byte[] keyBytes = myprivatekey.getBytes("UTF8");
                KeySpec keySpec = new DESKeySpec(keyBytes);
                SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(scheme);
                SecretKey key = keyFactory.generateSecret(keySpec);
                // cipher to be used for decryption
                    Cipher cipher = Cipher.getInstance(scheme);
                    cipher.init(Cipher.DECRYPT_MODE, key);

                    Base64.Decoder base64decoder = Base64.getMimeDecoder();
                    byte[] cleartxt = base64decoder.decode(encryptedStr);

                    byte[] ciphertxt = cipher.doFinal(cleartxt);
                    decryptedTxt = byte2Str(ciphertxt);
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return decryptedTxt;
    }

    //convert byte[] to string
    public static String byte2Str(byte[] bytes)
    {
      // Decodes as UTF-8 whatever the platform charset.
      return new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
    }

    public static void setDefaultSnmpCommunity(String comm)
    {
        nfLogger.info("The Default Snmp Community is changed");
        // This setter and the two below change only the in-memory defaults used for routers first
        // seen through flows; nothing is persisted.
        community = comm;
    }

    public static void setDefaultSnmpWriteCommunity(String comm)
    {
        nfLogger.info("The Default Snmp write Community is changed");
        writeCommunity = comm;
    }

    public static void setDefaultSnmpPort(int port)
    {
        nfLogger.info("The Default Snmp Port is changed to "+ port);
        snmpPort = port;
    }

    public Properties getDefaultSnmpProperties()
    {
        // writeCommunity here is plain text, decrypted by loadNetFlowProperties.
        Properties p = new Properties();
        p.setProperty("community",community);
        p.setProperty("writeCommunity",writeCommunity);
        p.setProperty("snmpport",snmpPort+"");
        p.setProperty("topcount",topCounter+"");
	p.setProperty("rawintrvl",rawIntrvl + "");
        return p;
    }

	/**
	 * Raw storage interval; setRawIntrvl also switches storeRawCheck.
	 */
	static int rawIntrvl = 1;

    public static void setRawIntrvl(int tc){
	if(tc == 0){
		storeRawCheck = false;
	}
	else{
		storeRawCheck = true;
	}
        rawIntrvl = tc;
    }

	public static void setRedirectVal(int rd){
		redirectRawVal = rd;
	}

    public static int getRawIntrvl(){
        return rawIntrvl;
    }
    public static void setsecdnsVal(int val){
		secdnsChk = val;
	}


    static int topCounter = 100;

    public static void setTopCount(int tc){
        topCounter = tc;
    }

    public static int getTopCount(){
        return topCounter;
    }

    /**
     * Outstanding SNMP request ID (as a string) to the host it was sent to. Send paths fill it
     * under its own lock, and callback looks the host up and removes the entry.
     */
    Properties idTable = new Properties();
    SnmpSession session = null;
    SnmpAPI api = null;

    /**
     * The SnmpAPI gets the database connection details so SNMP v3 users can be looked up from it.
     * Registering this object as client routes every reply to callback. Failures are printed, and
     * later sends may then fail.
     */
    private void initSession()
    {
        api = new SnmpAPI();
        session = new SnmpSession(api);
        try
        {
            session.open();
            Vector vector = connection.getConnection();
            String driverName = (String)vector.get(2);
            String dbURL = (String)vector.get(1);
            String user = (String)vector.get(3);
            String password = (String)vector.get(4);
            api.setV3DatabaseFlag(true);
            api.initJdbcParams(driverName, dbURL, user, password);

            session.addSnmpClient(this);
        }
        catch(Exception ee)
        {
           ee.printStackTrace();
        }
    }

    /**
     * Values stored in NetFlow_Router.FLOW_TYPE; getRouterFlowType and the populate*Routers
     * queries use them, and 0 marks an ordinary IPv4 router.
     */
    public static final int ASA_ROUTER = 95;
    public static final int IPV6_ROUTER = 96;
    public static final int MULTICAST_IPV4_ROUTER = 97;
    public static final int MULTICAST_IPV6_ROUTER = 98;
    public static final int ASA_IPV6_ROUTER = 94;
    
    /**
     * Per-interface memory state: status (3 means no data), lastContactTime in ms, and
     * manage_state (0 managed, 1 unmanaged, 3 still to be decided).
     */
    class InterfaceDetails {
    	public int status = 0;
    	public long lastContactTime = 0;
    	
    	public int manage_state = 1;
    	
    	public InterfaceDetails(long time, int stat, int ifstate){
    		lastContactTime = time;
    		status = stat;
    		manage_state = ifstate;
    	}
    }
    
    /**
     * Sends three v1/v2c requests through one reused PDU: a GET (0xA0) for sysName, then GET-NEXT
     * (0xA1) probes of the protocol-discovery and QoS subtrees. Each request ID is recorded with
     * the host, the QoS one also in qosSet, so callback can tell the replies apart. IPSLA is
     * checked afterwards unless isOpManagerInstalled() is true.
     */
    public void scanRouter(String rIP, String snmpComm, int snmpPort)
    {
        String host = rIP;
        try { 
            //get system name and interface capability details.
            SnmpPDU pdu= new SnmpPDU();
            pdu.setCommand((byte)0xA0);

            pdu.setVersion( snmpVersion );
 
            UDPProtocolOptions option = new UDPProtocolOptions();

            option.setRemoteHost(host);
            option.setRemotePort(snmpPort);
            pdu.setProtocolOptions(option);


            // No retries and a 15-second timeout; a silent router shows up in callback as a null
            // PDU.
            pdu.setRetries(0);
            pdu.setTimeout(15000);

            pdu.addNull(new SnmpOID(".1.3.6.1.2.1.1.5.0"));
            // The community is set on the shared session inside the lock, so another scan cannot
            // change it between setCommunity and send.
            synchronized(idTable){
              session.setCommunity(snmpComm);  
              session.send(pdu);

              String idString = String.valueOf(pdu.getReqid());
              idTable.put(idString,host);
                      
              // The varbind is removed and the request ID cleared before each reuse, so the ID
              // read after the next send belongs to the new request.
              pdu.removeVariableBinding(0);
              pdu.setReqid(0);
              pdu.setCommand ((byte)0xA1);    

              //Get isProtocolDiscoveryEnabled
              pdu.addNull(new SnmpOID(".1.3.6.1.4.1.9.9.244.1.1.1.1.2"));
              session.send(pdu);


              idString = String.valueOf(pdu.getReqid());
              idTable.put(idString,host);
 
              pdu.removeVariableBinding(0);
              pdu.setReqid(0);

              pdu.setCommand((byte)0xA1);
              pdu.addNull(new SnmpOID(".1.3.6.1.4.1.9.9.166.1.1.1.1.3"));
              session.send(pdu);
              int reqID = pdu.getReqid();
              qosSet.add(reqID);

              idString = String.valueOf(reqID);
              idTable.put(idString,host);
            }

            if(!(NfToOpManPortUpdate.getInstance().isOpManagerInstalled()))
            {
                synchronized(ipslaMap){
                    scanRouterForIPSLA(rIP,snmpComm,snmpPort);
                }
            }

        }
        catch(Exception ee){
            ee.printStackTrace();
        }

    }

    /**
     * Same three probes for a given credential. With v3, replies are matched by the Snmp3Message
     * ID rather than the PDU request ID. The session's version and user are switched for the send.
     * This variant does no IPSLA check.
     */
    public void scanRouter(String rIP, String snmpComm, int snmpPort, Snmpv3Credential v3Credential) {
        String host = rIP;
        try {

            SnmpPDU pdu = new SnmpPDU();
            pdu.setCommand((byte) 0xA0);
            if (v3Credential != null) {
                pdu.setVersion( 3 );
                pdu.setUserName( v3Credential.userName.getBytes() );
                pdu.setContextName( v3Credential.contextName.getBytes() );
            }
            else
                pdu.setVersion(snmpVersion);

            UDPProtocolOptions option = new UDPProtocolOptions();

            option.setRemoteHost(host);
            option.setRemotePort(snmpPort);
            pdu.setProtocolOptions(option);


            pdu.setRetries(0);
            pdu.setTimeout(15000);

            pdu.addNull(new SnmpOID(".1.3.6.1.2.1.1.5.0"));

            synchronized (idTable) {
                if (v3Credential == null)
                    session.setCommunity(snmpComm);
                else {
                    session.setVersion(3);
                    session.setUserName(v3Credential.userName.getBytes());
                    session.setSecLevelForTimeSync(v3Credential.securityLevel);
                    session.setContextName(v3Credential.contextName.getBytes());
                }
                session.send(pdu);

                String idString = String.valueOf(((Snmp3Message) pdu.getMsg()).getMsgID());
                idTable.put(idString, host);

                pdu.removeVariableBinding(0);
                ((Snmp3Message) pdu.getMsg()).setMsgID(0);
                pdu.setReqid(0);
                pdu.setCommand((byte) 0xA1);

                //Get isProtocolDiscoveryEnabled
                pdu.addNull(new SnmpOID(".1.3.6.1.4.1.9.9.244.1.1.1.1.2"));
                session.send(pdu);

                idString = String.valueOf(((Snmp3Message) pdu.getMsg()).getMsgID());
                idTable.put(idString, host);

                pdu.removeVariableBinding(0);
                pdu.setReqid(0);
                ((Snmp3Message) pdu.getMsg()).setMsgID(0);

                pdu.setCommand((byte) 0xA1);
                pdu.addNull(new SnmpOID(".1.3.6.1.4.1.9.9.166.1.1.1.1.3"));
                session.send(pdu);

                int reqID = ((Snmp3Message) pdu.getMsg()).getMsgID();
                qosSet.add(reqID);

                idString = String.valueOf(reqID);
                idTable.put(idString, host);
            }

        }
        catch (Exception ee) {
            ee.printStackTrace();
        }
    }
    
    /**
     * Asks each router interface for speed, type and the given OID, and sends the per-interface
     * protocol-discovery OID in a separate PDU. PDUs are flushed every 5 indexes and after the
     * last one. Indexes 0 and 1073741823 get no varbinds. When sRouter is true, a router-level
     * scan follows.
     */
    public void scanInterfaceInfo(String rIP, String snmpComm, int snmpPort, int[] index, boolean su, String oid, boolean sRouter)
    {
    	
    	Router router = (Router)routerHash.get(rIP);
    	// The router's cached port and community are replaced by the arguments, which later scans
    	// then use.
    	router.snmpPort = snmpPort;
    	router.community = snmpComm;
        SU = su;
        String host = rIP;
        SnmpPDU pdu=null;
        SnmpPDU nbarPdu=null;
        int[] indexArr = index;
        int size = indexArr.length;
        int oidsPerPDU = 0;
        for(int i=0;i<size;i++)
        {
            oidsPerPDU++;
            // The counter still counts skipped indexes. For {0, 7} the 0 adds nothing, 7 creates
            // the PDUs, and count 2 equals size, so both are sent after 7.
            if(indexArr[i] !=0 && indexArr[i] != 1073741823)
            {
                if(pdu==null)
                {
                    pdu = getNewPDU(host, snmpPort);
                    nbarPdu = getNewPDU(host, snmpPort);
                }
                    pdu.addNull(new SnmpOID(".1.3.6.1.2.1.2.2.1.5."+indexArr[i]));
                    pdu.addNull(new SnmpOID(".1.3.6.1.2.1.2.2.1.3."+indexArr[i]));
                    
                    pdu.addNull(new SnmpOID(oid+indexArr[i]));
                    nbarPdu.addNull(new SnmpOID(".1.3.6.1.4.1.9.9.244.1.1.1.1.1."+indexArr[i]));
            }


            if((pdu!=null) && ((oidsPerPDU % 5 ==0) || (oidsPerPDU == size)) )
            {
                try{

                    synchronized(idTable){
                    if (router.v3Credential == null)
                        session.setCommunity(snmpComm);
                    else {
                        pdu.setVersion(3);
                        pdu.setUserName(router.v3Credential.userName.getBytes());
                        pdu.setContextName(router.v3Credential.contextName.getBytes());

                        nbarPdu.setVersion(3);
                        nbarPdu.setUserName(router.v3Credential.userName.getBytes());
                        nbarPdu.setContextName(router.v3Credential.contextName.getBytes());
                    }
                    session.send(pdu);
                    
                    String idString = null;
                    // v3 replies are matched by message ID, v1/v2c replies by request ID,
                    // mirroring scanRouter.
                    if (pdu.getVersion() == 3)
                        idString = String.valueOf(((Snmp3Message)pdu.getMsg()).getMsgID());
                    else
                        idString = String.valueOf(pdu.getReqid());   
                    
                    synchronized(idTable){
                      idTable.put(idString,host);
                    }
                    pdu=null;
                    
                    session.send(nbarPdu);

                    if (nbarPdu.getVersion() == 3)
                        idString = String.valueOf(((Snmp3Message)nbarPdu.getMsg()).getMsgID());
                    else
                        idString = String.valueOf(nbarPdu.getReqid());

                    synchronized(idTable){
                      idTable.put(idString,host);
                      nbarPdu=null;
                    }
                    }
                }
                catch(Exception ee){
                    ee.printStackTrace();
                }
            }
        }  //end for

        if(sRouter)
        {
            if (router.v3Credential == null)
                scanRouter(host, snmpComm, snmpPort);
            else
                scanRouter(host, snmpComm, snmpPort, router.v3Credential);
        }
    }

    /**
     * A GET PDU to the host and port with the global snmpVersion, one retry and a 10-second
     * timeout.
     */
    private SnmpPDU getNewPDU(String host, int snmpPort)
    {
        SnmpPDU pdu = new SnmpPDU();
        pdu.setCommand((byte)0xA0);
        pdu.setVersion(snmpVersion);
        UDPProtocolOptions option = new UDPProtocolOptions();

        option.setRemoteHost(host);
        option.setRemotePort(snmpPort);
        pdu.setProtocolOptions(option);

        pdu.setRetries(1);
        pdu.setTimeout(10000);
        return pdu;
    }
    public void setSNMPDebug(boolean debug)
    {
    	api.setDebug(debug);
    }
    public void closeSnmpSession() 
    {
    	nfLogger.info("Closing snmp session");
    	session.close();
    }
    
    public boolean authenticate(SnmpPDU p, String s) {
        // Accepts every incoming PDU without checks.
        return true;
    }
    
    
  /**
   * Handles one SNMP reply or timeout (null PDU). Each varbind is split into OID, trailing index
   * and value; values are sorted into descriptions, speeds, types, interface NBAR state, and
   * router-level NBAR/QoS status. Types and NBAR states are written to NetFlow_Interface,
   * descriptions and speeds go through updateInterfaceDB, and the router row gets the sysName and
   * statuses. The request ID is then forgotten.
   */
  public boolean callback(SnmpSession session, SnmpPDU pdu, int requestID) {
    String idString = String.valueOf(requestID);
    String host = idTable.getProperty(String.valueOf(requestID));     
    if(pdu != null)
    {
      
      Enumeration e= pdu.getVariableBindings().elements();

      Hashtable spdHash=new Hashtable();
      Hashtable ifDHash=new Hashtable();
      Hashtable enableHash=new Hashtable();
      Hashtable ifTHash = new Hashtable();
      
      Router rout1 = (Router)routerHash.get(host);
      String routerSysName=null; 
      int nbarStatus = 2;
      int qosStatus = 2;
        while (e.hasMoreElements()) {
          String cmplt=((SnmpVarBind)e.nextElement()).toString();

          // Relies on the varbind text form "oid: value": the index is the last OID arc and the
          // value starts two characters after the colon.
          String oid = cmplt.substring(0,cmplt.indexOf(":"));
          String index = oid.substring(oid.lastIndexOf(".")+1);
          String value = cmplt.substring(cmplt.indexOf(":")+2); 

          oid=oid.substring(0,oid.lastIndexOf("."));
          IFIndex.put(index , index);
          if(oid.equals(".1.3.6.1.2.1.2.2.1.2"))
          {
            IFDesc.put(index,value);
          }
          else if(oid.equals(".1.3.6.1.2.1.2.2.1.5"))
          {
            spdHash.put(index,value);
          }
          else if(oid.equals(".1.3.6.1.2.1.1.5"))//"SysName"
          {
        	  routerSysName=value;
          }
          else if(oid.equals(".1.3.6.1.2.1.31.1.1.1.1")) // ".1.3.6.1.2.1.31.1.1.1.1" = oid for ifName in ifXTable (higher level interface names)
          {              
            IFDesc.put(index,value);
          }
          else if(oid.equals(".1.3.6.1.2.1.31.1.1.1.18")) // ".1.3.6.1.2.1.31.1.1.1.18" = oid for ifAlias (description of interface)
          {              
            IFDesc.put(index,value);
          }
          else if(oid.startsWith(".1.3.6.1.4.1.9.9.244.1.1.1.1.2")) // isProtocolDiscoveryEnabled (GLOBAL)
          {
              nbarStatus = 0;
              // trigger a GetProtocolTask at this time
              Scheduler sch  = Scheduler.getScheduler("NBAR_Protocols");
              if(sch == null )
              {                    
                   sch = Scheduler.createScheduler("NBAR_Protocols", 4);
                   sch.start();
              }
              GetProtocolTask gpt = new GetProtocolTask(host, pdu.getRemotePort(), pdu.getCommunity());
              long time = System.currentTimeMillis();
              time += 1000; // wait for 1 second
              sch.scheduleTask(gpt, time);
          }
          else if(oid.startsWith(".1.3.6.1.4.1.9.9.244.1.1.1.1.1")) // isProtocolDiscoveryEnabled (INTERFACE-WISE)
          {
        	     enableHash.put(index,value);
          }
          else if(oid.startsWith(".1.3.6.1.4.1.9.9.166.1.1.1.1.3"))
          {
        	  qosStatus = 0;
          }
          else if(oid.equals(".1.3.6.1.2.1.2.2.1.3")) // "ifType"
          {
              Integer id = (Integer)rout1.ifHash.get(new Integer(index));
              ifTHash.put(id, value);
          }
          else if(qosSet.contains(requestID))
          {
        	  qosStatus = 1;
          }
          else
          {
        	  nbarStatus = 1;
          }
          
        } // end while
        Enumeration ifType = ifTHash.keys();        
        if(ifType.hasMoreElements())
        {
            try {
                String D = "NetFlow_Interface";
                SelectQuery s = new SelectQueryImpl(new Table(D));
                s.addSelectColumn(new Column(D,"INTERFACE_ID"));
                s.addSelectColumn(new Column(D,"INTERFACE_TYPE"));
                DataObject queryDataObj = NetFlowPersistenceRemote.getPersistence().get(s);
                while(ifType.hasMoreElements()) {
                    Integer id = (Integer)ifType.nextElement();
                    String val = (String)ifTHash.get(id);
                    Row row = new Row(D);
                    row.set(1, id);
                    Row resultRow = queryDataObj.getFirstRow(D, row);
                    resultRow.set("INTERFACE_TYPE", Integer.valueOf(val));
                    queryDataObj.updateRow(resultRow);
                }
                NetFlowPersistenceRemote.getPersistence().update(queryDataObj);
            }
            catch(Exception ee)
            {
                nfLogger.severe("Exception while updating interface type");
                ee.printStackTrace();
            }
        }

    Enumeration enableStat = enableHash.keys();
    
    // The whole table is fetched once and edited row by row. SNMP value 1 stores NBAR_STATE 0 and
    // 2 stores 1; other values leave the row unchanged.
    if(enableStat.hasMoreElements())
    {
      try{
               String D = "NetFlow_Interface";
        SelectQuery s = new SelectQueryImpl(new Table(D));
        s.addSelectColumn(new Column(D,"INTERFACE_ID"));
        s.addSelectColumn(new Column(D,"NBAR_STATE"));
        DataObject queryDataObj = NetFlowPersistenceRemote.getPersistence().get(s);
         
        while(enableStat.hasMoreElements())
        {
          String index = (String)enableStat.nextElement();
          String val = (String)enableHash.get(index);

           // A null value ends the loop, so later indexes in this reply are not updated.
           if(val==null || val.trim().equalsIgnoreCase("NULL"))
            break;
          int nbarEnableStatus = (Integer.parseInt(val.trim()));        
          Row row = new Row(D);
          Router rout = (Router)routerHash.get(host);                
          Integer id = (Integer)rout.ifHash.get(new Integer(index));
          row.set(1, id);
          Row resultRow = queryDataObj.getFirstRow(D, row);
               if(nbarEnableStatus == 1) {
               resultRow.set("NBAR_STATE", new Integer(0));
            }
            else if(nbarEnableStatus == 2) {
               resultRow.set("NBAR_STATE", new Integer(1));
              }
          queryDataObj.updateRow(resultRow);
        }
        NetFlowPersistenceRemote.getPersistence().update(queryDataObj);
      }catch(Exception exc) 
      {
        nfLogger.severe("Exception while updating interfaces's nbar status.");
        exc.printStackTrace();
      }
    }
    
    Enumeration enum1 = spdHash.keys();
      while(enum1.hasMoreElements())
      {
        String index=(String)enum1.nextElement();
        int ind = Integer.parseInt(index);
        String descr=(String)IFDesc.get(index);
        String speed=(String)spdHash.get(index);

        if(descr==null || descr.trim().equalsIgnoreCase("NULL"))
           descr="NA";

        // A missing speed ends the loop for the rest of the reply's indexes. Descriptions were
        // already defaulted to "NA" above.
        if(speed== null || speed.trim().equalsIgnoreCase("NULL") || descr== null || descr.trim().equalsIgnoreCase("NULL"))
          break;
           if(SU){
              updateInterfaceDB(host,ind,descr,speed);
           }

      }
      
      System.out.println("ROUTER DISP NAME in util:::"+routerSysName);
      // With a sysName, the router row is updated. The next condition can match as well, so the
      // row may be written twice with the same values.
      if(routerSysName!=null && !routerSysName.equalsIgnoreCase("NULL"))
      {
          if(ipslaMap.containsKey(host)){
              updateRouterTable(host, routerSysName, true, nbarStatus, qosStatus, (Boolean)ipslaMap.get(host));
          }else{
              updateRouterTable(host, routerSysName, true, nbarStatus, qosStatus, false);
          }
      }
      // Without a sysName, a known NBAR status, or a known QoS status only together with a
      // sysName, is still written to the router row.
      if(nbarStatus!=2 || (qosStatus!=2 &&
    		  routerSysName!=null && !routerSysName.equalsIgnoreCase("NULL")))
      {
          if(ipslaMap.containsKey(host)){
              updateRouterTable(host, routerSysName, true, nbarStatus, qosStatus, (Boolean)ipslaMap.get(host));
          }else{
              updateRouterTable(host, routerSysName, true, nbarStatus, qosStatus, false);
          }
      }
    }
    else
    {
      nfLogger.info(" TIMEOUT FOR =="+requestID+" host =="+host);    
    }

    // Removing the ID from both tables stops a late duplicate reply from being matched to the
    // host.
    synchronized(idTable){
      if(qosSet.contains(requestID))
        qosSet.remove(requestID);
      idTable.remove(idString);
    }
    return true;
  }

   public void debugPrint(String debug)
  {
    nfLogger.info(debug);
  }

  /**
   * Collects every interface ID from every cached router's ifHash.
   */
  public Vector getAllInterfaceID()
  {
    Vector allID = new Vector();
 
    Enumeration e = routerHash.elements();
    
    while (e.hasMoreElements())
    {
      Router router = (Router)e.nextElement();

      Enumeration idHashEnum = router.ifHash.elements();
      while(idHashEnum.hasMoreElements())
      {
        allID.addElement((Integer)idHashEnum.nextElement());
      }
    }
      return allID;
  }

  /**
   * Interface ID to InterfaceDetails; entries are added only by addInterfaceDetails, and a later
   * add for the same ID is ignored.
   */
  private Hashtable statusHash=new Hashtable();
  
  public int getInterfaceStatus(Integer ifID) {  
	  
	  // 3 means no status is known for the interface.
	  int res = 3;
	  if (statusHash.containsKey(ifID)) {
		  InterfaceDetails ifDetails = (InterfaceDetails)statusHash.get(ifID);
		  res = ifDetails.status;
	  }
	  return res;
  }
  public long getInterfaceLastContactTime(Integer ifID) {   
	  
	  long time =0;
	  if (statusHash.containsKey(ifID)) {
		  InterfaceDetails ifDetails = (InterfaceDetails)statusHash.get(ifID);
		  time = ifDetails.lastContactTime;
	  }
	  return time;
  }
  
  public void addInterfaceDetails(Integer ifID, int status, long time, int manage_state) {
	  // An existing entry wins, so repeated registration keeps the first status and time.
	  if(!statusHash.containsKey(ifID)) {
		  statusHash.put(ifID, new InterfaceDetails(time, status, manage_state));
	  }  
  }
  
  public void updateSamplingRateInMem(Integer id, Integer samplingRt){
      try{ 	  
          ifIDVsSampRtMap.put(id,samplingRt);
      }
      catch (Exception e){
          e.printStackTrace();
      }
  }
  
  /**
   * Records a flow contact for one interface. Managed interfaces get the time and status. An
   * interface still in state 3 becomes managed if the license allows, otherwise unmanaged, and
   * that state is persisted. Only the newly managed case returns true, which asks the caller for
   * an SNMP scan.
   */
  public boolean updateInterfaceStatus(int ifid, int status, long time) {
  	
	  boolean doSnmpScan=false;
	  Integer ifID = new Integer(ifid);
  	if (statusHash.containsKey(ifID)) {
  		InterfaceDetails ifDetails = (InterfaceDetails)statusHash.get(ifID);
  		if(ifDetails.manage_state == 0) {
  			ifDetails.lastContactTime = time;
  			ifDetails.status = status;
  			statusHash.put(ifID, ifDetails);
  		}
  		else if(ifDetails.manage_state==3){
  			ifDetails.lastContactTime = time;
  			//Initial Status To be updated here
  			ifDetails.status = 3;
  			ifDetails.manage_state = 1;
  			if(info.allowInterface()){
	  			ifDetails.status = status;
	  			ifDetails.manage_state = 0;
	  			info.incrementInterfaceCount();
	  			doSnmpScan=true;
	  		}
  			updateInterfaceStateInDB(ifID, ifDetails.manage_state);
  			statusHash.put(ifID,ifDetails);
  			
  		}
  		
  	}
  	return doSnmpScan;
  }
  
  public int getInterfaceState(Integer ifID) {
	  // Unknown interfaces report 1, the unmanaged state.
	  if (statusHash.containsKey(ifID)) {
		  InterfaceDetails ifDetails = (InterfaceDetails)statusHash.get(ifID);
		  return ifDetails.manage_state;
	  }
	  return 1;
  }
  
  /**
   * Changes the managed state in memory. Moving to 0 counts the interface and loads alerts only if
   * the license allows, yet manage_state becomes 0 either way. Moving to 2 or 3 from managed
   * releases the license slot and alerting, and sets status 3.
   */
  public void updateInterfaceStateInMem(Integer ifID, int state) {
	  
	  if (statusHash.containsKey(ifID)) {
		  InterfaceDetails ifDetails = (InterfaceDetails)statusHash.get(ifID);
		  int prev_manage_state = ifDetails.manage_state;
		  if (state ==0){
	  			if(info.allowInterface()){
	  				info.incrementInterfaceCount();
	              	long ifSpeed = getInterfaceSpeedDB(ifID);
	  				AlertGroupManager.getSingletonInstance().loadAllInterfacesAlertProfiles(ifID, ifSpeed, 10);
	  			}
	  		}
	  		if(state==2 || state==3){
			  if(prev_manage_state == 0){
				  info.decrementInterfaceCount();
				  AlertGroupManager.getSingletonInstance().deleteInterfaceFromMemory(ifID);
			  }
			  ifDetails.status = 3;
		  }
		  ifDetails.manage_state = state;
		  statusHash.put(ifID,ifDetails);	
	  }
  }
  
  public Hashtable getIfStatusHash(){
	  return statusHash;
  }
  
  public boolean isFlowBased(String routerIP) {
	  // Routers not in the cache count as flow-based.
	  boolean isFlowBased = true;
	  if (routerHash.containsKey(routerIP)) {
		 Router router = (Router)routerHash.get(routerIP); 
		 isFlowBased = router.isFlowBased;
	  }
	  return isFlowBased;
  }
	
	/**
	 * Returns [flows or packets counted, estimated drops] from sequence numbers. Flow-based
	 * example: packets with sequence 1000, 1060 (the middle one, 1030, lost), 30 flows each, give
	 * count 60, so drops = (1060+30) - (1000+60) = 30. Packet-based example: sequences 5, 6, 7
	 * give 7 - (5+3) + 1 = 0.
	 */
	public long[] getPacketCount(String routerIP)
	{
		long count = 0;
		long dropped = 0;
		if(routerHash.containsKey(routerIP))
		{
			Router l_router = (Router) routerHash.get(routerIP);
			count = l_router.packetCounter;
			if(l_router.isFlowBased)
			{
				dropped = (l_router.currentSeq + l_router.noOfFlowsInLastPkt) - (l_router.startSeq + count);
			}
			else
			{
				dropped= l_router.currentSeq - (l_router.startSeq + count) +1;
			}
		}
		return new long[]{count,dropped};
	}
	
	/**
	 * Flows per second as a long division cast to double. Before any day completes it is
	 * current_count/seconds since reset. After that, 86400 seconds are added to the span: 864000 +
	 * 3600 flows over 86400 + 3600 s gives 867600/90000 = 9. A zero span throws, and 0 is
	 * returned.
	 */
	public static double getFlowrate() throws Exception {
	try
	{
		current_count = RawDump.flow_count;
		timediff = System.currentTimeMillis() / 1000 - flowResetTime / 1000;
		if (last_completedCount == 0) {
			flowrate = current_count / timediff;
		} else {
			flowrate = (last_completedCount + current_count)
					/ (86400 + ((System.currentTimeMillis() / 1000) - flowResetTime / 1000));
		}
		return flowrate;
	}
		catch(Exception e)
	{
      return 0;
    }
	}
	
	/**
	 * Same idea for the last hour: before the first completed count the span runs from
	 * serverStartTime. Afterwards it adds 1860 seconds to the time since flowResetTime1 and fixes
	 * timediff1 at 3600. Integer division: 36000 flows over 3600 s gives 10.0.
	 */
	public double getFlowRateLastHour()
	{
		long current_count = RawDump.flow_count1;
		double flowrate1 = 0;
		
		if(last_completedCount1==0)
			{
			timediff1 = (System.currentTimeMillis()/1000) - (serverStartTime/1000);
				flowrate1 = (current_count)/(timediff1);
			}
			else
			{
				long curTimeDiff = (System.currentTimeMillis()/1000) - (flowResetTime1/1000);
				flowrate1 = (last_completedCount1 + current_count)/(1860+curTimeDiff);
				timediff1=3600;
			}
	
			return flowrate1;
	}
	
	public long getTimeDiff()
	{
		return timediff1;
	}

	public void resetPacketCount(String routerIP)
	{
		if(routerHash.containsKey(routerIP))
		{
			Router l_router = (Router) routerHash.get(routerIP);
			l_router.packetCounter = 0;
		}
	}

	public Hashtable getIfIndex() {
		return IFIndex;
		
	}

	public Hashtable getIfDesc() {
	
		return IFDesc;
	}
	
	/**
	 * Called per flow-based packet. When the router was counting packets, or has not started
	 * counting, the counters restart at this sequence number. Then the last sequence, the flows in
	 * this packet and the running total are recorded.
	 */
	public synchronized void incrementFlowCount(String routerIP,long seqNo,long noOfFlows)
	{
		if(routerHash.containsKey(routerIP))
		{
			Router l_router = (Router) routerHash.get(routerIP);
			if(l_router.isFlowBased==Boolean.FALSE || l_router.seqInitializer)
			{
				l_router.startSeq = seqNo;
				l_router.packetCounter = 0;
				l_router.noOfFlowsInLastPkt = 0;
				l_router.seqInitializer = false;
				l_router.isFlowBased = true;
			}
			l_router.currentSeq = seqNo;
			l_router.noOfFlowsInLastPkt = noOfFlows;
			l_router.packetCounter+=noOfFlows;
		}	
	}

	/**
	 * The packet-counting mirror of incrementFlowCount: each call adds one, and switching from
	 * flow-based mode restarts the counters.
	 */
	public synchronized void incrementPacketCount(String routerIP,long seqNo)
	{
		if(routerHash.containsKey(routerIP))
		{
			Router l_router = (Router) routerHash.get(routerIP);
			if(l_router.isFlowBased==Boolean.TRUE || l_router.seqInitializer)
			{
				l_router.startSeq = seqNo;
				l_router.packetCounter = 0;
				l_router.noOfFlowsInLastPkt = 0;
				l_router.seqInitializer = false;
				l_router.isFlowBased = false;
			}
			l_router.currentSeq = seqNo;
			l_router.packetCounter++;
		}
	}
	
	public void addToErrorBag(String msg)
	{   
		// The bag is created on first use. Each source is logged and recorded once, since
		// duplicates are skipped.
		if(errorBag==null)
		{
			errorBag=new LinkedList();
		}
		
		if(!errorBag.contains(msg))
		{
			nfLogger.severe("Non V5 flows being received from "+msg);
			synchronized(errorBag)
			{
				errorBag.add(msg);
			}
		}
	}
	
	public LinkedList getPacketErrors()
	{
		return errorBag;
	}

	public void addToV9ErrorBag(String msg)
	{   
		if(v9errorBag==null)
		{
			v9errorBag=new LinkedList();
		}
		if(!v9errorBag.contains(msg))
		{
			synchronized(v9errorBag)
			{
				v9errorBag.add(msg);
			}
		}
	}
	
	public LinkedList getV9PacketErrors()
	{
		return v9errorBag;
	}
	
	
	public void clearPacketErrors()
	{
		if(errorBag!=null){
			synchronized(errorBag)
			{
				errorBag.clear();
			}
		}
		if(v9errorBag!=null){
			synchronized(v9errorBag)
			{
				v9errorBag.clear();
			}
		}
	}
	
	public int[] getASID(String routerIP, int srcAS, int dstAS) {
		// AS numbers 0 or below yield -1, so srcAS 0 and dstAS 65001 give [-1, id]. Unknown AS
		// numbers get a new NetFlow_AS row and a cache entry. Both returned IDs, including -1, are
		// then mapped to the router in NetFlowCacheMgr.
		int returnVal[] = new int[] { -1, -1 };
		synchronized (routerHash) {
			Router l_router = (Router) routerHash.get(routerIP);
			boolean doScan = false;
			int asNoArr[] = new int[] { srcAS, dstAS };
			for (int i = 0; i < asNoArr.length; i++) {
				if (asNoArr[i] > 0) {
					Integer asNo = new Integer(asNoArr[i]);
					Integer asID = (Integer) l_router.asHash.get(asNo);
					if (asID == null) {
						asID = addASDB(l_router.id, asNoArr[i]);
						l_router.asHash.put(asNo, asID);
					}
					
					returnVal[i] = asID.intValue();
				}
			}
			NetFlowCacheMgr.getSingletonInstance()
					.addToIntrfcRouterIDHash(new Integer(returnVal[0]), new Integer(l_router.id));
			NetFlowCacheMgr.getSingletonInstance()
					.addToIntrfcRouterIDHash(new Integer(returnVal[1]), new Integer(l_router.id));
		}
		return returnVal;
	}

	/**
	 * Adds an IDGen row and a NetFlow_AS row with that ID in one call and returns the stored ID.
	 * It returns null on failure, and the AS number is then not added to the info cache.
	 */
	private Integer addASDB(int routerID, int asNo) {
		Integer asID = null;
		try {
			DataObject dObj = NetFlowPersistenceRemote.getPersistence().constructDataObject();
			Row row = new Row("IDGen");
			row.set("UNQ_ID", new Integer(getNewIDGenID()));
			dObj.addRow(row);
			Object obj = dObj.getFirstRow("IDGen").get("UNQ_ID");
			row = new Row("NetFlow_AS");
			row.set(1, obj);
			row.set(2, new Integer(routerID));
			row.set(3, new Integer(asNo));
			nfLogger.finer("Inserting row to NetFlow AS Table" + row);
			dObj.addRow(row);
			dObj = NetFlowPersistenceRemote.getPersistence().add(dObj);
			asID = (Integer) dObj.getFirstRow("NetFlow_AS").get(1);
			// Adding the As info to a cache
			NetFlowCacheMgr.getSingletonInstance().addASInfoCache(asNo);
		} catch (Exception e) {
			nfLogger.severe("Exception while add/update of " + "NetFlow AS Table");
			e.printStackTrace();
		}
		return asID;
	}

        /**
         * Lists router IPs that NetFlowWriter currently marks as tainted.
         */
        public Vector getTaintedRouter() {
                java.util.concurrent.ConcurrentHashMap l_routerList = NetFlowWriter.getTaintedRouterList();
                Vector taintedRouterList = new Vector();
                Enumeration keys = l_routerList.keys();
                while(keys.hasMoreElements()){
                        String l_rIP = (String)keys.nextElement();
                        Boolean l_istainted = (Boolean)l_routerList.get(l_rIP);
                        if(l_istainted.booleanValue()){
                            taintedRouterList.add(l_rIP);
                        }
                }
                return taintedRouterList;  
        }
	/**
	 * Runs df -P on dir. The first output line is the header and the last line the data. The
	 * column whose header starts with "Avail" gives the free value, returned as df prints it. A
	 * header containing "blocks" gives the total, multiplied by 1000 into totalDiskSpace. Example:
	 * header "Filesystem 1024-blocks Used Available ..." with data "/dev/x 1000 400 600 ..."
	 * returns 600 and sets 1000000. Any failure returns 0.
	 */
	public static long getFreeSpaceOnLinux(String dir) throws Exception {
		try {
			long bytesFree = -1;
			String strFreeSpace = "/bin/df -P " + new File(dir).getAbsolutePath();
			Process p1 = Runtime.getRuntime().exec(strFreeSpace);
			BufferedReader r = new BufferedReader(new InputStreamReader(p1.getInputStream()));
			String str = "";
			String strSpace = null;
			String[] tokenHeader =null;
			try {
				str= r.readLine();

				while (str != null) {
					if(tokenHeader == null){
						tokenHeader = str.split("\\s+");
					}
					strSpace =str;
					str= r.readLine();
				}
			} finally {
				r.close();
				p1.getOutputStream().close();
				p1.getErrorStream().close();
			}

			for (int t = 0; t < tokenHeader.length; t++) {

				nfLogger.log(Level.INFO, "free space linux : {0}", tokenHeader[t]);

				if (tokenHeader[t].startsWith("Avail")) {
					String[] strFreeToken = strSpace.split("\\s+");
					bytesFree = Long.parseLong(strFreeToken[t]);
					nfLogger.log(Level.INFO, "free space linux bytesFree : {0}", bytesFree);
				} else if (tokenHeader[t].indexOf("blocks") != -1) {
					String[] strFreeToken = strSpace.split("\\s+");
					totalDiskSpace = Long.parseLong(strFreeToken[t]) * 1000;
					nfLogger.log(Level.INFO, "free space linux totalDiskSpace : {0}", totalDiskSpace);
				}

			}
			return bytesFree;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Takes the drive letter from the absolute path of conf/netflow/nfa.properties under path,
	 * runs GetFreeSpace.vbs for it, and reads the first line of bin/FreeSpace.txt. If
	 * nfa.properties is missing, the path is empty, substring fails, and 0 is returned.
	 */
	public static long getFreeSpaceOnWindows(String path) throws Exception {
		long bytes = 0;
		try {
			String propFile = path + File.separator + "conf" + File.separator + "netflow" + File.separator
					+ "nfa.properties";
			File propAbsFile = new File(propFile);

			String props = "";
			if (propAbsFile.exists())
				props = propAbsFile.getAbsolutePath();

			String driveString = props.substring(0, props.indexOf(":"));

			Process p1 = Runtime.getRuntime().exec("cscript GetFreeSpace.vbs " + driveString);
			p1.waitFor();
			BufferedReader r = new BufferedReader(new FileReader(path+File.separator+"bin"+File.separator+"FreeSpace.txt"));
			String space = r.readLine();
			if(space!=null){
				bytes = Long.parseLong(space);
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		}

		return bytes;
	}
	
	public boolean getDBServerStatus()
	{
		boolean toret=false;
		try
		{
			String confPath=System.getProperty("server.home")+File.separator+"conf"+File.separator+"Persistence"+File.separator+"persistence-configurations.xml";
			ConfigurationParser nfConfParser=new ConfigurationParser(confPath);
			String dbServStatus=(String)nfConfParser.getConfigurationValue("StartDBServer");
			// Only the exact value "false" for StartDBServer counts as an external database; a
			// missing or other value returns false.
			if(!"false".equals(dbServStatus))
			{
				return toret;
			}
			toret=true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return toret;
	}
	
	/**
	 * Rebuilds one interface filter from a list of ID strings for the task name: espOpt, aclOpt,
	 * opSuppOpt or greOpt. A non-empty list refills the map and raises the flag, while null or
	 * empty clears both. An ID that is not a number stops the refill midway, and the catch leaves
	 * the map partly filled. Unknown task names change nothing.
	 */
	public  void updateFlowFilterInMem(Vector infVect, String task) 
	{
    	if(task.equalsIgnoreCase("espOpt")) 
    	{
    		try
    		{
            	if(infVect != null && infVect.size() > 0) 
            	{
            		synchronized(espFilter){
            			espFilter.clear();
            			for(int i=0; i < infVect.size(); i++) 
            			{
            	 				String id = (String) infVect.get(i);
            	 				espFilter.put(new Integer(id), new Integer(id));
            			}//for
            		}
            		espFlag = true;
                } 
                else 
                {
                	espFlag = false;
                	espFilter.clear();
                }
            }
    		catch (Exception e)
    		{
    			e.printStackTrace();
    		}
        }//if
        if(task.equalsIgnoreCase("aclOpt")) 
        {
        	try
    		{
        		if(infVect != null && infVect.size() > 0) 
        		{
	 				synchronized(aclFilter){
	 					aclFilter.clear();
	 					for(int i=0; i < infVect.size(); i++) 
	 					{
	 	 	 					String id = (String) infVect.get(i);
	 	 	 					aclFilter.put(new Integer(id), new Integer(id));
	 					}//for
	 					aclFlag = true;
	 				}
        		} 
        		else 
        		{
        			aclFlag = false;
        			aclFilter.clear();
        		}
    		}
    		catch (Exception e)
    		{
    			e.printStackTrace();
    		}
        }//if  
        if(task.equalsIgnoreCase("opSuppOpt")) 
        {
        	try
    		{
        		if(infVect != null && infVect.size() > 0) 
        		{
	 				synchronized(opSuppFilter){
	 					opSuppFilter.clear();
	 					for(int i=0; i < infVect.size(); i++) 
	 					{
	 	 	 					String id = (String) infVect.get(i);
	 	 	 					opSuppFilter.put(new Integer(id), new Integer(id));
	 					}//for
	 				}
	 				opSuppFlag = true;
        		} 
        		else 
        		{
        			opSuppFlag = false;
        			opSuppFilter.clear();
        		}
    		}
    		catch (Exception e)
    		{
    			e.printStackTrace();
    		}
        }//if  
        if(task.equalsIgnoreCase("greOpt")) 
        {
        	try
    		{
        		if(infVect != null && infVect.size() > 0) 
        		{
	 				synchronized(greFilter){
	 					greFilter.clear();
	 					for(int i=0; i < infVect.size(); i++) 
	 					{
	 	 	 					String id = (String) infVect.get(i);
	 	 	 					greFilter.put(new Integer(id), new Integer(id));
	 					}//for
	 				}
	 				greFlag = true;
        		} 
        		else 
        		{
        			greFlag = false;
        			greFilter.clear();
        		}
    		}
    		catch (Exception e)
    		{
    			e.printStackTrace();
    		}
        }//if
         
    }
    
    /**
     * Reads FlowFilter once and splits it by FILTER_ID: 1 feeds espOpt, 4 aclOpt, 2 opSuppOpt and
     * 5 greOpt, each through updateFlowFilterInMem. The ID Vector is cleared between filters
     * because it is reused. The resulting maps are logged at SEVERE.
     */
    public static void loadFlowFilter()
	{
    	String tableName = "FlowFilter";
    	
    	Vector infVect = new Vector();
    	try
    	{
    		SelectQuery ss = new SelectQueryImpl(new Table(tableName));
    		ss.addSelectColumn(new Column(tableName,"ID"));
    		ss.addSelectColumn(new Column(tableName, "FILTER_ID"));
    		ss.addSelectColumn(new Column(tableName, "INTERFACE_ID"));
    		
    		DataObject filterDO = NetFlowPersistenceRemote.getPersistence().get(ss);
    		
    		/////////// ESP Option  ///////////
            Criteria espCri = new Criteria(new Column(tableName, "FILTER_ID"), new Integer(1), 0);
            Iterator espItr = filterDO.getRows(tableName, espCri);
           
            Row espRow = null;
            while(espItr.hasNext()) 
            {
            	espRow = (Row)espItr.next();
				Integer ifID = (Integer)espRow.get("INTERFACE_ID");
				infVect.add(String.valueOf(ifID.intValue()));
            }
            getInstance().updateFlowFilterInMem(infVect, "espOpt");
           
            infVect.clear();
            
            /////////// ACL Option  ///////////
            Criteria aclCri = new Criteria(new Column(tableName, "FILTER_ID"), new Integer(4), 0);
            Iterator aclItr = filterDO.getRows(tableName, aclCri);
           
            Row aclRow = null;
            while(aclItr.hasNext()) 
            {
            	aclRow = (Row)aclItr.next();
				Integer ifID = (Integer)aclRow.get("INTERFACE_ID");
				infVect.add(String.valueOf(ifID.intValue()));
            }
            getInstance().updateFlowFilterInMem(infVect, "aclOpt");
           
            infVect.clear();
            
            /////////// opSupp Option  ///////////
            Criteria opSuppCri = new Criteria(new Column(tableName, "FILTER_ID"), new Integer(2), 0);
            Iterator opSuppItr = filterDO.getRows(tableName, opSuppCri);
           
            Row opSuppRow = null;
            while(opSuppItr.hasNext()) 
            {
            	opSuppRow = (Row)opSuppItr.next();
				Integer ifID = (Integer)opSuppRow.get("INTERFACE_ID");
				infVect.add(String.valueOf(ifID.intValue()));
            }
            getInstance().updateFlowFilterInMem(infVect, "opSuppOpt");
           
            infVect.clear();
            
            /////////// GRE  Option  ///////////
            Criteria greCri = new Criteria(new Column(tableName, "FILTER_ID"), new Integer(5), 0);
            Iterator greItr = filterDO.getRows(tableName, greCri);
           
            Row greRow = null;
            while(greItr.hasNext()) 
            {
            	greRow = (Row)greItr.next();
				Integer ifID = (Integer)greRow.get("INTERFACE_ID");
				infVect.add(String.valueOf(ifID.intValue()));
            }
            getInstance().updateFlowFilterInMem(infVect, "greOpt");
           
            infVect.clear();
            
            nfLogger.log(Level.SEVERE,"After warm start filer config={0}", new Object[]{espFilter});
            nfLogger.log(Level.SEVERE,"After warm start filer config={0}", new Object[]{aclFilter});
            nfLogger.log(Level.SEVERE,"After warm start filer config={0}", new Object[]{opSuppFilter});
            nfLogger.log(Level.SEVERE,"After warm start filer config={0}", new Object[]{greFilter});
            
    	}
        	catch(Exception e)
        	{
        		e.printStackTrace();
        	}
       
	}
    
    /**
     * Returns true when any enabled IP group has an address, network or range row with EXCL 1, and
     * then refreshes the excluded group IDs. The loops only drain the iterators to detect a row.
     * Every Throwable is swallowed, giving false.
     */
    private static boolean checkForExclude() {
    		String ipGroupTable = "IPGroups";
    		String addressTable = "GrpIPAddress";
    		String networkTable = "GrpIPNetwork";
    		String rangeTable = "GrpIPRange";
    		boolean result = false;
    		SelectQuery ipgInfo = new SelectQueryImpl(new Table(ipGroupTable));
    		ipgInfo.addSelectColumn(new Column(null, "*"));
    		String[] joinCols = {"IP_GROUP_ID"};
    		ipgInfo.addJoin(new Join(ipGroupTable, addressTable, joinCols, joinCols, 1));
    		ipgInfo.addJoin(new Join(ipGroupTable, networkTable, joinCols, joinCols, 1));
    		ipgInfo.addJoin(new Join(ipGroupTable, rangeTable, joinCols, joinCols, 1));
    		Criteria enableCri = new Criteria(new Column(ipGroupTable, "IP_GROUP_STATE"), new Integer(NFGroupManager.IP_GROUP_ENABLED), 0);
    		ipgInfo.setCriteria(enableCri);
    		Iterator addrItr;
    		Iterator networkItr;
    		Iterator rangeItr ;
    		
    		try{
    			DataObject queryDataObj = NetFlowPersistenceRemote.getPersistence().get(ipgInfo);
    			addrItr = queryDataObj.getRows(addressTable, new Criteria(new Column(addressTable, "EXCL"), new Integer(1), 0));
        		while (addrItr.hasNext())
        		{
        				addrItr.next();
        				result=true;
        		}
        		networkItr = queryDataObj.getRows(networkTable, new Criteria(new Column(networkTable, "EXCL"), new Integer(1), 0));
        		while (networkItr.hasNext())
        		{
        				networkItr.next();
        				result=true;
        		}
        		rangeItr = queryDataObj.getRows(rangeTable, new Criteria(new Column(rangeTable, "EXCL"), new Integer(1), 0));
        		while (rangeItr.hasNext())
        		{
        				rangeItr.next();
        				result=true;
        		}
        		
        		if(result){
        			refreshExculdeIPIdsInMemory();		
        		}
        		
    		}catch(Exception excep){
    			excep.printStackTrace();
    		}
    		catch(Throwable e){}
    		return result;
    }
    /**
     * Splits source and destination IP group IDs, where a negative ID means exclusion. Example:
     * source [3, -5] and destination [5, -3, 7] give removeIds [-5] and source [3]. Then 5 is
     * dropped because -5 is excluded, -3 removes 3 from the source, and 7 is kept. The result is
     * [[], [7]].
     */
    public static Object[] dropExcludedFlows(Integer[] sipgList, Integer[] dipgList) {
	ArrayList removeIds = new ArrayList();
	ArrayList srcL = new ArrayList();
	ArrayList dstL = new ArrayList();
			
	if(sipgList!=null){
		for(int i=0;i<sipgList.length;i++){
			if(sipgList[i] < 0){
				removeIds.add(sipgList[i]);
			}else{
				srcL.add(sipgList[i]);
			}
		}
	}
	
	if(dipgList!=null){
		for(int i=0;i<dipgList.length;i++){
			Integer chkval = new Integer(-1*dipgList[i]);
			if(dipgList[i] < 0){
				srcL.remove(chkval);
			}else{
				if(!removeIds.contains(chkval)){
					dstL.add(dipgList[i]);
				}
			}
		}
	}
	
	return new Object[]{srcL,dstL};
	}
    
    
public static void refreshExculdeIPIdsInMemory(){
    	// Replaces the whole Vector reference, so readers see either the old list or the new one.
    	Vector exIPIds = getExculdedIPGrpIdsFromDB();
	exludeIPGrpIds = exIPIds;
}
    
 /**
  * Gathers IDs of enabled groups matching each exclude criterion in turn. A group can appear once
  * per criterion it matches, so the Vector may hold duplicates.
  */
 private static Vector getExculdedIPGrpIdsFromDB() {
    	String ipGroupTable = "IPGroups";
	String addressTable = "GrpIPAddress";
	String networkTable = "GrpIPNetwork";
	String rangeTable = "GrpIPRange";
	Vector excludeIPIds = new Vector(); 
	
	SelectQuery ipgInfo = new SelectQueryImpl(new Table(ipGroupTable));
	ipgInfo.addSelectColumn(new Column(null, "*"));
	String[] joinCols = {"IP_GROUP_ID"};
	ipgInfo.addJoin(new Join(ipGroupTable, addressTable, joinCols, joinCols, 1));
	ipgInfo.addJoin(new Join(ipGroupTable, networkTable, joinCols, joinCols, 1));
	ipgInfo.addJoin(new Join(ipGroupTable, rangeTable, joinCols, joinCols, 1));
	Criteria enableCri = new Criteria(new Column(ipGroupTable, "IP_GROUP_STATE"), new Integer(NFGroupManager.IP_GROUP_ENABLED), 0);
	Criteria excludeCriB = new Criteria(new Column(addressTable, "EXCL"), new Integer(1), 0);
	Criteria excludeCriC = new Criteria(new Column(networkTable, "EXCL"), new Integer(1), 0);
	Criteria excludeCriD = new Criteria(new Column(rangeTable, "EXCL"), new Integer(1), 0);
	ipgInfo.setCriteria(enableCri);
	
	try{
		DataObject queryDataObj = NetFlowPersistenceRemote.getPersistence().get(ipgInfo);
		Iterator idItr = queryDataObj.getRows(ipGroupTable, excludeCriB);
		while (idItr.hasNext()) {
				Row ipGrp = (Row)idItr.next();
				Integer ipId = (Integer)ipGrp.get("IP_GROUP_ID");
				excludeIPIds.add(ipId);
		}
		idItr = queryDataObj.getRows(ipGroupTable, excludeCriC);
		while (idItr.hasNext()) {
				Row ipGrp = (Row)idItr.next();
				Integer ipId = (Integer)ipGrp.get("IP_GROUP_ID");
				excludeIPIds.add(ipId);
		}
		idItr = queryDataObj.getRows(ipGroupTable, excludeCriD);
		while (idItr.hasNext()) {
				Row ipGrp = (Row)idItr.next();
				Integer ipId = (Integer)ipGrp.get("IP_GROUP_ID");
				excludeIPIds.add(ipId);
		}
		
	}catch(Exception excep){
		excep.printStackTrace();
		}
	catch(Throwable e){}
	return excludeIPIds;
    }

	/**
	 * Deletes chart images left in the JVM temp directory. A directory that cannot be listed gives
	 * null, and the loop's exception is caught.
	 */
	public void cleanupchartPNGfiles() {
		try {
			File file = new File(System.getProperty("java.io.tmpdir"));
			File[] fNames = file.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					if (name.startsWith("myChart") || name.startsWith("pieChart")|| name.startsWith("appChart")) {
						return true;
					} else {
						return false;
					}
				}
			});
			for (int i = 0; i < fNames.length; i++) {
				fNames[i].delete();
			}
		} catch (Exception e) {
			nfLogger.severe("Exception while deleting the PNG files - Exception trace continues");
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes generated IPSLA images whose names start with "netflow"; a missing folder is
	 * skipped.
	 */
	public void cleanupIPSLAPNGfiles(){
		try{			
			File file = new File(System.getProperty("server.home") + File.separator+ "webapps" + File.separator+"netflow" + File.separator+ "images" + File.separator+ "ipsla");
			File[] fNames = file.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					if (name.startsWith("netflow")) {
						return true;
					} else {
						return false;
					}
				}
			});
			if(fNames != null){							
				for (int i = 0; i < fNames.length; i++) {
					fNames[i].delete();
				}
			}
		} catch (Exception e) {
			nfLogger.severe("Exception while deleting the ipsla files - Exception trace continues");
			e.printStackTrace();
		}
	}

	/**
	 * Reads the DBName from the persistence configuration, publishes it as the dbType system
	 * property, then sets the SQL dialect and the connection details. When reading fails,
	 * "postgres" is returned without setting anything.
	 */
	public static String setSystemVariableForDBType() {
		String dbServerType = "postgres";
		try {
			/**
			 * Here will set netflow dbtype to system property.
			 */
			
			dbServerType = NetFlowUtil.getActiveDBName();
			nfLogger.info("The dbServerType in netflowUtil is "
					+ dbServerType);
			System.setProperty("dbType", dbServerType);
			setDBParameters(dbServerType);
			setDBDetails(dbServerType);
		} catch (Exception e) {
			nfLogger
					.severe("Exception while setting the value in the system variable dbtype");
			e.printStackTrace();
		}
		return dbServerType;
	}

	public static String getActiveDBName() {
		return PersistenceInitializer.getConfigurationValue("DBName");
	}

	public static void setNotifyFlRate() {
		// An unparsable Notify_FlowRate falls back to 10000. flowResetTime1 is reset to now in
		// every case, starting the last-hour window.
		if (System.getProperty("Notify_FlowRate") != null) {
			try {
				maxFlowRate = Integer.parseInt(System.getProperty("Notify_FlowRate"));
			} catch (Exception ex) {
				ex.printStackTrace();
				maxFlowRate = 10000;
			}
			Logger.getLogger(NetFlowService.class.getName()).log(Level.INFO, "NetFlowUtil.maxFlowRate is set to " + maxFlowRate);
		}
		flowResetTime1 = System.currentTimeMillis();

	}
	
	/**
	 * Publishes connection details as system properties for the active database, parsed from its
	 * JDBC URL. For mysql and postgres, the URL split on ':' must give "//host" third and
	 * "port/database" fourth: pieces jdbc, postgresql, //h, 5432/nf give HOST h, PORT 5432 and
	 * DATABASE nf. It throws when database_params.conf is missing.
	 */
	public static void setDBDetails(String serverType) throws Exception
    {
		String separator = File.separator;
    	LinkedHashMap lhl = new LinkedHashMap();
    	String serverHome = System.getProperty("server.home");

		if (serverHome == null) {
			serverHome = System.getProperty("user.dir") + separator + "..";
		}

        String dbfile = serverHome + separator + "conf" + separator + "database_params.conf";
    
        if (new File(dbfile).isFile() == false) 
        {
            throw new Exception("database_params.conf file not found ["+dbfile+"]");
        }
        ConnectionUtil.parseDSFile();
        String connectionUrl = ConnectionUtil.getConnectionURL();
        String userName = ConnectionUtil.getUserName();
        String pwd = ConnectionUtil.getPassword();
        String mysqlUrl = ConnectionUtil.getMYSQLUrl();
        String mysqluser = ConnectionUtil.getMYSQLUser();
        String mysqlpwd = ConnectionUtil.getMYSQLPwd();
        String mssqlUrl = ConnectionUtil.getMSSQLUrl();
        String mssqluser = ConnectionUtil.getMSSQLUser();
        String mssqlpwd = ConnectionUtil.getMSSQLPwd();
        String postgresUrl = ConnectionUtil.getPOSTGRESUrl();
        String postgresuser = ConnectionUtil.getPOSTGRESUser();
        String postgrespwd = ConnectionUtil.getPOSTGRESPwd();
        
        if("mysql".equals(serverType))
        {
        	connectionUrl= mysqlUrl;
        	String[] tmp = connectionUrl.split(":");
        	 //host details
        	System.setProperty("HOST", tmp[2].substring(2)); 
        	 //port and dbname details
    		tmp = tmp[3].split("/");
    		System.setProperty("PORT", tmp[0]);
    		System.setProperty("DATABASE", tmp[1]);
    		userName= mysqluser;
    		pwd= mysqlpwd;
        }
        else if("postgres".equals(serverType))
        {
        	connectionUrl= postgresUrl;
        	String[] tmp = connectionUrl.split(":");
       	 	//host details
       		System.setProperty("HOST", tmp[2].substring(2)); 
       	 	//port and dbname details
       		tmp = tmp[3].split("/");
       		System.setProperty("PORT", tmp[0]);
       		System.setProperty("DATABASE", tmp[1]);
       		userName= postgresuser;
       		pwd= postgrespwd;
        }
        else if("mssql".equals(serverType))
        {
        	connectionUrl= mssqlUrl;
        	// The mssql URL carries one more ':'-separated piece before the host. The fifth piece
        	// is "port;Key=value;..." and is read for DatabaseName, Domain and instanceName.
        	String[] tmp = connectionUrl.split(":");
        	//serverName details
       		System.setProperty("SERVERNAME", tmp[3].substring(2)); 
       		// set authentication type of db is windows or mixed mode
       		System.setProperty("isWinAuthType",getAuthenticationType(connectionUrl));
                	 	//port and dbname details
       		tmp = tmp[4].split(";");
       		System.setProperty("PORT", tmp[0]);
       		for(int i=1; i< tmp.length; i++)
       		{
       			String[] tmp1 = tmp[i].split("=");
       			if("DatabaseName".equals(tmp1[0]))
       				System.setProperty("DATABASE", tmp1[1]);
                else if("Domain".equals(tmp1[0]))
       				System.setProperty("DOMAIN_NAME", tmp1[1]);
       			if("instanceName".equals(tmp1[0]))
                        setInstanceName(tmp1[1]);
       		}
       		userName= mssqluser;
       		pwd= mssqlpwd;
         }
         // A null user or password is published as the empty string.
         if(userName != null)
         {
        	 System.setProperty("USER", userName);
         }
         else
        	 System.setProperty("USER", "");
         if(pwd != null)
         {
        	 System.setProperty("PASSWORD", pwd);
         }
         else
        	 System.setProperty("PASSWORD", "");
        // Other database types leave DATABASE as it was, so dbName may be null or stale here.
        dbName = System.getProperty("DATABASE");
        nfLogger.log(Level.INFO,"Database name is set to "+dbName);
    }
 
	 private static void setInstanceName(String instanceName){
           // The default instance name becomes "", and any other is prefixed with a backslash so
           // it can follow the server name directly.
           if ("MSSQLSERVER".equals(instanceName)) instanceName = "";
           else instanceName = "\\" + instanceName;                        
           System.setProperty("instanceName",instanceName); 
    }
    	
	 /**
	  * "true" marks Windows authentication, chosen when the URL contains "Domain=".
	  */
	 private static String getAuthenticationType(String connectionUrl){
       String isWinAuthType="false";
		try{
			if(connectionUrl.indexOf("Domain=") !=-1)
				isWinAuthType="true";
			}catch(Exception e){
				e.printStackTrace();
			}
		return isWinAuthType;
	}
	 
	 /**
	  * Creates the database master key, the certificate and the symmetric key used for RADIUS
	  * settings, each only when its catalog query finds none. A version string containing "2000"
	  * skips all of it. That is also the default when the version query fails.
	  */
	 public static void createMasterKeyAndCertificate()
		{
		    String version = NetFlowUtil.getTheDBVersion();
		    nfLogger.info("The version is "+ version);
		    if(version.indexOf("2000") != -1)
		    {
		    	nfLogger.info("The Radius Server Settings is not Supported by this Version of SQL Server");
		    }
		    else
		    {
			ResultSet rs = null;
			Statement stmt = null;
			Connection conn = null;
			try{

			conn = com.adventnet.db.api.RelationalAPI.getInstance().getConnection();
			stmt = conn.createStatement();
			rs = stmt.executeQuery("select * from sys.symmetric_keys where name = '##MS_DatabaseMasterKey##'");
			if(!rs.next()){					
			stmt.execute("CREATE MASTER KEY ENCRYPTION BY PASSWORD = 'MASTER_KEY_PASSWORD'");
			}
			rs.close();
			rs = stmt.executeQuery("select * from sys.certificates where name = 'NFARADIUSCER'");
			if(!rs.next()){
			stmt.execute("CREATE CERTIFICATE NFARADIUSCER  WITH SUBJECT = 'RadiusSettings'");
			}
			rs.close();
			rs = stmt.executeQuery("select * from sys.symmetric_keys where name = 'NFA_RAD_KEY'");
			if(!rs.next()){
			stmt.execute("CREATE SYMMETRIC KEY NFA_RAD_KEY WITH ALGORITHM = TRIPLE_DES  ENCRYPTION BY CERTIFICATE NFARADIUSCER");
		     }
			 }
			  catch(Exception e){
				  nfLogger.severe("exception occoured while creating a master key "+ e.getMessage());
					e.printStackTrace();
				}finally{
					try{if(rs != null)rs.close();if(stmt != null)stmt.close();if(conn != null)conn.close();}catch(Exception e){}
				}
		    }
		}
	 
	 /**
	  * Returns the six characters that follow the product name in the version banner, trimmed, or
	  * "2000" when the query fails.
	  */
	 private static String getTheDBVersion()
		{
		    String version="2000";
		    ResultSet rs = null;
			Statement stmt = null;
			Connection conn = null;
		    String query = "select @@version";
			try{
				conn= com.adventnet.db.api.RelationalAPI.getInstance().getConnection();
				stmt = conn.createStatement();
		        rs = stmt.executeQuery(query);
		        if(rs.next())
		        	version = rs.getString(1);
		        int index = version.indexOf(("Microsoft SQL Server")) + ("Microsoft SQL Server").length();
		        version = version.substring(index, (index+6));
			}
			catch(Exception e){
			nfLogger.severe("exception while retreving the mssql version "+ e.getMessage());
			e.printStackTrace();
		}finally{
			try{if(rs != null)rs.close();if(stmt != null)stmt.close();if(conn != null)conn.close();}catch(Exception e){}
		}
		    return version.trim();
		}
	 
	 private static void setBetweenGroups(int grpID, int from_id, int to_id)
	 {
	     Vector<Integer> idVect = new Vector<Integer>();
	     idVect.add(from_id);
	     idVect.add(to_id);
	     // Replaces any earlier pair for the group.
	     NetFlowUtil.betweenIPMap.put(grpID, idVect);
	 }
	
	 
	    /**
	     * Resolves "between" groups in place on the caller's lists. For each group g (from f to
	     * t): if the source has f and the destination has t, g leaves the destination; in the
	     * reverse case g leaves the source; otherwise g leaves both. f and t then leave both
	     * lists. Example: g 9 (1 to 2), source [1, 9] and destination [2] end as [9] and [].
	     */
	    public static ArrayList getBetweenTraffic(ArrayList srcL, ArrayList dstL)
	    {
	 //Removes the between groups and their member groups from the source and destination lists
	 ArrayList totalList = new ArrayList();
	 ArrayList sourceList = new ArrayList();
	 ArrayList destList = new ArrayList();
	     if(srcL != null)
		 sourceList = srcL;
	     if(dstL != null)
		 destList = dstL; 
	 try{
	     for(Iterator itr = NetFlowUtil.betweenIPMap.keySet().iterator(); itr.hasNext();)
	     {
	         int group_id = (Integer)itr.next();
	         Vector idVect = (Vector)NetFlowUtil.betweenIPMap.get(group_id);
	         int from_id = (Integer)idVect.get(0);
	         int to_id = (Integer)idVect.get(1);
		 if(sourceList.contains(from_id) && destList.contains(to_id))
		 {
		     destList.remove((Integer)group_id);
		 }
		 else if(sourceList.contains(to_id) && destList.contains(from_id))
		 {
		     sourceList.remove((Integer)group_id);
		 }
	         else
		 {
		     sourceList.remove((Integer)group_id);
		     destList.remove((Integer)group_id);
		 }
	     destList.remove((Integer)from_id);
	     sourceList.remove((Integer)from_id);
	 
	     destList.remove((Integer)to_id);
	     sourceList.remove((Integer)to_id);
		 
	     }
	     totalList.add(sourceList);
	     totalList.add(destList);
	 }catch(Exception ee)
	 {
	     ee.printStackTrace();
	 }
	 return totalList;
	    }
	
	/**
	 * Adds and scans a new v1/v2c router with the static default write community. It returns null,
	 * without touching the database, when the IP is already cached.
	 */
	public Router addRouterToDB(String ip, String community, int port, int flow) {
		Router router = null;
		nfLogger.info("String ip : "+ip+"\tcomm : "+community+"\tport :"+port);
		synchronized (routerHash) {
		if (routerHash.containsKey(ip)) {
			nfLogger.info("Router Already Exist");
		} else {
			int routerId = addToRouterTable(ip, community, port, writeCommunity, flow);
			router = new Router(ip, routerId, community, port,0,  writeCommunity);
			router.flowType = flow;
			routerHash.put(ip, router);
			mapRouterID(routerId, ip);
			scanRouter(ip, community, port);
		}
		}
		return router;
	}

	/**
	 * The v3 overload: the credential is stored through addToRouterTable and used for the scan.
	 */
	public Router addRouterToDB(String ip, String community, int port, int flow, Snmpv3Credential v3Credential) {
		Router router = null;
		nfLogger.info("String ip : "+ip+"\tcomm : "+community+"\tport :"+port);
		synchronized (routerHash) {
		if (routerHash.containsKey(ip)) {
			nfLogger.info("Router Already Exist");
		} else {
			int routerId = addToRouterTable(ip, community, port, writeCommunity, flow, v3Credential);
			router = new Router(ip, routerId, community, port, 0, v3Credential);
			router.flowType = flow;
			routerHash.put(ip, router);
			mapRouterID(routerId, ip);
			scanRouter(ip, community, port, v3Credential);
		}
		}
		return router;
	}

	/**
	 * Add an interface to the database and set its status.
	 */
	public int addIfToDB(Router router, int ifIndex, String snmp_descr, long time) {
		// An interface ID of 0 means the insert failed; the SNMP status probe and the cache
		// mapping are then skipped.
		int routerId = router.id;
		int interfaceId = 0;
		interfaceId = addInterfaceDB(routerId, ifIndex, snmp_descr, time);
		if(interfaceId!=0){
			NetFlowCacheMgr.getSingletonInstance().addToIntrfcRouterIDHash(interfaceId, routerId);
			if(router.v3Credential != null) {
				setInterfaceStatus(router.ipAddress, interfaceId, ifIndex, router.community, router.snmpPort, router.v3Credential);
			} else {
				setInterfaceStatus(router.ipAddress, interfaceId, ifIndex, router.community, router.snmpPort);
			}
		}
		nfLogger.info("interface added...");
		return interfaceId;
	}
		
	/**
	 * Probes the interface's admin status over SNMP and stores it in the interface's status entry.
	 * Interfaces without an entry are only logged.
	 */
	public void setInterfaceStatus(String routerIP, int interfaceID, int interfaceIndex, String snmpComm, int snmpPort, Snmpv3Credential v3Credential) {
		nfLogger.info("setting interface status ");
		try {
			InterfaceDetails ifDetails = (InterfaceDetails) statusHash.get(interfaceID);
			if (ifDetails != null) {
				ifDetails.status = checkInterfaceStatus(routerIP, interfaceIndex, snmpComm, snmpPort, v3Credential);
				statusHash.put(interfaceID, ifDetails);
			} else {
				nfLogger.info("no entry in status hash");
			}
		} catch (Exception er) {
			nfLogger.severe("error in setting interfaceStatus" + er);
		}
	}
	
		
	public void setInterfaceStatus(String routerIP, int interfaceID, int interfaceIndex, String snmpComm, int snmpPort) {
		nfLogger.info("setting interface status ");
		try {
			InterfaceDetails ifDetails = (InterfaceDetails) statusHash.get(interfaceID);
			if (ifDetails != null) {
				ifDetails.status = checkInterfaceStatus(routerIP, interfaceIndex, snmpComm, snmpPort);
				statusHash.put(interfaceID, ifDetails);
			} else {
				nfLogger.info("no entry in status hash");
			}
		} catch (Exception er) {
			nfLogger.info("error in setting interfaceStatus" + er);
		}
	}
		
	/**
	 * Return status of interface
	 * 
	 * Method: SNMP request for ifAdminStatus interface variable
	 */
	public int checkInterfaceStatus(String routerIP, int interfaceIndex, String snmpComm, int snmpPort){
		// A blocking SNMP GET. Status is the number returned, or 3 when there is no reply or the
		// reply is not a number.
		SnmpTarget target = new SnmpTarget();
	    target.setTargetHost(routerIP);
	    target.setCommunity(snmpComm);
	    target.setTargetPort(snmpPort);
	    String oid = "2.2.1.7." + interfaceIndex; //ifAdminStatus
	    target.setObjectID(oid);
	    String result = target.snmpGet();
		nfLogger.info("result from snmpSupported is " + result);
		int status = 3; //no data
		if (result != null) {
			try {
				status = Integer.parseInt(result);
			}catch(NumberFormatException nfe){
				nfLogger.info(" Unknown result while snmp ping of interface status"+nfe);
			
			}
		}
		return status;
	}

	/**
	 * Applies UI.properties when the file exists; each missing key means true. A missing file
	 * leaves the current values unchanged.
	 */
	public void loadUIProperties() {
		File uipropsFile = new File(
				System.getProperty("server.home") + File.separator + "conf"
						+ File.separator + "netflow" + File.separator
						+ "UI.properties");
		if(uipropsFile.exists())
		{
			Properties it360Props = new Properties();
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(uipropsFile);
				it360Props.load(fis);
				showAdminTab = Boolean.parseBoolean(it360Props.getProperty(
						"showAdminTab", "true"));
				showAdminTree = Boolean.parseBoolean(it360Props.getProperty(
						"showAdminTree", "true"));
				showClientHeader = Boolean.parseBoolean(it360Props.getProperty(
						"showClientHeader", "true"));
				showAdminBreadcrumb = Boolean
						.parseBoolean(it360Props.getProperty(
								"showAdminBreadcrumb", "true"));
				showGoogleMap = Boolean.parseBoolean(it360Props.getProperty(
						"showGoogleMap", "true"));
				showClientFooter = Boolean.parseBoolean(it360Props.getProperty(
						"showClientFooter", "true"));
			} catch (Exception ee) {
				nfLogger.severe("Cant able to get UI Properties");
			} finally {
				try {
					if (fis != null) {
						fis.close();
					}
				} catch (Exception ee) {
				}
			}
		}
	}
	
	/**
	 * Starts a fresh policy DataObject for the router and deletes the router's QosIdGen rows.
	 */
	public void initializeDO(int routerId){
		try{
			DataObject policyDataObject = NetFlowPersistenceRemote.getPersistence().constructDataObject();
			dataObjectHash.put(routerId,policyDataObject);
			removeExistingEntry(routerId);
		}
		catch(Exception er){
			nfLogger.severe("Error while initializing DO "+er);
		}
	}

	/**
	 * routerId is not used; the DataObject is written as an update.
	 */
	public void writeDataObject(int routerId, DataObject policyDataObject){
		try{
			boolean deleted = false;
				NetFlowPersistenceRemote.getPersistence().update(policyDataObject);
		}
		catch(Exception er){
			nfLogger.severe("Error while appending data object..."+er);
		}
	}
	
	public DataObject getPolicyObject(int routerId){
		return dataObjectHash.get(routerId);
	}
	
	public boolean removeExistingEntry(int rID){
		 boolean deleted = false;
		 try {
				 Criteria delCriteria = new Criteria(new Column("QosIdGen", "ROUTER_ID"), new Long(rID), EQUAL);
				 DataAccess.delete(delCriteria);
				 deleted = true;
		 }
		 catch(Exception ee){
			ee.printStackTrace();
		 }
		 return deleted;	
	}

	/**
	 * Builds the QoS poll result for one request ID. For status 0 or 2, with a known QosRouter,
	 * the text gets ",time" plus ",ifID,inPolicy,outPolicy" per interface that has policies. A
	 * missing direction is written as "Not Available" and stored as a policy row. The text goes to
	 * QosAction.reqStat and the Vector [router, community, port, flag, time, policy DataObject] to
	 * qosConfigHash.
	 */
	public static void InformAndUpdateQosStatus(String routID, String community, int port, Long reqID, byte qosStatus) {
		int rid = Integer.parseInt(routID);
		Vector policyVector = new Vector();
		policyVector.add(routID);
		policyVector.add(community);
		policyVector.add(new Integer(port));

		StringBuffer res = new StringBuffer();
		Map<Integer, Set> idToPolicyHash = null;

		QosRouter qosRouter = null;
		res.append("");
		if (qosStatus == 0 || qosStatus == 2) {
			qosRouter = QosUtil.getInstance().getQosRouter(Integer.parseInt(routID));
			if (qosRouter != null) {
				idToPolicyHash = qosRouter.getIDToPolicyHash();
			}
			long time = System.currentTimeMillis();
			Statement stmt = null;
			Connection con = null;
			ResultSet rs = null;
			try {
				con = RelationalAPI.getInstance().getConnection();
				stmt = con.createStatement();

				setLastQoSUpdateTime(time, Integer.parseInt(routID));

				boolean supfirst = true;
				long updatedTime = time;
				// With no cached QoS router, the flag is 1 and the text is "1,time".
				if (idToPolicyHash == null) {
					policyVector.add(new Integer(1));
					policyVector.add(new Long(updatedTime));

					res.append("1,");
					res.append(updatedTime);
				} else {
					res.append(",");
					res.append(updatedTime);
					policyVector.add(new Integer(0));

					policyVector.add(new Long(updatedTime));
					Map<Long, ServicePolicy> servicePolicyHash = qosRouter.getServiceHash();

					rs = stmt.executeQuery("select INTERFACE_ID from NetFlow_Interface where ROUTER_ID='" + routID + "'");
					Vector ht = new Vector();
					while (rs.next()) {
						ht.add(new Integer(rs.getInt("INTERFACE_ID")));
					}
					for (int i = 0; i < ht.size(); i++) {
						Set<Long> list = idToPolicyHash.get(ht.get(i));

						if (list == null) {
							continue;
						}
						Iterator itr = list.iterator();
						int size = list.size();
						String first = "";
						String second = "";
						while (itr.hasNext()) {
							long policyID = ((Long) itr.next()).longValue();
							ServicePolicy servicePolicy = servicePolicyHash.get(new Long(policyID));
							String policyName = servicePolicy.getName();
							DataObject policyNotAvail = null;
							Row policyIdRow = null;
							Row policyRow = null;
							// An interface with a single policy gets a placeholder "Not Available"
							// row for the opposite direction. Direction 1 fills the first slot,
							// and any other value fills the second.
							if (size == 1) {
								try {
									policyNotAvail = NetFlowPersistenceRemote.getPersistence().constructDataObject();
									policyIdRow = new Row("QosIdGen");
									policyIdRow.set("INTERFACE_ID", new Integer(servicePolicy.getInterfaceID()));
									policyIdRow.set("ROUTER_ID", routID);
									policyNotAvail.addRow(policyIdRow);
									policyRow = new Row("QosConfigPolicyDetails");
									policyRow.set("POLICY_ID", policyIdRow.get("POLICY_ID"));
									policyRow.set("POLICY_NAME", "Not Available");
								} catch (Exception er) {
									nfLogger.severe("error caught while adding no policy avail status.." + er);
								}
							}
							if (servicePolicy.getPolicyDirection() == 1) {
								first = policyName;
								if (size == 1) {
									second = "Not Available";
									try {
										policyRow.set("POLICY_DIRECTION", new Integer(2));
										policyNotAvail.addRow(policyRow);
										getInstance().writeDataObject(rid, policyNotAvail);
									} catch (Exception er) {
										nfLogger.severe("error caught while adding no policy avail statusTA.." + er);
									}
								}
							} else {
								if (size == 1) {
									first = "Not Available";
									policyRow.set("POLICY_DIRECTION", new Integer(1));
									policyNotAvail.addRow(policyRow);
									getInstance().writeDataObject(rid, policyNotAvail);
								}
								second = policyName;
							}

						}
						res.append("," + ht.get(i) + "," + first + "," + second);
					}
					// Holds the DataObject from initializeDO, or null when it was not run for this
					// router.
					policyVector.add(getInstance().getPolicyObject(rid));

				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				try {
					if (rs != null) {
						rs.close();
					}
					if (stmt != null) {
						stmt.close();
					}
					if (con != null) {
						nfLogger.info("connection closed");
						con.close();
					}
				} catch (Exception e) {
					nfLogger.severe("Exception in NetFlowUtil  InformAndUpdateQosStatus ::" + e.getMessage());
				}
			}
		} else {
			// Any other status is passed on as a single byte after port.
			policyVector.add(new Byte(qosStatus));
		}
		nfLogger.fine("Going to update the qosConfig status for request : " + reqID + "policy vec. : " + policyVector);
		QosAction.reqStat.put(reqID, res);
		updateQosConfigHash(reqID, policyVector);

	}

	/**
	 * Swap-and-return: each entry is handed out once, and entries added after the swap go to the
	 * new table.
	 */
	public static Hashtable getQosConfigHash() {
		Hashtable temp = null;
		synchronized (qosConfigHash) {
			temp = qosConfigHash;
			qosConfigHash = new Hashtable();
		}
		return temp;
	}

	public static void updateQosConfigHash(Long id, Vector policyVector) {
		try {
			synchronized (qosConfigHash) {
				qosConfigHash.put(id, policyVector);
			}
		} catch (Exception er) {
			nfLogger.severe("error while updating qosConfigHash" + er);
		}
	}

	/**
	 * Updates the router's QosPolicyUpdateTime row, or adds one when none exists.
	 */
	public static void setLastQoSUpdateTime(long updatedTime, int rID) {
		try {
			Criteria cri = new Criteria(new Column("QosPolicyUpdateTime", "ROUTER_ID"), rID, QueryConstants.EQUAL);
			DataObject dobj = DataAccess.get("QosPolicyUpdateTime", cri);
			Iterator rows = dobj.getRows("QosPolicyUpdateTime");
			if (rows.hasNext()) {
				Row policyIdRow = (Row) rows.next();

				policyIdRow.set("UPDATE_TIME", new Long(updatedTime));
				dobj.updateRow(policyIdRow);
				DataAccess.update(dobj);
			} else {
				dobj = NetFlowPersistenceRemote.getPersistence().constructDataObject();
				Row policyIdRow = new Row("QosPolicyUpdateTime");
				policyIdRow.set("ROUTER_ID", new Integer(rID));
				policyIdRow.set("UPDATE_TIME", new Long(updatedTime));
				dobj.addRow(policyIdRow);
				NetFlowPersistenceRemote.getPersistence().add(dobj);
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		}

	}

	/**
	 * Same probe as the other overload. With a v3 credential, the target loads SNMP v3 users from
	 * the database and uses the credential's user and context.
	 */
	public int checkInterfaceStatus(String routerIP, int interfaceIndex, String snmpComm, int snmpPort,
			Snmpv3Credential v3Credential) {
		SnmpTarget target = new SnmpTarget();
		target.setTargetHost(routerIP);
		if (v3Credential != null) {
			try {
				target.setSnmpVersion(3);
				target.setV3DatabaseFlag(true);

				Vector vector = connection.getConnection();
				String driverName = (String) vector.get(2);
				String dbURL = (String) vector.get(1);
				String user = (String) vector.get(3);
				String password = (String) vector.get(4);

				target.initJdbcParams(driverName, dbURL, user, password);

				target.setPrincipal(v3Credential.userName);
				target.setContextName(v3Credential.contextName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			target.setCommunity(snmpComm);
		}

		target.setTargetPort(snmpPort);
		String oid = "2.2.1.7." + interfaceIndex;
		target.setObjectID(oid);
		String result = target.snmpGet();
		int status = 3;
		if (result != null) {
			try {
				status = Integer.parseInt(result);
			} catch (NumberFormatException nfe) {
				nfLogger.severe(" Unknown result while snmp ping of interface status" + nfe);
			}
		}
		return status;
	}

	/**
	 * Parses NfaNbarAppNames.xml with external entities off and maps each NbarApp element's
	 * NBARAPP_ID to NBARAPP_NAME, both as strings. Errors are logged at INFO, keeping whatever was
	 * loaded before.
	 */
	private static void loadNbarAppInMem() {
		String fileName = System.getProperty("server.home") + File.separator + "conf" + File.separator + "netflow"
				+ File.separator + "NfaNbarAppNames.xml";
		String id = "";
		String name = "";
		try {
			File file = new File(fileName);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(file);
			doc.getDocumentElement().normalize();

			NodeList nodeLst = doc.getElementsByTagName("NfaNbarAppNames");

			for (int s = 0; s < nodeLst.getLength(); s++) {
				Node fstNode = nodeLst.item(s);
				if (fstNode.getNodeType() == Node.ELEMENT_NODE) {
					Element fstElmnt = (Element) fstNode;
					NodeList fstNmElmntLst = fstElmnt.getElementsByTagName("NbarApp");

					for (int j = 0; j < fstNmElmntLst.getLength(); j++) {
						Element fstNmElmnt = (Element) fstNmElmntLst.item(j);
						id = fstNmElmnt.getAttribute("NBARAPP_ID");
						name = fstNmElmnt.getAttribute("NBARAPP_NAME");
						nbarAppHash.put(id, name);
					}
				}
			}
			nfLogger.info("nbarAppHash = " + nbarAppHash);

		} catch (Exception e) {
			nfLogger.info("Exception caught while loading NbarAppInMem = " + e);
		}

	}

	private static void loadDefIpGroups(String localeval, File chkFile) {
		String filen = "defaultipGroup.xml";
		// Picks the file by locale: "ja", anything containing "zh" (so "zh_TW" too), "ko", or the
		// default. localeval must be non-null.
		if (localeval.equalsIgnoreCase("ja")) {
			filen = "ja_defaultipGroup.xml";
		} else if (localeval.indexOf("zh") != -1) {
			filen = "zh_cn_defaultipGroup.xml";
		} else if (localeval.equalsIgnoreCase("ko")) {
			filen = "ko_defaultipGroup.xml";
		}
		String fname = System.getProperty("server.home") + File.separator + "troubleshooting" + File.separator + filen;
		try {

			Class ldGrp = Class.forName("com.adventnet.netflow.ipgroup.LoadIPGrp");
			Class[] aParams = { String.class };
			Object aO = ldGrp.newInstance();
			Method aM = ldGrp.getMethod("loadGroups", aParams);
			Object[] aOA = { fname };
			// The loader is found by reflection and given the full file path.
			aM.invoke(aO, aOA);

		} catch (Exception e) {
			nfLogger.severe("Exception caught while loading ipGrp " + e);
		} finally {
			try {
				// The marker is created even when loading failed, so the defaults are tried once
				// per installation.
				chkFile.createNewFile();
			} catch (Exception ee) {
				nfLogger.severe("Exeption creating chkdefip.log file " + ee);
			}

		}

	}

	/**
	 * Stores the interface IP for (router, index), updating an existing row or adding a new one to
	 * the fetched DataObject.
	 */
	public void addIndexIpToDB(int interfaceIndex, String ipAddress, int routerID) {
		try {
			Criteria cri = new Criteria(new Column("InterfaceIPAddress", "ROUTER_ID"), new Integer(routerID),
					QueryConstants.EQUAL);
			Criteria cri1 = new Criteria(new Column("InterfaceIPAddress", "INTERFACE_INDEX"), new Integer(
					interfaceIndex), QueryConstants.EQUAL);
			DataObject dobj = DataAccess.get("InterfaceIPAddress", cri.and(cri1));
			Iterator rows = dobj.getRows("InterfaceIPAddress");
			if (rows.hasNext()) {
				Row row = (Row) rows.next();
				row.set("INTERFACE_IPADDRESS", ipAddress);
				dobj.updateRow(row);
				DataAccess.update(dobj);
			} else {
				Row interfaceRecord = new Row("InterfaceIPAddress");
				interfaceRecord.set("ROUTER_ID", new Integer(routerID));
				interfaceRecord.set("INTERFACE_INDEX", new Integer(interfaceIndex));
				interfaceRecord.set("INTERFACE_IPADDRESS", ipAddress);
				dobj.addRow(interfaceRecord);
				NetFlowPersistenceRemote.getPersistence().update(dobj);
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		}

	}

	/**
	 * Returns the decrypted write community of the router's SNMP connection. A null or empty
	 * stored value is returned unchanged, and "" when no mapping exists. With several rows the
	 * last one wins.
	 */
	public String getRouterWriteCommunity(int rid) {
		String wComm = "";
		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;
		Statement stmt1 = null;
		ResultSet rs1 = null;
		try {
			String query = "select SNMP_ID from Router_Snmp_Map where ROUTER_ID = " + rid;
			con = RelationalAPI.getInstance().getConnection();
			stmt = con.createStatement();
			rs = stmt.executeQuery(query);
			nfLogger.info("id query is : " + query);
			while (rs.next()) {

				String snmpID = rs.getString("SNMP_ID");
				String commQuery = "select WRITECOMMUNITY from Snmp_Connection where SNMP_ID = '" + snmpID + "'";
				nfLogger.info("id query is : " + commQuery);
				stmt1 = con.createStatement();
				rs1 = stmt1.executeQuery(commQuery);
				while (rs1.next()) {
					String writeComm = rs1.getString("WRITECOMMUNITY");
					if (writeComm == null || writeComm.equals("")) {
						wComm = writeComm;
					} else {
						wComm = decrypt(writeComm);
					}

				}
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		} finally {

			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
				if (rs1 != null) {
					rs1.close();
				}
				if (stmt1 != null) {
					stmt1.close();
				}
				if (con != null) {
					con.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return wComm;
	}

	/**
	 * Loads all mibs specified in the mibsToBeLoaded.conf file into the given
	 * target.
	 */
	public void addnewmibs(SnmpTarget target) {
		// Each child element's fileName attribute is appended to server.home and quoted before
		// being passed to loadMibs.
		try {
			String fileStr = System.getProperty("server.home") + File.separator + "conf" + File.separator + "netflow"
					+ File.separator + "mibsToBeLoaded.conf";
			File f = new File(fileStr);
			DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
			dbfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbfactory.setExpandEntityReferences(false);
			DocumentBuilder builder = dbfactory.newDocumentBuilder();
			Document doc = builder.parse(f);
			Element root = doc.getDocumentElement();
			root.normalize();
			NodeList dList = root.getChildNodes();
			int rootLength = dList.getLength();
			int count = 0;
			for (int i = 0; i < rootLength; i++) {
				Node e = dList.item(i);
				if (e.getNodeType() == Node.ELEMENT_NODE) {
					String fileName = ((Element) e).getAttribute("fileName");
					target.loadMibs("\"" + System.getProperty("server.home") + fileName + "\"");
				}
			}

		} catch (Exception e) {
			nfLogger.severe("Exception while writing the mibsToBeLoaded.conf file :" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Scan the router and then check for ipsla.
	 */
	public void scanRouterForIPSLA(String routerIP, String community, int snmpPort) {
		// A blocking check: the result goes to ipslaMap and the router row, and the interface IP
		// addresses are then read through GetPolicyInterface. On failure the map records false,
		// and the router row is left unchanged.
		try {
			SnmpTarget target = new SnmpTarget();
			target.setTargetHost(routerIP);
			target.setCommunity(community);
			target.setTargetPort(snmpPort);
			addnewmibs(target);
			boolean isIPSLAEnabled = ConfigureIPSLAMonitor.isIPSLAEnabledRouter(target);
			ipslaMap.put(routerIP, isIPSLAEnabled);
			updateRouterTable(routerIP, isIPSLAEnabled);
			try{
				GetPolicyInterface gpi = new GetPolicyInterface();
				gpi.populateInterfaceIp(".1.3.6.1.2.1.4.20.1.1",routerIP,community,snmpPort);
			}catch(Exception ee){
				ee.printStackTrace();
			}
		} catch (Exception e) {
			nfLogger.severe("Could not find the ipsla of the router : " + e.getMessage());
			ipslaMap.put(routerIP, false);
		}
	}

	
	/**
	 * Reads GenerationDate ("year-month-day") from nfa.properties as local midnight in ms. When
	 * the key is absent, or appL is true, it takes the date from the license module and writes it
	 * back to the file.
	 */
	public static void populateGenDateinProp(boolean appL){
		String fname = System.getProperty("server.home") + File.separator + "conf" + File.separator + "netflow"
				+ File.separator + "nfa.properties";
		try{
			File propFile = new File(fname);
			Properties p = new Properties();
			p.load(new FileInputStream(propFile));
			if(p.getProperty("GenerationDate") != null && appL == false){
				String[] date = p.getProperty("GenerationDate").split("-");
				// The deprecated Timestamp constructor wants year minus 1900 and a zero-based
				// month, hence the two subtractions.
				Timestamp gDate=new Timestamp(Integer.parseInt(date[0])-1900, Integer.parseInt(date[1])-1, Integer.parseInt(date[2]), 0, 0, 0, 0);
				genTime = gDate.getTime();
			}else{
				Properties gen = Wield.getInstance().getModuleProperties("LicenseDetails");
				if(gen != null && gen.getProperty("GenerationDate") != null){
					String[] date = gen.getProperty("GenerationDate").split("-");
					Timestamp gDate=new Timestamp(Integer.parseInt(date[0])-1900, Integer.parseInt(date[1])-1, Integer.parseInt(date[2]), 0, 0, 0, 0);
					genTime = gDate.getTime();
					p.setProperty("GenerationDate", gen.getProperty("GenerationDate"));
					p.store(new FileOutputStream(propFile), null);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("Exception while populating GenDate in About.properties "+e);
		}
	}
	/**
	 * Uses AmsExpiry from nfa.properties when present. Otherwise it copies the license's AMS
	 * Expiry into the file and memory, and leaves amsTime at 0 when the license has none.
	 */
	public static void populateAmsDateinProp()
	{
		String fname = System.getProperty("server.home")+File.separator+"conf"+File.separator+"netflow"+File.separator+"nfa.properties";
		try{
			File propFile = new File(fname);
			Properties p = new Properties();
			p.load(new java.io.FileInputStream(propFile));
			if(p.getProperty("AmsExpiry") == null)
			{
				Properties gen = Wield.getInstance().getModuleProperties("AMS");
				if(gen != null && gen.getProperty("Expiry") != null)
				{
					String[] date = gen.getProperty("Expiry").split("-");
					Timestamp gDate = new Timestamp((Integer.parseInt(date[0])-1900),(Integer.parseInt(date[1])-1),Integer.parseInt(date[2]),0,0,0,0);
					amsTime = gDate.getTime();
					p.setProperty("AmsExpiry", gen.getProperty("Expiry"));
					p.store(new java.io.FileOutputStream(propFile), null);
				}
			}
			else
			{
				String[] date = p.getProperty("AmsExpiry").split("-");
				Timestamp gDate = new Timestamp((Integer.parseInt(date[0])-1900),(Integer.parseInt(date[1])-1),Integer.parseInt(date[2]),0,0,0,0);
				amsTime = gDate.getTime();
			}
		}catch(Exception e)
		{
			e.printStackTrace();
			nfLogger.severe("Exception while populating GenDate in About.properties "+ e);
		}
	}
	
	/**
	 * Rebuilds the week-day arrays from ExcludeWeekdays, with Sunday as 1. Example:
	 * "friday,saturday" gives excluded {6,7}, included {1..5}, next days {2..6} and INC_WEEK_DAYS
	 * "1,2,3,4,5". A missing value writes "saturday,sunday" to the file, and the defaults stay.
	 */
	public static void populateExcludeWeekEnd()
	{
		String fname = System.getProperty("server.home")+File.separator+"conf"+File.separator+"netflow"+File.separator+"nfa.properties";
		try
		{
			File propFile = new File(fname);
			Properties p = new Properties();
			p.load(new java.io.FileInputStream(propFile));
			if(p.getProperty("ExcludeWeekdays") != null && !p.getProperty("ExcludeWeekdays").equals(""))
			{
				String[] excDays = p.getProperty("ExcludeWeekdays").split(",");
				String[] days = {"sunday","monday","tuesday","wednesday","thursday","friday","saturday"};
				int[] daysInt = {1,2,3,4,5,6,7};
				execWeekDays = new int[excDays.length];
				// Array sizes come from the count of names. A name matching no day leaves a 0 in
				// execWeekDays, and the include loop then overruns its array; the catch logs it
				// after the arrays were already partly replaced.
				incWeekDaysAll = new int[days.length - excDays.length];
				incWeekDaysPrev = new int[days.length - excDays.length];
				HashMap exDays = new HashMap();
				for(int i = 0; i < excDays.length; i++)
				{
					exDays.put(excDays[i].trim().toLowerCase(),excDays[i]);
				}
				String mmm = "";
				int cnt = 0;
				int exCnt = 0;
				for(int i = 1; i <= days.length; i++)
				{
					if(exDays.containsKey(days[i-1]))
					{
						execWeekDays[exCnt] = daysInt[i-1];
						exCnt++;
					}
					else
					{
						if(cnt != 0) {
							mmm = mmm + ",";
						}
						incWeekDaysAll[cnt] = daysInt[i-1];
						// The day after Saturday (7) wraps to Sunday (1).
						if(i == daysInt.length)
						{
							incWeekDaysPrev[cnt] = daysInt[0];
						}
						else
						{
							incWeekDaysPrev[cnt] = daysInt[i];
						}
						mmm = mmm + i;
						cnt++;
					}
				}
				INC_WEEK_DAYS = mmm;
			}
			else
			{
				p.setProperty("ExcludeWeekdays", "saturday,sunday");
				p.store(new java.io.FileOutputStream(propFile), null);
			}
		}
		catch(Exception e)
		{
			nfLogger.severe("Exception got while populate Exclude Weekend variables = "+e);
			e.printStackTrace();
		}
	}
	
	public static void populateIPV6RoutersMap(){
		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;
		try{
			con = RelationalAPI.getInstance().getConnection();
			stmt = con.createStatement();
			// Flow types 96, 98 and 94 are the IPv6, multicast IPv6 and ASA IPv6 constants. Rows
			// are appended, so repeating the call adds duplicates.
			String str = "select ROUTER_IP from NetFlow_Router where FLOW_TYPE in (96,98,94 )";
			rs = stmt.executeQuery(str);
			while(rs.next()){
				String rIP = rs.getString(1);
				ipV6Routers.add(rIP);
			}

		}
		catch(Exception ee){
			ee.printStackTrace();
		}
		finally
		{
			try{
				if(rs != null){
					rs.close();
				}
				if(stmt != null){
					stmt.close();
				}
				if(con != null){
					con.close();
				}
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}
	public static void populateASADevType(){
		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;
		try{
			con = RelationalAPI.getInstance().getConnection();
			stmt = con.createStatement();
			// ASA_ROUTER (95) and ASA_IPV6_ROUTER (94).
			String str = "select ROUTER_IP from NetFlow_Router where FLOW_TYPE in (95,94 )";
			rs = stmt.executeQuery(str);
			while(rs.next()){
				String rIP = rs.getString(1);
				asaHash.put(rIP,"true");
			}

		}
		catch(Exception ee){
			ee.printStackTrace();
		}
		finally
		{
			try{
				if(rs != null){
					rs.close();
				}
				if(stmt != null){
					stmt.close();
				}
				if(con != null){
					con.close();
				}
			}
			catch(Exception exec){
				exec.printStackTrace();
			}
		}
	}
	
	public static void populateMulticastRoutersMap(){
		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;
		try{
			con = RelationalAPI.getInstance().getConnection();
			stmt = con.createStatement();
			// MULTICAST_IPV4_ROUTER (97) and MULTICAST_IPV6_ROUTER (98).
			String str = "select ROUTER_IP from NetFlow_Router where FLOW_TYPE=97 OR FLOW_TYPE=98";
			rs = stmt.executeQuery(str);
			while(rs.next()){
				String rIP = rs.getString(1);
				muticastRouters.add(rIP);
			}
		}
		catch(Exception ee){
			ee.printStackTrace();
		}
		finally
		{
			try{
				if(rs != null){
					rs.close();
				}
				if(stmt != null){
					stmt.close();
				}
				if(con != null){
					con.close();
				}
			}
			catch(Exception exe){}
		}	
	}
	
	public static void setASARouter(String rIP,NFTableDef tblDef){
		// A router not yet marked ASA becomes ASA_IPV6 if it is already IPv6, otherwise plain ASA.
		if(!asaHash.containsKey(rIP)){
			if(isIPV6Routers(rIP)){
				updateIPV6ASARoutersInTable(rIP,tblDef);
			}
			else{
				updateASARoutersInTable(rIP,tblDef);
			}
		}
	}

	public static void setIPV6Routers(String rIP,NFTableDef newTblDef){
		// A router not yet IPv6 becomes ASA_IPV6 if it is already ASA, otherwise plain IPv6.
		if(!ipV6Routers.contains(rIP)){
			if(asaHash.containsKey(rIP)){
				updateIPV6ASARoutersInTable(rIP,newTblDef);
			}
			else{
				updateIPV6RoutersInTable(rIP,newTblDef);
			}
		}
	}
	
	// To set MediaNet type of routers in Netflow
	public static void setMediaNetRouters(String rIP,String isMedianet){
		// The first value recorded for a router stays.
		if(!medianetHash.containsKey(rIP)){
			medianetHash.put(rIP, isMedianet);
		}
	}
	
	// To set AppFlow type of routers in Netflow
	public static void setAppFlowRouters(String rIP,String isAppFlow)
	{
		if(!appHash.containsKey(rIP))
		{
			appHash.put(rIP,isAppFlow);
		}
	}
	
	public static void setAVCRouter(String rIP,String isAvc)
	{
		// Unlike the medianet and app setters, this one overwrites.
		avcRouterMap.put(rIP,isAvc);
	}
	
	public static void setMulticastRouters(String rIP,NFTableDef newTblDef)
	{
		// The multicast type chosen depends on whether the router is already IPv6.
		if(!muticastRouters.contains(rIP)){
			updateMulticastRoutersInTable(rIP,newTblDef);
		}
	}
	
	public static Vector getIPV6Routers(){
		return ipV6Routers;
	}

	public static boolean isIPV6Routers(String rIP){
		return ipV6Routers.contains(rIP);
	}

	public static void updateIPV6ASARoutersInTable(String rIP,NFTableDef newTblDef){
		updateRouterType(ASA_IPV6_ROUTER,rIP,newTblDef);
	}
	
	public static void updateASARoutersInTable(String rIP,NFTableDef newTblDef){
		updateRouterType(ASA_ROUTER,rIP,newTblDef);
	}

	public static void updateIPV6RoutersInTable(String rIP,NFTableDef newTblDef){
		updateRouterType(IPV6_ROUTER,rIP,newTblDef);
	}

	public static void updateMulticastRoutersInTable(String rIP, NFTableDef newTblDef){
		updateRouterType(isIPV6Routers(rIP) ? MULTICAST_IPV6_ROUTER : MULTICAST_IPV4_ROUTER,rIP,newTblDef);
	}

	private static final Object routerTypeLock = new Object();

	/**
	 * Changes a router's stored FLOW_TYPE and rebuilds its raw tables, under a lock so concurrent
	 * calls do not both rebuild. It acts only for a table definition whose category is 1, and
	 * skips ASA, IPv6 or ASA-IPv6 routers already in that state. Collectors forward the change.
	 */
	private static void updateRouterType(int flowTypeVal,String rIP,NFTableDef newTblDef){
		try{
			if(newTblDef == null || newTblDef.getCtgy() != 1){
				return;
			}

			synchronized(routerTypeLock){
				if(flowTypeVal == ASA_ROUTER && asaHash.containsKey(rIP)){
					return;
				}

				if(flowTypeVal == IPV6_ROUTER && isIPV6Routers(rIP)){
					return;
				}
				
				if(flowTypeVal == ASA_IPV6_ROUTER && isIPV6Routers(rIP) && asaHash.containsKey(rIP)){
					return;
				}
				
				Criteria cri = new Criteria(new Column("NetFlow_Router","ROUTER_IP"),rIP,0);
				DataObject dobj = DataAccess.get("NetFlow_Router",cri);
				Iterator rows = dobj.getRows("NetFlow_Router");
				if(rows.hasNext()){
					Row row = (Row) rows.next();
					row.set("FLOW_TYPE",new Integer(flowTypeVal));
					dobj.updateRow(row);
					DataAccess.update(dobj);
					dropAndCreateRawTables(rIP,flowTypeVal,newTblDef);
					if(NFAEEUtil.getInstance().isCollectorServer()){
						CriticalDataSender.getInstance().informServer(row,"DevTypeUpdate");
					}
				}
			}
		}
		catch(Exception ee){
			ee.printStackTrace();
		}
	}

	/**
	 * To drop the RAW table and create new table with updated routerIP to Vector.
	 */
	private synchronized static void dropAndCreateRawTables(String rIP, int flowTypeVal, NFTableDef newTblDef){
		// Without a VW database, becoming IPv6 only updates memory; no table is rebuilt.
		if(!VWServiceUtil.isVWDB() && IPV6_ROUTER == flowTypeVal){
			ipV6Routers.add(rIP);
			return;
		}
		
		NFDataWriter traffWriter = newTblDef.getNFMetaTable().getWriter();
		traffWriter.dropAndCreateTable(rIP,newTblDef);

		// The cases without break fall through: ASA_IPV6 marks the router both ASA and IPv6, and
		// MULTICAST_IPV6 marks it IPv6 and multicast. ASA_ROUTER stores Boolean true where others
		// store "true", which containsKey checks treat alike.
		switch(flowTypeVal){
			case ASA_IPV6_ROUTER : {
				asaHash.put(rIP,"true");
			}
			case IPV6_ROUTER : {
				ipV6Routers.add(rIP);
			} break;
			case ASA_ROUTER : {
				asaHash.put(rIP,true);
			} break;
			case MULTICAST_IPV6_ROUTER : {
				ipV6Routers.add(rIP);
			}
			case MULTICAST_IPV4_ROUTER : {
				muticastRouters.add(rIP);
			} break;
		}
	}	

	public static int getRouterFlowType(String rIP){
		// ASA wins over multicast, and IPv6 picks the variant: a router that is ASA and IPv6 gives
		// 94, multicast without IPv6 gives 97.
		if(asaHash.containsKey(rIP)){
			return isIPV6Routers(rIP) ? 94 : 95;
		}else if(isMulticastRouters(rIP)){
			return isIPV6Routers(rIP) ? 98 : 97;
		}

		return isIPV6Routers(rIP) ? 96/*ipv6 interface normal*/ : 0/*ipv4 interface normal*/;
	}
	
	public static boolean isMulticastRouters(String rIP)
	{
		return muticastRouters.contains(rIP);
	}
	
	public static boolean isMedianetRouters(String rIP)
	{
		return medianetHash.containsKey(rIP);
	}
	
	private static String getDateFormatString(Timestamp tt){
		// Formats as year-to-second digits with no separators, in the JVM time zone.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		return df.format(tt);
	}	

	public static void setIPV6Chk(String rIP){
		// Sets the global flag for one router; the next call for any router replaces it.
		if(ipV6Routers.contains(rIP)){
			ipv6Chk = true;
		}
		else{
			ipv6Chk = false;
		}
	}

	public static void setasaChk(String rIP){
		if(asaHash.containsKey(rIP)){
			asaChk = true;
		}
		else{
			asaChk = false;
		}
	}
	
	public static void setMulticastChk(String rIP)
	{
		if(muticastRouters.contains(rIP))
		{
			multicastChk = true;
		}
		else
		{
			multicastChk = false;
		}
	}

	public static void setappChk(String rIP)
	{
		if(appHash.containsKey(rIP))
		{
			appChk = true;
		}
		else
		{
			appChk = false;
		}
	}
	
	// Stores the v5 sampling rate of a router
	public void populateV5SampMap(String rIP, int sampRt)
	{
		v5SampMap.put(rIP, sampRt);
	}
	
	// Returns the v5 sampling rates HashMap
	public HashMap getV5SampMap()
	{
		return v5SampMap;
	}
	
	// Stores a v9 sampler id
	public void populateV9SampMap(String sampId)
	{
		v9SampMap.add(sampId);
	}
	
	// Returns the v9 sampler id HashSet
	public HashSet getV9SampMap()
	{
		return v9SampMap;
	}
	
	// Lets the collector know whether the application is running as the online demo.
	public void setDemoVariable() {
		// A missing or unreadable onlineDemo.properties is only printed, and isDemo keeps its
		// previous value.
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(new File(System.getProperty("server.home") + File.separator + "conf" + File.separator + "netflow" + File.separator + "onlineDemo.properties"));
			Properties demoProp = new Properties();
			demoProp.load(fis);
			if ("true".equalsIgnoreCase(demoProp.getProperty("isDemo"))) {
				isDemo = true;
			} else {
				isDemo = false;
			}

			nfLogger.log(Level.INFO, "isDemo is set to " + isDemo);
		} catch (Exception ee) {
			ee.printStackTrace();
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (Exception eee) {
				eee.printStackTrace();
			}
		}
	}
	
	public HashMap getIfTypeHash(){
		return ifTypeHash;
	}
	
	public void updateIfTypeHash(){
		   // SNMP ifType values to icon files; callers get null for types not listed.
		   ifTypeHash.put(22,"Serial-Interfaces.gif");
	       ifTypeHash.put(6,"Ethernets.gif");
	       ifTypeHash.put(26,"Ethernets.gif");
    	   ifTypeHash.put(23,"PPP.gif");
    	   ifTypeHash.put(37,"ATM.gif");
    	   ifTypeHash.put(63,"ISDN.gif");
    	   ifTypeHash.put(94,"ADSL.gif");
    	   ifTypeHash.put(96,"SDSL.gif");
    	   ifTypeHash.put(131,"Tunnel.gif");
    	   ifTypeHash.put(150,"Tunnel.gif");
    	   ifTypeHash.put(15,"FDDI.gif");
    	   ifTypeHash.put(18,"DS1.gif"); 
    	   ifTypeHash.put(49,"AAL5.gif");
           ifTypeHash.put(71,"IEEE802.11.gif");
           ifTypeHash.put(166,"MPLS.gif");
	}
	                                      
	/**
	 * Backs up the live server.xml. The target is the netflow copy, the reporting-server copy, or,
	 * checked last and so taking precedence, the https copy.
	 */
	public static void copyTomcatConfigFiles()
	{
		String serverFileName = System.getProperty("server.home") + File.separator + "conf" + File.separator + "server.xml";
        String serverBkFileName = System.getProperty("server.home") + File.separator + "conf" + File.separator + "netflow" + File.separator + "server.xml";
        if (NFInstallUtil.isReportingServer()) {
            serverBkFileName = System.getProperty("server.home") + File.separator + "conf" + File.separator + "NFAEE" + File.separator + "cs_server.xml";
        }
        if (isHttpsEnabled()) {
            serverBkFileName = System.getProperty("server.home") + File.separator + "conf" + File.separator + "netflow" + File.separator + "ssl_server.xml";
        }
        copyFile(new File(serverFileName),new File(serverBkFileName));
	}
	
	/**
	 * Only the exact value "https" for Protocol counts; a missing file gives false.
	 */
	public static boolean isHttpsEnabled() {
        boolean httpsEnabled = false;
        String nfaProp = System.getProperty("server.home") + File.separator + "conf" + File.separator + "netflow" + File.separator + "nfa.properties";
        try {
            File propFile = new File(nfaProp);
            Properties p = new Properties();
            p.load(new java.io.FileInputStream(propFile));
            if (p.getProperty("Protocol") != null) {
                String prot = p.getProperty("Protocol");
                if (prot.equals("https")) {
                    httpsEnabled = true;
                }
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return httpsEnabled;
    }
	
	/**
	 * Overwrites dst with src's bytes; opening failures are logged the same way as read failures.
	 */
	public static void copyFile(File src, File dst)
	{
		InputStream in = null;
		OutputStream out = null;
		try{
			in = new FileInputStream(src);
			out = new FileOutputStream(dst);
			byte[] buf = new byte[1024];
			int len;
			// A read error stops the copy, is logged, and can leave dst partly written.
			while ((len = in.read(buf)) > 0){
			    out.write(buf, 0, len);
			}
		}catch(IOException eex){
			nfLogger.log(Level.SEVERE, "Could not copy " + src + " to " + dst, eex);
			
		}finally{
			try{
				if(in!=null)in.close();
				if(out!=null)out.close();
			}catch(IOException erx){
					erx.printStackTrace();
			}
		}
		
	}

	/**
	 * Applies oem.properties keys that are present. TopLink and Tabs are lower-cased lists,
	 * ExternalLink is set only from non-empty text, and googlemap can only be turned off here,
	 * never back on.
	 */
	public static void loadOEMValues() 
	{
		String fname = System.getProperty("server.home")+File.separator+"conf"+File.separator+"netflow"+File.separator+"oem.properties";
		File propFile = new File(fname);
		Properties p = new Properties();
		try
		{
			p.load(new FileInputStream(propFile));
			if(p.getProperty("Theme") != null)
			{
				theme = p.getProperty("Theme");
			}
			if(p.getProperty("OEM") != null)
			{
				oemEnableDisable = p.getProperty("OEM");
			}
			if(p.getProperty("TopLink") != null)
			{
				toplinkVect = new Vector();
				String[] tabs = (p.getProperty("TopLink")).split(",");
				for(int i = 0;i < tabs.length;i++)
				{
					toplinkVect.add(tabs[i].toLowerCase());
				}
			}
			if(p.getProperty("Tabs") != null)
			{
				tabVect = new Vector();
				String[] tabs = (p.getProperty("Tabs")).split(",");
				for(int i = 0;i < tabs.length;i++)
				{
					tabVect.add(tabs[i].toLowerCase());
				}
			}
			
			if(p.getProperty("ExternalLink") != null)
			{
				String externalLink1 = p.getProperty("ExternalLink");
				if(externalLink1 != null && !externalLink1.equals("")){
					externalLink =  Boolean.parseBoolean(externalLink1);
				}
			}
			
			if(p.getProperty("googlemap") != null){
				if(p.getProperty("googlemap").equalsIgnoreCase("false")){
					googlemap = false;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void setExternalLink(boolean val){
		// Writes the file only when the value changes. Memory is updated even if writing failed.
		if(externalLink != val){
			String fname = System.getProperty("server.home")+File.separator+"conf"+File.separator+"netflow"+File.separator+"oem.properties";
			File propFile = new File(fname);
			Properties p = new Properties();
			try
			{
				p.load(new FileInputStream(propFile));
				p.setProperty("ExternalLink",Boolean.valueOf(val).toString());
				p.store(new FileOutputStream(propFile),null);
			}catch (Exception e){
				e.printStackTrace();
			}
			externalLink = val;
		}
	}

	public static String getMailAddr(){
		String fname = System.getProperty("server.home")+File.separator+"conf"+File.separator+"netflow"+File.separator+"oem.properties";
		File propFile = new File(fname);
		Properties p = new Properties();
		// Falls back to a built-in address when the file or the Mail key is missing.
		String mail = "support@mail.example";
		try{
			p.load(new FileInputStream(propFile));
			if(p.getProperty("Mail") != null){
				mail = p.getProperty("Mail");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return mail;
	}

	public static String getTheme()
	{
		return theme;
	}

	public static Vector getTabVect()
	{
		return tabVect;
	}
	public static void addToTabVect(String val)
	{
		// tabVect stays null until loadOEMValues finds a Tabs key.
		tabVect.add(val);
	}

	public static void clearTabVect()
	{
		tabVect.clear();
	}

	public static Vector getTopLinkVect()
	{
		return toplinkVect;
	}

	/**
	 * Writes tabVect as one comma-joined Tabs value, keeping the file's other keys.
	 */
	public static void updateTabVectToFile()
	{
		String fname = System.getProperty("server.home")+File.separator+"conf"+File.separator+"netflow"+File.separator+"oem.properties";
		File propFile = new File(fname);
		Properties p = new Properties();
		try
		{
			p.load(new FileInputStream(propFile));
			StringBuffer str = new StringBuffer();
			for(int i = 0;i < tabVect.size();i++)
			{
				str.append(tabVect.get(i));
				if((i+1) < tabVect.size())
					str.append(",");
			}
			p.setProperty("Tabs",str.toString());
			p.store(new FileOutputStream(propFile),null);
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
		}
	}

    /**
     * Looks up the user by FIRST_NAME with its AUTH_METHOD property. It is a RADIUS user when the
     * property row's third column equals "radius".
     */
    public boolean isRadiusUser(String userName) throws Exception {
    	SelectQuery sq = new SelectQueryImpl(Table.getTable("AaaUser"));
        sq.addSelectColumn(Column.getColumn(null, "*"));
        Criteria joinCri = new Criteria(Column.getColumn("AaaUser","USER_ID"), Column.getColumn("AaaUserProperty","USER_ID"), 0);
    	sq.addJoin(new Join(Table.getTable("AaaUser"), Table.getTable("AaaUserProperty"), joinCri, 1));
    	Criteria cri = new Criteria(Column.getColumn("AaaUser", "FIRST_NAME"), userName, 0);
    	cri = cri.and(new Criteria(Column.getColumn("AaaUserProperty", "PROP_NAME"), "AUTH_METHOD", 0));
        sq.setCriteria(cri);
        Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite");
    	DataObject userDO = persistence.get(sq);
    	Row userPropRow = userDO.getRow("AaaUserProperty");
    	return  (userPropRow != null && "radius".equals(userPropRow.get(3)));
    }

    /**
     * RADIUS counts as enabled when AAARadiusConfig has any row; a failed query means disabled.
     */
    private boolean isRadiusEnabled(){
		try{
			SelectQuery userProp = new SelectQueryImpl(new Table("AAARadiusConfig"));
			userProp.addSelectColumn(new Column(null,"*"));
			DataObject userPropDO = NetFlowPersistenceRemote.getPersistence().get(userProp);
			return !userPropDO.isEmpty();
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
    }
	
    /**
     * Three ID counters, each with its own lock: IDGen IDs from 5000001, router IDs from 50001, IP
     * group IDs from 2500001. initiateIDGen raises them past the stored maxima.
     */
    private Object idGenMonitor = new Object ();
	private int nextIdGen=5000001;
    private Object routerMonitor = new Object ();
	private int nextRouterID=50001;
    private Object ipGrpMonitor = new Object ();
	private int nextIPGrpID=2500001;


	/**
     * Gets the New RouterID Counter.
	 * @return the nextRouterID.
	 */
	public int getNewRouterID() {
	    // Returns the current value and then advances it, so the first call gives 50001.
	    synchronized(routerMonitor)
        {
                return nextRouterID++;
        }
	}
	/**
     * Gets the New IDGen ID Counter.
	 * @return the nextIdGen.
	 */
	public int getNewIDGenID() {
	    synchronized(idGenMonitor)
        {
                return nextIdGen++;
        }
	}
	/**
     * Gets the New IPGrp ID Counter.
	 * @return the nextIPGrpID.
	 */
	public synchronized int getNewIPGroupID() {
	    synchronized(ipGrpMonitor)
        {
                return nextIPGrpID++;
        }
	}
	
	/**
	 * Sets the nextRouterID.
	 * @param routerID The nextRouterID to set.
	 */
	public void setNextRouterID(int routerID) {
		// Unlike the getters, the setters take no lock.
		nextRouterID = routerID;
		nfLogger.log(Level.INFO," the next this.nextRouterID is set to "+nextRouterID);
	}
	
	/**
	 * Sets the nextIdGen.
	 * @param idGen The nextIdGen to set.
	 */
	public void setNextIDGen(int idGen) {
		nextIdGen = idGen;
		nfLogger.log(Level.INFO," the next this.nextIdGen is set to "+nextIdGen);
	}
	
	/**
	 * Sets the nextIPGroupID.
	 * @param ipGrpID The nextIPGrpID to set.
	 */
	public void setNextIPGroupID(int ipGrpID) {
		nextIPGrpID = ipGrpID;
		nfLogger.log(Level.INFO," the next this.nextIPGrpID is set to "+nextIPGrpID);
	}
	
	/**
	 * Method that sets the initial values of the Counter for the ID's.
	 */
	public void initiateIDGen()throws Exception
	{	
		// Collectors first take the start values configured for them. Each counter then moves to
		// the stored maximum plus one when that maximum is at least the current value. Example: a
		// stored maximum ROUTER_ID of 50010 gives 50011, while 40000 leaves 50001.
		if(NFAEEUtil.getInstance().isCollectorServer()){
			setNextRouterID(NFAEEConstants.collDetails.getRouterStart());
			setNextIDGen(NFAEEConstants.collDetails.getIdGenStart());
		}

		String maxTable="NetFlow_Router";
		SelectQuery maxQuery = new SelectQueryImpl(new Table(maxTable));
		//NetFlow_Router
		Column maxColumn = new Column(maxTable,"ROUTER_ID").maximum();
		maxColumn.setTableAlias(maxTable);
		maxColumn.setColumnName("ROUTER_ID");
		maxColumn.setColumnAlias("ROUTER_ID");
		maxQuery.addSelectColumn(maxColumn);
		DataObject queryDataObj = DataAccess.get(maxQuery);
		nfLogger.log(Level.INFO," the next setNextRouterID Query is "+maxQuery+"and Output is "+queryDataObj);
		Iterator iter = queryDataObj.getRows(maxTable);
		if(iter.hasNext()) {
			Row record = (Row)iter.next();
			Integer val = (Integer)record.get(1);
			if(val.intValue() >= nextRouterID)
				setNextRouterID(val.intValue()+1);
		}		
		
//IDGen
		maxQuery = new SelectQueryImpl(new Table("IDGen"));
		maxColumn = new Column("IDGen","UNQ_ID").maximum();
		maxColumn.setTableAlias("IDGen");
		maxColumn.setColumnName("UNQ_ID");
		maxColumn.setColumnAlias("UNQ_ID");
		maxQuery.addSelectColumn(maxColumn);
		queryDataObj = DataAccess.get(maxQuery);
		nfLogger.log(Level.INFO," the next setNextIDGen Query is "+maxQuery+"and Output is "+queryDataObj);
		iter = queryDataObj.getRows("IDGen");
		if(iter.hasNext()) {
			Row record = (Row)iter.next();
			Integer val = (Integer)record.get(1);
			if(val.intValue() >= nextIdGen)
				setNextIDGen(val.intValue()+1);
		}

		// Reuses the IDGen maximum query with an added filter relative to 5000000 to find the
		// largest IP group ID.
		maxQuery.setCriteria(new Criteria(new Column("IDGen","UNQ_ID"),5000000,7));
		queryDataObj = DataAccess.get(maxQuery);
		nfLogger.log(Level.INFO," the next setNextIPGroupID Query is "+maxQuery+"and Output is "+queryDataObj);
		iter = queryDataObj.getRows("IDGen");
		if(iter.hasNext()) {
			Row record = (Row)iter.next();
			Integer val = (Integer)record.get(1);
			if(val.intValue() >= nextIPGrpID)
				setNextIPGroupID(val.intValue()+1);
		}
	}

		/**
		 * BUSS_ID to collector ID, -1 for a business view mapped to no collector.
		 */
		private static HashMap bussViewList = new HashMap();
  public static void populateBussListToMemory()
  {
     // The new map is built apart and swapped in only after a successful read, so readers never
     // see it half built.
     HashMap bussList = new HashMap();
     String bussView = "BusinessView";
     SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(bussView));
     selectQuery.addSelectColumn(new Column(bussView,"BUSS_ID"));
     selectQuery.addSelectColumn(new Column("BussView_CollectorMap","BUSS_ID"));
     selectQuery.addSelectColumn(new Column("BussView_CollectorMap","COLLECTOR_ID"));
     selectQuery.addJoin(new Join(bussView,"BussView_CollectorMap",new String[] {"BUSS_ID"},new String[] {"BUSS_ID"},1));
     try
		 {
		  DataObject queryDataObj = NetFlowPersistenceRemote.getPersistence().get(selectQuery);
			Iterator iter = queryDataObj.getRows(bussView);
			while(iter.hasNext()){
				Row record = (Row)iter.next();
				// Takes the first collector mapping of each view; further mappings are ignored.
				Iterator rowIter = queryDataObj.getRows("BussView_CollectorMap",new Criteria(new Column("BussView_CollectorMap","BUSS_ID"),(Integer)record.get("BUSS_ID"),0));
				if(rowIter.hasNext()){
					Row busRecord = (Row)rowIter.next();
					bussList.put((Integer)busRecord.get("BUSS_ID"),(Integer)busRecord.get("COLLECTOR_ID"));
				}
				else{
				        bussList.put((Integer)record.get("BUSS_ID"),-1);
				}
			}
			bussViewList = bussList;
		 }
		 catch(Exception e)
		 {
		 	e.printStackTrace();
		 }
  }

  public static boolean hasBussnessView()
  {
     return !bussViewList.isEmpty();
  }

  public static synchronized void addBussList(Integer bussID)
  {
    // The collector comes from the thread-local "collOpt" value, a number in text form; without it
    // the view is stored with -1.
    Object collID = NFAEEThreadLocal.getVal("collOpt");
    if(collID != null)
    {
		bussViewList.put(bussID,Integer.valueOf((String)collID));
    }else{
		bussViewList.put(bussID,-1);
    } 
  }

  public static boolean isBussViewAvailable(Integer bussID)
  {
     return bussViewList.containsKey(bussID);
  }

  public Integer getCollID(Integer bussID){
  	return (Integer)bussViewList.get(bussID);
  }

	/**
	 * Reloads the configuration shared across servers, in this order: app IDs, DSCP, sub-apps,
	 * between groups, alert config, alert filters, group manager, link-down state, business views.
	 * The first failure stops the rest and is thrown to the caller.
	 */
	public void reloadAllAcrossConfig()throws Exception
	{
			//Loads Application IDs
			NetFlowCacheMgr.getSingletonInstance().loadAppIDCache();
			
			//Loads DSCP
			populateDSCPMap();

			//Loads subAppHash
			loadsubAppHash();

			//Sub-Admin traffic Between IP Groups
			populateIPGrpBetweenMap();

			//Alert Group Manager
			AlertGroupManager.reloadAlertConfig();

			//Alert Filter Catalog
			AlertFilterCatalog.getInstance().reinit();

			NFGroupManager.getSingletonInstance().reloadNFGroupManager();

			populateLinkDownAlert();

			populateBussListToMemory();
	}


	/**
	 * Sets the display name of the router with this ID and refreshes the router catalog. It
	 * returns true when no row matches and false only on an exception.
	 */
	public boolean updateRouterTable(String routerName,Integer rid){
		try{
			Criteria cri=new Criteria(new Column("NetFlow_Router","ROUTER_ID"),rid,0);
			DataObject dobj=DataAccess.get("NetFlow_Router",cri);
			Iterator rows=dobj.getRows("NetFlow_Router");
			if(rows.hasNext()){
				Row row=(Row)rows.next();
				row.set("ROUTER_DISPLAYNAME",routerName);
				dobj.updateRow(row);
				DataAccess.update(dobj);
				
				if(NFAEEUtil.getInstance().isCollectorServer()){
					CriticalDataSender.getInstance().informServer(row,"ROUTER_DISP");
				}
				NbaServiceUtil.updateFlowRouterCatalog();
			}
		}
		catch(Exception ee){
			ee.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Writes user-edited name, speeds, sampling rate and type for one interface and refreshes the
	 * interface catalog. The in-memory speed and sampling caches are not updated here.
	 */
	public boolean updateInfTable(Integer infiD,String iName,Long iSpeed,Long iOutSpeed,Integer samplingRate,Integer intfType){
		try{
			Criteria cri=new Criteria(new Column("NetFlow_Interface","INTERFACE_ID"),infiD,0);
			DataObject dobj=DataAccess.get("NetFlow_Interface",cri);
			Iterator rows=dobj.getRows("NetFlow_Interface");
			if(rows.hasNext()){
				Row row=(Row)rows.next();
				row.set("LINK_NAME",iName);
				row.set("SPEED",iSpeed);
				row.set("OUT_SPEED",iOutSpeed);
				row.set("SAMPLING_RATE",samplingRate);
				row.set("INTERFACE_TYPE",intfType);
				dobj.updateRow(row);
				DataAccess.update(dobj);
				
				if(NFAEEUtil.getInstance().isCollectorServer()){
					CriticalDataSender.getInstance().informServer(row,"NETFLOW_DISP");
				}
				NbaServiceUtil.updateFlowInterfaceCatalog();
			}
		}
		catch(Exception ee){
			ee.printStackTrace();
			return false;
		}
		return true;
	}

	public static int cumulativeCount = 0;
 	public static int ipslaCumulativeCount = 0;
 	public static int ipsla_MonitorCount = 0;

  
  public static void setRenewMailSent()
	{
		String fname = System.getProperty("server.home")+File.separator+"conf"+File.separator+"netflow"+File.separator+"nfa.properties";
    try
    {
      File propFile = new File(fname);
      Properties p = new Properties();
      // renewMailSent follows RenewMail, defaulting to false; a missing file keeps the previous
      // value.
      p.load(new FileInputStream(propFile));
			if(p.getProperty("RenewMail") != null)
	  	{
	    		renewMailSent = Boolean.parseBoolean(p.getProperty("RenewMail"));
		  }
    	else
    	{
    			renewMailSent = false;
    	}
    }
    catch(Exception e)
    {
        e.printStackTrace();
    }
    
	}

	public static void loadTemplates()
	{
		String confFile = System.getProperty("server.home")+File.separator+"conf"+File.separator+"netflow"+File.separator+"templateTables.conf";
		BufferedReader reader = null;
		try
		{
			// The first line of templateTables.conf is skipped, and every later line becomes a
			// template name.
			reader = new BufferedReader(new FileReader(new File(confFile)));
			String temp = null;

			// the first line is skipped
			temp = reader.readLine();
			while((temp = reader.readLine()) != null)
			{
				TestTemplateMetaHandler.templates.put(temp,temp);
			}
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
		}
		finally
		{
			try
			{
				reader.close();
			}
			catch(Exception eee)
			{
				eee.printStackTrace();
			}
		}
	}

	/**
	 * Persists RenewMail first and updates memory only after a successful write.
	 */
	public void updateRenewMailSent(String val)
	{
		String fname = System.getProperty("server.home")+File.separator+"conf"+File.separator+"netflow"+File.separator+"nfa.properties";
		try
		{
			File propFile = new File(fname);
			Properties p = new Properties();
			p.load(new FileInputStream(propFile));
			p.setProperty("RenewMail",val);
			p.store(new FileOutputStream(propFile),null);
			renewMailSent = Boolean.parseBoolean(val);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public static String checkBit()
	{		
		String line = null;
		StringBuffer javaSize = new StringBuffer();

		try
		{
			// Runs the bundled JVM with -version and collects its error stream, where that output
			// appears, as one string without line breaks.
			String cmd = "\""+System.getProperty("server.home")+File.separator+"jre"+File.separator+"bin"+File.separator+"java\" -version";

			Process p = Runtime.getRuntime().exec(cmd);
			BufferedReader reader = new BufferedReader(new InputStreamReader(p.getErrorStream()));

			while ((line = reader.readLine()) != null)
			{	
				javaSize.append(line);
			}
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return javaSize.toString();
	}


	public static void chkIsUpgraded()
	{

		// isUpgraded becomes true when the Build_Number row in category UPGRADE9700 holds "9700".
		try
                {
                                String temporaryTable = "System_Properties";
                                String temporaryTable17 = "System_Properties";
                                SelectQuery seQ = new SelectQueryImpl(new Table(temporaryTable));

                                seQ.addSelectColumn(new Column(temporaryTable,"PROP_ID"));
                                seQ.addSelectColumn(new Column(temporaryTable,"PARAMETER"));
                                seQ.addSelectColumn(new Column(temporaryTable,"PARAMVALUE"));
                                seQ.addSelectColumn(new Column(temporaryTable,"CATEGORY"));
                                seQ.setCriteria((new Criteria(new Column(temporaryTable17,"PARAMETER"),new String("Build_Number"),0)).and(new Criteria(new Column(temporaryTable17,"CATEGORY"),new String("UPGRADE9700"),0)));
                                DataObject qObj = NetFlowPersistenceRemote.getPersistence().get(seQ);
                                Row gettingRow17 = qObj.getRow(temporaryTable17);


                                String oldBuildNo = "";

                                if(gettingRow17 != null)
                                {
                                        oldBuildNo = (String)gettingRow17.get("PARAMVALUE");
                                }

                                if(!oldBuildNo.equals("") && oldBuildNo.equals("9700"))
                                {
                                        isUpgraded = true;
                                }

                }
                catch(Exception e)
                {
                        e.printStackTrace();
                }

	}

  public static void setDBName()
  {
    // Falls back to "netflow" when the adapter's properties cannot be read.
    try
    {
      Jdbc20DBAdapter jdbcAdop = new Jdbc20DBAdapter();
      Properties prop = jdbcAdop.getDBProps();
      dbName = prop.getProperty("DBName");
      nfLogger.log(Level.INFO,"Database name is "+dbName);
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
      dbName = "netflow";
    }
    nfLogger.log(Level.INFO,"Database name is set to "+dbName);
  }

  public static void convDump()
  {
    // Reads ConvMetaTable and, when rows exist, copies the data in a background thread.
    convMTVect = NetFlowUtil.executeQuery("Select TABLE_NAME,START_INDEX,END_INDEX,LOOKUP_TABLENAME,ARCHIVED_ID,BUILD_NUMBER from ConvMetaTable",6);
    if(convMTVect != null && !convMTVect.isEmpty())
    {
      ConvDumpProcess convDump = new ConvDumpProcess();
      Thread convThread = new Thread(convDump);
      convThread.start();
    }
  }

    /**
     * For each ConvMetaTable row, in order: copy data from the temp table into the target table,
     * add the MetaTable row, delete the ConvMetaTable row, drop the temp table. Names containing
     * "10m" in any case, such as Conv10Min, use the layout with a PORT column.
     */
    public static class ConvDumpProcess implements Runnable {
        public void run(){
            if(convMTVect != null && !convMTVect.isEmpty()){
              for(int k=0 ; k < convMTVect.size();k++){
                  Vector contentVec = (Vector)convMTVect.get(k);
                  String LOOKUP_TABLENAME = (String)contentVec.get(3);
                  String addMeta = "insert into MetaTable values("+"'"+contentVec.get(0)+"',"+
                                contentVec.get(1)+","+contentVec.get(2)+",'"+LOOKUP_TABLENAME+
						 "',"+contentVec.get(4)+","+contentVec.get(5)+")";
                  String deleteConv = "delete from ConvMetaTable where LOOKUP_TABLENAME='"+LOOKUP_TABLENAME+"'";
                  String dropTbl = "IF  EXISTS (SELECT * FROM sysobjects WHERE name = 'temp"+LOOKUP_TABLENAME+"' AND type = 'U') drop table temp"+LOOKUP_TABLENAME;
                  String inserQry = null;
                  if(LOOKUP_TABLENAME.toLowerCase().indexOf("10m") != -1){
                      inserQry = insertQry10Min(LOOKUP_TABLENAME);
                  }
                  else{
                      inserQry = insertQry(LOOKUP_TABLENAME);
                  }
                  executeUpdate(inserQry,addMeta,deleteConv,dropTbl,LOOKUP_TABLENAME);
              }
            }
        }
    }

    /**
     * Returns each row as a Vector of the first colNo columns read as strings. A missing table
     * (message "Invalid object name") is logged at INFO, and an empty Vector is returned.
     */
    public static Vector executeQuery(String qry,int colNo){
		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;
		Vector wholeVector = new Vector();
		try{
			con = RelationalAPI.getInstance().getConnection();
			stmt  = con.createStatement();
			rs=stmt.executeQuery(qry);
			while(rs.next()){
				Vector indVector = new Vector();
				for(int i=1 ; i <= colNo ; i++){
					String value = rs.getString(i);
					indVector.addElement(value);
				}
				wholeVector.addElement(indVector);
			}
		}
		catch(Exception ee){
			if(ee.getMessage().indexOf("Invalid object name") != -1){
				nfLogger.log(Level.INFO,"ConvMetaTable Not Present");
			}
			else{
				ee.printStackTrace();
			}
		}
		finally{
			try{
				if(rs != null){
					rs.close();
				}
			if(stmt != null)
				stmt.close();
			if(con != null)
				con.close();
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
		}
		return wholeVector;
	}

 	/**
 	 * Runs one conversion step on one connection. Constraints are turned off for the copy and then
 	 * turned back on with two syntaxes, where either may fail silently. The metadata is moved only
 	 * after the copy succeeds, so a failed copy leaves the ConvMetaTable row in place. On failure
 	 * it logs the server's running requests and returns false.
 	 */
 	public static boolean executeUpdate(String insertQuery,String addMetaQuery,String delConvQry,String dropTbl,String tableName){
		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;
		boolean isUpdate = true;
		try{
			con = RelationalAPI.getInstance().getConnection();
			stmt  = con.createStatement();
			nfLogger.log(Level.INFO,"Alter Table Disable is "+"ALTER TABLE "+tableName +" NOCHECK CONSTRAINT all");
			stmt.executeUpdate("ALTER TABLE " +tableName + " NOCHECK CONSTRAINT all");
			nfLogger.log(Level.INFO,"insertQuery is "+insertQuery);
			stmt.executeUpdate(insertQuery);
			try{
				nfLogger.log(Level.INFO,"Alter Table Disable is "+"ALTER TABLE "+tableName +" CHECK CHECK CONSTRAINT all");
				stmt.executeUpdate("ALTER TABLE " +tableName +" CHECK CHECK CONSTRAINT all");
			}
			catch(Exception ex){}
			try{
				nfLogger.log(Level.INFO,"Alter Table Disable is "+"ALTER TABLE "+tableName +" CHECK CONSTRAINT all");
				stmt.executeUpdate("ALTER TABLE " + tableName + " CHECK CONSTRAINT all");
			}
			catch(Exception ex){}
        		nfLogger.log(Level.INFO,"addMetaQuery is "+addMetaQuery);
			stmt.executeUpdate(addMetaQuery);
			nfLogger.log(Level.INFO,"delConvQry is "+delConvQry);
			stmt.executeUpdate(delConvQry);
			nfLogger.log(Level.INFO,"dropTbl is "+dropTbl);
			stmt.executeUpdate(dropTbl);
		}
		catch(Exception ee){
			ee.printStackTrace();
			if(stmt != null){
				try{
					rs = stmt.executeQuery("SELECT sqltext.TEXT,"+
							  "\treq.session_id,"+
						 "\treq.blocking_session_id,"+
						 "req.status,"+
						 "\treq.command,req.cpu_time,req.total_elapsed_time"+
					 "\tFROM sys.dm_exec_requests req "+
					 "CROSS APPLY sys.dm_exec_sql_text(sql_handle) AS sqltext");
					while(rs.next()){
						nfLogger.log(Level.SEVERE,"dead lock info1 sqltext.TEXT "+rs.getString(1)+ " ,req.session_id   "+rs.getString(2)+" , req.blocking_session_id "+rs.getString(3)+" ,req.status "+rs.getString(4)+", req.command "+rs.getString(5)+" , req.cpu_time "+rs.getString(6)+" ,req.total_elapsed_time "+rs.getString(7));
					}
				}
				catch(Exception eee){
					eee.printStackTrace();
				}
			}
			isUpdate = false;
		}
		finally{
			try{
				if(rs != null){
					rs.close();
				}
			if(stmt != null)
				stmt.close();
			if(con != null)
				con.close();
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
		}
		return isUpdate;
	}	
		/**
		 * DDL for a 10-minute table with varbinary(16) address columns, primary key, foreign keys
		 * to IDGen, ApplicationNames and IPGroups, and four indexes. createQry below holds
		 * MIN/MAX/AVG octet columns in place of PORT.
		 */
		public static String createQry10Min(String tName){                 
                 StringBuffer strbuf = new StringBuffer();
                 strbuf.append("CREATE TABLE "+tName+" (");
                 strbuf.append("ID bigint NOT NULL,");
                 strbuf.append("SRC_ADDR_ID varbinary(16) NOT NULL,");
                 strbuf.append("DST_ADDR_ID varbinary(16) NOT NULL,");
                 strbuf.append("SRC_IF int NOT NULL,");
                 strbuf.append("DST_IF int NOT NULL,");
                 strbuf.append("APP_ID int NOT NULL,");
                 strbuf.append("PORT int NOT NULL,");
                 strbuf.append("TOS int NOT NULL,");
                 strbuf.append("OCTETS bigint NOT NULL,");
                 strbuf.append("COLLECTION_TIME datetime NOT NULL,");
                 strbuf.append("IS_SRC int DEFAULT ('0') NOT NULL,");
                 strbuf.append("IP_GROUP_ID int ,");
                 strbuf.append("SRC_MASK int NOT NULL,");
                 strbuf.append("DST_MASK int NOT NULL,");
                 strbuf.append("NEXTHOP varbinary(16) NOT NULL,");
                 strbuf.append("PRIMARY KEY  (ID),");
                 strbuf.append("CONSTRAINT temp"+tName+"_FKZ111 FOREIGN KEY (SRC_IF) REFERENCES IDGen (UNQ_ID) ON DELETE CASCADE,");
                 strbuf.append("CONSTRAINT temp"+tName+"_APPID_FK FOREIGN KEY (APP_ID) REFERENCES ApplicationNames (APP_ID) ON DELETE CASCADE,");
                 strbuf.append("CONSTRAINT temp_"+tName+"_IP_GROUP_ID_FK1 FOREIGN KEY (IP_GROUP_ID) REFERENCES IPGroups (IP_GROUP_ID) ON DELETE CASCADE);");
                 strbuf.append("CREATE INDEX temp"+tName+"_IDX10 ON "+tName+" ( SRC_IF );");
                 strbuf.append("CREATE INDEX temp"+tName+"_IDX11 ON "+tName+" ( DST_IF );");
                 strbuf.append("CREATE INDEX temp"+tName+"_IDX12 ON "+tName+" ( APP_ID );");
                 strbuf.append("CREATE INDEX temp"+tName+"_IDX13 ON "+tName+" ( IP_GROUP_ID );");
                 strbuf.append("ALTER TABLE "+ tName +" WITH CHECK ADD  CONSTRAINT ["+"temp"+tName+"_FKZ11"+"] FOREIGN KEY(["+"DST_IF"+"]) REFERENCES ["+"IDGen"+"] (["+"UNQ_ID"+"]);");
                 return strbuf.toString();
        }
		public static String createQry(String tName){                 
                 StringBuffer strbuf = new StringBuffer();
                 strbuf.append("CREATE TABLE "+tName+" (");
                 strbuf.append("ID bigint NOT NULL,");
                 strbuf.append("SRC_ADDR_ID varbinary(16) NOT NULL,");
                 strbuf.append("DST_ADDR_ID varbinary(16) NOT NULL,");
                 strbuf.append("SRC_IF int NOT NULL,");
                 strbuf.append("DST_IF int NOT NULL,");
                 strbuf.append("APP_ID int NOT NULL,");
                 strbuf.append("TOS int NOT NULL,");
                 strbuf.append("OCTETS bigint NOT NULL,");
                 strbuf.append("COLLECTION_TIME datetime NOT NULL,");
                 strbuf.append("MIN_OCTETS bigint NOT NULL,");
                 strbuf.append("MAX_OCTETS bigint NOT NULL,");
                 strbuf.append("AVG_OCTETS bigint NOT NULL,");
                 strbuf.append("IS_SRC int DEFAULT ('0') NOT NULL,");
                 strbuf.append("IP_GROUP_ID int ,");
                 strbuf.append("SRC_MASK int NOT NULL,");
                 strbuf.append("DST_MASK int NOT NULL,");
                 strbuf.append("NEXTHOP varbinary(16) NOT NULL,");
                 strbuf.append("PRIMARY KEY  (ID),");
                 strbuf.append("CONSTRAINT temp"+tName+"_FKZ111 FOREIGN KEY (SRC_IF) REFERENCES IDGen (UNQ_ID) ON DELETE CASCADE,");
                 strbuf.append("CONSTRAINT temp"+tName+"_APPID_FK FOREIGN KEY (APP_ID) REFERENCES ApplicationNames (APP_ID) ON DELETE CASCADE,");
                 strbuf.append("CONSTRAINT temp_"+tName+"_IP_GROUP_ID_FK1 FOREIGN KEY (IP_GROUP_ID) REFERENCES IPGroups (IP_GROUP_ID) ON DELETE CASCADE);");
                 strbuf.append("CREATE INDEX temp"+tName+"_IDX10 ON "+tName+" ( SRC_IF );");
                 strbuf.append("CREATE INDEX temp"+tName+"_IDX11 ON "+tName+" ( DST_IF );");
                 strbuf.append("CREATE INDEX temp"+tName+"_IDX12 ON "+tName+" ( APP_ID );");
                 strbuf.append("CREATE INDEX temp"+tName+"_IDX13 ON "+tName+" ( IP_GROUP_ID );");
                 strbuf.append("ALTER TABLE "+ tName +" WITH CHECK ADD  CONSTRAINT ["+"temp"+tName+"_FKZ11"+"] FOREIGN KEY(["+"DST_IF"+"]) REFERENCES ["+"IDGen"+"] (["+"UNQ_ID"+"]);");
                 return strbuf.toString();
        }
		/**
		 * Copies rows from temp<name>, converting each numeric address column to text with
		 * dbo.INET_NTOA and then to binary with dbo.IPAddressToBinary. The column order must match
		 * createQry10Min.
		 */
		public static String insertQry10Min(String tName){
			  return 	"insert into "+tName+" SELECT ID,dbo.IPAddressToBinary(dbo.INET_NTOA(SRC_ADDR_ID)),dbo.IPAddressToBinary(dbo.INET_NTOA(DST_ADDR_ID)),SRC_IF,DST_IF,APP_ID,PORT,TOS,OCTETS,COLLECTION_TIME,IS_SRC,IP_GROUP_ID,SRC_MASK,DST_MASK,dbo.IPAddressToBinary(dbo.INET_NTOA(NEXTHOP)) FROM temp"+tName;
		}

		public static String insertQry(String tName){
			  return 	"insert into "+tName+" SELECT ID,dbo.IPAddressToBinary(dbo.INET_NTOA(SRC_ADDR_ID)),dbo.IPAddressToBinary(dbo.INET_NTOA(DST_ADDR_ID)),SRC_IF,DST_IF,APP_ID,TOS,OCTETS,COLLECTION_TIME,MIN_OCTETS,MAX_OCTETS,AVG_OCTETS,IS_SRC,IP_GROUP_ID,SRC_MASK,DST_MASK,dbo.IPAddressToBinary(dbo.INET_NTOA(NEXTHOP)) FROM temp"+tName;
		}

	/**
	 * Router IP to a map from full index OID string to Integer, filled by getMemoryFromHuawei and
	 * read by getRouterIndex.
	 */
	public HashMap huaweiMap = new HashMap();
	public void getMemoryFromHuawei(String routerIP,Snmpv3Credential v3Credential){
		// Port -1 and a null community mean the default port and community.
		getMemoryFromHuawei(routerIP,-1,null,v3Credential);
	}
	public void getMemoryFromHuawei(Router routObj){
		getMemoryFromHuawei(routObj.ipAddress,routObj.snmpPort,routObj.community,routObj.v3Credential);
	}
	/**
	 * Walks one index-mapping subtree with GET-NEXT lists, at most 1000 steps, stopping at the
	 * first empty answer or the first OID outside the subtree. The map is stored only when
	 * non-empty, so a router that gives nothing is walked again on its next lookup.
	 */
	public void getMemoryFromHuawei(String routerIP,int port,String readCommunity,Snmpv3Credential v3Credential){
        nfLogger.finest("Coming to query the router : "+routerIP+" with port : "+port+" and community : "+community);
        nfLogger.finest("If port is -1 then 161 is used and if community is null then public is used");
		String routIP = routerIP;
        SnmpTarget target = new SnmpTarget();
        target.setTargetHost(routerIP);
		// -1 selects the static default port.
		if(port != -1){
			target.setTargetPort(port);
		}
		else{
			target.setTargetPort(snmpPort);
		}
        if(v3Credential != null ){
			try{
				target.setSnmpVersion(3);
				target.setV3DatabaseFlag(true);
				Vector vector = connection.getConnection();
				String driverName = (String)vector.get(2);
				String dbURL = (String)vector.get(1);
				String user = (String)vector.get(3);
				String password = (String)vector.get(4);
				target.initJdbcParams(driverName,dbURL,user,password);
				target.setPrincipal(v3Credential.userName);
				target.setContextName(v3Credential.contextName);
			}
			catch(Exception e){
				e.printStackTrace();
			}
        }
		else if(readCommunity != null ){
        	target.setCommunity(readCommunity);
		}
		else{
        	target.setCommunity(community);
		}
        target.setTimeout(5);
		HashMap routerIndexMap = new HashMap();
		String [] SOID;
		SOID = new String[5];
		SOID[0] = ".1.3.6.1.4.1.2011.5.25.110.1.2.1.2";//Huawei input/output index Mapping
		int i=0;
		if(i==0)
		{
			nfLogger.finest("Gettting If index values....");
			target.setObjectID(SOID[0]);
		}
        int maxtry = 0;
        String result[];
		SnmpOID rootoid = target.getSnmpOIDList()[0];
        while(maxtry++<1000)
        {
            result = target.snmpGetNextList();
            if(result == null || !SnmpTarget.isInSubTree(rootoid,target.getSnmpOID())) 
                break;
                if(maxtry==1)
                    nfLogger.finest("Response received: ");
            for(int j = 0; j < result.length; j++)
			{
				nfLogger.finest(target.getObjectID(j)+": "+result[j]);
				routerIndexMap.put(target.getObjectID(j),Integer.parseInt(result[j]));
			}
		}
        // maxtry is still 1 only when the first request already got no usable answer.
        if(maxtry==1)
		{
          nfLogger.warning("Request failed, timed out or no available data or specify the correct community \n"+
			target.getErrorString());
		}
		nfLogger.finest("routerIndexMap after snmp query is : "+routerIndexMap);
		if(routerIndexMap != null && routerIndexMap.size() > 0){
			synchronized(huaweiMap){
				huaweiMap.put(routIP,routerIndexMap);
				nfLogger.finest("huaweiMap after population : "+huaweiMap);
			}
		}
	}

	/**
	 * Maps input and output through the walked table, keyed by the OID plus "." plus the index; 0
	 * is kept as is. A missing router table or key gives -1 and -2, so the two stay distinct. An
	 * unboxed null from a missing key ends in the catch with the same result.
	 */
	private int [] getRouterIndex(String routerIP,int input,int output,Snmpv3Credential v3Credential){  
        
        try{
			nfLogger.finest("Coming into this for thye first time because flow exported");
            if(huaweiMap == null || !huaweiMap.containsKey(routerIP)){
				nfLogger.finest("No Values for this router. So resending ... : "+routerIP);
                getMemoryFromHuawei(routerIP,v3Credential);           
            }
			if(huaweiMap != null && huaweiMap.size() > 0 && huaweiMap.containsKey(routerIP)){
				HashMap routerIndexMap = (HashMap)huaweiMap.get(routerIP);
				if(routerIndexMap != null && routerIndexMap.size() > 0){
					if(input != 0){
						input = (Integer)routerIndexMap.get(".1.3.6.1.4.1.2011.5.25.110.1.2.1.2."+input);
					}
					if(output != 0){
						output = (Integer)routerIndexMap.get(".1.3.6.1.4.1.2011.5.25.110.1.2.1.2."+output);
					}
				}
				else{
					nfLogger.finest("Values presnt in huaweiMap but not in routerIndexmap for in index : "+input+" and out index : "+output);
                	input = -1;
                	output = -2;
				}
			}
			else{
				nfLogger.finest("No Values for the Huawei MIB");
				input = -1;
				output = -2;
			}
		}
		catch(Exception ee){
			nfLogger.finest("Exception while retriving values from Huawei MIB");
			ee.printStackTrace();
			input = -1;
			output = -2;
		}
		int[] varOut = {input,output};
		return varOut;
	}

	private static Object licTaskObj = new Object();
	/**
	 * Serialised on licTaskObj. Expired billing removes bill-device mappings, and expired
	 * CBQoS/NBAR stops polling; setLicenseType then recomputes the flags.
	 */
	public void updateLicMgmt(){
		synchronized(licTaskObj){
            if(IfInfo.getIfInfoInstance().isBillingExpired()){
                disableBilling();
            }
            if(IfInfo.getIfInfoInstance().isCBQoSNBARExpired()){
                disableNBARCBQos();
            }
			setLicenseType();
		}
	}

    private void disableBilling(){
        try{
            // Device IDs with a billing plan are passed by reflection to
            // BillPlanModify.deleteAssociatedIDs; with none the call is skipped.
            Vector assignedIDs = LicenseManagement.getInstance().executeQueryForSingleRow("SELECT DEVICE_ID FROM BillDeviceMap",1);
            if((assignedIDs != null) && (assignedIDs.size() > 0)){
                Class billPlanClass = Class.forName("com.adventnet.netflow.billing.BillPlanModify");
                Class [] paramTypes = {Vector.class};
                Object billPlanObj = billPlanClass.newInstance();
                Method deleteMethod = billPlanClass.getMethod("deleteAssociatedIDs",paramTypes);
                Object [] args = {assignedIDs};
                deleteMethod.invoke(billPlanObj,args);
            }
        }
        catch(Exception e){
            nfLogger.severe("Exception caught while loading ipGrp "+e);
        }
    }
    
    private void disableNBARCBQos(){
        // Stops QoS and NBAR polling and marks interfaces in poll state 0 as 2.
        QosController.getInstance().remove();
        executeGivenQry("update NetFlow_Interface set QOS_POLL_STATE=2 where QOS_POLL_STATE=0");
        PollController.getInstance().remove();
    }
    
    /**
     * Runs one update statement on its own connection; failures are printed, not thrown.
     */
    public static void executeGivenQry(String qry){
        Connection conn=null;
        Statement stmt=null;
        try{
            conn=RelationalAPI.getInstance().getConnection();
            stmt= conn.createStatement();
            stmt.executeUpdate(qry);
        }
        catch(Exception e){
            e.printStackTrace();
        }
        finally{
            try{
                if(stmt != null)
                    stmt.close();
                if(conn != null)
                    conn.close();
            }
            catch(Exception ee){ee.printStackTrace();}
        }        
    }    

    /**
     * Router IP to router ID and back, filled with the router cache and kept up as routers are
     * added.
     */
    public static Hashtable<String, Integer> ipVsId = new Hashtable<String, Integer>();
    /**
     * Reverse of ipVsId; mapRouterID keeps the two in step.
     */
    private static Hashtable<Integer, String> idVsIP = new Hashtable<Integer, String>();

    public static Hashtable getIDVSIP() {
        return idVsIP;
    }

    private static void mapRouterID(int routerID, String routerIP) {
        // A repeated call for the same ID or IP overwrites the earlier pairing in that direction.
        ipVsId.put(routerIP, Integer.valueOf(routerID));
        idVsIP.put(Integer.valueOf(routerID), routerIP);
    }

    /**
     * Raw flows are kept for every device while raw storage is on (storeRawCheck); this version
     * has no per-device switch.
     */
    public static boolean isRawEnabled(int deviceID) {
        return true;
    }

    /**
     * Set when the server start fails at initialising the ID generators; collectors started
     * later then do not run.
     */
    public static boolean isStartupFailed = false;

    /** Devices whose traffic is grouped into CIDR networks. */
    public static Vector<Integer> cidrDevList = new Vector<Integer>();

    /** User-given names of IPv6 addresses. */
    public static LinkedHashMap<String, String> userIpv6Map = new LinkedHashMap<String, String>();

    /** Reverse DNS lookup timeout in milliseconds and retries (the resolver's own defaults). */
    public static int dns_TimeOut = 10000;
    public static int dns_Retry = 3;

    /**
     * Units of volume and speed: decimal (1000) unless volCalcWith1024. A divisor other than 1
     * fixes the unit shown for volume or speed to the user-defined one.
     */
    public static boolean volCalcWith1024 = false;
    /**
     * mega, giga and tera are computed from kilo once at class initialisation (10^6, 10^9, 10^12);
     * changing kilo later does not change them.
     */
    public static long kilo = 1000L;
    public static long mega = kilo * kilo;
    public static long giga = mega * kilo;
    public static long tera = giga * kilo;
    public static long divValueForVolume = 1L;
    public static long divValueForSpeed = 1L;
    public static String userDefinedUnitForVolume = "Bytes";
    public static String userDefinedUnitForSpeed = "bps";

    private String decimalFormat = "0.00";

    /**
     * The pattern numbers are shown with in reports.
     */
    public String getDecimalFormat() {
        return decimalFormat;
    }

    public static boolean isAVCRouters(String rIP) {
        return "true".equals(avcRouterMap.get(rIP));
    }

    /**
     * Tables being written to; a table is locked while its loader fills it.
     */
    private static Set<String> lockedTables = new HashSet<String>();

    public static void addLock(String tableName) {
        // Callers add a table name before loading it and remove it after; the set is guarded by
        // its own lock.
        synchronized (lockedTables) {
            lockedTables.add(tableName);
        }
    }

    public static void removeLock(String tableName) {
        synchronized (lockedTables) {
            lockedTables.remove(tableName);
        }
    }

    /**
     * Managed state of each access point by AP MAC ID, read from NetFlow_APMAC on first use.
     */
    private static Map<Long, Long> apMacState = null;

    /**
     * Reads NetFlow_APMAC once and keeps the map for the process. A failed read still stores the
     * empty or partial map, so no later call retries.
     */
    private static synchronized Map<Long, Long> getApMacStateMap() {
        if (apMacState == null) {
            Map<Long, Long> states = new HashMap<Long, Long>();
            Connection con = null;
            Statement stmt = null;
            ResultSet rs = null;
            try {
                con = RelationalAPI.getInstance().getConnection();
                stmt = con.createStatement();
                rs = stmt.executeQuery("select APMAC_ID, STATE from NetFlow_APMAC");
                while (rs.next()) {
                    states.put(Long.valueOf(rs.getLong(1)), Long.valueOf(rs.getLong(2)));
                }
            } catch (Exception e) {
                nfLogger.log(Level.FINE, "Access point states not read", e);
            } finally {
                try {
                    if (rs != null) rs.close();
                    if (stmt != null) stmt.close();
                    if (con != null) con.close();
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
            apMacState = states;
        }
        return apMacState;
    }

    /**
     * The access point's state, -1 for an unknown one.
     */
    public long getApMacState(Long apMacID) {
        // Unknown access points give -1.
        Long state = getApMacStateMap().get(apMacID);
        return state == null ? -1L : state.longValue();
    }

    public void updateAPStateInMem(Long apMacID, long state) {
        // Memory only; NetFlow_APMAC is not updated here.
        getApMacStateMap().put(apMacID, Long.valueOf(state));
    }

    private static final String SYSTEM_PROPERTIES = "System_Properties";

    /**
     * PARAMVALUE of the System_Properties row with this PARAMETER, or null.
     */
    public static String getSystemProp(String parameter) {
        // The first matching row wins; on error or no row the result is null.
        try {
            DataObject dobj = DataAccess.get(SYSTEM_PROPERTIES, new Criteria(new Column(SYSTEM_PROPERTIES, "PARAMETER"), parameter, QueryConstants.EQUAL));
            Iterator rows = dobj.getRows(SYSTEM_PROPERTIES);
            if (rows.hasNext()) {
                return (String) ((Row) rows.next()).get("PARAMVALUE");
            }
        } catch (Exception e) {
            nfLogger.log(Level.WARNING, "Cannot read system property " + parameter, e);
        }
        return null;
    }

    /**
     * Sets the PARAMVALUE of the row with this PARAMETER, adding it under "Application" when
     * there is none.
     */
    public static void updateSystemProp(String parameter, String value) {
        // An existing row is updated; otherwise a row is added under category "Application".
        // Errors are logged at WARNING and not thrown.
        try {
            DataObject dobj = DataAccess.get(SYSTEM_PROPERTIES, new Criteria(new Column(SYSTEM_PROPERTIES, "PARAMETER"), parameter, QueryConstants.EQUAL));
            Iterator rows = dobj.getRows(SYSTEM_PROPERTIES);
            if (rows.hasNext()) {
                Row row = (Row) rows.next();
                row.set("PARAMVALUE", value);
                dobj.updateRow(row);
                DataAccess.update(dobj);
            } else {
                Row row = new Row(SYSTEM_PROPERTIES);
                row.set("CATEGORY", "Application");
                row.set("PARAMETER", parameter);
                row.set("PARAMVALUE", value);
                DataObject newObj = DataAccess.constructDataObject();
                newObj.addRow(row);
                DataAccess.add(newObj);
            }
        } catch (Exception e) {
            nfLogger.log(Level.WARNING, "Cannot store system property " + parameter, e);
        }
    }

    /**
     * Whether the migration recorded under category and parameter has completed.
     */
    public boolean getMigrationStatus(String category, String parameter) {
        try {
            DataObject dobj = DataAccess.get(SYSTEM_PROPERTIES, new Criteria(new Column(SYSTEM_PROPERTIES, "CATEGORY"), category, QueryConstants.EQUAL)
                    .and(new Column(SYSTEM_PROPERTIES, "PARAMETER"), parameter, QueryConstants.EQUAL));
            Iterator rows = dobj.getRows(SYSTEM_PROPERTIES);
            // True only when the row exists and its value is "true" in any case.
            return rows.hasNext() && "true".equalsIgnoreCase((String) ((Row) rows.next()).get("PARAMVALUE"));
        } catch (Exception e) {
            nfLogger.log(Level.WARNING, "Cannot read migration status " + parameter, e);
        }
        return false;
    }

    /**
     * Brings the older DPI raw tables of the HighPerf database to the columns of the newest one
     * (each missing column is added with the newest table's type), then records the change as
     * done in DPI_TABLE_CHANGE.
     */
    public void dpiTableChanges() {
        // Orders the DPI raw tables by START_INDEX and takes the last as the newest. Every older
        // table gets each column it lacks, with the newest table's type name: if the newest has A,
        // B, C and an older one A, B, "add column C <type>" runs. The DPI_TABLE_CHANGE flag is set
        // only when all of it succeeds.
        Connection con = null;
        Statement stmt = null;
        try {
            con = com.adventnet.netflow.vectorwise.VWEngine.getInstance().getVWConnection();
            stmt = con.createStatement();
            ArrayList<String> tables = new ArrayList<String>();
            ResultSet rs = stmt.executeQuery("select LOOKUP_TABLENAME from DPI_MetaTable order by START_INDEX");
            while (rs.next()) {
                tables.add(rs.getString(1));
            }
            rs.close();
            if (tables.size() > 1) {
                Map<String, String> newest = getColumnTypes(con, tables.get(tables.size() - 1));
                for (int i = 0; i < tables.size() - 1; i++) {
                    Map<String, String> present = getColumnTypes(con, tables.get(i));
                    for (Map.Entry<String, String> column : newest.entrySet()) {
                        if (!present.containsKey(column.getKey())) {
                            stmt.executeUpdate("alter table " + tables.get(i) + " add column " + column.getKey() + " " + column.getValue());
                        }
                    }
                }
            }
            // Also reached with one table or none, where nothing needs altering.
            updateSystemProp("DPI_TABLE_CHANGE", "true");
        } catch (Exception e) {
            nfLogger.log(Level.WARNING, "DPI table changes failed", e);
        } finally {
            try {
                if (stmt != null) stmt.close();
                if (con != null) con.close();
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
    }

    /**
     * Column name (upper-cased) to TYPE_NAME, in metadata order. The lower-case table name is
     * tried first, and the name as given when that finds nothing. TYPE_NAME carries no length or
     * precision.
     */
    private static Map<String, String> getColumnTypes(Connection con, String table) throws Exception {
        Map<String, String> columns = new LinkedHashMap<String, String>();
        ResultSet rs = con.getMetaData().getColumns(null, null, table.toLowerCase(), null);
        if (!rs.next()) {
            rs.close();
            rs = con.getMetaData().getColumns(null, null, table, null);
        } else {
            columns.put(rs.getString("COLUMN_NAME").toUpperCase(), rs.getString("TYPE_NAME"));
        }
        while (rs.next()) {
            columns.put(rs.getString("COLUMN_NAME").toUpperCase(), rs.getString("TYPE_NAME"));
        }
        rs.close();
        return columns;
    }
}
