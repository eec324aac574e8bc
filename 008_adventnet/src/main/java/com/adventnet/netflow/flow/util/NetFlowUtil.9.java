package com.adventnet.netflow.flow.util;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.netflow.dbutils.ConnectionUtil;
import com.adventnet.netflow.flow.collector.NetFlowService;
import com.adventnet.netflow.utils.Snmpv3Credential;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.PersistenceInitializer;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.snmp2.SnmpClient;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NetFlowUtil implements SnmpClient, QueryConstants {

	  public static int maxFlowRate = 10000;
	  private Hashtable routerHash = new Hashtable();
	  private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
	  static private String writeCommunity = null;
	  public static long flowResetTime1 = 0;
	  public static HashMap betweenIPMap = new HashMap();
	  public static boolean showAdminTree = true;
	  public static boolean showClientHeader = true;
	  public static boolean showAdminTab = true;
	  public static boolean showAdminBreadcrumb = true;
	  public static boolean showGoogleMap = true;
	  public static boolean showClientFooter = true;
	  private Hashtable<Integer,DataObject> dataObjectHash = new Hashtable<Integer,DataObject>();
	  public static String dbName = "netflow";
		
	  /** 
	   * Holds the status details of an interface
	   */
	  class InterfaceDetails {

	    /** 
	     * Last known status of the interface
	     */
	    public int status = 0; 
	    
	    /**
		 * Latest time at which the interface was contacted
		 */ 
		public long lastContactTime = 0;
		 
		/**
		 * Manage state of the interface, managed (1) by default
		 */
		public int manage_state = 1;

	    public InterfaceDetails(long time, int stat, int mstate) {
	      lastContactTime = time;
	      status = stat;
	      manage_state = mstate;
	    }
	  }
	  
	  private Hashtable statusHash = new Hashtable();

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
			// listFiles returns null when the temp directory cannot be read. Files that fail to
			// delete are skipped silently.
			for (int i = 0; i < fNames.length; i++) {
				fNames[i].delete();
			}
		} catch (Exception e) {
			nfLogger.severe("Exception while deleting the PNG files - Exception trace continues");
			e.printStackTrace();
		}
	}
	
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
			// listFiles returns null when the ipsla directory does not exist, so nothing is
			// deleted then.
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
		String dbName = PersistenceInitializer.getConfigurationValue("DBName");
		return dbName;
	}

	public static void setNotifyFlRate() {
		if (System.getProperty("Notify_FlowRate") != null) {
			try {
				// A value that is not a number falls back to 10000.
				maxFlowRate = Integer.parseInt(System.getProperty("Notify_FlowRate"));
			} catch (Exception ex) {
				ex.printStackTrace();
				maxFlowRate = 10000;
			}
			Logger.getLogger(NetFlowService.class.getName()).log(Level.INFO, "NetFlowUtil.maxFlowRate is set to " + maxFlowRate);
		}
		// The reset time is restarted on every call, even when the property is absent.
		flowResetTime1 = System.currentTimeMillis();

	}
	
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
        	// This form has one more colon-separated prefix than the mysql and postgres URLs, so
        	// the host is in tmp[3] and the port with its ";Key=value" pairs is in tmp[4].
        	connectionUrl= mssqlUrl;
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
       			// This is a separate if, not part of the chain above, so an instanceName pair is
       			// always handled on its own.
       			if("instanceName".equals(tmp1[0]))
                        setInstanceName(tmp1[1]);
       		}
       		userName= mssqluser;
       		pwd= mssqlpwd;
         }
         // System.setProperty throws NullPointerException on a null value, so a missing user or
         // password is stored as an empty string.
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
        // When serverType is none of the three names, DATABASE keeps whatever value it already
        // had, which may be null.
        dbName = System.getProperty("DATABASE");
        nfLogger.log(Level.INFO,"Database name is set to "+dbName);
    }
 
	 private static void setInstanceName(String instanceName){
           // The default instance maps to an empty suffix; any other name gets a leading backslash
           // so it can be appended to a host name.
           if ("MSSQLSERVER".equals(instanceName)) instanceName = "";
           else instanceName = "\\" + instanceName;                        
           System.setProperty("instanceName",instanceName); 
    }
    	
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

			// Each object is created only when the catalog query finds it missing, so repeated
			// calls create nothing twice. The order matters: the certificate needs the master key,
			// and the symmetric key is encrypted by the certificate.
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
		        // The six characters after the product name hold the year, so " 2008 R2 ..." gives
		        // " 2008 " and then "2008" after trim. If the query fails, "2000" is returned, and
		        // key creation is skipped.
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
	     // getBetweenTraffic reads the from-id at index 0 and the to-id at index 1, so this order
	     // must be kept.
	     idVect.add(from_id);
	     idVect.add(to_id);
	     NetFlowUtil.betweenIPMap.put(grpID, idVect);
	 }
	
	 
	    /**
	     * The caller's lists are changed in place when they are not null. The result is [source,
	     * destination], or an empty list if an exception occurs.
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
		 // A group whose from-id is a source and whose to-id is a destination stays only in the
		 // source list; the reverse direction keeps it only in the destination list; otherwise it
		 // is dropped from both.
		 if(sourceList.contains(from_id) && destList.contains(to_id))
		 {
		     // The Integer cast makes remove() delete that value rather than the element at that
		     // index.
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
	     // The member ids are removed only after the checks above, so those checks still see them.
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
	
	public Router addRouterToDB(String ip, String community, int port, int flow) {
		Router router = null;
		nfLogger.info("String ip : "+ip+"\tcomm : "+community+"\tport :"+port);
		// Routers are keyed by IP alone, so a second add for the same IP returns null and adds
		// nothing to the database.
		if (routerHash.containsKey(ip)) {
			nfLogger.info("Router Already Exist");
		} else {
			int routerId = addToRouterTable(ip, community, port, writeCommunity, flow);
			router = new Router(ip, routerId, community, port,1,  writeCommunity);
			router.flowType = flow;
			routerHash.put(ip, router);
			scanRouter(ip, community, port);
		}
		return router;
	}

	public Router addRouterToDB(String ip, String community, int port, int flow, Snmpv3Credential v3Credential) {
		Router router = null;
		nfLogger.info("String ip : "+ip+"\tcomm : "+community+"\tport :"+port);
		if (routerHash.containsKey(ip)) {
			nfLogger.info("Router Already Exist");
		} else {
			int routerId = addToRouterTable(ip, community, port, writeCommunity, flow, v3Credential);
			router = new Router(ip, routerId, community, port, 1, v3Credential);
			router.flowType = flow;
			routerHash.put(ip, router);
			scanRouter(ip, community, port, v3Credential);
		}
		return router;
	}

	/**
	 * Add an interface to the database and set its status.
	 */
	public int addIfToDB(Router router, int ifIndex, String snmp_descr, long time) {
		int routerId = router.id;
		int interfaceId = 0;
		interfaceId = addInterfaceDB(routerId, ifIndex, snmp_descr, time);
		// An id of 0 means the interface was not added, so it is neither cached nor polled.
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
		
	public void setInterfaceStatus(String routerIP, int interfaceID, int interfaceIndex, String snmpComm, int snmpPort, Snmpv3Credential v3Credential) {
		nfLogger.info("setting interface status ");
		try {
			// Only interfaces that already have an entry are updated; a missing entry is never
			// created here.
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
		SnmpTarget target = new SnmpTarget();
	    target.setTargetHost(routerIP);
	    target.setCommunity(snmpComm);
	    target.setTargetPort(snmpPort);
	    String oid = "2.2.1.7." + interfaceIndex; //ifAdminStatus
	    target.setObjectID(oid);
	    String result = target.snmpGet();
		nfLogger.info("result from snmpSupported is " + result);
		// A reply that is missing or not a number leaves the status at 3.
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

	public void loadUIProperties() {
		File uipropsFile = new File(
				System.getProperty("server.home") + File.separator + "conf"
						+ File.separator + "netflow" + File.separator
						+ "UI.properties");
		// If the file is missing, the current flags are left as they are. A key missing from the
		// file resets its flag to true, and any value other than "true" (in any case) sets it to
		// false.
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
	
	public void initializeDO(int routerId){
		try{
			// A fresh DataObject replaces any cached one for this router before that router's
			// QosIdGen rows are deleted.
			DataObject policyDataObject = NetFlowPersistenceRemote.getPersistence().constructDataObject();
			dataObjectHash.put(routerId,policyDataObject);
			removeExistingEntry(routerId);
		}
		catch(Exception er){
			nfLogger.severe("Error while initializing DO "+er);
		}
	}

	public void writeDataObject(int routerId, DataObject policyDataObject){
		try{
			boolean deleted = false;
				// A failed update is logged and not rethrown, so callers cannot tell it failed.
				NetFlowPersistenceRemote.getPersistence().update(policyDataObject);
		}
		catch(Exception er){
			nfLogger.severe("Error while appending data object..."+er);
		}
	}
	
	public DataObject getPolicyObject(int routerId){
		// This is null until initializeDO has run for this router.
		return dataObjectHash.get(routerId);
	}
	
	/**
	 * Returns false if the delete throws; the exception is printed, not rethrown.
	 */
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
}
