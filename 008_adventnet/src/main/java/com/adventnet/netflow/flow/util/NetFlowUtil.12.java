package com.adventnet.netflow.flow.util;

import com.adventnet.db.adapter.Jdbc20DBAdapter;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.netflow.alerting.AlertFilterCatalog;
import com.adventnet.netflow.flow.collector.NbaServiceUtil;
import com.adventnet.netflow.utils.TestTemplateMetaHandler;
import com.adventnet.nfaee.util.CriticalDataSender;
import com.adventnet.nfaee.util.NFAEEConstants;
import com.adventnet.nfaee.util.NFAEEThreadLocal;
import com.adventnet.nfaee.util.NFAEEUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.snmp.snmp2.SnmpClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NetFlowUtil implements SnmpClient,QueryConstants
{

	private static Logger nfLogger=Logger.getLogger("com.adventnet.netflow");
        public static String oemEnableDisable="disabled";
		

	public static boolean isUpgraded=false; // set when the installation was upgraded from build 9700
	public static String theme = null;
	public static Vector tabVect = null;
	public static Vector toplinkVect = null;
	public static boolean renewMailSent = false;
	public static boolean externalLink = true;
	public static boolean googlemap = true;
	public static Vector convMTVect = null;
	public static String dbName = "netflow";

	/**
	 * Each key overwrites its field only when present, so missing keys keep their defaults. Tab
	 * lists are split on commas without trimming and are lowercased.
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
				// An empty value leaves the current setting. Any value other than "true" in any
				// case turns it off.
				if(externalLink1 != null && !externalLink1.equals("")){
					externalLink =  Boolean.parseBoolean(externalLink1);
				}
			}
			
			if(p.getProperty("googlemap") != null){
				// This can only switch the map off. A later load never switches it back on.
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
		// The file is written only when the value changes. The in-memory flag is updated even if
		// the write fails.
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

	/**
	 * Returns the built-in default when the file cannot be read or has no Mail key.
	 */
	public static String getMailAddr(){
		String fname = System.getProperty("server.home")+File.separator+"conf"+File.separator+"netflow"+File.separator+"oem.properties";
		File propFile = new File(fname);
		Properties p = new Properties();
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
	/**
	 * Requires tabVect to be non-null, which only happens after loadOEMValues finds a Tabs key.
	 */
	public static void addToTabVect(String val)
	{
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
	 * Joins with commas and no trailing separator, for example [a, b] gives "a,b". tabVect must
	 * have been loaded, or the write is skipped through the catch.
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
     * Matches the user by FIRST_NAME and checks the AUTH_METHOD property value case-sensitively
     * against "radius". Query errors propagate to the caller.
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
     * Any row in AAARadiusConfig counts as enabled. A failed query is treated as disabled.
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
	 * Inner non-static class, so instances need an enclosing NetFlowUtil.
	 */
	class InterfaceDetails{
		public int status=0;
		public long lastContactTime=0;
		public int manage_state=1;
		public InterfaceDetails(long time,int stat,int ifstate){
			lastContactTime=time;
			status=stat;
			manage_state=ifstate;
		}
	}
	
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
	    synchronized(routerMonitor)
        {
                // Post-increment returns the current value first, so the first call returns 50001
                // unless the setter or initiateIDGen has moved it.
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
		// On a collector server the counters start at the collector's configured ranges. The
		// queries below then move them past any ID already stored.
		if(NFAEEUtil.getInstance().isCollectorServer()){
			setNextRouterID(NFAEEConstants.collDetails.getRouterStart());
			setNextIDGen(NFAEEConstants.collDetails.getIdGenStart());
		}

		String maxTable="NetFlow_Router";
		// Runs after the collector start values are set, so the table maximum can only raise a
		// counter and never lower it. For example, with a max ROUTER_ID of 50010 and a next value
		// of 50001, the next ID becomes 50011.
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

		// Reuses the IDGen max query with a criteria against 5000000 (operator code 7), so the IP
		// group counter is derived from the UNQ_ID values that this criteria selects.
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

		private static HashMap bussViewList = new HashMap();
  public static void populateBussListToMemory()
  {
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
				Iterator rowIter = queryDataObj.getRows("BussView_CollectorMap",new Criteria(new Column("BussView_CollectorMap","BUSS_ID"),(Integer)record.get("BUSS_ID"),0));
				// Only the first collector mapping per BUSS_ID is kept. A business view with no
				// mapping gets -1.
				if(rowIter.hasNext()){
					Row busRecord = (Row)rowIter.next();
					bussList.put((Integer)busRecord.get("BUSS_ID"),(Integer)busRecord.get("COLLECTOR_ID"));
				}
				else{
				        bussList.put((Integer)record.get("BUSS_ID"),-1);
				}
			}
			// The map is built separately and swapped in only at the end, so a failed query keeps
			// the previous contents.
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
    // The collector ID arrives from the thread local "collOpt" as a String and must parse as an
    // integer. When it is absent, -1 marks no collector.
    Object collID = (Object)NFAEEThreadLocal.getVal("collOpt");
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

  /**
   * Returns -1 for a view without a collector, and null for an ID not loaded or added.
   */
  public Integer getCollID(Integer bussID){
  	return (Integer)bussViewList.get(bussID);
  }

	/**
	 * Steps run in this order, and an exception from any step skips all later reloads, including
	 * the business view list.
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
				
				// Collector servers forward the updated row to the server. The local catalog is
				// refreshed in every case.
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
		// Also returns true when no row matches the ID. False only means an exception occurred.
		return true;
	}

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
		// Returns true even when no interface row matches. False only follows an exception.
		return true;
	}

	public static int cumulativeCount = 0;
 	public static int ipslaCumulativeCount = 0;
 	public static int ipsla_MonitorCount = 0;

  
  /**
   * A missing RenewMail key resets the flag to false. An unreadable file keeps the previous value.
   */
  public static void setRenewMailSent()
	{
		String fname = System.getProperty("server.home")+File.separator+"conf"+File.separator+"netflow"+File.separator+"nfa.properties";
    try
    {
      File propFile = new File(fname);
      Properties p = new Properties();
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
			// The flag changes only after the file is stored, unlike setExternalLink.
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
			String cmd = "\""+System.getProperty("server.home")+File.separator+"jre"+File.separator+"bin"+File.separator+"java\" -version";

			// java -version prints to stderr, so the error stream is read. Lines are concatenated
			// without separators.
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

                                // Only the value "9700" under category UPGRADE9700 sets the flag.
                                // Nothing here clears it.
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
      // Falls back to the default name only when reading the adapter properties throws.
      dbName = "netflow";
    }
    nfLogger.log(Level.INFO,"Database name is set to "+dbName);
  }

  public static void convDump()
  {
    convMTVect = NetFlowUtil.executeQuery("Select TABLE_NAME,START_INDEX,END_INDEX,LOOKUP_TABLENAME,ARCHIVED_ID,BUILD_NUMBER from ConvMetaTable",6);
    // The dump thread starts only when ConvMetaTable has rows. Each call starts a new thread.
    if(convMTVect != null && !convMTVect.isEmpty())
    {
      ConvDumpProcess convDump = new ConvDumpProcess();
      Thread convThread = new Thread(convDump);
      convThread.start();
    }
  }

}
