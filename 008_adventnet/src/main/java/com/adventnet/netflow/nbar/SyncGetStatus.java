/*
 * Polls a router over SNMP for one status value per interface and writes the outcome to its
 * router, SNMP connection and interface rows. Each interface's OID is the interface index appended
 * to a fixed base OID. The constructor takes this router's index-to-id map from the HTTP session.
 * execute() then sends one GET for all interfaces, loads the joined rows with one query, edits
 * them in the returned DataObject and saves them with a single update. Depending on the reply and
 * the stored NBAR_SUPPORTED value, it may schedule a protocol-table task and remove interfaces
 * from the poll list.
 */
package com.adventnet.netflow.nbar;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.netflow.flow.util.NetFlowPersistenceRemote;
import com.adventnet.netflow.nbar.scheduler.Scheduler;
import com.adventnet.netflow.utils.ConnectionResource;
import com.adventnet.netflow.utils.Snmpv3Credential;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.snmp.beans.SnmpTarget;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpSession;

/**
 * <code>SyncGetStatus</code> reads the protocol discovery status of the
 * interfaces and stores it in the database. If the router supports NBAR,
 * a request for its protocol table is scheduled.
 */
public class SyncGetStatus
{
    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
    /**
     * Base OID that execute() appends an interface index to, so index 7 gives this string followed
     * by "7".
     */
    private static String oid = ".1.3.6.1.4.1.9.9.244.1.1.1.1.1.";
    private String routerIP; // router ip
    private int[] iface; // interface indexes
    private int port; // snmp port
    private String rID; // this is the router id
    private String community;
    private SnmpTarget target; // using snmp to communicate
    /**
     * Maps an interface index, as a decimal string, to that interface's id, also a string;
     * execute() reads it for each polled index when at least one interface answered.
     */
    private Hashtable idHash; // hash table to get the interface ids
    /**
     * When non-null, execute() sends SNMPv3 requests using this credential and the database-backed
     * v3 settings instead of the community.
     */
    private Snmpv3Credential v3Credential=null; //SnmpV3 Credentials

    /**
     * The session must hold an "idHash" Hashtable keyed by router id whose values are the
     * per-router maps; a missing attribute throws here, while a missing router entry leaves idHash
     * null.
     */
    public SyncGetStatus(String rID, String routerIP,
                         int[] iface, String community,
                         int port, HttpSession session){
        this.rID = rID;
        this.routerIP = routerIP;
        this.iface = iface;
        this.community = community;
        this.port = port;
        Hashtable id = (Hashtable)session.getAttribute("idHash");
        idHash = (Hashtable)id.get(rID);
        nfLogger.fine("GetStatus: hostName:" + this.routerIP);
        nfLogger.fine("GetStatus: port:" + this.port);
    }

    /**
     * Same as the first constructor, except that a non-null v3Credential replaces the community,
     * which is then left null.
     */
    public SyncGetStatus(String rID, String routerIP,
                         int[] iface, String community,
                         int port, HttpSession session,Snmpv3Credential v3Credential){
        this.rID = rID;
        this.routerIP = routerIP;
        this.iface = iface;
        if(v3Credential != null){
            this.v3Credential = v3Credential;
        }
        else
            this.community = community;
        this.port = port;
        Hashtable id = (Hashtable)session.getAttribute("idHash");
        idHash = (Hashtable)id.get(rID);
        nfLogger.fine("GetStatus: hostName:" + this.routerIP);
        nfLogger.fine("GetStatus: port:" + this.port);
    }

    /**
     * target is only created inside execute(), so this must be called after execute() or it throws
     * a NullPointerException.
     */
    public void close() {
        target.releaseResources();
    }

    /**
     * <code>execute()</code> executes the snmp get reqest and store
     * the scuccessful interfaces info in the database.
     *
     * @param buffer - stringbuffer.
     * @return the boolean status of the successfully set interfaces.
     */
    public boolean [] execute(StringBuffer buffer) {
        // Stays null when the GET fails, when every interface returned "NULL", or when the
        // database step throws; an array is returned only for a reply with at least one answer
        // that was saved.
        boolean [] result=null;
        String[] oids = new String[iface.length];
        boolean updateFlag = false; // to check whether device is reachable
        target = new SnmpTarget();
        // getLevel() returns only a level set directly on this logger, so SNMP debug output is on
        // just when that level is exactly FINE.
        if(nfLogger.getLevel() !=null
           && nfLogger.getLevel().equals(Level.FINE)){
            target.setDebug(true);
        }
        // oids[i] belongs to iface[i], and the reply array is read back in this same order below.
        for (int i = 0; i < iface.length; i++) {
            oids[i] = new String(oid + iface[i]);
        }

        target.setTargetHost(routerIP);
        target.setTargetPort(port);
        // A failure while loading the v3 settings is only printed; the GET is still sent with
        // whatever settings were applied before the exception.
        if(v3Credential != null){
     	try{
     	SnmpTarget targetv3 = target;
	targetv3.setV3DatabaseFlag(true);//The SnmpTarget object uses database values for for snmpv3.
        ConnectionResource conRes = ConnectionResource.getInstance(); //Getting an instance of Connection Resource
        Vector v1 = conRes.getConnection(); //Getting the connection parameters
        // Driver, URL, user and password come from fixed positions of the connection vector.
        String jdbcDriver=(String)v1.get(2);
        String jdbcURL=(String)v1.get(1);
        String dbUsername=(String)v1.get(3);
        String dbPassword=(String)v1.get(4);
        targetv3.initJdbcParams(jdbcDriver,jdbcURL,dbUsername,dbPassword);
        targetv3.setSnmpVersion(3);
        targetv3.setPrincipal(v3Credential.userName);
        targetv3.setContextName(v3Credential.contextName);}
     	catch(Exception e){
     	e.printStackTrace();
     	}
     	}
     	else{
     	target.setSnmpVersion(1);
     	target.setCommunity(community);
     	}
        target.setObjectIDList(oids);
        // get the status of all interfaces.
        String[] get = target.snmpGetList();

        // A null array means the whole request failed or timed out, and nothing is written to the
        // database.
        if (get == null) {
            nfLogger.fine("GetStatus: Request failed or timed out for "+
                          routerIP+ ":" + target.getErrorString());
            return result;
        }else{
            // updateFlag turns true at the first value other than the string "NULL"; if all
            // entries are "NULL", the interface rows are left unchanged and the NBAR handling
            // below takes the no-answer branches.
            for(int i = 0; i < get.length; i++){
                if(!get[i].equals("NULL")){
                    updateFlag = true;
                    break;
                }
            }
            nfLogger.fine("GetStatus: Request successful for " + routerIP);
        }

        // update the router nbar supported info in database.

        String routerTable = "NetFlow_Router";
        String snmpMapTable = "Router_Snmp_Map";
        String connectionTable = "Snmp_Connection";
        String interfaceTable = "NetFlow_Interface";
        // Joins the router row for rID to its SNMP mapping, its connection row and its interface
        // rows, filtering interfaces on STATE against 0; all later edits work on rows of this
        // single result.
        SelectQuery query=new SelectQueryImpl(new Table(routerTable));
        query.addJoin(new Join(routerTable,routerTable,snmpMapTable,
                           snmpMapTable,
                           new Criteria(new Column(routerTable,"ROUTER_ID"),
                           new Column(snmpMapTable,"ROUTER_ID"),0).and(
                           new Column(routerTable, "ROUTER_ID"),
                           new Integer(rID),0),
                           2));

         query.addJoin(new Join(snmpMapTable,snmpMapTable,
                          connectionTable,connectionTable,
                          new Criteria(new Column(snmpMapTable,"SNMP_ID"),
                          new Column(connectionTable,"SNMP_ID"),0),
                          2));

         query.addJoin(new Join(routerTable,routerTable,
                           interfaceTable,interfaceTable,
                           new Criteria(new Column(routerTable,"ROUTER_ID"),
                           new Column(interfaceTable,"ROUTER_ID"),0),
                           2));
        query.setCriteria(new Criteria(new Column(interfaceTable,"STATE"),
                          new Integer(0),0));
        query.addSelectColumn(new Column(routerTable, "ROUTER_ID"));
        query.addSelectColumn(new Column(routerTable, "SNMP_SUPPORTED"));
        query.addSelectColumn(new Column(routerTable, "ROUTER_IP"));
        query.addSelectColumn(new Column(routerTable, "NBAR_SUPPORTED"));
        query.addSelectColumn(new Column(snmpMapTable, "ROUTER_ID"));
        query.addSelectColumn(new Column(snmpMapTable, "SNMP_ID"));
        query.addSelectColumn(new Column(connectionTable, "SNMP_ID"));
        query.addSelectColumn(new Column(connectionTable, "COMMUNITY"));
        query.addSelectColumn(new Column(connectionTable, "SNMP_PORT"));
        query.addSelectColumn(new Column(interfaceTable, "INTERFACE_ID"));
        query.addSelectColumn(new Column(interfaceTable, "INTERFACE_INDEX"));
        query.addSelectColumn(new Column(interfaceTable, "NBAR_STATE"));
        query.addSelectColumn(new Column(interfaceTable, "POLL_STATE"));

        try{
            DataObject queryDataObj = NetFlowPersistenceRemote.getPersistence().
                                      get(query);
            // Expects a router row in the result; if there is none, next() throws and the catch
            // returns null before anything is saved.
            Iterator iterator = queryDataObj.getRows(routerTable);
            Row row=(Row)iterator.next();
            row.set("SNMP_SUPPORTED",new Integer(0));

            int nbarSupported = ((Integer)row.get("NBAR_SUPPORTED"))
                                .intValue();
            // Worked cases: stored 1 with an answer schedules the protocol task and stores 0;
            // stored 0 with no answer stores 1 and appends "false"; stored 1 with no answer only
            // appends "false"; stored 0 with an answer changes nothing here.
            if(nbarSupported!=0 && updateFlag){
                // schedule a request for the protocol table.
                nfLogger.fine("GetStatus: nbar supported - going to send " +
                          "request for protocol table.");
                row.set("NBAR_SUPPORTED", new Integer(0));
                Scheduler sch = Scheduler.getScheduler("NBAR_Protocols");
                // The named scheduler is created and started only on first use and is reused by
                // later calls.
                if(sch == null){
                    sch = Scheduler.createScheduler("NBAR_Protocols", 4);
                    sch.start();
                }
                GetProtocolTask gpt = null;
                if(v3Credential != null){
                gpt = new GetProtocolTask(routerIP, port,community,v3Credential);
                }
                else{
                gpt = new GetProtocolTask(routerIP, port,community);
                }
                // The protocol-table task runs on the scheduler, about one second from now,
                // independently of this method.
                long time = System.currentTimeMillis() + 1000;
                sch.scheduleTask(gpt, time);
            }else if(nbarSupported!=1 && !updateFlag){
                nfLogger.fine("GetStatus: Request success. Router does not " +
                              "support NBAR.");
                row.set("NBAR_SUPPORTED", new Integer(1));
                buffer = buffer.append("false");
            }else if(nbarSupported == 1){
                buffer = buffer.append("false");
            }
            queryDataObj.updateRow(row);

            // The connection row gets the port this request used, and the community only when no
            // v3 credential was given, so the stored settings match this request.
            iterator = queryDataObj.getRows(connectionTable);
            row=(Row)iterator.next();
            if(v3Credential == null){
            row.set("COMMUNITY", new String(community));
            }
            row.set("SNMP_PORT", new Integer(port));
            queryDataObj.updateRow(row);

            Vector stopVec = new Vector();
            if(updateFlag){
                int pollStatus = -1;
                result = new boolean[iface.length];
                Row nextRow = null;
                String id = null;
                for(int i = 0; i < oids.length; i++){
                    nextRow = new Row(interfaceTable);
                    // A missing index gives null here, and parseInt then throws, which ends in the
                    // catch with a null result and nothing saved.
                    id = (String)idHash.get
                        (Integer.toString(iface[i]));
                    // The template row carries only the id, at column position 1, and getFirstRow
                    // uses it to pick the matching interface row from the fetched DataObject.
                    nextRow.set(1, new Integer(Integer.parseInt(id)));
                    row = queryDataObj.getFirstRow(interfaceTable, nextRow);
                    pollStatus = ((Integer)row.get("POLL_STATE")).intValue();
                    // Only the exact string "1" counts as true: for replies {"1","2"} the result
                    // is {true,false}, and the second interface gets NBAR_STATE 1.
                    if(get[i].equals("1")){
                        result[i] = true;
                        row.set("NBAR_STATE", new Integer(0));
                    }else{
                        result[i] = false;
                        row.set("NBAR_STATE", new Integer(1));
                        // An interface whose POLL_STATE was 0 is set to 2, and its id is queued in
                        // stopVec for removal from the poll list.
                        if(pollStatus==0){
                            row.set("POLL_STATE", new Integer(2));
                            stopVec.add(id);
                        }
                    }
                    queryDataObj.updateRow(row);
                }
            }
            // All row changes stay in the DataObject until this call. On an exception null is
            // returned.
            NetFlowPersistenceRemote.getPersistence().update(queryDataObj);
            // Interfaces leave the poll list only after the database update above succeeds.
            if(stopVec.size() > 0){
                nfLogger.fine("GetStatus: disabled interfaces remove from poll "+
                              "list:" + routerIP);
                PollController.getInstance().remove(routerIP,stopVec);
            }
        }catch(Exception e){
            nfLogger.fine("GetStatus: Exception while updating the result in DB.");
            e.printStackTrace();
            // Any failure in the database step, including the lookups in the loop, discards the
            // partial result array.
            result = null;
        }
        return result;
    }

}
