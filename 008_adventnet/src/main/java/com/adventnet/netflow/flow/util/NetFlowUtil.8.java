package com.adventnet.netflow.flow.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.ConfigurationParser;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.snmp.snmp2.SnmpClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NetFlowUtil implements SnmpClient, QueryConstants
{
	private Hashtable routerHash            = new Hashtable();
	private static Logger nfLogger          = Logger.getLogger("com.adventnet.netflow");
	private long serverStartTime=0;
	
	private Hashtable IFDesc = new Hashtable();
	private Hashtable IFIndex = new Hashtable();
	
	public static boolean  espFlag = false;
    public static boolean  aclFlag = false;
    public static boolean  opSuppFlag = false;
    public static boolean  greFlag = false;
    
    public static HashMap  espFilter = new HashMap();
    public static HashMap  aclFilter = new HashMap();
    public static HashMap  opSuppFilter = new HashMap();
    public static HashMap  greFilter = new HashMap();
    
    public static long flowResetTime = 0L;
    public static long current_count = 0L;
    public static long last_completedCount = 0L;
    
    public static long flowResetTime1 = 0L;
    public static long last_completedCount1 = 0L;
    
    public static double flowrate = 0.0;
    
    public static long timediff = 0L;
    
	private LinkedList errorBag = null;
	private LinkedList v9errorBag = null;
	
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
				// Flow-based sequence numbers count flows. Example: startSeq 100, three packets of
				// 10 flows ending at seq 120 gives 120 + 10 - (100 + 30) = 0 dropped.
				dropped = (l_router.currentSeq + l_router.noOfFlowsInLastPkt) - (l_router.startSeq + count);
			}
			else
			{
				// Packet-based sequence numbers count packets. Example: seqs 5, 6, 7, 9 give 9 -
				// (5 + 4) + 1 = 1 dropped. An unknown router yields {0, 0}.
				dropped= l_router.currentSeq - (l_router.startSeq + count) +1;
			}
		}
		return new long[]{count,dropped};
	}
	
	public static double getFlowrate() throws Exception {
	try
	{
		current_count = RawDump.flow_count;
		timediff = System.currentTimeMillis() / 1000 - flowResetTime / 1000;
		if (last_completedCount == 0) {
			// Long division, so the rate is truncated to a whole number of flows per second. A
			// zero timediff throws ArithmeticException, which the catch turns into 0.
			flowrate = current_count / timediff;
		} else {
			// Once a completed count exists, its 86400 seconds are added to the time since the
			// reset.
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
	
	public double getFlowRateLastHour()
	{
		long current_count = RawDump.flow_count1;
		double flowrate1 = 0;
		
		if(last_completedCount1==0)
			{
			timediff1 = (System.currentTimeMillis()/1000) - (serverStartTime/1000);
				// Long division with no catch, so a zero timediff1 throws ArithmeticException to
				// the caller.
				flowrate1 = (current_count)/(timediff1);
			}
			else
			{
				long curTimeDiff = (System.currentTimeMillis()/1000) - (flowResetTime1/1000);
				flowrate1 = (last_completedCount1 + current_count)/(1860+curTimeDiff);
				// After the first completed period, getTimeDiff reports a fixed 3600.
				timediff1=3600;
			}
	
			return flowrate1;
	}
	
	public long timediff1=0;
	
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
	 * Packets from routers not in routerHash are ignored.
	 */
	public synchronized void incrementFlowCount(String routerIP,long seqNo,long noOfFlows)
	{
		if(routerHash.containsKey(routerIP))
		{
			Router l_router = (Router) routerHash.get(routerIP);
			// The first packet, or a switch from packet-based counting, restarts counting at this
			// sequence number.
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

	public synchronized void incrementPacketCount(String routerIP,long seqNo)
	{
		if(routerHash.containsKey(routerIP))
		{
			Router l_router = (Router) routerHash.get(routerIP);
			// The first packet, or a switch from flow-based counting, restarts counting at this
			// sequence number.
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
		if(errorBag==null)
		{
			errorBag=new LinkedList();
		}
		
		// Each distinct source is logged and stored only once until clearPacketErrors runs.
		if(!errorBag.contains(msg))
		{
			nfLogger.severe("Non V5 flows being received from "+msg);
			synchronized(errorBag)
			{
				errorBag.add(msg);
			}
		}
	}
	
	/**
	 * Null until the first error is added.
	 */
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
		// Stores each distinct message only once until clearPacketErrors runs.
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
	
	/**
	 * routerIP must be in routerHash. AS numbers of zero or below stay -1 and are neither looked
	 * up nor persisted. Unknown positive numbers are stored once and then served from asHash.
	 */
	public int[] getASID(String routerIP, int srcAS, int dstAS) {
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
			// Registered even when an entry is -1.
			NetFlowCacheMgr.getSingletonInstance()
					.addToIntrfcRouterIDHash(new Integer(returnVal[0]), new Integer(l_router.id));
			NetFlowCacheMgr.getSingletonInstance()
					.addToIntrfcRouterIDHash(new Integer(returnVal[1]), new Integer(l_router.id));
		}
		return returnVal;
	}

	/**
	 * The IDGen row supplies the new unique ID for the NetFlow_AS row. Returns null if the insert
	 * fails.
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

        public Vector getTaintedRouter() {
                Hashtable l_routerList = NetFlowWriter.getTaintedRouterList();
                Vector taintedRouterList = new Vector();
                Enumeration keys = l_routerList.keys();
                while(keys.hasMoreElements()){
                        String l_rIP = (String)keys.nextElement();
                        Boolean l_istainted = (Boolean)l_routerList.get(l_rIP);
                        // Only routers flagged true are returned.
                        if(l_istainted.booleanValue()){
                            taintedRouterList.add(l_rIP);
                        }
                }
                return taintedRouterList;  
        }

	public static long totalDiskSpace = 0l;
	public static long getFreeSpaceOnLinux(String dir) throws Exception {
		try {
			long bytesFree = -1;
			String strFreeSpace = "/bin/df -P " + new File(dir).getAbsolutePath();
			Process p1 = Runtime.getRuntime().exec(strFreeSpace);
			BufferedReader r = new BufferedReader(new InputStreamReader(p1.getInputStream()));
			String str = "";
			String strSpace = null;
			str= r.readLine();
			String[] tokenHeader =null;

			// The first line is the df header and the last line is the data row. df -P keeps each
			// filesystem on one line, so header and data columns line up by index.
			while (str != null) {
				if(tokenHeader == null){
					tokenHeader = str.split("\\s+");
				}
				strSpace =str;
				str= r.readLine();
			}

			for (int t = 0; t < tokenHeader.length; t++) {

				nfLogger.log(Level.INFO, "free space linux : {0}", tokenHeader[t]);

				// The value is in the block units df prints, not converted.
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
			// Stays -1 if no header starts with "Avail". Empty df output throws on the null
			// header, and the catch returns 0.
			return bytesFree;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static long getFreeSpaceOnWindows(String path) throws Exception {
		long bytes = 0;
		try {
			String propFile = path + File.separator + "conf" + File.separator + "netflow" + File.separator
					+ "nfa.properties";
			File propAbsFile = new File(propFile);

			String props = "";
			if (propAbsFile.exists())
				props = propAbsFile.getAbsolutePath();

			// The drive is the text before the first colon, e.g. "C" from "C:\...". If
			// nfa.properties is missing, props is empty, substring throws, and the catch returns
			// 0.
			String driveString = props.substring(0, props.indexOf(":"));

			Process p1 = Runtime.getRuntime().exec("cscript GetFreeSpace.vbs " + driveString);
			p1.waitFor();
			// Reads the first line that GetFreeSpace.vbs leaves in bin/FreeSpace.txt. waitFor
			// above makes sure the script has finished first.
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
			// True only when StartDBServer is exactly "false". A missing value or a parse failure
			// gives false.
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
	 * task is matched case-insensitively. A null or empty vector clears that filter and turns its
	 * flag off.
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
            	 				// A non-numeric ID throws NumberFormatException. The filter is
            	 				// then left partly filled with its flag unchanged.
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
	 					// Unlike the other options, aclFlag is set while the filter lock is held.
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
           
            // infVect is reused for the next option and must be empty first. The filter maps hold
            // their own Integer copies, so clearing it does not affect them.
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
     * True if any enabled group (IP_GROUP_STATE 0) has an address, network or range row with EXCL
     * 1. Only then is the exclude list reloaded.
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
    		Criteria enableCri = new Criteria(new Column(ipGroupTable, "IP_GROUP_STATE"), new Integer(0), 0);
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
    
    
    public static Vector exludeIPGrpIds = null;
    /**
     * Negative IDs mark excluded groups. Example: src {3,-5}, dst {5,-3,7} gives src {} and dst
     * {7}: -3 removes 3 from the sources, and 5 is dropped because -5 was excluded. Null arrays
     * count as empty.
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
				// Integer argument, so List.remove(Object) drops the matching group ID rather than
				// an element at that index.
				srcL.remove(chkval);
			}else{
				if(!removeIds.contains(chkval)){
					dstL.add(dipgList[i]);
				}
			}
		}
	}
	
	Object[] res = new Object[]{srcL,dstL};
	return res;
	}
    
    
public static void refreshExculdeIPIdsInMemory(){
    	Vector exIPIds = getExculdedIPGrpIdsFromDB();
	// Replaces the whole Vector reference, so readers see either the old list or the new one,
	// never a partly built list.
	exludeIPGrpIds = exIPIds;
}
    
 private static Vector getExculdedIPGrpIdsFromDB() {
    	String ipGroupTable = "IPGroups";
	String addressTable = "GrpIPAddress";
	String networkTable = "GrpIPNetwork";
	String rangeTable = "GrpIPRange";
	// May hold the same group ID more than once, once per matching address, network or range row.
	// A failed query returns what was collected so far.
	Vector excludeIPIds = new Vector(); 
	
	SelectQuery ipgInfo = new SelectQueryImpl(new Table(ipGroupTable));
	ipgInfo.addSelectColumn(new Column(null, "*"));
	String[] joinCols = {"IP_GROUP_ID"};
	ipgInfo.addJoin(new Join(ipGroupTable, addressTable, joinCols, joinCols, 1));
	ipgInfo.addJoin(new Join(ipGroupTable, networkTable, joinCols, joinCols, 1));
	ipgInfo.addJoin(new Join(ipGroupTable, rangeTable, joinCols, joinCols, 1));
	Criteria enableCri = new Criteria(new Column(ipGroupTable, "IP_GROUP_STATE"), new Integer(0), 0);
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
}
