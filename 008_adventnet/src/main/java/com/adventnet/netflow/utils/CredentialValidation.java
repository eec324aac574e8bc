/*
 * Tries a list of stored SNMPv3 credentials against one or more routers and records, for each
 * router, the first credential that the router accepts. validate chooses the router IPs (all
 * managed routers, one router by ID, or a new router by resolved name), resets the shared static
 * result fields, and passes the work to isAllSupportedDevices. For each router and credential,
 * gettingCredentialValues loads the credential into a Hashtable and settingValues probes the
 * router with it through the shared SnmpTarget. For an existing router, an accepted credential is
 * attached to its in-memory Router, written to CredentialMapping, the connection is marked V3, and
 * NBAR polling is scheduled by EnablingNbarPoll. Results stay in static fields shared by every
 * instance; setRouterName must be called before validate on the new-router path, and setPortNo
 * sets the port that path uses.
 */
package com.adventnet.netflow.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.netflow.flow.util.NetFlowPersistenceRemote;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.Router;
import com.adventnet.netflow.nbar.PollController;
import com.adventnet.netflow.nbar.PollData;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.snmp.beans.SnmpTarget;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;
import java.util.logging.Logger;

public class CredentialValidation 
{
      /**
       * Static, so a setPortNo call on any instance changes the port used by every later
       * new-router probe.
       */
      public static int portNo = 161;
	  
      protected Logger nfLogger = Logger.getLogger( "com.adventnet.netflow");
	  protected Router router = null;
      /**
       * Shared between gettingCredentialValues, which writes it, and settingValues, which reads it
       * back from the map; it stays -1 until a credential row has been read.
       */
      private byte securityLevel = -1;
      /**
       * One SnmpTarget is reused for every probe, so each settingValues call overwrites the
       * previous host, port and credential; getErrorString and getErrorCode report only the latest
       * probe.
       */
      SnmpTarget target = new SnmpTarget();		
	  private int timeout =5;
      /**
       * Read only when validate is called with routerId -10, so setRouterName must be called
       * first.
       */
      private String routerName = "";
      /**
       * Indexed by the router's position in the probed IP list; a router that accepts no
       * credential keeps the default 0.
       */
      public static int[] appliedCredentialId = null;
      /**
       * Display names of routers that accepted a credential, in probe order.
       */
      public static ArrayList appliedRouters = null;
      /**
       * Maps router ID (as text) to display name for failed routers, filled only when validate ran
       * over all managed routers (routerId -1).
       */
      public static LinkedHashMap notAppliedRouters = null;
      
	public CredentialValidation()
	{
	}
	  
	/**
	 * routerId -1 probes all managed routers, -10 probes the new router named by setRouterName,
	 * and any other value probes that one router. Returns 4 when the new router name does not
	 * resolve, otherwise the 1/2/3 result of isAllSupportedDevices, or -1 if an exception is
	 * thrown first.
	 */
	public int validate(String [] id,int routerId)
	{
        System.out.println("ROUTER ID IN VALIDATE"+routerId);
		int returnValue = -1;
		try 
		{	
			nfLogger.fine("pinging...");
			String qry = "";
	        Vector rouVect=new Vector();
            if(routerId == -1) //with in manage flow 
            {
              Vector rIDs = getManagedRouterIDs();

              int ridSize = rIDs.size();  
              StringBuffer routerIDS = new StringBuffer();
              // Builds a comma-separated ID list, e.g. IDs 3, 7, 9 give "3,7,9" with no trailing
              // comma.
              for(int i=0; i<ridSize; i++)
              {
                  routerIDS.append(rIDs.get(i));
                  if(i != ridSize-1)
                      routerIDS.append(",");
              }
              qry = "select ROUTER_IP from NetFlow_Router where ROUTER_ID IN ("+routerIDS+")";

              // The query is skipped when no routers are managed, since the list would be empty;
              // rouVect then stays empty and isAllSupportedDevices returns 3. If
              // getManagedRouterIDs returned null, size() above throws and validate returns -1.
              if(ridSize > 0)
                  rouVect = DBQueryUtil.getInstance().executeQueryForSingleColumn(qry);
            }
            else if(routerId == -10)// Adding new  router
            {
		    	// The name is resolved first so that the probe and the later lookups use an IP
		    	// address.
		    	String routerIp = getIP(routerName);     
		    	if(routerIp==null)
		    	{
		    		returnValue = 4;//routername doesnot exists
		    	}
		    	else
				{   
		    		rouVect.add(routerIp);
				} 
            }
            else
            {        	
                //select router ip from router table and add it to rouVect
                qry = "select ROUTER_IP from NetFlow_Router where ROUTER_ID='"+routerId+"'";
                String rip = DBQueryUtil.getInstance().executeQueryForSingleValue(qry);
        	    rouVect.add(rip);
            }         
            if(returnValue != 4)
            {
                // The static result holders are rebuilt on every call, so they describe only this
                // run; the array is sized to the router list because isAllSupportedDevices indexes
                // it by router position.
                appliedCredentialId = new int[rouVect.size()];
                appliedRouters = new ArrayList();
                notAppliedRouters = new LinkedHashMap();
                reasonForFailed = new ArrayList();
                appliedCreIDs = new String[id.length];
                // After this assignment, appliedCreIDs refers to the caller's own id array, not to
                // the array allocated on the line above.
                appliedCreIDs = id;
		    	returnValue = isAllSupportedDevices(id,rouVect,routerId); //this function checks for whether all the selected credentials supports for routers.
            }
            System.out.println("APPLIED RETURN VALUE:::=====================>"+returnValue); 
           
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}		 
    	return returnValue;
   }
		  
  /**
   * Returns the distinct router IDs that have at least one interface with STATE 0 and a non-zero
   * INTERFACE_INDEX, or null if the query throws.
   */
  private Vector getManagedRouterIDs()
  {
      Vector returnValue = null;

      try
      {
          String qry = "select distinct (ROUTER_ID) from NetFlow_Interface where (STATE=0 and INTERFACE_INDEX!=0)";

          returnValue = DBQueryUtil.getInstance().executeQueryForSingleColumn(qry);
      }
      catch(Exception e)
      { e.printStackTrace();}

      return returnValue;
  }
	/**this function is tries for all selected credential ids for all routers.
	and sees whether all credentials are applied for all the routers or not  
	1->all credentials are applied for the routers
	2->some credentials are applied some are not applied
	3->all credentials are not supported */
 
	int isAllSupportedDevices(String[] id,Vector rouVect,int routerId)
	{	
      // Stays -1 only if an exception escapes the loop below.
      int issupportedAll = -1;
	  int supported = 0;
	  	int vectorSize = rouVect.size();
	    // With no routers there is nothing to probe, so the result is "none supported" without any
	    // SNMP traffic.
	    if(vectorSize == 0)
		return 3;
           
         Vector failedCreIds = null;
 		 boolean done =  false;                          
		try
		{    
          for(int i=0;i< vectorSize; i++)
		  {  
            //dont know why for listener i am getting vector size fo one 
			failedCreIds = new Vector();
            String rIp = (String)rouVect.get(i);
            done =  false;              
            // Credentials are tried in the order given, and the break on success means the first
            // accepted one wins, so supported rises at most once per router.
            for(int r=0; r < id.length; r++)
			{					
             Hashtable hashtable = gettingCredentialValues(id[r]);// returns a hastable which contains all the values of the seleceted credetianalID.
			 int result = settingValues(hashtable,rIp,routerId); 		
             System.out.println("V3 VALUE While creating table or manage v3 tables"+result);
			 // These four codes from settingValues count as acceptance; any other code, including
			 // the -999 that settingValues returns on an exception, counts as failure.
			 if(result == 0  || result ==1 || result==-3 || result==-1)
		     {    
                 supported++;
                 appliedCredentialId[i] =  Integer.parseInt(id[r]);
                 // A router still being added (-10) is only probed; it gets no Router object
                 // update, mapping row or polling here.
                 if(routerId !=  -10)
                 {                  
					// Reloads the winning credential by its ID to build the Snmpv3Credential that
					// is stored on the Router.
					Snmpv3Credential v3Credential = createSnmpv3Object(gettingCredentialValues(Integer.toString(appliedCredentialId[i])));
					// createRouterObject needs the router to be present in NetFlowUtil's router
					// hash under this IP.
					createRouterObject(rIp,v3Credential);// creation of the routerObject.
	      			// updatingTables must finish before EnablingNbarPoll, because the poll query
	      			// reads SNMP_TYPE, which updatingTables sets to V3.
	      			done = updatingTables(rIp,appliedCredentialId[i]);
	                EnablingNbarPoll(rIp);
                 }    
                 appliedRouters.add(getRouterDisplayName(rIp));
				 break;
			 }
			 else
			 {
			     System.out.println("RESULT STRING : " + target.getErrorString());
                
                 failedCreIds.add(id[r]);
                // A failure reason is recorded only after the last credential also fails, and it
                // reflects that last result; e.g. codes 48 then 22 for two credentials record
                // "Request Timed Out".
                if(r==(id.length-1))
                {   
                    reasonForFailed.add(getErrorStringValue(result));
                     if(routerId == -1)
                     {
                       // Looks up the router ID so that failed routers are keyed by ID in
                       // notAppliedRouters.
                       String newQuery ="select ROUTER_ID from NetFlow_Router where ROUTER_IP='"+rIp+"'";
                       String tmprid = DBQueryUtil.getInstance().executeQueryForSingleValue(newQuery);
                       notAppliedRouters.put(tmprid,getRouterDisplayName(rIp));
                     }
                } 
                    

				if(done)
				break;
		     }
		 }
          }
                
			// For example, 3 routers with 2 accepted give 2, all 3 accepted give 1, and none
			// accepted give 3.
			if(supported == 0)
			{
				issupportedAll = 3;
			}
			else if(supported == vectorSize) // if vectorsize is not zero and supported is equal to the number of routers then all the routers got a credential applied
			{	
			 issupportedAll = 1;	  	
		    }
			else // partially applied 
			{
              issupportedAll = 2;
			}	 
	    }
		catch(Exception e)
		{
		  e.printStackTrace();
		}
		return issupportedAll; 
    }
  public static ArrayList reasonForFailed = null;
      /**
       * Codes 22 to 53 listed below map to fixed texts; any other code falls back to the target's
       * own error string from the latest probe.
       */
      private String getErrorStringValue(int errorValue) {
          String temp = "";
          switch(errorValue)
          {

              case 22: temp = "Request Timed Out"; 
                       break;

              case 44: temp = "Invalid Security Level"; 
                  break;

              case 46: temp = "Invalid User Name"; 
                  break;

              case 48: temp = "Invalid AuthProtocol or AuthPassword"; 
                  break;

              case 49: temp = "Decryption Fails"; 
                  break;

              case 51: temp = "Discovery Failed"; 
                  break;

              case 52: temp = "Time Synchronization Failed"; 
                  break;

              case 53: temp = "Invalid PrivProtocol or PrivPassword"; 
                  break;

              default : temp = target.getErrorString();
                  break;
          }
          
          // Keeps the text after the first colon; with no colon, indexOf gives -1, so the whole
          // string is kept. E.g. "Error: timeout" becomes " timeout", with the leading space.
          temp = temp.substring(( temp.indexOf(":") + 1 ));
          System.out.println("CONVERTED STRING VALUE IS ====>"+temp);
          return temp;
      }

     public String getRouterDisplayName(String rIp)
     {
         String query = "select ROUTER_DISPLAYNAME from NetFlow_Router where ROUTER_IP='"+rIp+"'";
         return DBQueryUtil.getInstance().executeQueryForSingleValue( query );
     }
	
	  /**
	   * Returns an empty map when no CredentialDetails row matches creId or when the query throws,
	   * and callers then fail when they unbox the missing values.
	   */
	  public Hashtable gettingCredentialValues(String creId) 
      {
		  Hashtable hash = new Hashtable();
          try
          {
              Column CRE_ID_COLUMN = new Column("CredentialDetails","CRE_ID");
              Column CRE_USERNAME_COLUMN = new Column("CredentialDetails","CRE_USERNAME");
              Column CRE_CONTEXT_NAME_COLUMN = new Column("CredentialDetails","CRE_CONTEXT_NAME");
              Column CRE_AUTH_PROTOCOL_COLUMN = new Column("CredentialDetails","CRE_AUTH_PROTOCOL");
              Column CRE_AUTH_PASSWORD_COLUMN = new Column("CredentialDetails","CRE_AUTH_PASSWORD");         
              Column CRE_ENCRYPT_PROTOCOL_COLUMN = new Column("CredentialDetails","CRE_ENCRYPT_PROTOCOL");
              Column CRE_ENCRYPT_PASSWORD_COLUMN = new Column("CredentialDetails","CRE_ENCRYPT_PASSWORD");
            
              Table CredentialDetailsTable = new Table("CredentialDetails");
              SelectQueryImpl selectCrdDetails = new SelectQueryImpl(CredentialDetailsTable);
                
              selectCrdDetails.addSelectColumn(CRE_ID_COLUMN);
              selectCrdDetails.addSelectColumn(CRE_USERNAME_COLUMN);
              selectCrdDetails.addSelectColumn(CRE_CONTEXT_NAME_COLUMN);
              selectCrdDetails.addSelectColumn(CRE_AUTH_PROTOCOL_COLUMN);
              selectCrdDetails.addSelectColumn(CRE_AUTH_PASSWORD_COLUMN);
              selectCrdDetails.addSelectColumn(CRE_ENCRYPT_PROTOCOL_COLUMN);
              selectCrdDetails.addSelectColumn(CRE_ENCRYPT_PASSWORD_COLUMN);
            
              Criteria criteria =  new Criteria(CRE_ID_COLUMN,creId,0);
              selectCrdDetails.setCriteria(criteria); 
            
              DataObject queryDataObj =NetFlowPersistenceRemote.getPersistence().get(selectCrdDetails); 
        
              Iterator iter = queryDataObj.getRows("CredentialDetails");
        
              while(iter.hasNext())
              {
                  
                  Row netflow_if = (Row)iter.next();

                  // Values are read by column position in the returned row, so these indexes must
                  // match the CredentialDetails column layout.
                  int creid =(Integer) netflow_if.get(1);
                  String userName= (String) netflow_if.get(4);
                  String contextName= (String) netflow_if.get(5);
                  int authProtocol =  (Integer) netflow_if.get(6);
                  String authPassword = (String) netflow_if.get(7);
                  int privProtocol =  (Integer) netflow_if.get(8);
                  String privPassword = (String) netflow_if.get(9);

                  hash.put("creId",creid);
                  hash.put("userName",userName);
                  hash.put("contextName",contextName);
                  hash.put("authProtocol",authProtocol);
                  // Hashtable rejects null values, so missing passwords are stored as empty
                  // strings.
                  if(authPassword != null)
                  {
                      hash.put("authPassword",authPassword);
                  }
                  else
                      hash.put("authPassword","");

                  hash.put("privProtocol",privProtocol);
                  if(privPassword != null)
                  {
                      hash.put("privPassword",privPassword);
                  }
                  else
                      hash.put("privPassword","");
                
                  /**creating the security level
                    here has to check whether a credentialId contains which level of security
                  */
                  if(authProtocol == 0 && privProtocol == 0)
                  {
                      securityLevel = 0;
                  }
                  else if(authProtocol != 0 && privProtocol != 0)
                  {
                      securityLevel = 3;
                  }
                  else if(authProtocol != 0 && privProtocol == 0)
                  {
                      securityLevel = 1;
                  }
                  //adding the securityLevel to the hash.
                  hash.put("securityLevel",securityLevel);
              }
          }
          catch(Exception e)
          {
              e.printStackTrace();
          }
		return hash ;
		}

		
		
		public static String[] appliedCreIDs=null;
		
		/**
		 * Configures the shared target with the database parameters, host, port and credential,
		 * then runs manage_v3_tables and returns the target's error code; it returns -999 if any
		 * step throws, e.g. when the map is empty.
		 */
		public int settingValues(Hashtable hash,String rIp,int routerId)
		{
            int result = -999;
            try
            {
                ConnectionResource connection = ConnectionResource.getInstance();
                Vector vector = connection.getConnection();		                
                // The connection vector holds the database URL at index 1, the driver at 2, the
                // user at 3 and the password at 4.
                String driverName  =(String) vector.get(2);
                String dbURL = (String) vector.get(1);
                String user = (String) vector.get(3);
                String password                  = (String)vector.get(4);                
                target.setV3DatabaseFlag(true);
			    target.initJdbcParams(driverName, dbURL, user, password);
			                                      
                int creId = (Integer) hash.get("creId");				
                String userName = (String) hash.get("userName");
                String contextName = (String) hash.get("contextName");
                int authProtocol = (Integer) hash.get("authProtocol");
                String authPassword = (String) hash.get("authPassword");                
                int privProtocol = (Integer) hash.get("privProtocol");
                String privPassword = (String) hash.get("privPassword");
                securityLevel = (Byte) hash.get("securityLevel");				
								
                if(rIp==null)
	    	       rIp = "0.0.0.0";
						
		        target.setTargetHost(rIp);		        							   	
			    if(routerId == -10) {      //for adding a new router with in the credentials there is no port number available so we take  port number from the wizard					 
                    target.setTargetPort(portNo) ;                  
                } 
		        else //we want to fetch the port number from the Snmp_Connection table --to validate the content of the v3 tables with port number
                {	 	        	
	  		    	// Finds the port through router IP, then Router_Snmp_Map, then
	  		    	// Snmp_Connection; if no port is found, parseInt throws and the method returns
	  		    	// -999.
	  		    	String selectQuery = "select SNMP_PORT from Snmp_Connection where " +
	  		  	    "SNMP_ID=(select SNMP_ID from Router_Snmp_Map where ROUTER_ID=(select ROUTER_ID from NetFlow_Router where ROUTER_IP='"+rIp+"'))";
                    String strPortNo = DBQueryUtil.getInstance().executeQueryForSingleValue(selectQuery);
                    int tempPortNo = Integer.parseInt(strPortNo);
                    target.setTargetPort(tempPortNo);
                } 
		        target.setObjectID(".1.3.6.1.2.1.1.5");
		        target.setTimeout(timeout);
		  	    target.setSnmpVersion(3);
			    target.setPrincipal(userName);
			    target.setContextName(contextName);         
                // The security level is set last, after the auth and privacy settings it depends
                // on.
                target.validateUser(true);
			    target.setAuthProtocol(authProtocol);
			    target.setAuthPassword(authPassword);
			    target.setPrivProtocol(privProtocol);
			    target.setPrivPassword(privPassword);  			
			    target.setSecurityLevel(securityLevel);
                target.manage_v3_tables();               
                // The outcome of the probe is read from the target's error code, not from a return
                // value of manage_v3_tables.
                result = target.getErrorCode();
                System.out.println("ERROR CODE IN SETTING VALUES:"+result+"=======USER NAME IS"+userName+"======CRE ID IS::"+creId);

			 }	
            catch(Exception e)
            {
                e.printStackTrace();
            }
          return result;
     }        
        
       
    /**
     * Returns the textual IP of host, or null when host is null, cannot be resolved, or resolution
     * throws.
     */
    public String getIP( String host )
    {
        if ( host == null )
        {
            return null;
        }
        try
        {
            // The InetSocketAddress constructor resolves the name; port 0 is a placeholder, since
            // only the address is used.
            InetSocketAddress isa = new InetSocketAddress( host, 0 );
            if ( isa.getAddress() == null )
            {
                // an unresolvable host gives no address instead of an exception
                return null;
            }
            return (isa.getAddress()).getHostAddress();
        }
        catch ( Exception er )
        {
            nfLogger.info( "error in resolving IP.." + er );
        }
        return null;
    }
      
    public void setRouterName(String routerName)
    {
        this.routerName = routerName;
    }
      
    /**
     * A non-numeric port throws NumberFormatException to the caller; the value is static, so it
     * applies to every instance.
     */
    public void setPortNo(String port)
    {
       portNo = Integer.parseInt(port);
    }
      
   /**
    * Expects the map built by gettingCredentialValues; an empty map makes the unboxing of creId
    * throw a NullPointerException, which this method does not catch.
    */
   public Snmpv3Credential createSnmpv3Object(Hashtable hash)
   {
    //instantiation of snmpv3Object.
    int creId = (Integer) hash.get("creId");				
    String userName = (String) hash.get("userName");
    String contextName = (String) hash.get("contextName");
    int authProtocol = (Integer) hash.get("authProtocol");
    String authPassword = (String) hash.get("authPassword");
    int privProtocol = (Integer) hash.get("privProtocol");
    String privPassword = (String) hash.get("privPassword");
    byte securityLevel = (Byte) hash.get("securityLevel");
      
    return new Snmpv3Credential(creId,userName,contextName,authProtocol,authPassword,privProtocol,privPassword,securityLevel);
   }
    
    /**
     * Replaces any existing mapping, so the router is left with the single row written here;
     * returns false if any step inside the try fails. The router-ID lookup above is outside the
     * try, so a missing router throws to the caller.
     */
    public boolean updatingTables(String rIp,int creId)
    {
         String query = "";
         query = "select ROUTER_ID from NetFlow_Router where ROUTER_IP='"+rIp+"'";
         int rId = Integer.parseInt(DBQueryUtil.getInstance().executeQueryForSingleValue(query));        
         try
         {
            //deleting CredentialMapping that are previously there
             query = "delete from CredentialMapping where ROUTER_ID='"+rId+"'";
             DBQueryUtil.getInstance().executeUpdate(query);
             		
             	DataObject doo = DataAccess.constructDataObject();
             	Row cre = new Row("CredentialMapping");
             	cre.set("ROUTER_ID", Integer.valueOf(rId));
		cre.set("CRE_ID", Integer.valueOf(creId));
		 doo.addRow(cre);
		NetFlowPersistenceRemote.getPersistence().add(doo);                    
            //updating the SNMP type to V3
             query = "update Snmp_Connection SET SNMP_TYPE='V3' where SNMP_ID=(select SNMP_ID from Router_Snmp_Map where ROUTER_ID='"+rId+"')";
             DBQueryUtil.getInstance().executeUpdate(query);
             return true;
         }
         catch(Exception ee)
         {
            ee.printStackTrace();
            return false;
         }
    }
   /**
    * Mutates the shared Router held in NetFlowUtil's router hash, and this credential is what
    * EnablingNbarPoll later passes to V3 PollData; if no router is stored under rIp, a
    * NullPointerException is thrown.
    */
   public Router createRouterObject(String rIp,Snmpv3Credential v3Credential)
   {
      
        Router router = (Router) NetFlowUtil.getInstance().getRouterHash().get(rIp);
	    router.v3Credential = v3Credential;
        return router;
    }
    
      //fetches the v3 credential mapped to the router of the given SNMP_ID.
    public Snmpv3Credential getV3Credentials(int snmpId)
    {
        Snmpv3Credential tempobj = null;
        try
        {
            // Resolves the credential through SNMP_ID, then ROUTER_ID, then CredentialMapping,
            // using nested subqueries.
            String myQuery = " select CRE_ID from CredentialMapping where ROUTER_ID=(select ROUTER_ID from Router_Snmp_Map where SNMP_ID='"+snmpId+"')";
            String creId = DBQueryUtil.getInstance().executeQueryForSingleValue(myQuery);
            tempobj  = createSnmpv3Object(gettingCredentialValues(creId));
        }
        catch(Exception ee)
        {
            ee.printStackTrace();
        }
       return tempobj; 
    }
    /**
     * Joins the router to its SNMP map and connection, its interfaces and its NBAR protocols. It
     * then builds one PollData per router row from interface index to interface ID and protocol
     * index to protocol name, and hands the set to the PollController with the interval and
     * timeout taken from NetFlow_Properties.
     */
    public void EnablingNbarPoll(String rIP)
    {
       //Enabling NBar Poll for newly added Route
       String  routerTableName = "NetFlow_Router";
       String  snmpMapTableName = "Router_Snmp_Map";
       String  snmpConnTableName = "Snmp_Connection";
       String  interfaceTableName = "NetFlow_Interface";
       String  nbarProtoTableName = "Router_NBAR_Protocols";

       SelectQuery s = new SelectQueryImpl( new Table( routerTableName ) );
       s.setCriteria( new Criteria(new Column( routerTableName, "ROUTER_IP"), rIP, 0 )  );
       s.addJoin(new Join( routerTableName, routerTableName, snmpMapTableName, snmpMapTableName, new Criteria(new Column( routerTableName,"ROUTER_ID"), 
                   new Column(snmpMapTableName, "ROUTER_ID"), 0 ), 2));
       s.addJoin(new Join( snmpMapTableName, snmpMapTableName, snmpConnTableName, snmpConnTableName, new Criteria(new Column( snmpMapTableName,"SNMP_ID"), 
                   new Column(snmpConnTableName, "SNMP_ID"), 0 ), 2));
       s.addJoin(new Join( routerTableName, routerTableName, interfaceTableName, interfaceTableName, new Criteria(new Column( routerTableName,"ROUTER_ID"), 
                   new Column(interfaceTableName, "ROUTER_ID"), 0 ), 2));
       s.addJoin(new Join( routerTableName, routerTableName, nbarProtoTableName, nbarProtoTableName, new Criteria(new Column( routerTableName,"ROUTER_ID"), 
                   new Column(nbarProtoTableName, "ROUTER_ID"), 0 ), 2));
       // Replaces the IP-only criteria set earlier, adding the filter on interfaces with STATE 0
       // and POLL_STATE 0.
       s.setCriteria(new Criteria(new Column( routerTableName, "ROUTER_IP"), rIP, 0 ).and(new Column( interfaceTableName,"STATE"),new Integer(0),0).and(new Column( interfaceTableName,"POLL_STATE"),
                   new Integer(0),0));
       s.addSelectColumn( new Column( routerTableName, "ROUTER_ID" ) );
       s.addSelectColumn( new Column( routerTableName, "ROUTER_IP" ) );

       s.addSelectColumn( new Column( snmpMapTableName, "ROUTER_ID" ) );
       s.addSelectColumn( new Column( snmpMapTableName, "SNMP_ID" ) );

       s.addSelectColumn( new Column( snmpConnTableName, "SNMP_ID" ) );
       s.addSelectColumn( new Column( snmpConnTableName, "COMMUNITY" ) );
       s.addSelectColumn( new Column( snmpConnTableName, "SNMP_PORT" ) );
       s.addSelectColumn( new Column( snmpConnTableName, "SNMP_TYPE" ) );

       s.addSelectColumn( new Column( interfaceTableName, "INTERFACE_ID" ) );
       s.addSelectColumn( new Column( interfaceTableName, "INTERFACE_INDEX" ) );
       s.addSelectColumn( new Column( interfaceTableName, "NBAR_STATE" ) );
       s.addSelectColumn( new Column( interfaceTableName, "ROUTER_ID" ) );

       s.addSelectColumn( new Column( nbarProtoTableName, "PROTOCOL_ID" ) );
       s.addSelectColumn( new Column( nbarProtoTableName, "PROTOCOL_INDEX" ) );
       s.addSelectColumn( new Column( nbarProtoTableName, "PROTOCOL_NAME" ) );
       s.addSelectColumn( new Column( nbarProtoTableName, "ROUTER_ID" ) );
       
       try
       {
               DataObject queryDataObj = NetFlowPersistenceRemote.getPersistence().get( s );
               Iterator iterator = queryDataObj.getRows( routerTableName );

               Vector pollDataVec = new Vector();
               Hashtable ifaceHash = null, protoHash = null;
               Row row;
               String routerIP = null, snmpType="";
               int port; String community;

               while( iterator.hasNext() )
               {
                   // New maps per router, so interfaces and protocols are not mixed between
                   // routers.
                   ifaceHash = new Hashtable();
                   protoHash = new Hashtable();

                   row = (Row)iterator.next();
                   routerIP = (String)row.get("ROUTER_IP");
                   Integer routerID = (Integer)row.get("ROUTER_ID");
                   Iterator ifaceItr = queryDataObj.getRows( interfaceTableName, new Criteria(new Column(interfaceTableName, "ROUTER_ID"), 
                               routerID, 0));

                   while( ifaceItr.hasNext() )

                   {
                       row = (Row)ifaceItr.next();
                       Integer ifaceID = (Integer)row.get("INTERFACE_ID");
                       Integer ifaceIndex = (Integer)row.get("INTERFACE_INDEX");

                       ifaceHash.put( ifaceIndex, ifaceID );
                   }
                   Iterator protoItr = queryDataObj.getRows(nbarProtoTableName, new Criteria(new Column(nbarProtoTableName, "ROUTER_ID"), 
                         routerID, 0));
                   while(protoItr.hasNext())
                   {
                       row = (Row)protoItr.next();
                       Integer protoIndex = (Integer)row.get("PROTOCOL_INDEX");
                       String protoName = (String)row.get("PROTOCOL_NAME");
                       protoHash.put(protoIndex, protoName);
                   }
                   // A template row with the router ID in column 1 finds the SNMP map row, and
                   // that row then finds the matching Snmp_Connection row.
                   row = new Row(snmpMapTableName);
                   row.set(1,routerID);
                   Row resultRow = queryDataObj.getFirstRow(snmpMapTableName, row);
                   row = queryDataObj.getFirstRow(snmpConnTableName, resultRow);
                   community = (String)row.get("COMMUNITY");
                   port = (Integer)row.get("SNMP_PORT");
                   snmpType = (String)row.get("SNMP_TYPE");
                   PollData pollData = null;
                   // Only V1 and V3 connections get PollData; any other SNMP_TYPE leaves pollData
                   // null, so the router is skipped.
                   if(snmpType.equals("V1"))
                   {
                       pollData = new PollData( routerIP, port , community, ifaceHash, protoHash );
                   }
                   else if(snmpType.equals("V3"))
                   {
                       // The V3 credential comes from the Router object, so createRouterObject
                       // must have run for this IP first, as isAllSupportedDevices does.
                       Router routerObject = (Router) NetFlowUtil.getInstance().getRouterHash().get(routerIP);
                       try
			{
			       SnmpTarget target = new SnmpTarget();

			       ConnectionResource connection = ConnectionResource.getInstance();

			       Vector vector = connection.getConnection();

			       String driverName  =(String) vector.get(2);
			       String dbURL = (String) vector.get(1);
			       String user = (String) vector.get(3);
			       String password =(String)vector.get(4);
				
			       target.setV3DatabaseFlag(true);
			       target.initJdbcParams(driverName, dbURL, user, password);
				       
			 }
			catch(Exception e)
			{
				e.printStackTrace();
			}
                       pollData = new PollData( routerIP, port , community, ifaceHash, protoHash, routerObject.v3Credential );
                   }

                   if( pollData != null )
                   {
                       pollDataVec.add( pollData );
                   }
               }
               if( pollDataVec.size() != 0 )
               {
                   String propertiesTableName = new String("NetFlow_Properties");
                   // Defaults of 5 apply when NetFlow_Properties has no rows.
                   int pollInterval = 5;
                   int timeout = 5 ;
                   s = new SelectQueryImpl( new Table( propertiesTableName ) );
                   s.addSelectColumn( new Column( propertiesTableName, "PROP_ID" ) );
                   s.addSelectColumn( new Column( propertiesTableName, "SNMP_POLL_INTERVAL" ) );
                   s.addSelectColumn( new Column( propertiesTableName, "SNMP_TIMEOUT" ) );

                   queryDataObj = NetFlowPersistenceRemote.getPersistence().get( s );
                   iterator = queryDataObj.getRows( propertiesTableName );
                   // When there are several property rows, the last one wins; a null timeout keeps
                   // the previous value.
                   while( iterator.hasNext() )
                   {
                       row = ( Row )iterator.next();
                       pollInterval = ((Integer)row.get("SNMP_POLL_INTERVAL")).intValue();
                       Integer snmpTimeout = (Integer)row.get("SNMP_TIMEOUT");
                       if( snmpTimeout != null )
                       {
                           timeout = snmpTimeout.intValue();
                       }
                   }

                   // Data is added before the interval and timeout are set, and schedule is called
                   // last.
                   PollController pollCtrl = PollController.getInstance();
                   pollCtrl.add( pollDataVec );
                   pollCtrl.setPollInterval( pollInterval );
                   pollCtrl.setTimeout( timeout );
                   pollCtrl.schedule();
               }
           }
           catch( Exception e )
           {
               // Failures are logged at fine level and swallowed, so callers such as
               // isAllSupportedDevices still count the router as applied.
               nfLogger.fine( "warm :Exception occured while start the polling during warm start" );
               e.printStackTrace();
           }
 }

    		
}
