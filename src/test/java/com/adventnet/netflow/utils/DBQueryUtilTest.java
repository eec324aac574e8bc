/*
 * Points VWDataSource at a local port with no listener and checks that DBQueryUtil.executeUpdate
 * reports false when no connection can be made.
 */
package com.adventnet.netflow.utils;

import static org.junit.jupiter.api.Assertions.assertFalse;

import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.vectorwise.VWDataSource;

import java.net.ServerSocket;
import java.util.LinkedList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Updates run through the program's query helper. */
class DBQueryUtilTest {

    @Test
    void anUpdateThatGetsNoConnectionIsReportedAsFailed() throws Exception {
        int closedPort;
        // Port 0 lets the system pick a free port; closing the socket at once leaves a port
        // nothing listens on.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        // A default is set only when empty, so a locale set earlier is kept.
        if (NetFlowUtil.Localevalue == null) {
            NetFlowUtil.Localevalue = "en";
        }
        VWDataSource.getInstance().setConnectionConfig("127.0.0.1", closedPort, "postgres", "", "netflow"); // the engine is down

        assertFalse(DBQueryUtil.getInstance().executeUpdate("DELETE FROM DscpGroupMap WHERE GROUP_ID = ?", new LinkedList(List.of(1L)), true));
    }
}
