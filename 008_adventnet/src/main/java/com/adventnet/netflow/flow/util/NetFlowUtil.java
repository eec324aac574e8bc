package com.adventnet.netflow.flow.util;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.netflow.alerting.MailServerSettings;
import com.adventnet.netflow.flow.collector.VWServiceUtil;
import com.adventnet.netflow.flow.packets.FlowString;
import com.adventnet.netflow.flow.packets.FlowStringMssql;
import com.adventnet.netflow.flow.packets.FlowStringMySql;
import com.adventnet.netflow.flow.packets.FlowStringPostgres;
import com.adventnet.netflow.flow.packets.FlowStringVW;
import com.adventnet.netflow.meta.NFFieldCatalog;
import com.adventnet.netflow.meta.NFTableQueryInfo;
import com.adventnet.netflow.npm.NfToOpManPortUpdate;
import com.adventnet.netflow.utils.ConnectionResource;
import com.adventnet.netflow.utils.IfInfo;
import com.adventnet.netflow.utils.LicenseInfo;
import com.adventnet.nfaee.util.NFAEEUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.snmp.snmp2.SnmpClient;
import com.adventnet.tools.prevalent.Wield;
import com.sun.management.OperatingSystemMXBean;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NetFlowUtil
        implements com.adventnet.snmp.snmp2.SnmpClient, QueryConstants
{
    private static boolean isHuvaiRout = false;
    public static int maxFlowRate = 10000;
    public static boolean isFlowExceeded = false;
    public static String flStr = null;
    private static NetFlowUtil handle = null;
    private Hashtable routerHash;
    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow"); private static String community = null;
    private static String writeCommunity = null;
    private static int snmpPort = 0;
    private long serverStartTime;
    private Hashtable speedHash;
    private long defaultSpeed;
    private boolean SU;
    private Hashtable IFDesc;
    private Hashtable IFName;
    private Hashtable IFAlias;
    private Hashtable IFIndex;
    public static boolean espFlag = false;
    public static boolean aclFlag = false;
    public static boolean opSuppFlag = false;
    public static boolean greFlag = false;
    public static HashMap espFilter = new HashMap();
    public static HashMap aclFilter = new HashMap();
    public static HashMap opSuppFilter = new HashMap();
    public static HashMap greFilter = new HashMap();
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
    public static int LINK_DOWN_ALERT = 1;
    public static int NO_FLOWS_ALERT = 1;
    public static final int CONVERSATION_IN = 0;
    public static final int CONVERSATION_OUT = 1;
    public static int FREE_SPACE_CLEANUP = 10;
    public static int FREE_SPACE_MAIL = 0;
    public static boolean mailsentFlag = false;
    public static final int NetFlow = 0;
    public static final int Sflow = 1;

    public static boolean storeRawCheck = true;
    public static ThreadLocal showPortEnable = new ThreadLocal();
    public static int redirectRawVal = 0;
    public static boolean rawAvail = true;
    public static int dnsMapSize = 5000;
    public static int dnsOption = 1;
    public static int secdnsChk = 0;
    public static String oemEnableDisable = "disabled";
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
    public static String Localevalue;
    private LinkedList errorBag = null;
    private LinkedList v9errorBag = null;

    public static int ipaddDns = 0;
    public static int speedUtil = 0;
    public static int zipPdf = 0;
    public static int entry = -1;
    public static int retainDailySch = 30;
    public static int retainWeeklySch = 52;
    public static int retainMonthlySch = 12;
    public static int propId = 1;
    public static int reportDays = -1;
    public static boolean externalDBServer = false;
    public static long totalDiskSpace = 0L;
    private static boolean diskFlag = false;
    private Set<Integer> qosSet;
    public static Hashtable dscpMapHash = new Hashtable();

    public static Hashtable ifOutSpeedHash = new Hashtable();
    public static FixedHashMap systemMap = new FixedHashMap(5000);
    public static LinkedHashMap userMap = new LinkedHashMap();

    public static Hashtable ifIDVsSampRtMap = new Hashtable();


    public static boolean startAutoDNSThread = false;
    public static int Alert_Calc_Min = 3;
    public static Vector exludeIPGrpIds = null;
    public String licenseType = null;
    public String enableNetFlowCBQoS = "false";
    public String enableNetFlowBilling = "false";
    public static HashMap betweenIPMap = new HashMap();
    private static String dBType = "postgres";
    public static String orderByParam = "order by null";
    public static String highPriority = " HIGH_PRIORITY ";
    public static String sqlCache = " SQL_CACHE ";
    public static String dscpQueryCrit = " TOS>>2 ";
    public static String srcNetworkCri = "INET_NTOA(SRC_ADDR_ID&(0xFFFFFFFF<<(32-SRC_MASK)))";
    public static String dstNetworkCri = "INET_NTOA(DST_ADDR_ID&(0xFFFFFFFF<<(32-DST_MASK)))";
    public static String INET_NTOA = " INET_NTOA";
    public static String inet_AtoN = " INET_ATON('";
    public static String INC_WEEK_DAYS = "2,3,4,5,6";
    public static int[] execWeekDays = {1, 7};
    /**
     * Keep this in step with the INC_WEEK_DAYS string. incWeekDaysPrev is the same set shifted up
     * by one.
     */
    public static int[] incWeekDaysAll = {2, 3, 4, 5, 6};
    public static int[] incWeekDaysPrev = {3, 4, 5, 6, 7};
    public static String timeDiffCal = "DATEDIFF(ss,max(fsTime),max(feTime))";
    public static boolean showAdminTree = true;
    public static boolean showClientHeader = true;
    public static boolean showAdminTab = true;
    public static boolean showAdminBreadcrumb = true;
    public static boolean showGoogleMap = true;
    public static boolean showClientFooter = true;
    public static boolean showReportProfileTree = true;
    public static int reportFilterRedirect = 4;
    public static boolean asaChk = false;
    public static boolean ipv6Chk = false;
    public static boolean fnfnbr = false;
    public static boolean isDemo = false;
    public static boolean appChk = false;
    public static boolean multicastChk = false;
    public static boolean isUpgraded = false;
    private Hashtable<Integer,DataObject> dataObjectHash = new Hashtable();
    private ArrayList<Integer> removeList = new ArrayList();
    public static int qosOption = 0;
    public static Hashtable widgetTypeHash = new Hashtable();
    public static int STATUS_MAX_THREAD_POOL = 4;
    private static Hashtable qosConfigHash = new Hashtable();
    public static Hashtable nbarAppHash = new Hashtable();
    public static Hashtable subAppHash = new Hashtable();
    public static Hashtable subAppHash2 = new Hashtable();
    public static Hashtable ipv6subAppHash = new Hashtable();
    public static Hashtable ipv6subAppHash2 = new Hashtable();
    public static Hashtable asaHash = new Hashtable();
    public static Hashtable medianetHash = new Hashtable();
    public static Hashtable appHash = new Hashtable();
    public static Hashtable ipv6Hash = new Hashtable();
    public static Hashtable avcRouterMap = new Hashtable();
    public static long genTime = 0L;
    public static long amsTime = 0L;

    public ConnectionResource connection = ConnectionResource.getInstance();
  
    /**
     * stores users added dashboard wigets
     */
    public static Vector userDashboardList = new Vector();

    protected HashMap ipslaMap = new HashMap();

    public static HashMap v5SampMap = new HashMap();
    public static HashSet v9SampMap = new HashSet();
    public static Vector ipV6Routers = new Vector();
    public static Vector muticastRouters = new Vector();

    public static HashMap ifTypeHash = new HashMap();
    public static int fcnt = 0;
    public long timediff1 = 0L;

    public static String theme = null;
    public static Vector tabVect = null;
    public static Vector toplinkVect = null;
    public static boolean radiusUserEnabled = false;
    public static boolean renewMailSent = false;
    public static boolean externalLink = true;
    public static boolean googlemap = true;
    public static String javaSize = "32 Bit";
    /**
     * Stays a Postgres instance until setFSInstance picks the type for the configured database.
     */
    private static FlowString fs = new FlowStringPostgres();
    public static Vector convMTVect = null;
    public static final short DBTYPE_PSQL = 0;
    public static final short DBTYPE_MSSQL = 1;
    public static final short DBTYPE_MYSQL = 2;
    public static final short DBTYPE_VECTOR = 3;
    public static short dbType = 0; //0 --> postgres; 1 --> mssql; 2 --> mysql; 3 --> vectorwise
    public static String dbName = "netflow";
    public static int snmpVersion = 0;
    public static String nbaSessionName = "NETFLOW";
    /**
     * This cast needs the platform's operating-system bean to implement the com.sun.management
     * interface. If it does not, the cast fails while the class is being initialized, and no
     * NetFlowUtil method can be used.
     */
    public static final long SYSTEM_MEMORY = ((OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getTotalPhysicalMemorySize();

    public void setdBType(String dBServerType) {
        // The comparison is case-sensitive, and any other value falls back to "postgres". A null
        // argument throws NullPointerException. The value goes into a static field, so it is
        // shared by all callers.
        if(!dBServerType.equals("mysql") && !dBServerType.equals("mssql") && !dBServerType.equals("postgres")) {
            dBServerType = "postgres";
        }
        this.dBType = dBServerType;
    }
    
    public String getdBType() {
        return this.dBType;
    }
    
    /**
     * An unknown string leaves dbType and every fragment unchanged. "mysql" and "vectorwise" only
     * set the type code and keep the MySQL-style defaults declared above. Only "mysql" and
     * "vectorwise" are matched ignoring case.
     */
    public static void setDBParameters(String dbType) {
        if(dbType.equals("mssql")) {
            NetFlowUtil.dbType = 1;
            orderByParam = "";
            highPriority = "";
            sqlCache = "";
            // This matches the shift form. For example, TOS 184 / 4 = 46, the same as 184 >> 2.
            dscpQueryCrit = " TOS/4 ";
            srcNetworkCri = " dbo.INET_NETWORK(SRC_ADDR_ID,SRC_MASK) ";
            dstNetworkCri = " dbo.INET_NETWORK(DST_ADDR_ID,DST_MASK)";
            INET_NTOA = " dbo.INET_BINTOSTR ";
            inet_AtoN = " CONVERT(VARBINARY(16),0x";
        } else if(dbType.equals("postgres")) {
            // dscpQueryCrit is not reset here, so Postgres keeps the " TOS>>2 " default.
            NetFlowUtil.dbType = 0;
            orderByParam = "";
            highPriority = "";
            sqlCache = "";
            srcNetworkCri = " network(inet(concat(SRC_ADDR_ID,'/',SRC_MASK))) ";
            dstNetworkCri = " network(inet(concat(DST_ADDR_ID,'/',DST_MASK))) ";
            INET_NTOA = "";
            inet_AtoN = "('";
            // MSSQL does not set this, so it keeps the DATEDIFF(ss,...) default. Postgres swaps in
            // an epoch difference in seconds.
            timeDiffCal = "(EXTRACT(EPOCH FROM MAX(feTime)) - EXTRACT(EPOCH FROM MAX(fsTime)))";
        } else if(dbType.equalsIgnoreCase("mysql")) {
            NetFlowUtil.dbType = 2;
        } else if(dbType.equalsIgnoreCase("vectorwise")) {
            NetFlowUtil.dbType = 3;
        }
    }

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
        // This reads dbType, so setDBParameters must run before the singleton is first built. If
        // dbType changes later, fs keeps the earlier choice until setFSInstance is called again.
        setFSInstance();
        // The SNMPTargetV2C system property, when "true" in any case, switches snmpVersion from 0
        // to 1. Any other value leaves it at 0.
        if("true".equalsIgnoreCase(System.getProperty("SNMPTargetV2C")))
        {
            snmpVersion=1;
        }
        isHuvaiRout = "true".equalsIgnoreCase(System.getProperty("EnableHuvai"));
        setDemoVariable();
    }

   
 

    /**
     * IDs come from the clock in milliseconds. Two calls within the same millisecond return the
     * same ID.
     */
    public Long getQosRequestID()
    {
        long requestID = System.currentTimeMillis();
        return new Long(requestID);
    }

    /**
     * This is a lazy singleton guarded by the class lock. The first caller runs the whole
     * constructor (session, license, catalogs, flow-string choice) while holding that lock. Other
     * callers of getInstance wait for it to finish.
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
     * 86400000 * 7 = 604800000 ms, which is seven days. It still fits in an int, so the int
     * product does not overflow before being widened to long. A larger multiplier would overflow.
     */
    public static final long PERL_NOT_DUR = 86400000 * 7;
    public static final long TRAIL_NOT_DUR = 86400000;
    /**
     * Later steps override earlier ones. The user-type branch sets the add-on licenses first. The
     * license-type branches then replace them. After that, "Enterprise" forces the alert on, and
     * an installed port-update target forces it off.
     */
    public void setLicenseType() {
        showNotifyAlert = false;
        try {
            licenseType = com.adventnet.netflow.utils.IfInfo.getIfInfoInstance().getLicenseType();
            String userType = IfInfo.getIfInfoInstance().getUserType();
            // "F" users get every add-on disabled. Any user type other than "F" or "R" gets every
            // add-on enabled.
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
            if(licenseType.equalsIgnoreCase("Enterprise")){
                showNotifyAlert = true;
            }
            // When NfToOpManPortUpdate reports its host product installed, the alert is always
            // hidden. For "R" users, the enableNetFlowCBQoS and enableNetFlowBilling strings can
            // then switch those add-ons back on. These hold "false" unless set before this runs.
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
     * Stops at the first catalog that fails to load. Exceptions are only logged, so construction
     * continues with whatever configuration did load.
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
        // The VW check comes first and wins over dbType. Type 3 ("vectorwise") without a VW
        // database matches no branch, so fs stays at the Postgres default set at line 219.
        if(com.adventnet.netflow.flow.collector.VWServiceUtil.isVWDB()) {
            NFTableQueryInfo.getInstance().intitTables("VW");
            fs = new FlowStringVW();
            System.out.println("Raw DB is VW");
        } else if(dbType == 1) {
            NFTableQueryInfo.getInstance().intitTables("MSSQL");
            fs = new FlowStringMssql();
            System.out.println("Raw DB is MSSQL");
        } else if(dbType == 0) {
            NFTableQueryInfo.getInstance().intitTables("PSQL");
            fs = new FlowStringPostgres();
            System.out.println("Raw DB is PSQL");
        }
        else if(dbType == 2) {
            NFTableQueryInfo.getInstance().intitTables("MYSQL");
            fs = new FlowStringMySql();
            System.out.println("Raw DB is MYSQL");
        }
    }
    
    public FlowString getFSInstance() {
        return fs;
    }
    
    /**
     * Field initializers run before the constructor body, whatever their position in the file. So
     * this map already exists when the constructor calls setLicenseType, which calls
     * loadImageInfo.
     */
    private HashMap imageInfo = new HashMap();
    
    /**
     * Returns null for an unknown key. It also returns null for every key if setLicenseType threw
     * before reaching loadImageInfo.
     */
    public String getImageName(String imgKey) {
        return (String)imageInfo.get(imgKey);
    }
    
    private void loadImageInfo() {
        if (NFAEEUtil.getInstance().isEnterpriseEdition()) {
            if (NFAEEUtil.getInstance().isReportingServer()) {
                imageInfo.put("HeaderImg", "/netflow/images/cs_headerlogo.gif");
                imageInfo.put("csHeaderImg", "/netflow/images/cs_headerlogo.gif");
                imageInfo.put("LoginImg", "/netflow/images/cs_loginlogo.gif");
            }
            else {
                imageInfo.put("HeaderImg", "/netflow/images/coll_headerlogo.gif");
                // The collector keeps its own header and login images but shares the cs header
                // image under csHeaderImg.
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
}
