package com.adventnet.netflow.flow.util;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.netflow.license.LicenseManagement;
import com.adventnet.netflow.nbar.PollController;
import com.adventnet.netflow.qos.QosController;
import com.adventnet.netflow.utils.ConnectionResource;
import com.adventnet.netflow.utils.IfInfo;
import com.adventnet.netflow.utils.Snmpv3Credential;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.snmp2.SnmpClient;
import com.adventnet.snmp.snmp2.SnmpOID;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static helpers that copy conversation data out of temp tables, cache per-router interface index
 * maps read over SNMP, and apply licence expiry.
 */
public class NetFlowUtil implements SnmpClient, QueryConstants {

	private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
	private static String community = null;    
	private static int snmpPort = 0;
	public ConnectionResource connection = ConnectionResource.getInstance();
	public static Vector convMTVect = null;

    /**
     * Each element of convMTVect must be a Vector with at least six entries. Index 3 is the lookup
     * table name, and indexes 0, 1, 2, 4 and 5 become the MetaTable row; only index 0 is quoted.
     * Rows are copied from "temp" plus the name into the table of that name.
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
                  // The match ignores case, so a name such as "Conv_10Min" lowers to "conv_10min"
                  // and gets the layout with PORT. Any other name gets the layout with MIN, MAX
                  // and AVG octets.
                  if(LOOKUP_TABLENAME.toLowerCase().indexOf("10m") != -1){
                      inserQry = insertQry10Min(LOOKUP_TABLENAME);
                  }
                  else{
                      inserQry = insertQry(LOOKUP_TABLENAME);
                  }
                  // The return value is ignored, so a failed table is only logged and the loop
                  // goes on to the next entry.
                  executeUpdate(inserQry,addMeta,deleteConv,dropTbl,LOOKUP_TABLENAME);
              }
            }
        }
    }

    /**
     * Returns one Vector per row, each holding colNo values read by 1-based column index as
     * strings. On no rows or on any failure the result is empty, never null.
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
			// A missing table is an expected case here and is logged at INFO instead of printing a
			// stack trace.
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
 	 * Runs the steps in a fixed order on one statement: turn foreign key checks off, copy rows,
 	 * turn checks back on, add the MetaTable row, delete the ConvMetaTable row, then drop the temp
 	 * table. If a step outside the inner try blocks throws, every later step is skipped, so the
 	 * temp table is dropped only after the copy and both metadata updates have worked. Returns
 	 * false in that case.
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
			// Constraints are not checked during the bulk copy, so copied rows are not validated
			// against IDGen, ApplicationNames or IPGroups.
			stmt.executeUpdate("ALTER TABLE " +tableName + " NOCHECK CONSTRAINT all");
			nfLogger.log(Level.INFO,"insertQuery is "+insertQuery);
			stmt.executeUpdate(insertQuery);
			// Each re-enable statement has its own try block, so a failure in one neither stops
			// the other nor aborts the metadata steps.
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
					// On failure, every running request is logged at SEVERE with its session and
					// blocking session, to show what was holding locks. The ResultSet is closed in
					// the finally block.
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
		 * The columns must stay in the same order as the SELECT list in insertQry10Min, because
		 * that insert has no column list and maps by position. The string holds several statements
		 * separated by ";".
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
		/**
		 * The columns must stay in the same order as the SELECT list in insertQry, which maps by
		 * position. This layout has MIN, MAX and AVG octets and has no PORT.
		 */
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
		 * Each address column goes through dbo.INET_NTOA and then dbo.IPAddressToBinary so that it
		 * fits the varbinary(16) columns of the target table.
		 */
		public static String insertQry10Min(String tName){
			  return 	"insert into "+tName+" SELECT ID,dbo.IPAddressToBinary(dbo.INET_NTOA(SRC_ADDR_ID)),dbo.IPAddressToBinary(dbo.INET_NTOA(DST_ADDR_ID)),SRC_IF,DST_IF,APP_ID,PORT,TOS,OCTETS,COLLECTION_TIME,IS_SRC,IP_GROUP_ID,SRC_MASK,DST_MASK,dbo.IPAddressToBinary(dbo.INET_NTOA(NEXTHOP)) FROM temp"+tName;
		}

		public static String insertQry(String tName){
			  return 	"insert into "+tName+" SELECT ID,dbo.IPAddressToBinary(dbo.INET_NTOA(SRC_ADDR_ID)),dbo.IPAddressToBinary(dbo.INET_NTOA(DST_ADDR_ID)),SRC_IF,DST_IF,APP_ID,TOS,OCTETS,COLLECTION_TIME,MIN_OCTETS,MAX_OCTETS,AVG_OCTETS,IS_SRC,IP_GROUP_ID,SRC_MASK,DST_MASK,dbo.IPAddressToBinary(dbo.INET_NTOA(NEXTHOP)) FROM temp"+tName;
		}

	public HashMap huaweiMap = new HashMap();
	/**
	 * Passes port -1 and a null community so that the static snmpPort and community are used.
	 */
	public void getMemoryFromHuawei(String routerIP,Snmpv3Credential v3Credential){
		getMemoryFromHuawei(routerIP,-1,null,v3Credential);
	}
	public void getMemoryFromHuawei(Router routObj){
		getMemoryFromHuawei(routObj.ipAddress,routObj.snmpPort,routObj.community,routObj.v3Credential);
	}
	/**
	 * Walks the index subtree with GetNext and caches a map from each returned OID to its integer
	 * value, keyed by router IP. The cache is written only if at least one value came back, so a
	 * failed walk leaves no entry and the next lookup tries again.
	 */
	public void getMemoryFromHuawei(String routerIP,int port,String readCommunity,Snmpv3Credential v3Credential){
        nfLogger.finest("Coming to query the router : "+routerIP+" with port : "+port+" and community : "+community);
        nfLogger.finest("If port is -1 then 161 is used and if community is null then public is used");
		String routIP = routerIP;
        SnmpTarget target = new SnmpTarget();
        target.setTargetHost(routerIP);
		if(port != -1){
			target.setTargetPort(port);
		}
		else{
			target.setTargetPort(snmpPort);
		}
        // A v3 credential takes precedence over any community. The v3 security data is read from
        // the database, using entries 1 to 4 of the connection vector.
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
        // At most 1000 GetNext rounds. The walk also stops on no response or once the returned OID
        // leaves the root subtree.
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
				// A value that is not numeric makes parseInt throw. Nothing here catches it, so
				// the exception reaches the caller and no map is cached.
				routerIndexMap.put(target.getObjectID(j),Integer.parseInt(result[j]));
			}
		}
        // A count of 1 here means the first request already ended the walk, so nothing was
        // received.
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
	 * Maps flow interface indexes through the cached map for this router, using the root OID plus
	 * "." plus the index as the key. A value of 0 is kept as it is. With no map, an index with no
	 * entry (null unboxing), or any other error, the result is {-1, -2}.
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

	private  static boolean isHuvaiRout=false;

	private static Object licTaskObj = new Object();
	/**
	 * Locks on a static object, so licence updates never overlap across instances.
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
            Vector assignedIDs = LicenseManagement.getInstance().executeQueryForSingleRow("SELECT DEVICE_ID FROM BillDeviceMap",1);
            if((assignedIDs != null) && (assignedIDs.size() > 0)){
                // Loaded by reflection and built with its no-arg constructor. Runs only when
                // BillDeviceMap has rows. Any failure is logged and ignored.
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
        QosController.getInstance().remove();
        // Rows with poll state 0 are set to 2 after the QoS controller is removed and before the
        // poll controller is removed.
        executeGivenQry("update NetFlow_Interface set QOS_POLL_STATE=2 where QOS_POLL_STATE=0");
        PollController.getInstance().remove();
    }
    
    /**
     * Errors are printed and not rethrown, so the caller cannot tell whether the update ran.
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
}
