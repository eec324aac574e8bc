/*
 * Puts one cloud account, VPC, subnet and network interface into the program database and points
 * the SDK at an AwsStandIn that describes two interfaces. The tests then check how the cloud flow
 * code uses them. The first writes flow log lines for the interface, runs one polling thread and
 * waits for their traffic in the ten-minute top table. The others check that the collector process
 * starts the polling threads, that every SDK region maps back to itself, that deleting the account
 * empties the cached lists, and that an interface over the licensed count is refused. Setup and
 * teardown reload the region-to-interface list after changing rows, so polling threads see each
 * change.
 */
package com.adventnet.netflow.cloudflow.vpc.collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.netflow.cloudflow.vpc.beans.AwsCredentialsBean;
import com.adventnet.netflow.cloudflow.vpc.beans.NWInterfaceBean;
import com.adventnet.netflow.cloudflow.vpc.utils.AWSRegion;
import com.adventnet.netflow.cloudflow.vpc.utils.CloudFlowUtil;
import com.adventnet.netflow.dbutils.ToolRun;
import com.adventnet.netflow.dflows.FlowSeqHolder;
import com.adventnet.netflow.flow.collector.CollectorRun;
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

    /**
     * Used as the credential, VPC and subnet row IDs alike.
     */
    private static final int ACCOUNT = 9301;
    private static final int INTERFACE = 9301;
    private int region; // the shipped row of us-east-1
    private AwsStandIn cloud;
    private Path events;
    private String endpointBefore;

    @BeforeEach
    void account(@TempDir Path dir) throws Exception {
        // The "home" directory under the current working directory.
        System.setProperty("server.home", new File("home").getAbsolutePath());
        System.setProperty("dbType", "postgres");
        // Only fills the locale when nothing has set it yet.
        if (NetFlowUtil.Localevalue == null) {
            NetFlowUtil.Localevalue = "en";
        }
        NetFlowUtil.getInstance(); // the collector's settings and raw table catalogue
        NetFlowCacheMgr.getSingletonInstance().loadAppIDCache(); // as the collector process loads it
        AWSRegion.getInstance().loadRegioListInMem();
        // The same ID goes into the interface row and later keys both the interface lists and the
        // per-minute flow counts.
        region = AWSRegion.getRegionID("us-east-1");
        ToolRun.sql(ToolRun.PROGRAM_DB, "delete from AWS_Credentials where CRED_ID = " + ACCOUNT,
                "delete from NetFlow_NetworkInterface where INTERFACE_ID = " + INTERFACE, "delete from NetFlow_VPC where VPC_ID = " + ACCOUNT,
                "delete from NetFlow_Subnet where SUBNET_ID = " + ACCOUNT,
                "insert into AWS_Credentials values (" + ACCOUNT + ", 'account', 'AKIDEXAMPLE', 'secret', 1)",
                "insert into NetFlow_VPC values (" + ACCOUNT + ", 'vpc-1')", "insert into NetFlow_Subnet values (" + ACCOUNT + ", 'subnet-1', " + ACCOUNT + ")",
                "insert into NetFlow_NetworkInterface values (" + INTERFACE + ", 'eni-0a1', '10.0.0.5', " + ACCOUNT + ", 'ip-10-0-0-5.ec2.internal', 'i-1',"
                        + " 0, " + ACCOUNT + ", 0, 0, " + region + ", 'fl-eni-0a1', " + ACCOUNT + ", 1)");
        events = dir.resolve("events.txt");
        // eni-0b2 is described by the server but has no database row, which the licence test
        // relies on.
        cloud = new AwsStandIn(events, "eni-0a1", "eni-0b2");
        // Kept so close can restore the property, or clear it if it was unset.
        endpointBefore = System.getProperty("aws.endpointUrl");
        // SDK clients built after this send their requests to the local server.
        System.setProperty("aws.endpointUrl", cloud.endpoint());
        CloudFlowUtil.getInstance().loadRegionIntfList(); // the polling threads find the interface, and poll the stand-in
    }

    @AfterEach
    void close() throws Exception {
        // Rows go first, so the reload below no longer finds the interface.
        ToolRun.sql(ToolRun.PROGRAM_DB, "delete from NetFlow_NetworkInterface where INTERFACE_ID = " + INTERFACE, "delete from AWS_Credentials where CRED_ID = " + ACCOUNT,
                "delete from NetFlow_VPC where VPC_ID = " + ACCOUNT, "delete from NetFlow_Subnet where SUBNET_ID = " + ACCOUNT);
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
        // From second 50 of a minute on, the test waits 12 s into the next minute. Otherwise the
        // first poll could read a later minute than the one holding the events.
        if (System.currentTimeMillis() % 60000 > 50000) {
            Thread.sleep(12000); // the first poll reads the minute before the current one
        }
        // Middle of the previous minute: at 10:05:20 rounding down gives 10:05:00, and 30 s less
        // gives 10:04:30.
        long time = System.currentTimeMillis() / 60000 * 60000 - 30000;
        long start = time / 1000;
        // Going by the final assertion, %s is the peer address and the two %d fields are bytes
        // then packets: 1200 + 800 = 2000 bytes and 4 + 2 = 6 packets.
        String record = "eni-0a1 vpc-1 subnet-1 10.0.0.5 51514 %s 443 2 6 %d %d us-east-1 " + start + " " + (start + 20) + " ACCEPT OK IPv4 i-1 ingress";
        // Four lines on stream eni-0a1-all: two accepted flows, a NODATA record of '-' fields and
        // a cut-short record. Only the two flows are expected to count.
        Files.writeString(events, "eni-0a1-all " + time + " " + String.format(record, "10.0.1.9", 1200, 4) + "\n"
                + "eni-0a1-all " + time + " " + String.format(record, "10.0.1.10", 800, 2) + "\n"
                + "eni-0a1-all " + time + " eni-0a1 vpc-1 subnet-1 - - - - - - - - us-east-1 " + start + " " + (start + 20) + " - NODATA IPv4 i-1 ingress\n"
                + "eni-0a1-all " + time + " eni-0a1 vpc-1 10.0.0.5 51514 10.0.1.9\n");

        CloudFlowThread poller = new CloudFlowThread(60000); // as CloudFlowCollector queues a one-minute interface
        poller.setInterfaceId(INTERFACE, 0);
        Thread thread = new Thread(poller, "CloudFlow_OneMin_Thread");
        // A daemon thread, so the poller cannot keep the JVM alive after the tests end.
        thread.setDaemon(true);
        thread.start();

        // Ten-minute slot holding the records' start: seconds to milliseconds, then rounded down
        // to a multiple of 600000.
        long slot = start * 1000 / 600000 * 600000;
        LinkTops tops = null;
        // Checks every 200 ms, up to 150 times (about 30 s), until the interface's entry holds
        // both flows' 2000 bytes. If time runs out, tops may still be null and the reads below
        // fail.
        for (int i = 0; i < 150 && (tops == null || tops.getSrcTenMinTraffic() < 2000); i++) {
            Thread.sleep(200);
            Map linkTops = (Map) TRHandler.getHandlerInstance().getTopHash().get(slot);
            tops = linkTops == null ? null : (LinkTops) linkTops.get(INTERFACE);
        }
        // The log read is asserted first, and the recorded calls serve as the failure message.
        assertTrue(cloud.calls.contains("GetLogEvents NETFLOWLOGGROUP eni-0a1-all"), cloud.calls.toString());
        List<Long> conversations = new ArrayList<>();
        // Holders without a flow object are skipped; the rest give each conversation's bytes in
        // list order.
        for (Object holder : tops.getTopInOctetsList()) {
            if (((FlowHolder) holder).getFlowObject() != null) {
                conversations.add(((FlowHolder) holder).getOctet());
            }
        }
        // One string compare reports every figure together when any of them is off.
        assertEquals("2000 bytes 6 packets 2 flows, conversations [1200, 800]", tops.getSrcTenMinTraffic() + " bytes " + tops.getSrcTenMinPkts()
                + " packets " + tops.getFlowCount() + " flows, conversations " + conversations);
        // The key is one minute before the events' minute: events at 10:04:30 give 10:04:00, less
        // 60000, so 10:03:00.
        Map minute = (Map) com.adventnet.netflow.dflows.FlowSeqDataHandler.getInstance().getFlowSeqHash().get(time / 60000 * 60000 - 60000);
        // The per-minute counts are grouped by region ID.
        assertEquals(2, ((FlowSeqHolder) minute.get(region)).getFlowCount());
    }

    @Test
    void theCollectorProcessStartsTheCloudPollingBesideTheFlowCollector() throws Exception {
        CollectorRun.start(); // NetFlowService's CollectorProcess, as its start runs it past the licence check
        List<String> threads = Thread.getAllStackTraces().keySet().stream().map(Thread::getName).toList();
        // The flow collector's thread and both polling threads must be running.
        assertTrue(threads.containsAll(List.of("Collector #1", "CloudFlow_OneMin_Thread", "CloudFlow_TenMin_Thread")), threads.toString());
    }

    @Test
    void everyRegionOfTheSdkResolves() {
        // Every region the SDK lists must resolve to that same region by its ID.
        for (Region r : Region.regions()) {
            assertEquals(r, AWSRegion.getRegion(r.id()), r.id());
        }
    }

    @Test
    void deletingTheAccountDropsItsInterfaceAndVpcFromTheLists() {
        CloudFlowUtil util = CloudFlowUtil.getInstance();
        // Both the VPC and the interface must be listed before the delete, or the checks after it
        // would prove nothing.
        assertTrue(util.getVPCList().containsKey("vpc-1") && listed(util));
        assertTrue(util.deleteAWSCred(ACCOUNT));
        assertTrue(!util.getVPCList().containsKey("vpc-1") && !util.getSubnetIDList().containsKey("subnet-1"), "a later interface of vpc-1 gets a new VPC row");
        assertTrue(!listed(util), "the deleted interface is no longer listed");
    }

    private boolean listed(CloudFlowUtil util) {
        // Lists are keyed by region ID; with no interface left in the region, the entry may be
        // null.
        List<?> beans = (List<?>) util.getRegionVsIntfList().get(region);
        return beans != null && beans.stream().anyMatch(b -> ((NWInterfaceBean) b).getInterfaceID() == INTERFACE);
    }

    @Test
    void anInterfaceOverTheLicensedCountIsRefused() throws Exception {
        AwsCredentialsBean account = CloudFlowUtil.getInstance().getAwsCredLists().get(ACCOUNT);
        HashMap<String, List<String>> selected = new HashMap<>();
        // The interface has no database row, so adding it must go through the licence check.
        selected.put("us-east-1", new ArrayList<>(List.of("eni-0b2")));
        // The refusal comes back as the message key interface.licenselimit rather than as an
        // exception.
        assertEquals("interface.licenselimit", CloudFlowUtil.getInstance().addNetworkInterfaceToDB(ACCOUNT, account, selected, 1, "arn:aws:iam::1:role/flowlogs"));
        // The log group, flow log and interface description calls are still made, though the
        // interface is never stored.
        assertTrue(cloud.calls.containsAll(List.of("CreateLogGroup NETFLOWLOGGROUP ", "CreateFlowLogs", "DescribeNetworkInterfaces")), cloud.calls.toString());
        assertTrue(!CloudFlowUtil.getInstance().getIntfIDList().containsKey("eni-0b2"));
    }
}
