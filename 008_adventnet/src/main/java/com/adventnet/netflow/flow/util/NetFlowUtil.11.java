package com.adventnet.netflow.flow.util;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.netflow.dbutils.NFInstallUtil;
import com.adventnet.netflow.flow.collector.VWServiceUtil;
import com.adventnet.netflow.meta.NFTableDef;
import com.adventnet.nfaee.util.CriticalDataSender;
import com.adventnet.nfaee.util.NFAEEUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.snmp.snmp2.SnmpClient;
import com.adventnet.tools.prevalent.Wield;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NetFlowUtil implements SnmpClient, QueryConstants
{    
	private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
	public static String INC_WEEK_DAYS = "2,3,4,5,6";
	public static int[] execWeekDays = {1,7};
	public static int[] incWeekDaysAll = {2,3,4,5,6};
	public static int[] incWeekDaysPrev = {3,4,5,6,7};
	
	public static boolean asaChk = false;
	public static boolean ipv6Chk = false;
	public static boolean isDemo = false;
	public static boolean appChk = false;
	public static boolean multicastChk = false;
	public static Hashtable asaHash = new Hashtable();
	public static Hashtable medianetHash = new Hashtable();;
	public static Hashtable appHash = new Hashtable();
	public static Hashtable avcRouterMap = new Hashtable();
	public static long amsTime = 0;
	public static HashMap v5SampMap = new HashMap();
	public static HashSet v9SampMap = new HashSet();
	public static Vector ipV6Routers = new Vector();
	public static Vector muticastRouters = new Vector();
	public static HashMap ifTypeHash = new HashMap();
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
					// Expiry is read as year-month-day; the Timestamp constructor wants the year
					// minus 1900 and a zero-based month, giving local midnight.
					Timestamp gDate = new Timestamp((Integer.parseInt(date[0])-1900),(Integer.parseInt(date[1])-1),Integer.parseInt(date[2]),0,0,0,0);
					amsTime = gDate.getTime();
					// The expiry is copied into nfa.properties so later runs read it from there
					// and skip the module properties.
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
				// Days are numbered 1 for Sunday to 7 for Saturday. Each entry must be a distinct
				// day name; a duplicate or unknown name overruns the included-day arrays, and the
				// exception is caught after those arrays were already replaced.
				String[] excDays = p.getProperty("ExcludeWeekdays").split(",");
				String[] days = {"sunday","monday","tuesday","wednesday","thursday","friday","saturday"};
				int[] daysInt = {1,2,3,4,5,6,7};
				execWeekDays = new int[excDays.length];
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
				// For "saturday,sunday": execWeekDays is {1,7}, incWeekDaysAll is {2,3,4,5,6},
				// incWeekDaysPrev is {3,4,5,6,7} and INC_WEEK_DAYS is "2,3,4,5,6".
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
						// incWeekDaysPrev holds the following day, so Saturday (7) wraps round to
						// Sunday (1).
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
				// A missing or empty entry is filled with the default, which matches the initial
				// values of the arrays, so they are left alone.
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
			// 94, 96 and 98 are the IPv6 flow types. Rows are appended without clearing, so a
			// second call repeats entries.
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
			// 94 and 95 are the ASA flow types.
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
			// 97 and 98 are the multicast flow types.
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
	
	/**
	 * An ASA router already known as IPv6 becomes type 94, otherwise 95.
	 */
	public static void setASARouter(String rIP,NFTableDef tblDef){
		if(!asaHash.containsKey(rIP)){
			if(isIPV6Routers(rIP)){
				updateIPV6ASARoutersInTable(rIP,tblDef);
			}
			else{
				updateASARoutersInTable(rIP,tblDef);
			}
		}
	}

	/**
	 * An IPv6 router already known as ASA becomes type 94, otherwise 96.
	 */
	public static void setIPV6Routers(String rIP,NFTableDef newTblDef){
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
		// The first value stored for a router is kept; later calls do not change it.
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
		// Unlike the MediaNet and AppFlow setters, this one overwrites the previous value.
		avcRouterMap.put(rIP,isAvc);
	}
	
	public static void setMulticastRouters(String rIP,NFTableDef newTblDef)
	{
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
		updateRouterType(94,rIP,newTblDef);
	}
	
	public static void updateASARoutersInTable(String rIP,NFTableDef newTblDef){
		updateRouterType(95,rIP,newTblDef);
	}

	public static void updateIPV6RoutersInTable(String rIP,NFTableDef newTblDef){
		updateRouterType(96,rIP,newTblDef);
	}

	public static void updateMulticastRoutersInTable(String rIP, NFTableDef newTblDef){
		// A multicast router already known as IPv6 becomes 98, otherwise 97.
		updateRouterType(isIPV6Routers(rIP) ? 98 : 97,rIP,newTblDef);
	}

	private static void updateRouterType(int flowTypeVal,String rIP,NFTableDef newTblDef){
		try{
			// Only table definitions of category 1 change the router type; anything else,
			// including null, is ignored.
			if(newTblDef == null || newTblDef.getCtgy() != 1){
				return;
			}

			// The membership checks are repeated inside the lock so a router already switched by
			// another caller is not rebuilt again.
			synchronized(rIP){
				if(flowTypeVal == 95 && asaHash.containsKey(rIP)){
					return;
				}

				if(flowTypeVal == 96 && isIPV6Routers(rIP)){
					return;
				}
				
				if(flowTypeVal == 94 && isIPV6Routers(rIP) && asaHash.containsKey(rIP)){
					return;
				}
				
				Criteria cri = new Criteria(new Column("NetFlow_Router","ROUTER_IP"),rIP,0);
				DataObject dobj = DataAccess.get("NetFlow_Router",cri);
				Iterator rows = dobj.getRows("NetFlow_Router");
				// Only the first row for the IP is updated; an unknown IP changes nothing, not
				// even the in-memory sets.
				if(rows.hasNext()){
					Row row = (Row) rows.next();
					row.set("FLOW_TYPE",new Integer(flowTypeVal));
					dobj.updateRow(row);
					DataAccess.update(dobj);
					dropAndCreateRawTables(rIP,flowTypeVal,newTblDef);
					// A collector server also passes the changed row on, so the other side learns
					// the new device type.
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
		// On a plain database, IPv6 (96) only marks the router in memory; the raw table is rebuilt
		// only on the VW database or for the other types.
		if(!VWServiceUtil.isVWDB() && 96 == flowTypeVal){
			ipV6Routers.add(rIP);
			return;
		}
		
		NFDataWriter traffWriter = newTblDef.getNFMetaTable().getWriter();
		traffWriter.dropAndCreateTable(rIP,newTblDef);

		// Cases 94 and 98 fall through on purpose: 94 marks the router both ASA and IPv6, and 98
		// marks it both IPv6 and multicast. Only the key matters to the containsKey checks, not
		// the stored value.
		switch(flowTypeVal){
			case 94 : {
				asaHash.put(rIP,"true");
			}
			case 96 : {
				ipV6Routers.add(rIP);
			} break;
			case 95 : {
				asaHash.put(rIP,true);
			} break;
			case 98 : {
				ipV6Routers.add(rIP);
			}
			case 97 : {
				muticastRouters.add(rIP);
			} break;
		}
	}	

	/**
	 * Codes: 94 ASA on IPv6, 95 ASA, 96 IPv6, 97 multicast, 98 multicast on IPv6, 0 plain IPv4.
	 * ASA is checked first, so a router in both the ASA and multicast sets reports 94 or 95.
	 */
	public static int getRouterFlowType(String rIP){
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
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		return df.format(tt);
	}	

	/**
	 * These flags are shared statics, so they describe only the router passed in the latest call.
	 */
	public static void setIPV6Chk(String rIP){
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
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(new File(System.getProperty("server.home") + File.separator + "conf" + File.separator + "netflow" + File.separator + "onlineDemo.properties"));
			Properties demoProp = new Properties();
			demoProp.load(fis);
			// Only "true", in any case, turns demo mode on. If the file cannot be read, isDemo
			// keeps its previous value.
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
	                                      
	public static void copyTomcatConfigFiles()
	{
		String serverFileName = System.getProperty("server.home") + File.separator + "conf" + File.separator + "server.xml";
        String serverBkFileName = System.getProperty("server.home") + File.separator + "conf" + File.separator + "netflow" + File.separator + "server.xml";
        if (NFInstallUtil.isReportingServer()) {
            serverBkFileName = System.getProperty("server.home") + File.separator + "conf" + File.separator + "NFAEE" + File.separator + "cs_server.xml";
        }
        // The HTTPS backup name wins over the reporting-server one when both apply.
        if (isHttpsEnabled()) {
            serverBkFileName = System.getProperty("server.home") + File.separator + "conf" + File.separator + "netflow" + File.separator + "ssl_server.xml";
        }
        // The live server.xml is copied over the chosen backup file, replacing it.
        copyFile(new File(serverFileName),new File(serverBkFileName));
	}
	
	public static boolean isHttpsEnabled() {
        boolean httpsEnabled = false;
        String nfaProp = System.getProperty("server.home") + File.separator + "conf" + File.separator + "netflow" + File.separator + "nfa.properties";
        try {
            File propFile = new File(nfaProp);
            Properties p = new Properties();
            p.load(new java.io.FileInputStream(propFile));
            if (p.getProperty("Protocol") != null) {
                String prot = p.getProperty("Protocol");
                // The match is exact and case-sensitive; a read failure also gives false.
                if (prot.equals("https")) {
                    httpsEnabled = true;
                }
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return httpsEnabled;
    }
	
	public static void copyFile(File src, File dst)
	{
		InputStream in = null;
		OutputStream out = null;
		try{
			in = new FileInputStream(src);
			out = new FileOutputStream(dst);
			byte[] buf = new byte[1024];
			int len;
			// A read error stops the copy without any report and can leave dst partly written.
			while ((len = in.read(buf)) > 0){
			    out.write(buf, 0, len);
			}
		}catch(IOException eex){
			
		}finally{
			try{
				if(in!=null)in.close();
				if(out!=null)out.close();
			}catch(IOException erx){
					erx.printStackTrace();
			}
		}
		
	}
}
