/*
 * Runs the collector, sends it one NetFlow v5 packet from an exporter address the database does
 * not hold, and checks the interface rows and the router entry that result. The exporter is
 * removed before the run and again in the finally block, so each run starts without it and leaves
 * none behind. After the packet, init and populateCache are called to repeat what a later start
 * does, and the cached router must still have snmpSupported set.
 */
package com.adventnet.netflow.flow.collector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.Router;

import java.io.File;
import java.nio.ByteBuffer;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

/** A start after the collector saw an exporter the database did not know, whose SNMP scan got no answer. */
class UnknownExporterStartTest {

    private static final String EXPORTER = "127.0.0.93";
    /**
     * Subquery selecting the router ids stored for the exporter's address; the interface query
     * below filters on it.
     */
    private static final String ROUTERS = "(select ROUTER_ID from NetFlow_Router where ROUTER_IP = '" + EXPORTER + "')";

    @Test
    void theNextStartLoadsTheInterfacesTheCollectorAdded() throws Exception {
        System.setProperty("server.home", new File("home").getAbsolutePath());
        CollectorRun.removeExporter(EXPORTER);
        try {
            CollectorRun.start();
            long now = System.currentTimeMillis();
            ByteBuffer b = ByteBuffer.allocate(24 + 48);
            // NetFlow v5 header of 24 bytes: version 5, one record, system uptime 3600000 ms,
            // export time as seconds now, zero nanoseconds, sequence 1, then zero engine and
            // sampling fields.
            b.putShort((short) 5).putShort((short) 1).putInt(3600000).putInt((int) (now / 1000)).putInt(0).putInt(1).putInt(0);
            b.put(new byte[] {10, 93, 0, 1}).put(new byte[] {10, 93, 1, 1}).putInt(0).putShort((short) 3).putShort((short) 4)
                    .putInt(1).putInt(100).putInt(3599000).putInt(3600000).putShort((short) 1000).putShort((short) 80)
                    .put(new byte[] {0, 0x18, 6, 0}).putInt(0).putInt(0);
            CollectorRun.send(EXPORTER, b);
            StringBuilder speeds = new StringBuilder();
            try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement();
                    ResultSet rs = st.executeQuery("select INTERFACE_INDEX, SPEED, OUT_SPEED"
                            + " from NetFlow_Interface where ROUTER_ID in " + ROUTERS + " order by INTERFACE_INDEX")) {
                while (rs.next()) {
                    // Each interface row becomes index, SPEED and OUT_SPEED followed by a
                    // semicolon, in index order, so the whole result is compared as one string.
                    speeds.append(rs.getString(1)).append(' ').append(rs.getString(2)).append(' ').append(rs.getString(3)).append(';');
                }
            }
            assertEquals("3 1000000 1000000;4 1000000 1000000;", speeds.toString());
            // its interfaces are polled for their status (InterfaceStatusUtil), now and after the next start
            assertTrue(((Router) NetFlowUtil.getInstance().getRouterHash().get(EXPORTER)).snmpSupported);

            NetFlowUtil.getInstance().init(); // as the next start runs it
            NetFlowUtil.getInstance().populateCache(); // and its collector process, the routers read from the database
            assertTrue(((Router) NetFlowUtil.getInstance().getRouterHash().get(EXPORTER)).snmpSupported);
        } finally {
            CollectorRun.removeExporter(EXPORTER);
        }
    }
}
