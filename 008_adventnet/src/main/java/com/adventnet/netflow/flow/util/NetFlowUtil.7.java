package com.adventnet.netflow.flow.util;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.netflow.nbar.GetProtocolTask;
import com.adventnet.netflow.nbar.scheduler.Scheduler;
import com.adventnet.netflow.npm.NfToOpManPortUpdate;
import com.adventnet.netflow.utils.IfInfo;
import com.adventnet.netflow.utils.Snmpv3Credential;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.snmp.snmp2.Snmp3Message;
import com.adventnet.snmp.snmp2.SnmpAPI;
import com.adventnet.snmp.snmp2.SnmpClient;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpSession;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import com.adventnet.snmp.snmp2.UDPProtocolOptions;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Logger;

public class NetFlowUtil implements SnmpClient, QueryConstants
{
    private Hashtable routerHash=new Hashtable();
    
    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
    
    private long defaultSpeed = 1000000;
    
    private boolean SU = true;
    private Hashtable IFDesc= new Hashtable();
    private Hashtable IFIndex= new Hashtable();
    private Set<Integer> qosSet = new HashSet<Integer>();

    /**
     * This map is static, so it is shared by all instances.
     */
    public static Hashtable ifIDVsSampRtMap = new Hashtable();

    protected HashMap ipslaMap = new HashMap();
    
    public static int snmpVersion = 0;

    public static final int ASA_ROUTER = 95;
    public static final int IPV6_ROUTER = 96;
    public static final int MULTICAST_IPV4_ROUTER = 97;
    public static final int MULTICAST_IPV6_ROUTER = 98;
    public static final int ASA_IPV6_ROUTER = 94;
    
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


            pdu.setRetries(0);
            pdu.setTimeout(15000);

            pdu.addNull(new SnmpOID(".1.3.6.1.2.1.1.5.0"));
            // The session is shared and its community is set per router, so setting it and sending
            // stay under one lock. callback removes ids under the same lock.
            synchronized(idTable){
              session.setCommunity(snmpComm);  
              session.send(pdu);

              String idString = String.valueOf(pdu.getReqid());
              // callback only receives the request id, so every id sent is mapped to its host
              // here.
              idTable.put(idString,host);
                      
              // The PDU is reused. The old varbind is dropped and the id reset, so each send is
              // recorded under its own id.
              pdu.removeVariableBinding(0);
              pdu.setReqid(0);
              // 0xA1 is GETNEXT. These columns are probed by asking for the next OID after their
              // prefix.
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
              // Only this third request's id goes into qosSet. callback uses it to attribute a
              // reply that left the QoS column.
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

    public void scanRouter(String rIP, String snmpComm, int snmpPort, Snmpv3Credential v3Credential) {
        String host = rIP;
        try {

            SnmpPDU pdu = new SnmpPDU();
            pdu.setCommand((byte) 0xA0);
            if (v3Credential != null) {
                // Unlike the community overload, this one never starts an IPSLA scan.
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

                // For v3 the message id, not the request id, is what idTable and qosSet are keyed
                // on.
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
    
    public void scanInterfaceInfo(String rIP, String snmpComm, int snmpPort, int[] index, boolean su, String oid, boolean sRouter)
    {
    	
    	// rIP must already be in routerHash, or the next line throws a NullPointerException. The
    	// port and community stored here are the ones used for this scan.
    	Router router = (Router)routerHash.get(rIP);
    	router.snmpPort = snmpPort;
    	router.community = snmpComm;
        // SU is per instance, so the last call's flag decides whether later callbacks write
        // interface rows.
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
            // Indexes equal to 0 or 1073741823 get no OIDs. Each other index adds three varbinds
            // (speed, type, the caller's oid) to pdu and one to nbarPdu, so a full batch is 15 and
            // 5 varbinds.
            if(indexArr[i] !=0 && indexArr[i] != 1073741823)
            {
                if(pdu==null)
                {
                    pdu = getNewPDU(host, snmpPort);
                    nbarPdu = getNewPDU(host, snmpPort);
                }
                    pdu.addNull(new SnmpOID(".1.3.6.1.2.1.2.2.1.5."+indexArr[i]));
                    pdu.addNull(new SnmpOID(".1.3.6.1.2.1.2.2.1.3."+indexArr[i]));
                    
                    // The index is appended directly, so oid must end with a dot, e.g.
                    // ".1.3.6.1.2.1.2.2.1.2." + 3.
                    pdu.addNull(new SnmpOID(oid+indexArr[i]));
                    nbarPdu.addNull(new SnmpOID(".1.3.6.1.4.1.9.9.244.1.1.1.1.1."+indexArr[i]));
            }


            // A batch goes out every fifth index and at the last one. Skipped indexes still count
            // toward the five, so with 12 indexes sends happen after 5, 10 and 12. If every index
            // in a batch was skipped, pdu is still null and nothing is sent.
            if((pdu!=null) && ((oidsPerPDU % 5 ==0) || (oidsPerPDU == size)) )
            {
                try{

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

    private SnmpPDU getNewPDU(String host, int snmpPort)
    {
        SnmpPDU pdu = new SnmpPDU();
        pdu.setCommand((byte)0xA0);
        pdu.setVersion(snmpVersion);
        UDPProtocolOptions option = new UDPProtocolOptions();

        option.setRemoteHost(host);
        option.setRemotePort(snmpPort);
        pdu.setProtocolOptions(option);

        // Interface batches get one retry and a 10 s timeout. The scanRouter probes get none and
        // 15 s.
        pdu.setRetries(1);
        pdu.setTimeout(10000);
        return pdu;
    }
    
    Properties idTable=new Properties();

    
    /**
     * session and api start null, and the methods using them need them assigned first.
     */
    SnmpSession session=null;
    SnmpAPI api = null;
    public void setSNMPDebug(boolean debug)
    {
    	api.setDebug(debug);
    }
    public void closeSnmpSession() 
    {
    	nfLogger.info("Closing snmp session");
    	session.close();
    }
    
    /**
     * Every response is accepted. No check is done here.
     */
    public boolean authenticate(SnmpPDU p, String s) {
        return true;
    }
    
    
  public boolean callback(SnmpSession session, SnmpPDU pdu, int requestID) {
    String idString = String.valueOf(requestID);
    String host = (String)idTable.getProperty(String.valueOf(requestID));     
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

          // The varbind text is split as "oid: value". ".1.3.6.1.2.1.2.2.1.5.3: 100000000" gives
          // oid ".1.3.6.1.2.1.2.2.1.5", index "3" and value "100000000". For sysName.0 the index
          // is "0" and the oid loses its ".0", which is why the sysName check compares against
          // ".1.3.6.1.2.1.1.5".
          String oid = cmplt.substring(0,cmplt.indexOf(":"));
          String index = oid.substring(oid.lastIndexOf(".")+1);
          String value = cmplt.substring(cmplt.indexOf(":")+2); 

          oid=oid.substring(0,oid.lastIndexOf("."));
          IFIndex.put(index , index);
          if(oid.equals(".1.3.6.1.2.1.2.2.1.2"))
          {
            // ifDescr, ifName and ifAlias all write the same key, so whichever arrives last in the
            // reply wins.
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
              // A GETNEXT reply still under the requested column means the column exists (status
              // 0). A reply that walked past it falls through to the last two branches and gives
              // 1. A status stays 2 when no such reply came.
              nbarStatus = 0;
              // trigger a GetProtocolTask at this time
              Scheduler sch  = Scheduler.getScheduler("NBAR_Protocols");
              if(sch == null )
              {                    
                   sch = Scheduler.createScheduler("NBAR_Protocols", 4);
                   sch.start();
              }
              // The protocol fetch reuses the port and community this reply came from. It is
              // queued one second ahead on a scheduler created on first use.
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
              Integer id = (Integer)(Integer)rout1.ifHash.get(new Integer(index));
              ifTHash.put(id, value);
          }
          else if(qosSet.contains(requestID))
          {
        	  // qosSet is the only way to tell that a fall-through reply answered the QoS GETNEXT
        	  // and not the NBAR one.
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

           // A null or "NULL" value stops the loop, not just this entry. Rows already changed are
           // still saved by the update below.
           if(val==null || val.trim().equalsIgnoreCase("NULL"))
            break;
          int nbarEnableStatus = (Integer.parseInt(val.trim()));        
          Row row = new Row(D);
          Router rout = (Router)routerHash.get(host);                
          Integer id = (Integer)(Integer)rout.ifHash.get(new Integer(index));
          row.set(1, id);
          Row resultRow = queryDataObj.getFirstRow(D, row);
               // The agent value 1 is stored as NBAR_STATE 0 and 2 as 1. Any other value leaves
               // the column as read.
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

        // descr is never null after this, so the loop below only stops on a missing speed. That
        // stop skips every remaining interface.
        if(descr==null || descr.trim().equalsIgnoreCase("NULL"))
           descr="NA";

        if(speed== null || speed.trim().equalsIgnoreCase("NULL") || descr== null || descr.trim().equalsIgnoreCase("NULL"))
          break;
           if(SU){
              updateInterfaceDB(host,ind,descr,speed);
           }

      }
      
      System.out.println("ROUTER DISP NAME in util:::"+routerSysName);
      if(routerSysName!=null && !routerSysName.equalsIgnoreCase("NULL"))
      {
          if(ipslaMap.containsKey(host)){
              // A host absent from ipslaMap is written as false.
              updateRouterTable(host, routerSysName, true, nbarStatus, qosStatus, (Boolean)ipslaMap.get(host));
          }else{
              updateRouterTable(host, routerSysName, true, nbarStatus, qosStatus, false);
          }
      }
      // This runs when an NBAR reply was seen, or a QoS reply came with a sysName. It can update
      // the router row a second time for the same reply.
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
      // A null pdu is a timeout. The id is still removed below so idTable does not keep it.
      nfLogger.info(" TIMEOUT FOR =="+requestID+" host =="+host);    
    }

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

  private Hashtable statusHash=new Hashtable();
  
  public int getInterfaceStatus(Integer ifID) {  
	  
	  // Unknown interfaces report status 3, the same value unmanaged ones get.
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
	  // The first entry for an id is kept. Later calls don't overwrite it.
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
  
  IfInfo info = IfInfo.getIfInfoInstance();
  
  public boolean updateInterfaceStatus(int ifid, int status, long time) {
  	
	  boolean doSnmpScan=false;
	  Integer ifID = new Integer(ifid);
  	// Unknown ids and states 1 and 2 are ignored, and the call returns false.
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
	  if (statusHash.containsKey(ifID)) {
		  InterfaceDetails ifDetails = (InterfaceDetails)statusHash.get(ifID);
		  return ifDetails.manage_state;
	  }
	  // Unknown interfaces report state 1.
	  return 1;
  }
  
  public void updateInterfaceStateInMem(Integer ifID, int state) {
	  
	  if (statusHash.containsKey(ifID)) {
		  InterfaceDetails ifDetails = (InterfaceDetails)statusHash.get(ifID);
		  int prev_manage_state = ifDetails.manage_state;
		  // Entering state 0 counts the interface and loads alert profiles using the speed read
		  // from the DB. The count changes only when info allows it.
		  if (state ==0){
	  			if(info.allowInterface()){
	  				info.incrementInterfaceCount();
	              	defaultSpeed = getInterfaceSpeedDB(ifID);
	  				AlertGroupManager.getSingletonInstance().loadAllInterfacesAlertProfiles(ifID, defaultSpeed, 10);
	  			}
	  		}
	  		// Leaving state 0 for 2 or 3 releases the count and drops the alerts. The status goes
	  		// back to 3 in both cases.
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
	  // The live map is returned, not a copy.
	  return statusHash;
  }
  
  public boolean isFlowBased(String routerIP) {
	  // Routers not in routerHash are treated as flow based.
	  boolean isFlowBased = true;
	  if (routerHash.containsKey(routerIP)) {
		 Router router = (Router)routerHash.get(routerIP); 
		 isFlowBased = router.isFlowBased;
	  }
	  return isFlowBased;
  }
}
