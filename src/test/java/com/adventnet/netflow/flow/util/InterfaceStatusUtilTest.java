package com.adventnet.netflow.flow.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.snmp.device.SnmpDeviceStandIn;

import java.io.File;
import java.net.DatagramSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The five-minute interface check: the device's ifOperStatus recorded for a managed interface without flows. */
class InterfaceStatusUtilTest {

    private static final String ROUTER_IP = "127.0.0.1";
    private Hashtable routers;
    private Object routerBefore;
    private int linkDownAlertBefore;

    @BeforeEach
    void setUp() {
        System.setProperty("server.home", new File("home").getAbsolutePath());
        // The locale is filled in only when unset, so a value set earlier in the same JVM stays.
        if (NetFlowUtil.Localevalue == null) {
            NetFlowUtil.Localevalue = "en";
        }
        routers = NetFlowUtil.getInstance().getRouterHash();
        routerBefore = routers.get(ROUTER_IP);
        linkDownAlertBefore = NetFlowUtil.LINK_DOWN_ALERT;
        NetFlowUtil.LINK_DOWN_ALERT = 0;
    }

    @AfterEach
    void tearDown() {
        NetFlowUtil.LINK_DOWN_ALERT = linkDownAlertBefore;
        if (routerBefore != null) {
            routers.put(ROUTER_IP, routerBefore);
        } else {
            routers.remove(ROUTER_IP);
        }
    }

    /** A router with one managed interface (index 2) that has sent no flows for an hour. */
    private void router(int routerId, int ifId, int snmpPort) {
        // The community "public" matches the read-only community in the values file.
        Router r = new Router(ROUTER_IP, routerId, "public", snmpPort, 0);
        // Interface index 2 maps to ifId. Index 2 is also the last component of the OIDs in the
        // values file, so the pass asks the device about this interface.
        r.ifHash.put(2, ifId);
        routers.put(ROUTER_IP, r);
        // A last flow time 3,600,000 ms (one hour) ago makes the interface count as one without
        // flows.
        NetFlowUtil.getInstance().addInterfaceDetails(ifId, 0, System.currentTimeMillis() - 3600000L, 0);
    }

    @Test
    void recordsTheLinkDownTheDeviceReports(@TempDir Path dir) throws Exception {
        Path values = dir.resolve("device.txt");
        Files.writeString(values, "community public ro\n"
                + ".1.3.6.1.2.1.2.2.1.7.2 = INTEGER: up(1)\n"
                + ".1.3.6.1.2.1.2.2.1.8.2 = INTEGER: down(2)\n");
        SnmpDeviceStandIn device = new SnmpDeviceStandIn(0, values.toFile());
        device.start();
        try {
            router(92101, 92102, device.getPort());
            new InterfaceStatusUtil().run();
        } finally {
            device.stop();
        }
        // The device reports down(2), and the stored status is that same number.
        assertEquals(2, NetFlowUtil.getInstance().getInterfaceStatus(92102));
    }

    @Test
    void aDeviceThatDoesNotAnswerLeavesTheStatusUnknown() throws Exception {
        int silentPort;
        // Binding port 0 and closing the socket at once gives a port where nothing listens, so the
        // SNMP requests go unanswered.
        try (DatagramSocket s = new DatagramSocket(0)) {
            silentPort = s.getLocalPort();
        }
        router(92103, 92104, silentPort);
        new InterfaceStatusUtil().run();
        // With no answer the stored status is 3, which the test name calls unknown.
        assertEquals(3, NetFlowUtil.getInstance().getInterfaceStatus(92104));
    }
}
