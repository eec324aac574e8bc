/*
 * Keeps AWS VPC flow-log monitoring in step across three places: AWS (CloudWatch log group, EC2
 * flow logs, IAM roles), the NetFlow_NetworkInterface, NetFlow_VPC, NetFlow_Subnet, AWSRegion and
 * AWS_Credentials tables, and a set of static in-memory maps. The first getInstance call loads the
 * region list and rebuilds the maps from the database, so later calls can look up interfaces,
 * VPCs, subnets and credentials without a query. addNetworkInterfaceToDB provisions logging in AWS
 * for the user's chosen interfaces, stores a row and a bean per new interface, and queues each one
 * with CloudFlowCollector. The remaining methods read these maps or change interface state,
 * polling time, flow-log IDs and credentials in both the database and memory. IfInfo's interface
 * counter is raised or lowered wherever an interface starts or stops being monitored.
 */
package com.adventnet.netflow.cloudflow.vpc.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.netflow.cloudflow.vpc.beans.AwsCredentialsBean;
import com.adventnet.netflow.cloudflow.vpc.beans.NWInterfaceBean;
import com.adventnet.netflow.cloudflow.vpc.collectors.CloudFlowCollector;
import com.adventnet.netflow.credential.NFACredentialHandler;
import com.adventnet.netflow.credential.NFACredentialThreadLocal;
import com.adventnet.netflow.dflows.NFAFlowSequenceNumber;
import com.adventnet.netflow.dynamictable.DataSpaceHandler;
import com.adventnet.netflow.flow.util.NetFlowExtendedUtil;
import com.adventnet.netflow.flow.util.NetFlowPersistenceRemote;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.utils.DBQueryUtil;
import com.adventnet.netflow.utils.IfInfo;
import com.adventnet.nfaee.util.NFAEEUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.cloudwatchlogs.CloudWatchLogsClient;
import software.amazon.awssdk.services.cloudwatchlogs.CloudWatchLogsClientBuilder;
import software.amazon.awssdk.services.cloudwatchlogs.model.CreateLogGroupRequest;
import software.amazon.awssdk.services.cloudwatchlogs.model.PutRetentionPolicyRequest;
import software.amazon.awssdk.services.cloudwatchlogs.model.ResourceAlreadyExistsException;
import software.amazon.awssdk.services.ec2.Ec2Client;
import software.amazon.awssdk.services.ec2.Ec2ClientBuilder;
import software.amazon.awssdk.services.ec2.model.CreateFlowLogsRequest;
import software.amazon.awssdk.services.ec2.model.CreateFlowLogsResponse;
import software.amazon.awssdk.services.ec2.model.DescribeFlowLogsRequest;
import software.amazon.awssdk.services.ec2.model.DescribeFlowLogsResponse;
import software.amazon.awssdk.services.ec2.model.DescribeNetworkInterfacesResponse;
import software.amazon.awssdk.services.ec2.model.Ec2Exception;
import software.amazon.awssdk.services.ec2.model.Filter;
import software.amazon.awssdk.services.ec2.model.FlowLog;
import software.amazon.awssdk.services.ec2.model.FlowLogsResourceType;
import software.amazon.awssdk.services.ec2.model.LogDestinationType;
import software.amazon.awssdk.services.ec2.model.NetworkInterface;
import software.amazon.awssdk.services.ec2.model.ResourceType;
import software.amazon.awssdk.services.ec2.model.Tag;
import software.amazon.awssdk.services.ec2.model.TagSpecification;
import software.amazon.awssdk.services.ec2.model.TrafficType;
import software.amazon.awssdk.services.iam.IamClient;
import software.amazon.awssdk.services.iam.IamClientBuilder;
import software.amazon.awssdk.services.iam.model.ListRolesResponse;
import software.amazon.awssdk.services.iam.model.Role;

public class CloudFlowUtil {
    /**
     * Lazily created singleton; the constructor that fills it also loads every static map below.
     */
    private static CloudFlowUtil util = null;
    /**
     * AWS network-interface ID to the internal INTERFACE_ID; used to skip interfaces that are
     * already added.
     */
    private static ConcurrentHashMap<String, Integer> nWIntfIDs = new ConcurrentHashMap<String, Integer> ();
    /**
     * AWS VPC ID to the VPC_ID key of NetFlow_VPC, so a VPC row is inserted at most once per
     * cached ID.
     */
    private static ConcurrentHashMap<String, Integer> vpcIDMap = new ConcurrentHashMap<String, Integer>();
    /**
     * AWS subnet ID to the SUBNET_ID key of NetFlow_Subnet, used the same way as vpcIDMap.
     */
    private static ConcurrentHashMap<String, Integer> subnetIDMap = new ConcurrentHashMap<String, Integer>();
    /**
     * Region ID to the list of NWInterfaceBean objects in that region; the per-region view that
     * most lookups and state updates walk.
     */
    private static ConcurrentHashMap<Integer, ArrayList> regionVsIntfList = new ConcurrentHashMap<Integer, ArrayList>();
    /**
     * Internal INTERFACE_ID to the bean for that interface; holds the same bean objects as
     * regionVsIntfList, so a setter on one is seen through both.
     */
    private static ConcurrentHashMap<Integer, NWInterfaceBean> nWIntfList = new ConcurrentHashMap<Integer, NWInterfaceBean>();
    /**
     * Shared name of the CloudWatch log group, the destination given to each flow log, and a
     * filter when flow logs are looked up again.
     */
    public static final String NETFLOW_LOGGROUP_NAME = "NETFLOWLOGGROUP";
    /**
     * Credential ID to its credentials bean, filled from AWS_Credentials on startup; a plain
     * HashMap, unlike the concurrent maps above.
     */
    private static HashMap<Integer, AwsCredentialsBean> awsCredLists = new HashMap<Integer, AwsCredentialsBean>();
	private static final Logger CFLOGGER = Logger.getLogger("com.adventnet.netflow");

    /**
     * Runs once inside getInstance, so the region list must be in memory before loadRegionIntfList
     * resolves region IDs to names.
     */
    private CloudFlowUtil(){
        //load static region list once.
        AWSRegion.getInstance().loadRegioListInMem();
        loadRegionIntfList();
    }

    public static CloudFlowUtil getInstance(){
        // Double-checked locking: the outer test skips the lock once the instance exists, and the
        // inner test stops two racing threads from both building it.
        if (util == null) {
            synchronized(CloudFlowUtil.class){
                if (util == null) {
                    util = new CloudFlowUtil();
                }
            }
        }
        return util;
    }

    /**
     * Walks each selected region (map key is the region name, value the list of AWS interface
     * IDs), creates the log group and flow logs there, then stores each new interface and starts
     * its collection. Returns a message key: "interface.licenselimit" as soon as the licence is
     * full, "export.vpcflow.fail" on a database error, otherwise "export.vpcflow.success".
     * Interfaces stored before an early return stay stored.
     */
    public String addNetworkInterfaceToDB(int credID, AwsCredentialsBean awsBean, HashMap selectedInterfaces, int aggInterval, String iamRoleArn){//iamRoleArn is deliverLogsPermissionArn
        Iterator it = selectedInterfaces.entrySet().iterator();
        DescribeNetworkInterfacesResponse  intfres = null;
        List<NetworkInterface> intfList = null;
        while (it.hasNext()) {
            Map.Entry map = (Map.Entry) it.next();
            String regionName = (String) map.getKey();
            ArrayList arr = (ArrayList) map.getValue();

            // Drops IDs that are already monitored from the caller's list, so flow logs are only
            // requested for new interfaces; the list passed in is changed in place.
            if (nWIntfIDs.size() != 0) {
                for (Map.Entry m : nWIntfIDs.entrySet()) {
                    if (arr.contains((String) m.getKey())) {
                        arr.remove((String) m.getKey());
                    }
                }
            }

            // One EC2 client per region, built from the account's credentials provider and closed
            // in the finally block below.
            Ec2Client ec2Clien =AWSConnection.getInstance().getEc2ClientBuilder().credentialsProvider(awsBean.getCredentialsProvider()).region(AWSRegion.getInstance().getRegion(regionName)).build();
            try{
            // The log group has to exist before flow logs can be pointed at it.
            createLogGroup(AWSRegion.getInstance().getRegion(regionName), awsBean);
            // Example: aggInterval 1 asks AWS for a 60-second maximum aggregation interval; any
            // other value asks for 600 seconds.
            createFlowLogs(ec2Clien, AWSRegion.getInstance().getRegion(regionName), awsBean, arr, aggInterval == 1 ? 60 : 600, iamRoleArn);
            int i = 0;

            //get all network interfaces in selected region
            intfres = ec2Clien.describeNetworkInterfaces();
            intfList = intfres.networkInterfaces();
            Iterator it1 = intfList.iterator();
            while (it1.hasNext()) {
                NetworkInterface nwIntf = (NetworkInterface) it1.next();
                String intfAWSID = nwIntf.networkInterfaceId();
                if (arr.contains(nwIntf.networkInterfaceId())) {//only interfaces selected by the user
                    // A second guard for interfaces added since the filtering at the top of the
                    // loop.
                    if (CloudFlowUtil.getInstance().getIntfIDList().containsKey(intfAWSID)) {//if exist dont add                        
                        CFLOGGER.info("Interface already added..!!");
                    } else {
                        // Checked before any database work so no row is written once the licence
                        // limit is reached.
                        if (!IfInfo.getIfInfoInstance().allowInterface()) {
                            CFLOGGER.info("Interface License limit exceeded..!!");
                            return "interface.licenselimit";
                        }
                        // The counter is raised before the row is written and before the collector
                        // starts.
                        IfInfo.getIfInfoInstance().incrementInterfaceCount();//increment before add to db or collector start
                        // Looks up the flow log just created for this interface by its tag,
                        // resource ID and log group; null means AWS does not report one yet.
                        String flowlogID = getFlowLogIds(ec2Clien, AWSRegion.getInstance().getRegion(regionName), awsBean, intfAWSID);
                        
                        if(flowlogID == null){
                            CFLOGGER.info("FlowLog id for interface name "+intfAWSID  +" is not available..!!");
                            continue;
                        }
                        //add networkinterface to DB and map
                        Integer vpcID = !CloudFlowUtil.getInstance().getVPCList().containsKey(nwIntf.vpcId()) ? addVPCToDB(nwIntf.vpcId()) : (Integer) CloudFlowUtil.getInstance().getVPCList().get(nwIntf.vpcId());
                        Integer subnetID = !CloudFlowUtil.getInstance().getSubnetIDList().containsKey(nwIntf.subnetId()) ? addSubnetToDB(nwIntf.subnetId(), vpcID) : (Integer) CloudFlowUtil.getInstance().getSubnetIDList().get(nwIntf.subnetId());
                        try{
                            Integer regionID = AWSRegion.getInstance().getRegionID(regionName);
                            // When the region has no dataspace recorded (null or the text "null"),
                            // one is derived from the region ID and written back to AWSRegion so
                            // later lookups find it.
                            String dataSpace = DataSpaceHandler.getSingletonInstance().getRIdDataSpace(regionID);
                            if((dataSpace == null) || ("null".equalsIgnoreCase(dataSpace))){
                                dataSpace = DataSpaceHandler.getSingletonInstance().ridvsdataSpace(regionID);
                                updateRegionTbl(regionID,dataSpace);
                            }
                            String intfDnsName = nwIntf.privateDnsName();

                            // The interface ID comes from the application's ID generator through a
                            // temporary IDGen row and is read back from that row for use as
                            // INTERFACE_ID.
                            DataObject ds = NetFlowPersistenceRemote.getPersistence().constructDataObject();
                            Row idGenRecord = new Row("IDGen");
                            idGenRecord.set("UNQ_ID", NetFlowUtil.getInstance().getNewIDGenID());//int dataObject field called UNQ_ID
                            ds.addRow(idGenRecord);
                            Object ifID = ds.getFirstRow("IDGen").get("UNQ_ID");

                            // AWS status "in-use" maps to 0; any other status (for example
                            // "available") maps to 1.
                            int intfStatus = "in-use".equalsIgnoreCase(nwIntf.statusAsString()) ? 0 : 1;
                            i++;
                            Row row = new Row("NetFlow_NetworkInterface");
                            // Columns are set by position in NetFlow_NetworkInterface; positions 9
                            // and 10 start at 0, matching the state 0 and collector status 0 given
                            // to the bean below.
                            row.set(1, (Integer) ifID);
                            row.set(2, intfAWSID);
                            row.set(3, nwIntf.privateIpAddress());
                            row.set(4, vpcID);
                            row.set(5, intfDnsName);
                            if (nwIntf.attachment() != null) {
                                row.set(6, nwIntf.attachment().instanceId());
                            }
                            row.set(7, intfStatus);
                            row.set(8, subnetID);
                            row.set(9, 0);
                            row.set(10, 0);
                            row.set(11, regionID);
                            row.set(12,flowlogID);
                            row.set(13, credID);
                            row.set(14, aggInterval);
                            ds.addRow(row);

                            // Writes the IDGen row and the interface row together in one add call.
                            NetFlowPersistenceRemote.getPersistence().add(ds);

                            NWInterfaceBean nwInterfaceBean = new NWInterfaceBean((Integer) ifID, intfAWSID, intfDnsName, intfStatus);
                            nwInterfaceBean.setVPCID(vpcID);
                            if (nwIntf.attachment() != null) {
                                nwInterfaceBean.setInstanceID(nwIntf.attachment().instanceId());
                            }
                            nwInterfaceBean.setSunbetID(subnetID);
                            nwInterfaceBean.setState(0);
                            nwInterfaceBean.setCredID(credID);
                            nwInterfaceBean.setCollectorStatus(0);
                            nwInterfaceBean.setRegionID(regionID);
                            nwInterfaceBean.setIntfIP(nwIntf.privateIpAddress());
                            nwInterfaceBean.setAggregationInterval(aggInterval);
                            nwInterfaceBean.setFlowLogId(flowlogID);
                            //save in memory            
                            if(!regionVsIntfList.containsKey(nwInterfaceBean.getRegionID())){//Loading table once for VPC NB
                                NFAFlowSequenceNumber.getInstance().createPacketTable(nwInterfaceBean.getRegionID());
                                NetFlowExtendedUtil.getInstance().checkAndUpdateRouterMap(regionName, nwInterfaceBean.getRegionID(),false);
                            }
                            // Appends to the region's list, creating it when absent, and puts it
                            // back so a new list is registered in the map.
                            ArrayList nwBeanArr = regionVsIntfList.containsKey(nwInterfaceBean.getRegionID()) ? regionVsIntfList.get(nwInterfaceBean.getRegionID()) : new ArrayList();
                            nwBeanArr.add(nwInterfaceBean);
                            regionVsIntfList.put(nwInterfaceBean.getRegionID(), nwBeanArr);
                            // Both lookup maps are filled before the collector is queued, so the
                            // collector can find the interface by either ID.
                            nWIntfIDs.put(nwIntf.networkInterfaceId(), (Integer) ifID);
                            nWIntfList.put((Integer) ifID, nwInterfaceBean);
                           
                            DataSpaceHandler.getSingletonInstance().ifidvsdataSpace((Integer)ifID, regionID);
                            DataSpaceHandler.getSingletonInstance().addifIDvsrID((Integer)ifID, regionID);
                            
                            // Queues the interface for polling at the credential's polling time.
                            CloudFlowCollector.getInstance().addToThreadQueue((Integer) ifID, awsBean.getPollingTime());
                        }catch(DataAccessException e){
                            e.printStackTrace();
                            return "export.vpcflow.fail";
                        }
                    }
                }
            }
            }finally{
                ec2Clien.close();
            }
            CFLOGGER.info("Region and interface lists = "+regionVsIntfList);
        }
        return "export.vpcflow.success";        
    }

    /**
     * Creates the shared log group in the region and sets its retention to one day.
     */
    private void createLogGroup(Region awsRegion, AwsCredentialsBean awsBean){
        try(CloudWatchLogsClient cloudWatchLogsClient =AWSConnection.getInstance().getCloudWatchBuilder().credentialsProvider(awsBean.getCredentialsProvider()).region(awsRegion).build()){
            CreateLogGroupRequest req = CreateLogGroupRequest.builder().logGroupName(NETFLOW_LOGGROUP_NAME).build();
            cloudWatchLogsClient.createLogGroup(req);
            PutRetentionPolicyRequest policyReq = PutRetentionPolicyRequest.builder().logGroupName(NETFLOW_LOGGROUP_NAME).retentionInDays(new Integer(1)).build();
            cloudWatchLogsClient.putRetentionPolicy(policyReq);
        }catch(ResourceAlreadyExistsException re){
            CFLOGGER.info("Loggroup name already exists in error message : " + re.getMessage());
        }
    }

    private List createFlowLogs(Ec2Client ec2Client, Region awsRegion, AwsCredentialsBean awsBean, List intfIds, int aggInterval, String iamRoleArn){
        // This tag is what getFlowLogIds filters on to find flow logs made here.
        Tag tag = Tag.builder().key("netflowkey").value("netflowvalue").build();
        TagSpecification tags = TagSpecification.builder().resourceType(ResourceType.VPC_FLOW_LOG).tags(tag).build();
        try {
            // Creates one flow log per listed interface, capturing accepted and rejected traffic
            // into the shared log group through the given IAM role. The ${...} fields fix the
            // order of the values in every record written.
            CreateFlowLogsRequest req = CreateFlowLogsRequest.builder().logGroupName(NETFLOW_LOGGROUP_NAME).resourceType(FlowLogsResourceType.NETWORK_INTERFACE).resourceIds(intfIds)
                    .trafficType(TrafficType.ALL).maxAggregationInterval(aggInterval).logDestinationType(LogDestinationType.CLOUD_WATCH_LOGS).deliverLogsPermissionArn(iamRoleArn)
                    .logFormat("${interface-id} ${vpc-id} ${subnet-id} ${srcaddr} ${srcport} ${dstaddr} ${dstport} ${tcp-flags} ${protocol} ${bytes} ${packets} ${region} ${start} ${end} ${action} ${log-status} ${type} ${instance-id} ${flow-direction}")
                    .tagSpecifications(tags).build();

            // Returns the IDs AWS assigned; on an Ec2Exception the error is logged and null is
            // returned, and the caller goes on to find IDs through getFlowLogIds.
            CreateFlowLogsResponse res = ec2Client.createFlowLogs(req);
            return res.flowLogIds();
        }catch(Ec2Exception e){
			CFLOGGER.info("exception occurred while creating flow logs..!!" + e.getMessage());
            return null;

        }
    }

    /**
     * Returns the ID of the first flow log that carries the netflowkey tag, targets this interface
     * and writes to the shared log group, or null when AWS lists none.
     */
    private String getFlowLogIds(Ec2Client ec2Client, Region awsRegion, AwsCredentialsBean awsBean, String intfId){
        List flowLogs = null;
        List filterList = new ArrayList();
        // The three filters are combined, so a flow log must match all of them.
        filterList.add(Filter.builder().name("tag-key").values("netflowkey").build());
        filterList.add(Filter.builder().name("resource-id").values(intfId).build());
        filterList.add(Filter.builder().name("log-group-name").values(NETFLOW_LOGGROUP_NAME).build());
        DescribeFlowLogsRequest req = DescribeFlowLogsRequest.builder().filter(filterList).build();
        DescribeFlowLogsResponse res = ec2Client.describeFlowLogs(req);
        flowLogs = res.flowLogs();
        Iterator it = flowLogs.iterator();
        while(it.hasNext()){
            FlowLog flows = (FlowLog)it.next();
            return flows.flowLogId();
        }
        return null;
    }

    /**
     * Inserts a NetFlow_VPC row for the AWS VPC ID and caches and returns the generated VPC_ID
     * read back from the data object after the add; returns -1 if the insert fails, and nothing is
     * cached then.
     */
    public int addVPCToDB(String awsVPCID){
        Integer vpcID = 0;
        //assume vpc table have primary ID and AWSID is unique
        Row row = new Row("NetFlow_VPC");
        row.set(2, awsVPCID);
        try{
            DataObject ds = NetFlowPersistenceRemote.getPersistence().constructDataObject();
            ds.addRow(row);
            NetFlowPersistenceRemote.getPersistence().add(ds);
            vpcIDMap.put(awsVPCID, (Integer) ds.getRow("NetFlow_VPC").get("VPC_ID"));
            return  (Integer) ds.getRow("NetFlow_VPC").get("VPC_ID");
        }catch(DataAccessException e){
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Same pattern as addVPCToDB for NetFlow_Subnet, storing the owning VPC_ID in column 3;
     * returns -1 on failure.
     */
    public int addSubnetToDB(String awsSubnetID, Integer vpcID){
        Row row = new Row("NetFlow_Subnet");
        row.set(2, awsSubnetID);
        row.set(3, vpcID);
        try{
            DataObject ds = NetFlowPersistenceRemote.getPersistence().constructDataObject();
            ds.addRow(row);
            NetFlowPersistenceRemote.getPersistence().add(ds);
            subnetIDMap.put(awsSubnetID, (Integer) ds.getRow("NetFlow_Subnet").get("SUBNET_ID"));
            return (Integer)ds.getRow("NetFlow_Subnet").get("SUBNET_ID");
        }catch(DataAccessException e){
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Startup form: counts active interfaces against the licence while loading.
     */
    public void loadRegionIntfList(){
        loadRegionIntfList(false);
    }

    /**
     * Rebuilds the region and interface maps from NetFlow_NetworkInterface joined with AWSRegion.
     * isSendConf true reloads without raising the licence counter again, for interfaces that were
     * already counted.
     */
    public void loadRegionIntfList(boolean isSendConf){
        String nwIntfTable = "NetFlow_NetworkInterface";
        String regionTable = "AWSRegion";
        // Only the region map is cleared; nWIntfIDs and nWIntfList are overwritten entry by entry,
        // so an interface no longer loaded keeps its old entries there.
        if(regionVsIntfList != null){
            regionVsIntfList.clear();
        }
        SelectQuery sq = new SelectQueryImpl(new Table(nwIntfTable));
        // Joins each interface to its AWSRegion row on REGION_ID so region columns come back in
        // the same result.
        sq.addJoin(new Join(nwIntfTable, regionTable, new Criteria(new Column(nwIntfTable, "REGION_ID"), new Column(regionTable, "REGION_ID"),0),2));
        sq.addSelectColumn(new Column(nwIntfTable,"INTERFACE_ID"));
        sq.addSelectColumn(new Column(nwIntfTable,"INTERFACE_AWS_ID"));
        sq.addSelectColumn(new Column(nwIntfTable,"INTERFACE_DNSNAME"));
        sq.addSelectColumn(new Column(nwIntfTable,"INTF_STATUS"));
        sq.addSelectColumn(new Column(nwIntfTable,"VPC_ID"));
        sq.addSelectColumn(new Column(nwIntfTable,"INSTANCE_ID"));
        sq.addSelectColumn(new Column(nwIntfTable,"SUBNET_ID"));
        sq.addSelectColumn(new Column(nwIntfTable,"STATE"));
        sq.addSelectColumn(new Column(nwIntfTable,"CRED_ID"));
        sq.addSelectColumn(new Column(nwIntfTable,"COLLECTOR_STATUS"));
        sq.addSelectColumn(new Column(nwIntfTable,"REGION_ID"));
        sq.addSelectColumn(new Column(nwIntfTable,"INTERFACE_IP"));
        sq.addSelectColumn(new Column(nwIntfTable,"FLOWLOG_ID"));
        sq.addSelectColumn(new Column(nwIntfTable,"AGGREGATION_INTERVAL"));

        sq.addSelectColumn(new Column(regionTable,"REGION_ID"));
        sq.addSelectColumn(new Column(regionTable,"REGION_NAME"));
        sq.addSelectColumn(new Column(regionTable,"REGION_INDEX"));
        sq.addSelectColumn(new Column(regionTable,"DATASPACE"));

        try{
            HashMap<Integer, ArrayList> regionList = new HashMap<Integer, ArrayList>();
            DataObject ds = NetFlowPersistenceRemote.getPersistence().get(sq);
            // One bean is built per interface row, whatever its state; the state test below
            // decides whether it is kept.
            Iterator it = ds.getRows(nwIntfTable);
            while (it.hasNext()) {
                Row rows = (Row) it.next();
                Integer interfaceID = (Integer) rows.get("INTERFACE_ID");
                String intfAwsID = (String) rows.get("INTERFACE_AWS_ID");
                String intfDnsName = (String) rows.get("INTERFACE_DNSNAME");
                Integer intfStatus = (Integer) rows.get("INTF_STATUS");
                Integer credID = (Integer) rows.get("CRED_ID");
                NWInterfaceBean nwiBean = new NWInterfaceBean(interfaceID, intfAwsID, intfDnsName, intfStatus);
                nwiBean.setVPCID((Integer) rows.get("VPC_ID"));
                nwiBean.setInstanceID((String) rows.get("INSTANCE_ID"));
                nwiBean.setSunbetID((Integer) rows.get("SUBNET_ID"));
                nwiBean.setState((Integer) rows.get("STATE"));
                nwiBean.setCredID(credID);
                nwiBean.setCollectorStatus((Integer) rows.get("COLLECTOR_STATUS"));
                nwiBean.setRegionID((Integer) rows.get("REGION_ID"));
                nwiBean.setIntfIP((String) rows.get("INTERFACE_IP"));
                nwiBean.setFlowLogId((String) rows.get("FLOWLOG_ID"));
                nwiBean.setAggregationInterval((Integer)rows.get("AGGREGATION_INTERVAL"));

                //load only interfaces in state 0 or 2
                if(nwiBean.getState() == 0 || nwiBean.getState() == 2){
                    // Only state 0 adds to the licence count; state 2 is loaded without it.
                    if(nwiBean.getState() == 0 && !isSendConf){//do not increment if config msg received.
                        IfInfo.getIfInfoInstance().incrementInterfaceCount();
                    }
                    ArrayList nwBeanArr = regionVsIntfList.containsKey(nwiBean.getRegionID()) ? regionVsIntfList.get(nwiBean.getRegionID()) : new ArrayList();
                    nwBeanArr.add(nwiBean);
                    regionVsIntfList.put(nwiBean.getRegionID(), nwBeanArr);
                    // Keyed by the AWS ID from the row, giving the reverse lookup used to skip
                    // already-added interfaces.
                    nWIntfIDs.put((String) rows.get("INTERFACE_AWS_ID"), (Integer) rows.get("INTERFACE_ID"));
                    nWIntfList.put(interfaceID, nwiBean);

                    // Collects region names per credential ID for the credential beans; a region
                    // name is added once per interface, so it can repeat.
                    ArrayList regArr = regionList.containsKey(credID) ? regionList.get(credID) : new ArrayList();
                    regArr.add(AWSRegion.getInstance().getRegionName(nwiBean.getRegionID()));
                    regionList.put(credID, regArr);
                }
            }// end of while
            // Credentials, VPC and subnet maps are loaded only when this server is not a reporting
            // server.
            if(!NFAEEUtil.getInstance().isReportingServer()){
                loadAWSDetails(sq, regionList);
            }
        }catch(DataAccessException e){
            e.printStackTrace();
        }
    }

    /**
     * Adds joins to the caller's query (so the same SelectQuery is changed) for VPC, subnet and
     * credentials, runs it again, and fills awsCredLists, vpcIDMap and subnetIDMap from the
     * result. regionList maps credential ID to the region names gathered by loadRegionIntfList.
     */
    public void loadAWSDetails(SelectQuery sq, HashMap<Integer, ArrayList> regionList){
        //Add criteria and do join with AWSCredentials table and get credentials info

        String nwIntfTable = "NetFlow_NetworkInterface";
        String regionTable = "AWSRegion";
        String vpcTable = "NetFlow_VPC";
        String subnetTable = "NetFlow_Subnet";
        String credTable = "AWS_Credentials";

        // Joined on the interface's foreign keys, so only VPCs, subnets and credentials used by
        // some interface are loaded.
        sq.addJoin(new Join(nwIntfTable, vpcTable, new Criteria(new Column(nwIntfTable, "VPC_ID"), new Column(vpcTable, "VPC_ID"), 0), 2));
        sq.addJoin(new Join(nwIntfTable, subnetTable, new Criteria(new Column(nwIntfTable, "SUBNET_ID"), new Column(subnetTable, "SUBNET_ID"), 0), 2));
        sq.addJoin(new Join(nwIntfTable, credTable, new Criteria(new Column(nwIntfTable, "CRED_ID"), new Column(credTable, "CRED_ID"), 0), 2));

        sq.addSelectColumn(new Column(vpcTable, "VPC_AWS_ID"));
        sq.addSelectColumn(new Column(vpcTable, "VPC_ID"));
        sq.addSelectColumn(new Column(subnetTable, "SUBNET_AWS_ID"));
        sq.addSelectColumn(new Column(subnetTable, "SUBNET_ID"));

        sq.addSelectColumn(new Column(credTable, "CRED_ID"));
        sq.addSelectColumn(new Column(credTable, "CRED_NAME"));
        sq.addSelectColumn(new Column(credTable, "ACCESS_KEY"));
        sq.addSelectColumn(new Column(credTable, "SECRET_ACCESS_KEY"));
        sq.addSelectColumn(new Column(credTable, "POLLING_TIME"));

        try{
            DataObject ds = NetFlowPersistenceRemote.getPersistence().get(sq);
            Iterator it = ds.getRows(nwIntfTable);

            // One credentials bean per AWS_Credentials row in the result, keyed by CRED_ID; a
            // credential with no loaded interface gets a null region list from regionList.
            it = ds.getRows(credTable);
            while (it.hasNext()) {
                Row rows = (Row) it.next();
                AwsCredentialsBean awsBean = new AwsCredentialsBean((String) rows.get("CRED_NAME"), regionList.get((Integer) rows.get("CRED_ID")), (String) rows.get("ACCESS_KEY"), (String) rows.get("SECRET_ACCESS_KEY"), (Integer) rows.get("POLLING_TIME"));
                awsCredLists.put((Integer) rows.get("CRED_ID"), awsBean);
            }
            // Both maps are filled from the same joined result, without another query.
            loadVPCList(ds);
            loadSubnetIDList(ds);
        }catch(DataAccessException e){
            e.printStackTrace();
        }
    }

    /**
     * Caches AWS VPC ID to VPC_ID for each NetFlow_VPC row in the given data object; entries are
     * added or overwritten, never removed here.
     */
    public void loadVPCList(DataObject ds){
        try{
            Iterator it = ds.getRows("NetFlow_VPC");
            while (it.hasNext()) {
                Row rows = (Row) it.next();
                vpcIDMap.put((String) rows.get("VPC_AWS_ID"), (Integer) rows.get("VPC_ID"));
            }
        }catch(DataAccessException e){
            e.printStackTrace();
        }
    }

    /**
     * Same as loadVPCList for NetFlow_Subnet rows.
     */
    public void loadSubnetIDList(DataObject ds){
        try{
            Iterator it = ds.getRows("NetFlow_Subnet");
            while (it.hasNext()) {
                Row rows = (Row) it.next();
                subnetIDMap.put((String) rows.get("SUBNET_AWS_ID"), (Integer) rows.get("SUBNET_ID"));
            }
        }catch(DataAccessException e){
            e.printStackTrace();
        }
    }

    /**
     * These getters return the live shared maps, not copies, so callers' changes affect every user
     * of this class.
     */
    public ConcurrentHashMap<String, Integer> getIntfIDList() {
        return nWIntfIDs;
    }

    public ConcurrentHashMap getVPCList(){
        return vpcIDMap;
    }

    public ConcurrentHashMap getSubnetIDList(){
        return subnetIDMap;
    }

    public ConcurrentHashMap getRegionVsIntfList(){
        return regionVsIntfList;
    }

    /**
     * Builds region ID to interface list for regions with at least one interface in state 0,
     * limited to groupId when it is not -1. A client request from a non-Administrator user is
     * further limited to the groups in its "GroupRole" value, and gets an empty map when that
     * value is absent.
     */
    public ConcurrentHashMap getRegionVsIntfList(int groupId,  int regionID){
        Integer[] roleMap = null;
        // The role check runs before any query, so a restricted user without group roles costs no
        // database work.
        if(NFACredentialThreadLocal.isClntReq()){
            if(!NFACredentialThreadLocal.isUserRole("Administrator")){
		roleMap = (Integer[])NFACredentialThreadLocal.getVal("GroupRole");
		if(roleMap == null){  
			return new ConcurrentHashMap();
		}
	    }
        }	
        ConcurrentHashMap rMap = new ConcurrentHashMap();
        SelectQuery s = new SelectQueryImpl(new Table("AWSRegion"));
        s.addJoin(new Join("AWSRegion", "NetFlow_NetworkInterface", new Criteria(new Column("AWSRegion", "REGION_ID"), new Column("NetFlow_NetworkInterface", "REGION_ID"), 0), 2));
        // Only interfaces with STATE 0 let a region into the result.
        s.setCriteria(new Criteria(new Column("NetFlow_NetworkInterface", "STATE"), new Integer(0),0));
        // A specific group joins GroupRouterMap, matching the region ID to ROUTER_ID for that
        // GROUP_ID.
        if(groupId != -1){
            s.addJoin(new Join("AWSRegion", "AWSRegion", "GroupRouterMap", "GroupRouterMap", new Criteria(new Column("AWSRegion", "REGION_ID"), new Column("GroupRouterMap", "ROUTER_ID"), 0).and(new Column("GroupRouterMap", "GROUP_ID"), new Integer(groupId), 0), 2));
        }
        // With no group given, the GroupRouterMap join is added here so GroupInfo can be joined to
        // it; the role array then restricts GroupInfo.GROUP_ID.
        if(NFACredentialThreadLocal.isClntReq()){
            if(!NFACredentialThreadLocal.isUserRole("Administrator")){
		if(groupId == -1){
			s.addJoin(new Join("AWSRegion", "GroupRouterMap", new Criteria(new Column("AWSRegion", "REGION_ID"), new Column("GroupRouterMap", "ROUTER_ID"), 0), 2));
		}	
                s.addJoin(new Join("GroupRouterMap", "GroupInfo", new Criteria(new Column("GroupRouterMap", "GROUP_ID"), new Column("GroupInfo", "GROUP_ID"), 0), 2));
                Criteria devCrit = new Criteria(new Column("GroupInfo", "GROUP_ID"), roleMap, 8);
                s.setCriteria(s.getCriteria().and(devCrit));
            }
        }
        // Selects all columns of the joined tables; only the AWSRegion rows are read below.
        s.addSelectColumn(new Column(null, "*"));
        try{
            DataObject queryDataObj = NetFlowPersistenceRemote.getPersistence().get(s);
            Iterator rIterator = queryDataObj.getRows("AWSRegion");
            while (rIterator.hasNext()) {
                Row row = (Row) rIterator.next();
                int rID = (Integer)row.get("REGION_ID");
                // The value is the in-memory list for that region, so callers see the same bean
                // lists this class updates.
                rMap.put(rID, regionVsIntfList.get(rID));
            }
        }catch(DataAccessException e){
            e.printStackTrace();
        }
        return rMap;
    }

    /**
     * As getRegionVsIntfList(groupId, regionID) for a request whose user is known by its API key, isAdmin
     * telling whether that user is an administrator: any other user, like a non-Administrator client, sees
     * only the groups in "GroupRole", and gets an empty map when that value is absent.
     */
    public ConcurrentHashMap getRegionVsIntfList(int groupId, int regionID, boolean isAdmin){
        if(!isAdmin && NFACredentialThreadLocal.getVal("GroupRole") == null){
            return new ConcurrentHashMap();
        }
        return getRegionVsIntfList(groupId, regionID);
    }

    /**
     * Live map shared with callers such as updatePollingInterval.
     */
    public HashMap<Integer, AwsCredentialsBean> getAwsCredLists(){
        return awsCredLists;
    }

    /**
     * True when the internal interface ID has a bean in nWIntfList, which holds states 0 and 2
     * after a load.
     */
    public boolean isNWIntfExist(int intfID){
        return nWIntfList.containsKey(intfID);
    }

    /**
     * Returns one map per IAM role visible to the credentials, with "name" the role name and "ID"
     * its ARN, for choosing the deliverLogsPermissionArn passed to addNetworkInterfaceToDB.
     */
    public ArrayList listIamRoles(Region region, AwsCredentialsBean awsBean){
        ArrayList result = new ArrayList();
        IamClient iamCli = AWSConnection.getInstance().getIamClientBuilder().credentialsProvider(awsBean.getCredentialsProvider()).region(region).build();
        ListRolesResponse roleRes;
        // The client is closed as soon as the call returns; the response already holds the role
        // list read below.
        try{
            roleRes = iamCli.listRoles();
        }finally{
            iamCli.close();
        }
        Iterator roleIT = roleRes.roles().iterator();
        while(roleIT.hasNext()){
            Role role = (Role)roleIT.next();
            HashMap map = new HashMap();
            map.put("name",role.roleName());
            map.put("ID",role.arn());
            result.add(map);
        }
        return result;
    }

    /**
     * Removes every in-memory trace of interfaces tied to the credential, deletes their VPC rows
     * and group mappings, then deletes the credential row; returns the result of that last delete.
     */
    public boolean deleteAWSCred(int credID){
        ConcurrentHashMap intfList = CloudFlowUtil.getInstance().getRegionVsIntfList();
        ArrayList regionArr = new ArrayList();
        Iterator it = intfList.entrySet().iterator();
            String qry = "";
        while (it.hasNext()) {
                
            Map.Entry mape = (Map.Entry) it.next();
            ArrayList nwArr = (ArrayList) mape.getValue();
            // nwArr.remove(i--) steps the index back after a removal, so the element shifted into
            // slot i is still checked. Example: removing index 2 of five leaves i at 2 for the
            // next pass.
            for (int i = 0; i < nwArr.size(); i++) {
                NWInterfaceBean nwiBean = (NWInterfaceBean) nwArr.get(i);
                if (nwiBean.getCredID() == credID) {
                    // Builds a comma-separated VPC_ID list such as "5,7," for the delete below; a
                    // VPC shared by two interfaces appears twice.
                    qry += nwiBean.getVPCID()+",";
                    // Removes one map entry whose value is this VPC_ID; the subnet line does the
                    // same by SUBNET_ID.
                    vpcIDMap.values().remove(nwiBean.getVPCID());
                    subnetIDMap.values().remove(nwiBean.getSunbetID());
                    nWIntfIDs.remove(nwiBean.getIntfAwsID());
                    nWIntfList.remove(nwiBean.getInterfaceID());
                    regionArr.add(nwiBean.getRegionID());
                    NFACredentialHandler.getInstance().resetUserGroupRoleForDeviceUpdate(nwiBean.getRegionID());
                    nwArr.remove(i--);
                }
            }
        }
        // Example: qry "5,7," gives "delete from NetFlow_VPC where VPC_ID in (5,7)"; with no
        // matching interface no statement is run.
        if(!"".equals(qry)){
            String query = "delete from NetFlow_VPC where VPC_ID in ("+qry.substring(0,qry.length()-1)+")";
            DBQueryUtil.getInstance().executeUpdate(query,null);
        }

        // Deletes GroupRouterMap rows whose ROUTER_ID is one of the removed interfaces' region
        // IDs.
        Criteria crit = new Criteria(new Column("GroupRouterMap", "ROUTER_ID"), regionArr.toArray(), 8);
        try{
            com.adventnet.persistence.DataAccess.delete(crit);
        }catch(DataAccessException e){
            e.printStackTrace();
        }

        String query = "delete from AWS_Credentials where CRED_ID = ?";
        // Removed from memory before the row is deleted, so the cache no longer has the credential
        // even when the delete reports failure.
        awsCredLists.remove(credID);
        LinkedList whereCri = new LinkedList();
        whereCri.add(credID);
        return DBQueryUtil.getInstance().executeUpdate(query, whereCri);
    }

    /**
     * Writes the new polling time and, when the credential is cached, replaces its bean with a
     * copy holding the new time and reloads the collector's interface list so polling uses it.
     */
    public boolean updatePollingInterval(int credID, int pollingInterval){
        String query = "update AWS_Credentials set POLLING_TIME = ? where CRED_ID = ?";
        LinkedList whereCri = new LinkedList();
        whereCri.add(pollingInterval);
        whereCri.add(credID);
        if(CloudFlowUtil.getInstance().getAwsCredLists().containsKey(credID)){
            HashMap credIds = CloudFlowUtil.getInstance().getAwsCredLists();
            AwsCredentialsBean awsBean = (AwsCredentialsBean)credIds.remove(credID);
            // The other fields are copied from the old bean; only the polling time changes.
            AwsCredentialsBean awsBean2 = new AwsCredentialsBean(awsBean.getAwsName(), awsBean.getRegionList(), awsBean.getAccessKey(), awsBean.getSecretAccessKey(), pollingInterval);
            credIds.put(credID, awsBean2);
            CloudFlowCollector.getInstance().loadInterfaceList();
        }
        return DBQueryUtil.getInstance().executeUpdate(query, whereCri);
    }

    /**
     * Reads POLLING_TIME for the credential from the database, not from the cache.
     */
    public int getPollingInterval(int credID){
        String query = "select POLLING_TIME from AWS_Credentials where CRED_ID = ?";
        LinkedList whereCri = new LinkedList();
        whereCri.add(credID);
        String result = DBQueryUtil.getInstance().executeQueryForSingleValue(query, whereCri);
        // With no row the default is 10; a value that is not a whole number makes parseInt throw.
        return result != null ? Integer.parseInt(result) : 10;
    }

    /**
     * Sets an interface's STATE and COLLECTOR_STATUS in the database and in memory. Returns false,
     * changing nothing, when the interface would start (state 0) but the licence is full;
     * otherwise returns the update result.
     */
    public boolean startOrStopFlow(int interfaceID, boolean isExportFlow, Integer state){        
        // With state null, exporting gives 0 and not exporting gives 2; a given state is kept.
        state = state == null ? isExportFlow ? 0 : 2 : state;
        // Example: state null and isExportFlow false gives state 2 and collector status 1;
        // exporting or state 0 gives collector status 0.
        int collStatus = isExportFlow || state == 0 ? 0 : 1;
        if(state == 0 && !IfInfo.getIfInfoInstance().allowInterface()){//interface license limit reached
            return false;
        }
        String query = "update NetFlow_NetworkInterface set ";
        LinkedList whereCri = new LinkedList();
        
        if(state != null){
            query += " STATE = ? ,";
            whereCri.add(state);
        }      
        query += " COLLECTOR_STATUS = ? where INTERFACE_ID = ? ";
        whereCri.add(collStatus);
        whereCri.add(interfaceID);        
        // Memory is updated before the SQL runs, so the beans change even if the update fails.
        updateNWIntfStatusMem(interfaceID, collStatus, state);
        return DBQueryUtil.getInstance().executeUpdate(query, whereCri);

    }

    /**
     * Finds the bean by internal ID in the region lists, applies the new statuses, and adjusts the
     * licence count. State 3 removes the interface from the region list and both lookup maps; any
     * other state puts the bean back into nWIntfList.
     */
    public void updateNWIntfStatusMem(int interfaceID, int collStatus, int state){
        ConcurrentHashMap intfList = CloudFlowUtil.getInstance().getRegionVsIntfList();
        Iterator it = intfList.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry mape = (Map.Entry) it.next();
            ArrayList nwArr = (ArrayList) mape.getValue();
            for (int i = 0; i < nwArr.size(); i++) {
                NWInterfaceBean intfBean = (NWInterfaceBean) nwArr.get(i);
                // Stops at the first match in each region list; the outer loop still walks the
                // other regions.
                if (intfBean.getInterfaceID() == interfaceID) {
                    intfBean.setCollectorStatus(collStatus);
                    intfBean.setState(state);
                    // Removed first so state 3 leaves no entry, and any other state re-adds it
                    // below.
                    nWIntfList.remove(intfBean.getInterfaceID());
                    if(state != 3){
                        nWIntfList.put(interfaceID, intfBean);
                    }else{
                        nWIntfIDs.remove(intfBean.getIntfAwsID());
                        nwArr.remove(intfBean);
                    }
                    break;
                }
            }
        }
        // Only state 0 raises the count and only while the licence has room; states 2 and 3 lower
        // it, and other states leave it unchanged.
        if(state == 0 && IfInfo.getIfInfoInstance().allowInterface()){
            IfInfo.getIfInfoInstance().incrementInterfaceCount();
        }else if(state == 2 || state == 3){
            IfInfo.getIfInfoInstance().decrementInterfaceCount();
        }
    }

    /**
     * Splits every known region into selectedRegionArr (names in existingRegions) and regionArr
     * (the rest), each entry a map with "name" and "ID". With existingRegions null and isAll
     * false, the regions already selected are used.
     */
    public void listAWSRegions(ArrayList regionArr, ArrayList selectedRegionArr, ArrayList existingRegions, boolean isAll){
        if((existingRegions == null)&&(!isAll)){
            existingRegions = AWSRegion.getInstance().getSelectedRegionNames();
        }
        HashMap regionList = AWSRegion.getInstance().getRegionList();
        Iterator it = regionList.keySet().iterator();
        while(it.hasNext()){
            String regionName = (String)it.next();
            int regionID = AWSRegion.getInstance().getRegionID(regionName);
            HashMap selectedRegions = new HashMap();
            if(existingRegions.contains(regionName)){
                selectedRegions.put("name", regionName);
                selectedRegions.put("ID", regionID);
                selectedRegionArr.add(selectedRegions);
            }else{
                HashMap availableRegions = new HashMap();
                availableRegions.put("name", regionName);
                availableRegions.put("ID", regionID);
                regionArr.add(availableRegions);
            }
        }
    }       

    /**
     * Returns a four-element list: the AWS IDs of the credential's interfaces, a flow-log ID, an
     * aggregation interval, and a list of [regionID, AWS interface ID, flow-log ID]. With no
     * interfaces it is [[], null, 10, [-1, null, null]].
     */
    public ArrayList getInterfaceList(int credID){
        ArrayList result = new ArrayList();
        ArrayList selectedIntf = new ArrayList();
        ArrayList getRole = new ArrayList();
        String flowLogId = null;
        int aggregationInt = 10;
        SelectQuery sq = new SelectQueryImpl(new Table("NetFlow_NetworkInterface"));
        sq.addSelectColumn(new Column("NetFlow_NetworkInterface", "*"));
        sq.setCriteria(new Criteria(new Column("NetFlow_NetworkInterface","CRED_ID"), credID,0));
        try{
            String intfId = null;//in case no credentials we can set default value
            int regionID = -1;

            DataObject ds = com.adventnet.persistence.DataAccess.get(sq);
            Iterator it = ds.getRows("NetFlow_NetworkInterface");
            // Each row overwrites the single values, so flow-log ID, interval, region and
            // interface come from the last row read.
            while(it.hasNext()){
                Row row = (Row)it.next();
                selectedIntf.add((String)row.get("INTERFACE_AWS_ID"));
                flowLogId = (String)row.get("FLOWLOG_ID");
                aggregationInt = (Integer)row.get("AGGREGATION_INTERVAL");
                intfId = (String)row.get("INTERFACE_AWS_ID");
                regionID =(Integer)row.get("REGION_ID");
            }
            result.add(selectedIntf);
            result.add(flowLogId);
            result.add(aggregationInt);
            getRole.add(regionID);
            getRole.add(intfId);
            getRole.add(flowLogId);
            result.add(getRole);//needed to display flowlog role
        }catch(DataAccessException e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Linear search through every region list by internal ID; null when no loaded bean has it.
     */
    public NWInterfaceBean getNWInterfaceBeanObj(int intfID){
        ConcurrentHashMap intfList = CloudFlowUtil.getInstance().getRegionVsIntfList();
        NWInterfaceBean intfBean = null;
        Iterator it = intfList.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry mape = (Map.Entry) it.next();
            ArrayList nwArr = (ArrayList) mape.getValue();
            for (int i = 0; i < nwArr.size(); i++) {
                intfBean = (NWInterfaceBean) nwArr.get(i);
                if (intfBean.getInterfaceID() == intfID) {
                    return intfBean;
                }
            }
        }
        return null;
    }
    /**
     * Writes the dataspace into the AWSRegion row for the region; nothing happens when that row
     * does not exist, and any error is printed and swallowed.
     */
    private void updateRegionTbl(int regionID, String dataSpace) {
        try{
            Criteria cri = new Criteria(new Column("AWSRegion", "REGION_ID"), regionID, 0);
            DataObject dobj = com.adventnet.persistence.DataAccess.get("AWSRegion", cri);
            Iterator rows = dobj.getRows("AWSRegion");                
            if(rows.hasNext()){
                Row row = (Row)rows.next();
                row.set("DATASPACE", dataSpace);
                dobj.updateRow(row);
                com.adventnet.persistence.DataAccess.update(dobj);
            }
        }catch(Exception ee){
            ee.printStackTrace();
        }
    }

    /**
     * State of a loaded interface; 1 is returned for an ID not in nWIntfList.
     */
    public int getInterfaceState(Integer ifID) {
        if(nWIntfList.containsKey(ifID)){
            return nWIntfList.get(ifID).getState();
        }
        return 1;
    }

    public ConcurrentHashMap<Integer, NWInterfaceBean> getInterfaceList() {
        return nWIntfList;
    }
    
    /**
     * Returns, for the interface with this internal ID, an eight-slot list per matching row where
     * slot 5 is the AWS interface ID and slot 7 the region name, and the rest are empty strings.
     * Non-Administrator client requests are limited to their group roles and get an empty list
     * without them.
     */
    public ArrayList getRegionVsIntf(String interfaceID) {
        ArrayList intfData = new ArrayList();
        
        Integer[] roleMap = null;
        if(NFACredentialThreadLocal.isClntReq()){
            if(!NFACredentialThreadLocal.isUserRole("Administrator")){
                roleMap = (Integer[])NFACredentialThreadLocal.getVal("GroupRole");
                if(roleMap == null){  
                        return intfData;
                }
            }
        }	

        String  nwIntTbl = "NetFlow_NetworkInterface";
        String regionTbl = "AWSRegion";
        SelectQuery sq = new SelectQueryImpl(new Table(nwIntTbl));
        sq.addSelectColumn(new Column(nwIntTbl, "*"));
        sq.addSelectColumn(new Column(regionTbl, "*"));
        
        // Joins the interface to its region row so REGION_NAME can be read from the same result.
        sq.addJoin(new Join(nwIntTbl,regionTbl,new Criteria(new Column(nwIntTbl, "REGION_ID"), new Column(regionTbl, "REGION_ID"), 0),1));

        Criteria crit = new Criteria(new Column(nwIntTbl, "INTERFACE_ID"), interfaceID, 0);
        
         if(NFACredentialThreadLocal.isClntReq()){
            // The GroupRouterMap join matches the region ID to ROUTER_ID and the GROUP_ID test
            // uses the user's role array.
            if(!NFACredentialThreadLocal.isUserRole("Administrator") && roleMap != null){                
                sq.addJoin(new Join(regionTbl, "GroupRouterMap", new Criteria(new Column(regionTbl, "REGION_ID"), new Column("GroupRouterMap", "ROUTER_ID"), 0), 2));
                crit = crit.and(new Criteria(new Column("GroupRouterMap", "GROUP_ID"), roleMap,8));                
            }
        }    
        
        sq.setCriteria(crit);

        try{            
            DataObject dObj = com.adventnet.persistence.DataAccess.get(sq);
            Iterator itr = dObj.getRows(nwIntTbl);
            while (itr.hasNext()) {
                Row r = (Row) itr.next();
                // The empty slots keep the positions a caller indexes into.
                intfData.add("");//vpc id
                intfData.add("");//regOrRid
                intfData.add("");//routerName 
                intfData.add("");//intfid
                intfData.add("");//intfIP
                intfData.add(r.get("INTERFACE_AWS_ID"));
                intfData.add("");//intfDNSName
                // Takes the first AWSRegion row of the result, which is the joined interface's
                // region when one interface matches.
                Row r1 = dObj.getRow(regionTbl);
                intfData.add(r1.get("REGION_NAME"));
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return intfData;
    }
    
    /**
     * Takes comma-separated IDs, for example "1,4,7", and checks them against AWSRegion. Returns
     * true when all three are region IDs, when none are (empty result), or when the query fails;
     * false when only some match.
     */
    public boolean isOnlyRegions(String idList) {
        String [] id = idList.split(",");
        
        SelectQuery sq = new SelectQueryImpl(new Table("AWSRegion"));
        sq.addSelectColumn(new Column("AWSRegion", "*"));

        Integer[] val = new Integer[id.length];
        // A blank or non-numeric entry throws NumberFormatException here, outside the try block.
        for (int i = 0; i < id.length; i++) {
            val[i] = Integer.valueOf(id[i]);
        }
        Criteria cr2 = new Criteria(new Column("AWSRegion", "REGION_ID"), val, 8);    
        sq.setCriteria(cr2);
        
        try{      
            DataObject dObj = com.adventnet.persistence.DataAccess.get(sq);
            return dObj.isEmpty() ? true : dObj.size("AWSRegion") == id.length;
        }catch(Exception e){
            e.printStackTrace();
            return true;
        }        
    }
    
 
    /**
     * True as soon as any listed AWS interface ID is already monitored; false for an empty list.
     */
    public boolean isIntfExist(ArrayList intfL) {
        for(int i=0; i<intfL.size();i++) {
            if(nWIntfIDs.containsKey(intfL.get(i))){
                return true;
            }
        }
        return false;
    }
    
    /**
     * Region ID of a loaded interface, or -1 when no loaded bean has this ID.
     */
    public int getRegionId(int intfID) {
        NWInterfaceBean nwibean =  getNWInterfaceBeanObj(intfID);
        return nwibean == null ? -1 : nwibean.getRegionID();
    }
    
    /**
     * Queries AWS_Credentials for a row with this exact key pair.
     */
    public boolean isAWSAccExists( String accessKey, String secretAccessKey) {
        SelectQuery sq = new SelectQueryImpl(new Table("AWS_Credentials"));
        sq.addSelectColumn(new Column("AWS_Credentials", "*"));
        sq.setCriteria(new Criteria(new Column("AWS_Credentials", "ACCESS_KEY"), accessKey, 0).and(new Criteria(new Column("AWS_Credentials", "SECRET_ACCESS_KEY"), secretAccessKey, 0)));
        try{
            DataObject ds = NetFlowPersistenceRemote.getPersistence().get(sq);
            // True when no row matches; false when one does or when the query fails.
            return ds.isEmpty();
        }catch(DataAccessException e){
            e.printStackTrace();
        }   
        return false;
    }
    
    /**
     * Stores a new flow-log ID for a loaded interface in the database, then in its bean. Returns
     * false without any change for an interface not in nWIntfList, and false on a database error.
     */
    public boolean updateFlowLogID(int interfaceID, String flowLogID) {
        if(!getInterfaceList().containsKey(interfaceID)){
            return false;
        }
        UpdateQueryImpl updateQ = new UpdateQueryImpl("NetFlow_NetworkInterface");
        updateQ.setUpdateColumn("FLOWLOG_ID", flowLogID);
        updateQ.setCriteria(new Criteria(new Column("NetFlow_NetworkInterface", "INTERFACE_ID"), interfaceID, 0));
        try{
            NetFlowPersistenceRemote.getPersistence().update(updateQ);
        }catch(DataAccessException e){
            e.printStackTrace();
            return false;
        }
        // The bean is taken out and put back with the new ID, keeping nWIntfList and the region
        // list pointing at the same object.
        NWInterfaceBean nwiBean = getInterfaceList().remove(interfaceID);
        nwiBean.setFlowLogId(flowLogID);
        nWIntfList.put(interfaceID, nwiBean);
        
        // Replaces the matching entry in the region list with the updated bean, which moves it to
        // the end of that list.
        ArrayList intfArr = (ArrayList)getRegionVsIntfList().get(nwiBean.getRegionID());
        for(int i=0; i<intfArr.size(); i++){
            NWInterfaceBean nwi = (NWInterfaceBean)intfArr.get(i);
            if(nwi.getInterfaceID() == interfaceID){
                intfArr.remove(nwi); 
                intfArr.add(nwiBean);
            }
        }
        return true;
    }

    /**
     * Aggregation interval stored on the first interface row found for the credential.
     */
    public int getAggInterval(int credID){
        SelectQuery sq = new SelectQueryImpl(new Table("NetFlow_NetworkInterface"));
        sq.addSelectColumn(new Column("NetFlow_NetworkInterface", "*"));
        sq.setCriteria(new Criteria(new Column("NetFlow_NetworkInterface","CRED_ID"), credID,0));
        try{            
            DataObject ds = com.adventnet.persistence.DataAccess.get(sq);
            Iterator it = ds.getRows("NetFlow_NetworkInterface");
            if(it.hasNext()){
                Row row = (Row)it.next();
                CFLOGGER.finer("AGGREGATION_INTERVAL = "+(Integer)row.get("AGGREGATION_INTERVAL"));
                return (Integer)row.get("AGGREGATION_INTERVAL");
            }
        }catch(DataAccessException e){
            e.printStackTrace();
        }
        // 1 is the result when the credential has no interface rows or the query fails.
        return 1;
    }
}
