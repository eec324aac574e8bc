/*
 * Discovers the QoS service policies configured on one router over SNMP and stores them in
 * persistence, as a chain of asynchronous requests that report back into this object. collectData
 * starts a ServicePolicyGet; updateService records the SNMP outcome in the database and sends one
 * QosObjectGet per policy; updateQos counts those replies and, once all are in, issues the policy,
 * class and match name requests; updateNotify runs the remaining name requests one at a time and,
 * after the last reply, writes the policy tree. Every path ends by setting completed, calling
 * notify on this object and updating the optional GetAllQosMgr, so a caller may wait on the
 * instance for the result. The counters, flags and maps in the fields are shared across these
 * callbacks, and no method here resets them.
 */
package com.adventnet.netflow.qos;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.netflow.flow.util.NetFlowPersistenceRemote;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.Router;
import com.adventnet.netflow.utils.Snmpv3Credential;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GetAllQos {

    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");

    private Router router;
    private GetAllQosMgr getAllQosMgr = null;
    /**
     * SNMP community and port to try; collectData compares them with the router's stored settings,
     * and updateService copies them onto the router and into the database once the router answers.
     */
    private String community = "";
    private int port = 0;

    /**
     * Number of QosObjectGet requests sent by updateService, one per policy, and of replies
     * counted by updateQos; the name phase starts only when the two are equal.
     */
    private int policySent = 0;
    private int policyReceived = 0;

    /**
     * Name replies expected before completion: two (policy names and class names), plus one that
     * updateQos adds when match statements exist; updateNotify counts replies into
     * updateNameReceive.
     */
    private int updateNameSent = 2;
    private int updateNameReceive = 0;

    /**
     * Policies read by ServicePolicyGet, keyed by the policy object index that is appended to each
     * QosObjectGet OID; used by every later step and handed to the name requests.
     */
    private Map<Long, ServicePolicy> servicePolicyHash;
    // 1 = not finished, 0 = success, 2 = no policy / error, 3 = timeout
    public byte completed = 1;

    /**
     * Both start true and are never set back once a failed reply clears them, so a single failure
     * among several replies marks the whole phase as failed.
     */
    private boolean isQoSSuccess = true;
    private boolean isNameSuccess = true;

    /**
     * Data object for the policy being written; rebuilt for each policy in writePolicyDetails and
     * filled in place by the recursive fillChildDetails.
     */
    private DataObject policyDataObject;

    /**
     * Set when the name requests start; updateNotify logs the time elapsed since then, formatted
     * with sdf.
     */
    private long startTime = 0;
    private long totalTime = 0;
    public SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss:SSS");
    /**
     * SNMPv3 credential, used only when the given community or port differs from the router's own;
     * when null the request is built from community and port alone.
     */
    private Snmpv3Credential v3Credential = null;
    //To get the list of interfaces which are in QOS poll state 2.                 
    private boolean checkStatus = false;

    public boolean isCheckStatus() {
        return checkStatus;
    }

    public void setCheckStatus(boolean checkStatus) {
        this.checkStatus = checkStatus;
    }
    
     /**
      * Name requests still waiting, in order: ClassNameGet, then MatchStmtNameGet when there are
      * match statements; updateNotify removes and starts the head each time a reply arrives short
      * of the expected count.
      */
     private ArrayList<MultiVarBindGet> multiVarBindList = null;
    
    public GetAllQos(Router router, String community, int port){
    this.router = router;
    this.community = community;
    this.port= port;

    }
    
    public GetAllQos(Router router, String community, int port, boolean checkStatus) {
        this.router = router;
        this.community = community;
        this.port = port;
        this.checkStatus = checkStatus;
    }

    /**
     * Takes port, community and any SNMPv3 credential from the router itself, so collectData
     * builds the request from the router; the manager is told about every outcome.
     */
    public GetAllQos(Router router, GetAllQosMgr getAllQosMgr, boolean checkStatus) {
        this.router = router;

        this.port = router.snmpPort;
        if (router.v3Credential != null) {
            this.v3Credential = router.v3Credential;
        }
        this.community = router.community;
        this.getAllQosMgr = getAllQosMgr;
        this.checkStatus = checkStatus;
    }

 
    public GetAllQos(Router router) {
        this.router = router;
    }

    public GetAllQos(Router router, String community, int port, Snmpv3Credential v3Credential, boolean checkStatus) {
        this.router = router;
        if (v3Credential != null) {
            this.v3Credential = v3Credential;
        }
        this.community = community;
        this.port = port;
        this.checkStatus = checkStatus;
    }

    public GetAllQos(Router router, String community, int port,Snmpv3Credential v3Credential){
    this.router = router;
    if(v3Credential !=null){
    this.v3Credential = v3Credential;
    }
    this.community = community;
    this.port= port;

    }

    /**
     * Registers this object on the request before collect so the request has this instance to
     * report its outcome to.
     */
    public void collectData(){
    nfLogger.log(Level.FINE ,"Step 1 GetAllQos polling : Calling collectData for router :{0}",router.ipAddress);
    ServicePolicyGet policyGet;

    // When community and port equal the router's stored ones, the request is built from the router
    // alone; otherwise it carries the given settings, with the SNMPv3 credential when one was set.
    if((router.community.equals(community))&&(router.snmpPort==port)) {
    policyGet = new ServicePolicyGet(router);
    }
    else {
      if(v3Credential!=null) {
    policyGet = new ServicePolicyGet(router,community,port,v3Credential);
    } else{
    policyGet = new ServicePolicyGet(router,community,port);
    }
    }

    nfLogger.fine("Step 2 GetAllQos :  Calling Bulkget Collect Method ...");
    policyGet.setUpdateInstance(this);
    policyGet.collect();
    }

   /**
    * Same request selection and start as collectData, but the request is also returned so the
    * on-demand caller can keep hold of it.
    */
   public ServicePolicyGet collectDataForOnDemand(){
    nfLogger.log(Level.FINE ,"Step 1 GetAllQos polling for OnDemand : Calling collectData for router :{0}",router.ipAddress);
    ServicePolicyGet policyGet;

    if((router.community.equals(community))&&(router.snmpPort==port)) {
    policyGet = new ServicePolicyGet(router);
    }
    else {
      if(v3Credential!=null) {
    policyGet = new ServicePolicyGet(router,community,port,v3Credential);
    } else{
    policyGet = new ServicePolicyGet(router,community,port);
    }
    }

    nfLogger.fine("Step 2 GetAllQos for OnDemand :  Calling Bulkget Collect Method ...");
    policyGet.setUpdateInstance(this);
    policyGet.collect();
    return policyGet;
    }


    /**
     * Counts one finished name request and either starts the next queued one or, once
     * updateNameReceive reaches updateNameSent, finishes the run. Example with match statements:
     * sent is 3; the policy name reply makes received 1 and starts ClassNameGet, the class reply
     * makes 2 and starts MatchStmtNameGet, and the match reply makes 3 and completes.
     */
    public void updateNotify(boolean resultFlag) {
        updateNameReceive ++ ;
        nfLogger.fine("GetAllQos : received:"+ updateNameReceive);
        nfLogger.fine("GetAllQos : router:"+ router.ipAddress);

        // A failed reply jumps the count straight to the expected total and empties the queue, so
        // no further name requests go out and the run ends at once with status 3.
        if(resultFlag == false){
        isNameSuccess = resultFlag;
        updateNameReceive = updateNameSent;
        multiVarBindList.clear();
        }
        if(updateNameReceive == updateNameSent){
            long elapsed = System.currentTimeMillis() - startTime;
            nfLogger.fine("total time taken for collecting all the SNMP response regarding cfg : " + sdf.format(new Date(elapsed)));
        if(isNameSuccess) {
        nfLogger.fine("GetAllQos : All data got collected for " + router.ipAddress);
        completed = 0;

        // The router's data object in NetFlowUtil is initialised before writePolicyDetails writes
        // the policy objects, and waiters are notified only after that write.
        NetFlowUtil.getInstance().initializeDO(router.id);
        writePolicyDetails();
        }
        else {
        nfLogger.fine("GetAllQos : PolicyNameGet...ClassNameGet timeout");
        completed = 3;
        }
        // notify needs the monitor of this object, hence the synchronized block; it wakes a thread
        // waiting on this instance for completed.
        synchronized(this) {
            notify();
        }
        if(getAllQosMgr != null){
            getAllQosMgr.update();
            }
        }else  {
            // the name requests are sent one after another
            MultiVarBindGet multi = multiVarBindList.remove(0);
            nfLogger.fine("GetAllQos : Multivarbind collect called");
            multi.collect();
        }
    }

    /**
     * Counts one QosObjectGet reply; once all policySent replies are in and none failed, groups
     * policies, classes and match statements by config index so each distinct config index is
     * asked for its name once, then sends the policy name request and queues the class and match
     * requests.
     */
    public void updateQos(boolean resultFlag){
        nfLogger.fine("GetAllQos: policyReceived:" + policyReceived + ":" + router.ipAddress);
        policyReceived++;
        if(resultFlag == false){
        isQoSSuccess = resultFlag;
            }

        try {
        if(policySent == policyReceived)  {
            if(isQoSSuccess) {
        startTime = System.currentTimeMillis();

        // Policy config index to the policy object indices sharing it, top-level and child
        // policies alike; for example policies 10 and 20 with config index 5 give {5: [10, 20]}
        // and a single OID ending in 5.
        Map<Long, ArrayList> configToPolicy = new HashMap<Long, ArrayList>();
        // Class config index to a map from top-level policy key to that policy's class object
        // indices with this config index; configToMatch has the same shape for match statements.
        Map<Long, HashMap> configToClass = new HashMap<Long, HashMap>();
        Map<Long, HashMap> configToMatch = new HashMap<Long,HashMap>();
        Map<Long, ArrayList> configToFilter = new HashMap<Long,ArrayList>();
        Map<Long, ArrayList> configToACL = new HashMap<Long, ArrayList>();
        Map<Long, ArrayList> configToECL = new HashMap<Long, ArrayList>();
        Map<Long, ArrayList<Long>> configToActionIndices = new HashMap<Long, ArrayList<Long>>();

        nfLogger.fine("GetAllQos: Qos objects got");

        ArrayList<String> policyConfigIndices = new ArrayList<String>();
        ArrayList<String> classConfigIndices = new ArrayList<String>();
        ArrayList<String> matchConfigIndices = new ArrayList<String>();
        ArrayList<String> filterConfigIndices= new ArrayList<String>();
        ArrayList<String> ACLConfigIndices = new ArrayList<String>();
        ArrayList<String> AIConfigIndices = new ArrayList<String>();
        ArrayList<String> ECLConfigIndices = new ArrayList<String>();

        Set policyIndex = servicePolicyHash.keySet();
        Iterator itr = policyIndex.iterator();
        nfLogger.fine("GetAllQos: Send requests to get policyNames and classNames");
        while(itr.hasNext()){
        long key =((Long)itr.next()).longValue();
        ServicePolicy servicePolicy = servicePolicyHash.get(key);
        long configIndex = servicePolicy.getConfigIndex();

        //For Policy name get
        ArrayList<Long> policyList= configToPolicy.get(configIndex);
        if(policyList == null){
            policyList = new ArrayList<Long>();
            policyList.add(key);
            configToPolicy.put(configIndex,policyList);
            // Only the first policy seen for a config index adds a name OID; later ones join the
            // existing list.
            String OID =new String(PolicyNameGet.policyNameOID + Long.toString(configIndex) );

            policyConfigIndices.add(OID);
        }
        else {
            policyList.add(key);
        }

        //For get class name
        Map<Long, ClassMap> classHash = servicePolicy.getAllClassHash();
        Set classIndex = classHash.keySet();
        Iterator itr1 = classIndex.iterator();
        while(itr1.hasNext()){
        ArrayList<Long> classMapList = null;
        long classObjectIndex = ((Long)itr1.next()).longValue();
        ClassMap classMap = classHash.get(classObjectIndex);
        long classConfigIndex = classMap.getConfigIndex();
        try {
        HashMap policyCearList = configToClass.get(classConfigIndex);
        if(policyCearList == null){
            policyCearList = new HashMap<Long, ArrayList<Long>>();
            configToClass.put(classConfigIndex, policyCearList);
            String classOID =new String(ClassNameGet.classNameOID+Long.toString(classConfigIndex));
            classConfigIndices.add(classOID);
        }
            // Classes are grouped under the top-level policy key, so several policies sharing one
            // class config index each keep their own list.
            classMapList = (ArrayList<Long> )policyCearList.get(key);
            if(classMapList == null) {
            classMapList = new ArrayList<Long>();
            policyCearList.put(key, classMapList);
            }
            classMapList.add(classObjectIndex);
        }
        catch(Exception er){
        nfLogger.fine("Exception::Class name oid error : " + er);
        }
        // A child policy is grouped in configToPolicy by its own config index, so its name comes
        // back with the same PolicyNameGet request as the top-level names.
        if(classMap.hasChildpolicy()){
            ChildPolicy childMap = classMap.getChildPolicy();
            if(childMap != null) {
            long childKey = childMap.getObjectIndex();
            long childConfigIndex = childMap.getConfigIndex();
            policyList= configToPolicy.get(childConfigIndex);
            if(policyList == null){
                policyList = new ArrayList<Long>();
                policyList.add(childKey);
                configToPolicy.put(childConfigIndex,policyList);
                String OID =new String(PolicyNameGet.policyNameOID + Long.toString(childConfigIndex));
                policyConfigIndices.add(OID);
            }
            else {
                policyList.add(childKey);
            }
            }
            }
        //for match name get
        try {
            // A class without match statements gives null here and adds nothing to configToMatch.
            Map<Long, MatchMap> matchMap = classMap.getMatchMap();
            if(matchMap != null){
            Set matchIndices = matchMap.keySet();
            Iterator matchitr = matchIndices.iterator();
            ArrayList matchMapList = null;
            while(matchitr.hasNext()){
            long matchObjectIndex = ((Long)matchitr.next()).longValue();
            MatchMap match = matchMap.get(matchObjectIndex);
            long matchConfigIndex = match.getConfigIndex();
            HashMap policyMatchMapList = configToMatch.get(matchConfigIndex);
            if(policyMatchMapList == null){
                policyMatchMapList = new HashMap<Long, ArrayList<Long>>();
                configToMatch.put(matchConfigIndex, policyMatchMapList);
                String matchOID =new String(MatchStmtNameGet. matchNameOID + matchConfigIndex);
                matchConfigIndices.add(matchOID);
            }
            matchMapList = (ArrayList )policyMatchMapList.get(key);
            if(matchMapList == null)  {
            matchMapList = new ArrayList<Long>();
            policyMatchMapList.put(key, matchMapList);
                }
            matchMapList.add(matchObjectIndex);
            }
            }
            }
            catch(Exception er){
                System.out.println("Exception for match : " + er);
            }
}
}
// A third name reply is expected only when some class has match statements.
if(matchConfigIndices.size() != 0)    {
        updateNameSent++;
}
    String oid [] = new String[policyConfigIndices.size()];
    oid = policyConfigIndices.toArray(oid);
    PolicyNameGet policyNameGet = new PolicyNameGet(router,oid,configToPolicy);
    policyNameGet.setUpdateInstance(this);
    policyNameGet.setServicePolicyHash(servicePolicyHash);
    // Policy names are requested at once; class and match name requests wait in multiVarBindList
    // until updateNotify starts them one by one.
    policyNameGet.collect();
    multiVarBindList = new ArrayList<MultiVarBindGet>();

    String classOIDs[] = new String[classConfigIndices.size()];
    classOIDs = classConfigIndices.toArray(classOIDs);
    ClassNameGet classNameGet = new ClassNameGet(router,classOIDs,configToClass);
    classNameGet.setUpdateInstance(this);
    classNameGet.setServicePolicyHash(servicePolicyHash);
    multiVarBindList.add(classNameGet);

    if(matchConfigIndices.size() != 0){
        String matchOIDs[] = new String[matchConfigIndices.size()];
        matchOIDs = matchConfigIndices.toArray(matchOIDs);
        MatchStmtNameGet matchNameGet = new MatchStmtNameGet(router,matchOIDs,configToMatch);
        matchNameGet.setUpdateInstance(this);
        matchNameGet.setServicePolicyHash(servicePolicyHash);
        multiVarBindList.add(matchNameGet);
    }
            }
            else {
            // Any failed QosObjectGet reply ends the run with status 3 without sending name
            // requests.
            nfLogger.fine("GetAllQos : QoSObjectget timedout");
            completed = 3;
            synchronized(this) {
            notify();
            }
            if(getAllQosMgr != null)
                getAllQosMgr.update();
            }
        }
    }
    catch(Exception er){
    System.out.println("Exception in GetAllQos : " + er);
    }

    }

    /**
     * Handles the ServicePolicyGet result: 0 and 1 mean the router answered, so the given
     * community and port are stored on the router and in the database, with QOS_STATUS 0 for
     * result 0 and 1 for result 1. Only result 0 goes on to QoS object requests; result 1 ends
     * with status 2 and any other value with status 3. The request is released on every path.
     */
    public void updateService(ServicePolicyGet servicePolicyGet){
    nfLogger.fine("GetAllQos: Inside update Service .."+router.ipAddress);
    if(servicePolicyGet.result == 0 || servicePolicyGet.result == 1){
        // After these assignments the router's own settings equal community and port, so a later
        // collectData with these values builds the request from the router alone.
        router.community = community;    // for given community to save in DB
        router.snmpPort = port;          // for given port to save in DB
        router.snmpSupported = true;
     // stores the QoS collection status along with the SNMP settings
     String routerTable = "NetFlow_Router";
     String routerSnmpMapTable = "Router_Snmp_Map";
     String snmpConnectionTable = "Snmp_Connection";
     // Joins the router row to its SNMP connection through Router_Snmp_Map, restricted to this
     // router's id, so both rows to change come back in one data object and are saved with one
     // update.
     SelectQuery query = new SelectQueryImpl(new Table(routerTable));
     query.addJoin( new Join(routerTable,routerTable,routerSnmpMapTable,routerSnmpMapTable,
     new Criteria( new Column(routerTable,"ROUTER_ID") ,  new Column(routerSnmpMapTable,"ROUTER_ID") ,
      0 )
     .and( new Column(routerTable,"ROUTER_ID") , new Integer(router.id), 0 ), 2 ));
     query.addJoin( new Join(routerSnmpMapTable,routerSnmpMapTable,snmpConnectionTable,snmpConnectionTable,
     new Criteria( new Column(routerSnmpMapTable,"SNMP_ID") ,  new Column(snmpConnectionTable,"SNMP_ID") ,
      0 ), 2 ));
     query.addSelectColumn( new Column(routerTable,"ROUTER_ID") );
     query.addSelectColumn( new Column(routerTable,"SNMP_SUPPORTED") );
     query.addSelectColumn( new Column(routerTable,"ROUTER_IP") );
     query.addSelectColumn( new Column(routerTable,"QOS_STATUS") );
     query.addSelectColumn( new Column(routerSnmpMapTable,"ROUTER_ID") );
     query.addSelectColumn( new Column(routerSnmpMapTable,"SNMP_ID") );
     query.addSelectColumn( new Column(snmpConnectionTable,"SNMP_ID") );
     query.addSelectColumn( new Column(snmpConnectionTable,"COMMUNITY") );
     query.addSelectColumn( new Column(snmpConnectionTable,"SNMP_PORT") );

    try {
    DataObject queryDataObj = NetFlowPersistenceRemote.getPersistence().get(query);
     Iterator iterator = queryDataObj.getRows(routerTable);
     // Only the first row of each table is changed; if a table returns no row, next throws, the
     // catch below logs it and the QoS steps after it still run.
     Row row =(Row)iterator.next();
     row.set("SNMP_SUPPORTED",new Integer(0));
     if( servicePolicyGet.result == 0){
    row.set("QOS_STATUS", new Integer(0));  //Qos_status success
    }
    else {
    row.set("QOS_STATUS", new Integer(1));  //Qos_status failure
    }
     queryDataObj.updateRow(row);
     iterator = queryDataObj.getRows(snmpConnectionTable);
     row = (Row)iterator.next();
     row.set("COMMUNITY",new String(community));
     row.set("SNMP_PORT",new Integer(port));
     queryDataObj.updateRow(row);
     nfLogger.fine("Query Data object:" + queryDataObj);
     NetFlowPersistenceRemote.getPersistence().update(queryDataObj);
     nfLogger.fine("GetAllQos: DB updated");
    }
    catch(Exception e){
    nfLogger.fine("GetAllQos: Exception while updating the result in DB.");
    e.printStackTrace();
    }

    if(servicePolicyGet.result != 1) { // for signalling error.
      nfLogger.fine("GetAllQos: Inside update Service Success ..");

    servicePolicyHash = servicePolicyGet.getServiceHash();
    // An empty hash leaves nothing to poll; the router is dropped from QosUtil and the run ends
    // with status 2.
    if(servicePolicyHash.size() == 0){
    nfLogger.fine("GetAllQos: policy applied interface not yet sending flows ..");
    completed = 2;
    QosUtil.getInstance().removeQosRouter(router.id);
    synchronized(this) {
    notify();
     }
    if(getAllQosMgr != null)
    getAllQosMgr.update();
      }
    else {
     // The router and its policies are registered in QosUtil, together with the id-to-policy map
     // from the request, before the QoS object requests start.
     QosRouter qosRouter = new QosRouter(router.id, servicePolicyHash);
     qosRouter.setIDToPolicyHash( servicePolicyGet.getIDToPolicyHash() );
     QosUtil.getInstance().addQosRouter(router.id, qosRouter);

    Set policyIndex = servicePolicyHash.keySet();
    Iterator itr = policyIndex.iterator();
    // policySent is set before any request starts, so updateQos compares each count with the full
    // total.
    policySent = servicePolicyHash.size();
    while(itr.hasNext()){
    long key =((Long)itr.next()).longValue();
    nfLogger.fine("GetAllQos: QosGet called.." + key);
    String index = Long.toString(key);
    // Each policy is asked for three QoS object columns suffixed with its key; key 42 gives
    // qosObjects[0] + ".42" and so on for the other two.
    String [] oid = new String[3];
    oid[0] = new String(QosObjectGet.qosObjects[0]+"."+index);
    oid[1] = new String(QosObjectGet.qosObjects[1]+"."+index);
    oid[2] = new String(QosObjectGet.qosObjects[2]+"." +index );
    QosObjectGet qosGet= new QosObjectGet(router,oid);
    qosGet.setServicePolicy(servicePolicyHash.get(key));
    qosGet.setUpdateInstance(this);
    qosGet.collect();
    }
    }
    }
    else {
    nfLogger.fine("GetAllQos: Inside update Service Error ..");
    completed = 2;
    QosUtil.getInstance().removeQosRouter(router.id);
    synchronized(this) {
    notify();
     }
    if(getAllQosMgr != null)
    getAllQosMgr.update();
    }
    }
    else {
    nfLogger.fine("GetAllQos: Inside update Service timeout ..");
    completed = 3;
    System.out.println("Qos time out...");
    synchronized(this) {
    notify();
     }
    if(getAllQosMgr != null)
    getAllQosMgr.update();
    }
    // The request is released on every branch above, after its result and hashes have been read.
    servicePolicyGet.release();
    }

    /**
     * Writes each policy as its own data object: a QosIdGen row for the router and interface, a
     * QosConfigPolicyDetails row taking its POLICY_ID from it, then the class, match and child
     * policy rows from fillChildDetails, stamping the last QoS update time before each write. With
     * checkStatus set, interface poll states are updated afterwards. An exception stops the
     * remaining policies and skips that update.
     */
    private void writePolicyDetails(){
    nfLogger.info("writing policy details for : " + router.ipAddress);
    Set policyIndices = servicePolicyHash.keySet();
    Iterator policyItr = policyIndices.iterator();
    try {
        while(policyItr.hasNext()){
        long index = ((Long)policyItr.next()).longValue();
        ServicePolicy policy = servicePolicyHash.get(index);
        nfLogger.fine("writing policy details for ; "+ policy.getName());

        policyDataObject =  NetFlowPersistenceRemote.getPersistence().constructDataObject();

        Row policyIdRow = new Row("QosIdGen");
        policyIdRow.set("INTERFACE_ID",policy.getInterfaceID());
        policyIdRow.set("ROUTER_ID",router.id);

        Row policyRow = new Row("QosConfigPolicyDetails");

        policyDataObject.addRow(policyIdRow);

        // POLICY_ID is read from the id row only after that row is added to the data object, so
        // the policy row and all rows below refer to the value held there.
        policyRow.set("POLICY_ID",policyIdRow.get("POLICY_ID"));
        policyRow.set("POLICY_NAME",policy.getName());
        policyRow.set("POLICY_DIRECTION",policy.getPolicyDirection());

        policyDataObject.addRow(policyRow);

        HashMap classHash = (HashMap)policy.getClassHash();

        fillChildDetails(classHash,policyIdRow,policy.getInterfaceID());

        NetFlowUtil.setLastQoSUpdateTime(System.currentTimeMillis(), router.id);
        NetFlowUtil.getInstance().writeDataObject(router.id,policyDataObject);
        }
        if(checkStatus == true) {
        updateNetFlowInterface();
        }
    }
    catch(Exception er){
    System.out.println("error while filling DO : " + er);
    }
    }

    /**
     * Adds a QosClassDetails row per class under the given id row and a QosMatchStmtDetails row
     * per match statement linked by CLASS_ID; for a child policy it adds a new QosIdGen row on the
     * same router and interface plus a QosChildPolicyDetails row, then recurses into the child's
     * classes with that new id row. Each level catches its own exception, so a failure in a child
     * does not stop its parent's remaining classes.
     */
    private void fillChildDetails(HashMap classHash, Row policyIdRow, int interface_ID){
        HashMap childMap = null;
        Set indices=null;
        Iterator itr=null;
        try {
            Set classIndex = classHash.keySet();
            Iterator itr2 = classIndex.iterator();
            while(itr2.hasNext()){
            long classkey = ((Long)itr2.next()).longValue();
            ClassMap classMap = (ClassMap)classHash.get(classkey);

            Row classRow = new Row("QosClassDetails");
            classRow.set("CLASS_NAME",classMap.getClassName());
            classRow.set("POLICY_ID",policyIdRow.get("POLICY_ID"));

            policyDataObject.addRow(classRow);
            nfLogger.fine("class : " + classMap.getClassName() + " added in DO");

            childMap =(HashMap) classMap.getMatchMap();
            if(childMap!=null){
            indices = childMap.keySet();
            itr = indices.iterator();
            while(itr.hasNext()){
            long key = ((Long)itr.next()).longValue();
            MatchMap match = (MatchMap)childMap.get(key);
            Row matchRow = new Row("QosMatchStmtDetails");
            matchRow.set("CLASS_ID",classRow.get("CLASS_ID"));
            matchRow.set("MATCH_STMT",match.getMatchStmtName());
            nfLogger.fine("Match : "+match.getMatchStmtName() + "  added to DO");

            policyDataObject.addRow(matchRow);
            }
            }

            ChildPolicy child = classMap.getChildPolicy();
            if(child!=null){

            Row childPolicyIdRow = new Row("QosIdGen");
            childPolicyIdRow.set("ROUTER_ID",router.id);
            childPolicyIdRow.set("INTERFACE_ID", interface_ID);

            policyDataObject.addRow(childPolicyIdRow);

            Row childRow = new Row("QosChildPolicyDetails");
            childRow.set("CHILDPOLICY_ID",childPolicyIdRow.get("POLICY_ID"));
            childRow.set("CHILDPOLICY_NAME",child.getChildPolicyName());
            childRow.set("CLASS_ID",classRow.get("CLASS_ID"));

            policyDataObject.addRow(childRow);

            HashMap classHashMap = (HashMap)child.getClassHash();
            nfLogger.fine("child hash for child policy : " + child.getConfigIndex() + " is : " + classHashMap);
            fillChildDetails(classHashMap,childPolicyIdRow,interface_ID);
            }
            }
        }
        catch(Exception er){
        nfLogger.severe("Error occur while filling class entries in DO :" + er);
        System.out.println("Error while filling class entry : " + er);
        }
    }

//  this function is written to handle the netflow poll state 
private void updateNetFlowInterface()  {
        // For this router's interfaces still at QOS_POLL_STATE 0, sets state 2 on each whose
        // INTERFACE_ID is absent from the QosPolicyMemory list for the router; nothing changes
        // when the router has no entry or an empty list.
        try  {
            HashMap qosInterfaceMap = QosPolicyMemory.getInstance().getInterfaceList();
            if( !qosInterfaceMap.containsKey(router.id) )  {
            return;
            }
            ArrayList qosInterfaceList = (ArrayList)qosInterfaceMap.get(router.id);
                if(qosInterfaceList != null && qosInterfaceList.size()>0 ){
                Criteria cri = new Criteria(new Column("NetFlow_Interface","QOS_POLL_STATE"),new Integer(0),0);
                Criteria cri1 = new Criteria(new Column("NetFlow_Interface","ROUTER_ID"),new Integer(router.id),0);
                DataObject dobj =DataAccess.get("NetFlow_Interface",cri.and(cri1));
                Iterator rows =dobj.getRows("NetFlow_Interface");
                while(rows.hasNext()){
                Row row = (Row )rows.next();
                    if(!qosInterfaceList.contains(row.get("INTERFACE_ID"))){
                    row.set("QOS_POLL_STATE",new Integer(2));
                    dobj.updateRow(row);
                    // The whole data object is written back after each changed row rather than
                    // once after the loop.
                    DataAccess.update(dobj);
                    }
                }
            }
        }
        catch(Exception ee)  {
        ee.printStackTrace();
        }
    }
}
