package com.adventnet.netflow.cloudflow.vpc.collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.netflow.cloudflow.vpc.beans.AwsCredentialsBean;
import com.adventnet.netflow.cloudflow.vpc.utils.AWSRegion;
import com.adventnet.netflow.cloudflow.vpc.utils.CloudFlowUtil;
import com.adventnet.netflow.dbutils.ToolRun;
import com.adventnet.netflow.dflows.FlowSeqHolder;
import com.adventnet.netflow.flow.util.FlowHolder;
import com.adventnet.netflow.flow.util.LinkTops;
import com.adventnet.netflow.flow.util.NetFlowCacheMgr;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.TRHandler;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import software.amazon.awssdk.regions.Region;

/**
 * VPC flow logs of a cloud account's network interface read from the cloud's log service (its stand-in, which the
 * SDK's endpoint setting aws.endpointUrl points at) and taken in as flows of the interface.
 */
class CloudFlowCollectionTest {

    private static final int REGION = 9301;
    private static final int INTERFACE = 9301;
    private AwsStandIn cloud;
    private Path events;
    private String endpointBefore;

    @BeforeEach
    void account(@TempDir Path dir) throws Exception {
        System.setProperty("server.home", new File("home").getAbsolutePath());
        System.setProperty("dbType", "postgres");
        if (NetFlowUtil.Localevalue == null) {
            NetFlowUtil.Localevalue = "en";
        }
        NetFlowUtil.getInstance(); // the collector's settings and raw table catalogue
        NetFlowCacheMgr.getSingletonInstance().loadAppIDCache(); // as the collector process loads it
        ToolRun.sql(ToolRun.PROGRAM_DB, "delete from AWSRegion where REGION_ID = " + REGION, "delete from AWS_Credentials where CRED_ID = " + REGION,
                "delete from NetFlow_NetworkInterface where REGION_ID = " + REGION, "delete from NetFlow_VPC where VPC_ID = " + REGION,
                "delete from NetFlow_Subnet where SUBNET_ID = " + REGION,
                "insert into AWSRegion (REGION_ID, REGION_NAME, REGION_INDEX) values (" + REGION + ", 'us-east-1', "
                        + Region.regions().indexOf(Region.US_EAST_1) + ")",
                "insert into AWS_Credentials values (" + REGION + ", 'account', 'AKIDEXAMPLE', 'secret', 1)",
                "insert into NetFlow_VPC values (" + REGION + ", 'vpc-1')", "insert into NetFlow_Subnet values (" + REGION + ", 'subnet-1', " + REGION + ")",
                "insert into NetFlow_NetworkInterface values (" + INTERFACE + ", 'eni-0a1', '10.0.0.5', " + REGION + ", 'ip-10-0-0-5.ec2.internal', 'i-1',"
                        + " 0, " + REGION + ", 0, 0, " + REGION + ", 'fl-eni-0a1', " + REGION + ", 1)");
        AWSRegion.getInstance().loadRegioListInMem();
        if (!AWSRegion.getInstance().getRegionList().containsKey("us-east-1")) { // read before this test's row
            AWSRegion.getInstance().getRegionList().put("us-east-1", new ArrayList<>(List.of(Region.regions().indexOf(Region.US_EAST_1), REGION)));
        }
        CloudFlowUtil.getInstance().loadRegionIntfList();
        events = dir.resolve("events.txt");
        cloud = new AwsStandIn(events, "eni-0a1", "eni-0b2");
        endpointBefore = System.getProperty("aws.endpointUrl");
        System.setProperty("aws.endpointUrl", cloud.endpoint());
    }

    @AfterEach
    void close() throws Exception {
        ToolRun.sql(ToolRun.PROGRAM_DB, "delete from NetFlow_NetworkInterface where REGION_ID = " + REGION, "delete from AWS_Credentials where CRED_ID = " + REGION,
                "delete from NetFlow_VPC where VPC_ID = " + REGION, "delete from NetFlow_Subnet where SUBNET_ID = " + REGION,
                "delete from AWSRegion where REGION_ID = " + REGION);
        CloudFlowUtil.getInstance().loadRegionIntfList(); // the polling thread no longer finds the interface
        cloud.close();
        if (endpointBefore == null) {
            System.clearProperty("aws.endpointUrl");
        } else {
            System.setProperty("aws.endpointUrl", endpointBefore);
        }
    }

    @Test
    void logEventsOfAnInterfaceBecomeItsFlows() throws Exception {
        if (System.currentTimeMillis() % 60000 > 50000) {
            Thread.sleep(12000); // the first poll reads the minute before the current one
        }
        long time = System.currentTimeMillis() / 60000 * 60000 - 30000;
        long start = time / 1000;
        String record = "eni-0a1 vpc-1 subnet-1 10.0.0.5 51514 %s 443 2 6 %d %d us-east-1 " + start + " " + (start + 20) + " ACCEPT OK IPv4 i-1 ingress";
        Files.writeString(events, "eni-0a1-all " + time + " " + String.format(record, "10.0.1.9", 1200, 4) + "\n"
                + "eni-0a1-all " + time + " " + String.format(record, "10.0.1.10", 800, 2) + "\n"
                + "eni-0a1-all " + time + " eni-0a1 vpc-1 subnet-1 - - - - - - - - us-east-1 " + start + " " + (start + 20) + " - NODATA IPv4 i-1 ingress\n"
                + "eni-0a1-all " + time + " eni-0a1 vpc-1 10.0.0.5 51514 10.0.1.9\n");

        CloudFlowThread poller = new CloudFlowThread(60000); // as CloudFlowCollector queues a one-minute interface
        poller.setInterfaceId(INTERFACE, 0);
        Thread thread = new Thread(poller, "CloudFlow_OneMin_Thread");
        thread.setDaemon(true);
        thread.start();

        long slot = start * 1000 / 600000 * 600000;
        LinkTops tops = null;
        for (int i = 0; i < 150 && (tops == null || tops.getSrcTenMinTraffic() < 2000); i++) {
            Thread.sleep(200);
            Map linkTops = (Map) TRHandler.getHandlerInstance().getTopHash().get(slot);
            tops = linkTops == null ? null : (LinkTops) linkTops.get(INTERFACE);
        }
        assertTrue(cloud.calls.contains("GetLogEvents NETFLOWLOGGROUP eni-0a1-all"), cloud.calls.toString());
        List<Long> conversations = new ArrayList<>();
        for (Object holder : tops.getTopInOctetsList()) {
            if (((FlowHolder) holder).getFlowObject() != null) {
                conversations.add(((FlowHolder) holder).getOctet());
            }
        }
        assertEquals("2000 bytes 6 packets 2 flows, conversations [1200, 800]", tops.getSrcTenMinTraffic() + " bytes " + tops.getSrcTenMinPkts()
                + " packets " + tops.getFlowCount() + " flows, conversations " + conversations);
        Map minute = (Map) com.adventnet.netflow.dflows.FlowSeqDataHandler.getInstance().getFlowSeqHash().get(time / 60000 * 60000 - 60000);
        assertEquals(2, ((FlowSeqHolder) minute.get(REGION)).getFlowCount());
    }

    @Test
    void anInterfaceOverTheLicensedCountIsRefused() throws Exception {
        AwsCredentialsBean account = CloudFlowUtil.getInstance().getAwsCredLists().get(REGION);
        HashMap<String, List<String>> selected = new HashMap<>();
        selected.put("us-east-1", new ArrayList<>(List.of("eni-0b2")));
        assertEquals("interface.licenselimit", CloudFlowUtil.getInstance().addNetworkInterfaceToDB(REGION, account, selected, 1, "arn:aws:iam::1:role/flowlogs"));
        assertTrue(cloud.calls.containsAll(List.of("CreateLogGroup NETFLOWLOGGROUP ", "CreateFlowLogs", "DescribeNetworkInterfaces")), cloud.calls.toString());
        assertTrue(!CloudFlowUtil.getInstance().getIntfIDList().containsKey("eni-0b2"));
    }
}
