/*
 * Maps flow IP addresses to display names and categories, and keeps the router-IP configuration
 * that decides which servers are consulted. The in-memory map has a router IP as key and a
 * comma-separated list of server names as value, and every method reaches it through
 * getConfigurationMap. A subclass that overrides that getter therefore runs the same logic on its
 * own map. For LAN addresses, getReplacementValue finds the router's servers, checks
 * AbstractUserIPHandler.dataMap under server#ip keys, and falls back to the UserMACDetails table,
 * while WAN addresses go to cloud name lookup. Static helpers turn NetFlow_Router rows into
 * comma-joined strings.
 */
package com.adventnet.netflow.cloud;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.fa.server.FirewallConstants;
import com.adventnet.fa.server.ad.AbstractUserIPHandler;
import com.adventnet.la.LaUtil;
import com.adventnet.netflow.flow.util.NetFlowExtendedUtil;
import com.adventnet.netflow.utils.IPRange;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class UserIPHandler implements UserMACHandler{
    private static UserIPHandler instance=null;
    /**
     * Static, so all UserIPHandler instances share it; ManualUserIPHandler uses its own map
     * because it overrides the getter.
     */
    private static Map<String,String> configurationMap = new HashMap<String,String>();	    
	    
	    /**
	     * Created on the first call and returned on every later call.
	     */
	    public static UserIPHandler getInstance() {	    	
	    	if(instance==null)
	    	{
	    		instance=new UserIPHandler();
	    		
	    	}
	    	return instance;
	    }
	    
        public Map<String,String> getConfigurationMap() {
		return configurationMap;
        }
        
        /**
         * Appends serverName to each trimmed router IP's list without checking whether it is
         * already there, so adding s1 twice for one IP gives "s1,s1".
         */
        public void addConfigMap(String[] routerIpS,String serverName)
        {
        	for(String ip:routerIpS)
        	{
        		if(getConfigurationMap().get(ip.trim())==null)
        		{
        			getConfigurationMap().put(ip.trim(), serverName);
        		}
        		else
        		{
        			String server=getConfigurationMap().get(ip.trim());
        			getConfigurationMap().put(ip.trim(), server+","+serverName);
        		}
        	}
        }
        
        /**
         * Removes serverName from every entry. An entry holding "s1,s2" keeps "s2" when "s1" is
         * deleted.
         */
        public void deleteServerConfigDetailsFrmMemory(String serverName)
        {
        	// Entries are removed through the iterator so they can be dropped during the loop
        	// without a ConcurrentModificationException. Names are compared case-sensitively.
        	Iterator<Map.Entry<String,String>> entryItr=getConfigurationMap().entrySet().iterator();
        	while(entryItr.hasNext())
        	{
        		Map.Entry<String,String> entry=entryItr.next();
        		StringBuffer remaining=new StringBuffer();
        		for(String server:entry.getValue().split(","))
        		{
        			if(!server.equals(serverName))
        			{
        				if(remaining.length()>0)
        				{
        					remaining.append(",");
        				}
        				remaining.append(server);
        			}
        		}
        		// An entry left with no servers is removed, so isConfiguredRouter no longer
        		// reports that router.
        		if(remaining.length()==0)
        		{
        			entryItr.remove();
        		}
        		else
        		{
        			entry.setValue(remaining.toString());
        		}
        	}
        }
        
        /**
         * Replaces the server's routers: after the delete, serverName is appended to each trimmed
         * IP in the list. An empty routerIps splits into one empty string, so the key "" gets
         * configured.
         */
        public void updateConfigDetails(String serverName,String routerIps)
        {
        	//deleting the configured server rows from memory
        	deleteServerConfigDetailsFrmMemory(serverName);
        	
        	// Any earlier entries for this server have already been removed.
        	String[] routerIpArr=routerIps.split(",");
        	for(int i=0;i<routerIpArr.length;i++)
        	{
        		String routerIp=routerIpArr[i].trim();
        		if(getConfigurationMap().get(routerIp)==null)
        		{
        			getConfigurationMap().put(routerIp, serverName);
        		}
        		else
        		{
        			String server=getConfigurationMap().get(routerIp);
        			getConfigurationMap().put(routerIp, server+","+serverName);
        		}
        	}
        }
	    
	  
		/**
		 * containsValue compares whole values, so a server listed with others is not found: with
		 * the value "s1,s2", isConfiguredServer("s1") is false.
		 */
		public boolean isConfiguredServer(String serverName)
		{	    	
	    	if(getConfigurationMap()==null)
	    	{
	    		return false;
	    	}
	    	return getConfigurationMap().containsValue(serverName.trim());
	    }
		 
	    
	    /**
	     * The IP is trimmed before the lookup, in the same way keys are trimmed when stored; a
	     * null routerIP throws NullPointerException.
	     */
	    public boolean isConfiguredRouter(String routerIP)	    			
		{
    	if(getConfigurationMap()==null)
    	{
    		return false;
    	}
    	return getConfigurationMap().containsKey(routerIP.trim());
		}
	    
	    /**
		 * method used to clear map when server is deleted
		 */
		public void clearConfiguredDeviceDetails(String routerIps,String serverName)
		{
			// Each listed IP must already be a key, because for a missing one servers is null and
			// split throws.
			if(routerIps.isEmpty())
			{
				return;
			}
			String[] routerIpArr=routerIps.split(",");
        	for(int i=0;i<routerIpArr.length;i++)
        	{
        		String routerIp=routerIpArr[i].trim();
        		String servers=getConfigurationMap().get(routerIp);//more than one server may be configured for this router
        		String[] serversArr=servers.split(",");
        		// A router with a single server is removed without comparing that name to
        		// serverName.
        		if(serversArr.length==1)
        		{
        			getConfigurationMap().remove(routerIp);
        		}
        		else
        		{
        			StringBuffer ServerNameList=new StringBuffer();
        			// Names are compared ignoring case and rebuilt with a trailing comma, which
        			// the substring then drops. For example, "s1,s2,s3" without "S2" becomes
        			// "s1,s3," and then "s1,s3".
        			for(int j=0;j<serversArr.length;j++)
        			{
        				if(!(serverName.equalsIgnoreCase(serversArr[j])))
        				{
        					ServerNameList.append(serversArr[j]+",");
        				}
        			}
        			String ServerNames=ServerNameList.toString();
        			if(ServerNameList.length()==0)
        			{
        				getConfigurationMap().remove(routerIp);
        			}
        			else
        			{
        				getConfigurationMap().put(routerIp, ServerNames.substring(0,ServerNameList.lastIndexOf(",")));
        			}
        		}
        	}
		}
		
		/*
         * method to get NFA Device DO.
         */
        public static DataObject getResourcesNFADO(){
            
            // Loads every NetFlow_Router row; on failure the stack trace is printed and null is
            // returned.
            DataObject resourceDO = null;
            try{
                SelectQueryImpl select = new SelectQueryImpl(new Table("NetFlow_Router"));
                select.addSelectColumn(new Column("NetFlow_Router","*"));
                resourceDO = DataAccess.get(select);
            }
            catch(Exception e){
                e.printStackTrace();
            }
            return resourceDO;
        }
        
        /**
         * Reads the column named by the caller from routers whose ROUTER_ID is in deviceIds and
         * joins the values with ", ", dropping the last separator. No match gives ""; a failure,
         * including a null data object, gives null.
         */
        public String getNFARouterIpStr(String columnName, String deviceIds){
            String routerIps = null;
            try
            {
                String[] deviceIDArr=deviceIds.split(",");
                // 8 = IN
                Iterator deviceItr = getResourcesNFADO().getRows("NetFlow_Router", new Criteria(new Column("NetFlow_Router","ROUTER_ID"), (Object)deviceIDArr, 8));
                StringBuffer routerIpsBuf = new StringBuffer();
                while(deviceItr.hasNext()){
                    Row router = (Row)deviceItr.next();
                    String routerIp =(String) router.get(columnName);
                    routerIpsBuf.append(routerIp);
                    routerIpsBuf.append(", ");
                }
                routerIps = routerIpsBuf.length()>0?routerIpsBuf.substring(0, routerIpsBuf.length()-2):routerIpsBuf.toString();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            return routerIps;
        }
        
        /**
         * With several servers, each server#ip key is tried and the last hit wins. A miss returns
         * the IP itself while dataMap holds fewer than 50000 entries, and queries UserMACDetails
         * only once it holds that many or more. A null serverName returns null without any lookup.
         */
        private String getReplacementValForServer(String serverName, String ipAddress){
        	String replacementVal = null;
        	if(serverName == null) return replacementVal;
        	if(serverName.indexOf(",")>-1){
        		String[] servers = serverName.split(",");
        		for(int i=0; i<servers.length; i++){
            		if(AbstractUserIPHandler.dataMap.get(servers[i] +"#" + ipAddress)!=null){
            			replacementVal=AbstractUserIPHandler.dataMap.get(servers[i] +"#" + ipAddress);
            		}
            	}
        	}else{
        		replacementVal=AbstractUserIPHandler.dataMap.get(serverName +"#" + ipAddress);
        	}
        	replacementVal=replacementVal!=null?replacementVal:AbstractUserIPHandler.dataMap.size()<50000?ipAddress:getReplacementValueFromDB(serverName, ipAddress);
        	return replacementVal;
        }
        
        /**
         * The auto-configured servers are tried first unless proxy AD is disabled. If that gives
         * null or just the IP, the manual handler's servers for the router are tried when manual
         * mapping is enabled. When the manual handler has no entry, serverName keeps its earlier
         * value and the same lookup runs again.
         */
        private String handleUserIPIntegration(String routerIp, String ipAddress){
        	String serverName = null;
        	if(!FirewallConstants.isProxyAdDisabled() && isConfiguredRouter(routerIp))
        		serverName=getConfigurationMap().get(routerIp);
        	String replacementVal = getReplacementValForServer(serverName, ipAddress);
        	if(replacementVal==null || replacementVal.equalsIgnoreCase(ipAddress)){
        		ManualUserIPHandler macIpHandler=ManualUserIPHandler.getInstance();
        		if(macIpHandler!=null && macIpHandler.isConfiguredRouter(routerIp) && !FirewallConstants.isManualMappingDisabled())
                    serverName=macIpHandler.getConfigurationMap().get(routerIp);
        		replacementVal = getReplacementValForServer(serverName, ipAddress);
        	}
        	return replacementVal;
        }
        
        /**
         * IPv6 addresses get no user or cloud resolution: the address is returned as the name,
         * with a null category on LAN and "Unknown" otherwise.
         */
        public String[] getIPv6ReplacementValue(String routerIp, String ipAddress){
            if(NetFlowExtendedUtil.getInstance().isLANIpaddressForDevice(routerIp,ipAddress,true)){
                return new String[] { ipAddress,null };
            }
            else
            {
                return new String[] { ipAddress,"Unknown" };
            }
        }
        /**
         * Returns {name, category}. A LAN address keeps a null category and uses the resolved user
         * only when resolveUser is set; a null result falls back to the address. For WAN, the
         * cloud lookup is keyed by the address as a decimal long string, and an empty result or
         * disabled cloud resolution gives {ipAddress, "Unknown"}.
         */
        public String[] getReplacementValue(String routerIp,String ipAddress){
        	if(NetFlowExtendedUtil.getInstance().isLANIpaddressForDevice(routerIp,ipAddress,false)){
        			//report it as Name and blank Category
        		
        		String serviceName = null;
        		if(NetFlowExtendedUtil.resolveUser){
        			serviceName=handleUserIPIntegration(routerIp, ipAddress);
        		}
        		
        		if(serviceName!=null){
        			return new String[]{serviceName,null};
        		}
        		else
        		{
        			return new String[]{ipAddress,null};
        		}
        	} else {
        			//WAN Addresses check Cloud
        		if(NetFlowExtendedUtil.resolveCloudName){
        		Hashtable dataDest=new Hashtable();
        		LaUtil.getInstance().populateCloudNameAndCategory(dataDest, IPRange.getAddrLong(String.valueOf(ipAddress))+"");
        		if(!dataDest.isEmpty()) {
        			return new String[]{(String)dataDest.get("CLOUD_NAME"),(String)dataDest.get("CLOUD_CAT")};
        			}
        		}
        		return new String[]{ipAddress,"Unknown"};
        	}
        }
        
        /**
         * Does the same join as getNFARouterIpStr but reads ROUTER_DISPLAYNAME from a data object
         * the caller supplies, so two matched routers give "a, b".
         */
        public static String getNFADeviceNameStr(DataObject resDO, String devIds){
            String deviceNames = null;
            try
            {
                String[] deviceIDArr=devIds.split(",");
                // 8 = IN
                Iterator deviceItr = resDO.getRows("NetFlow_Router", new Criteria(new Column("NetFlow_Router","ROUTER_ID"), (Object)deviceIDArr, 8));
                StringBuffer displayNames = new StringBuffer();
                while(deviceItr.hasNext()){
                    Row router = (Row)deviceItr.next();
                    String dispName =(String) router.get("ROUTER_DISPLAYNAME");
                    displayNames.append(dispName);
                    displayNames.append(", ");
                }
                deviceNames = displayNames.length()>0?displayNames.substring(0, displayNames.length()-2):displayNames.toString();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            return deviceNames;
        }
        
        
        /**
         * Overload that reads the fixed column ROUTER_IP from a supplied data object; it returns
         * null on failure and "" when nothing matches.
         */
        public static String getNFARouterIpStr(DataObject resDO, String deviceIds){
            String routerIps = null;
            try
            {
                String[] deviceIDArr=deviceIds.split(",");
                // 8 = IN
                Iterator deviceItr = resDO.getRows("NetFlow_Router", new Criteria(new Column("NetFlow_Router","ROUTER_ID"), (Object)deviceIDArr, 8));
                StringBuffer routerIpsBuf = new StringBuffer();
                while(deviceItr.hasNext()){
                    Row router = (Row)deviceItr.next();
                    String routerIp =(String) router.get("ROUTER_IP");
                    routerIpsBuf.append(routerIp);
                    routerIpsBuf.append(", ");
                }
                routerIps = routerIpsBuf.length()>0?routerIpsBuf.substring(0, routerIpsBuf.length()-2):routerIpsBuf.toString();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            return routerIps;
        }
        
        /**
         * Null or empty arguments are skipped, so the returned map can be empty.
         */
        public static HashMap<Integer, String> getDeviceList(String selectedDevices, String selectedNFADevices){
            HashMap<Integer, String> devList = new HashMap<Integer, String>();
            
            // 2 = NFA application id
            if(selectedNFADevices !=null && !selectedNFADevices.isEmpty()){
                devList.put(2,selectedNFADevices);
            }
            
            // 3 = NFE application id
            if(selectedDevices !=null && !selectedDevices.isEmpty()){
                devList.put(3,selectedDevices);
            }
            
            return devList;
        }
        
        /**
         * Looks up the user for the IP among the given servers, which are split on commas for the
         * IN clause. Exceptions from a null data object or from getRow are swallowed, leaving the
         * IP as the result. Only a non-null user is cached in dataMap, under the whole serverName
         * as passed followed by "#" and the IP.
         */
        private String getReplacementValueFromDB(String serverName, String ipAddress){
        	String replacementStr=ipAddress;
        	
        	//get user details from UserMACDetails based on IP address (8 = IN, 0 = EQUAL)
        	Criteria crit1=new Criteria(new Column("UserMACDetails","SERVERNAME"),serverName.split(","),8);
      
        	Criteria crit2=new Criteria(new Column("UserMACDetails","IPADDRESS"),ipAddress,0);		        
        	Criteria crit=crit1.and(crit2);
        	DataObject dobj=getDataObject("UserMACDetails", crit);
        	Row row=null;
	        try
	        {
	        	row=dobj.getRow("UserMACDetails");
	        }catch(Exception e){}
	        if(row!=null)
	        {
	        	String user=(String)row.get("USER");
	        	
	        	if(user!=null)
	        	{
	        		replacementStr=user;
	        		//puting the details to memory
	                AbstractUserIPHandler.dataMap.put(serverName+"#"+ipAddress, replacementStr);
	        	}
	        }
			return replacementStr;
        }
        
        /**
         * A null criteria selects the whole table; errors are printed and null is returned.
         */
        private DataObject getDataObject(String tableName,Criteria crit)
        {
        	DataObject loadedDO=null;
        	try{
            SelectQuery selectQuery = new SelectQueryImpl(new Table(tableName));

            selectQuery.addSelectColumn(new Column(tableName, "*"));
           
            if(crit!=null)
            	selectQuery.setCriteria(crit);
               
            loadedDO= DataAccess.get(selectQuery);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return loadedDO;
        }
	    
	}
