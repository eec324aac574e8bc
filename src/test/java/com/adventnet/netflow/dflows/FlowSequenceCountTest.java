package com.adventnet.netflow.dflows;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.Router;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** Datagram, flow and dropped-flow counts per exporter and minute, written to the exporter's count table. */
class FlowSequenceCountTest {

    @Test
    void countsOfAnExporterReachItsCountTableAndOthersAreDropped() throws Exception {
        System.setProperty("server.home", new File("home").getAbsolutePath());
        System.setProperty("dbType", "postgres"); // as the collector's start sets it
        // Keeps a locale that was set earlier in the JVM, and falls back to en otherwise.
        if (NetFlowUtil.Localevalue == null) {
            NetFlowUtil.Localevalue = "en";
        }
        Router router = new Router("192.0.2.71", 9171, "public", 161, 1);
        NetFlowUtil.getInstance().getRouterHash().put(router.ipAddress, router);
        // Creates DroppedFlow_Details_9171, which the statements below clear, read and finally
        // drop.
        NFAFlowSequenceNumber.getInstance().createPacketTable(9171);
        try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
            // Removes rows left by an earlier run, so the poll below sees only this run's row.
            st.execute("delete from DroppedFlow_Details_9171");

            FlowSeqDataHandler handler = FlowSeqDataHandler.getInstance();
            // Start of the previous ten minutes. For example, now = 1,000,000,000 ms gives 1666 ×
            // 600,000 − 600,000 = 999,000,000.
            long slot = System.currentTimeMillis() / 600000L * 600000L - 600000L;
            // counts go to the minute before the flow's minute
            handler.addToFlowCount("192.0.2.71", slot + 65000, 1, 30, 0);
            handler.addToFlowCount("192.0.2.71", slot + 70000, 1, 20, 2);
            handler.addToFlowCount("198.51.100.9", slot + 65000, 1, 99, 0); // not an exporter
            assertEquals(Set.of(9171), ((Map<?, ?>) handler.getFlowSeqHash().get(slot)).keySet());

            Path dir = Files.createTempDirectory("flowseq");
            try {
                handler.dumpFlowSeqDetails(slot, dir.toString() + File.separator);
            } finally {
                // Runs even when the dump fails, so later tests in the JVM never see this router.
                NetFlowUtil.getInstance().getRouterHash().remove(router.ipAddress);
            }

            String row = "";
            // Polls for up to 100 × 200 ms = 20 s and stops as soon as a row is read.
            for (int i = 0; i < 100 && row.isEmpty(); i++) {
                Thread.sleep(200); // the counts are loaded on the loader's own thread
                try (ResultSet rs = st.executeQuery("select ROUTER_ID, DATAGRAM_COUNT, FLOW_COUNT, DROPPED_COUNT, COLLECTION_TIME from DroppedFlow_Details_9171")) {
                    while (rs.next()) {
                        row += rs.getInt(1) + " " + rs.getLong(2) + " " + rs.getLong(3) + " " + rs.getLong(4) + " " + rs.getTimestamp(5).getTime();
                    }
                }
            }
            // Two datagrams (one per addToFlowCount call), 30 + 20 = 50 flows and 0 + 2 = 2
            // dropped, all at COLLECTION_TIME slot.
            assertEquals("9171 2 50 2 " + new Timestamp(slot).getTime(), row);
            // Dropping the table lets the next run create it afresh.
            st.execute("drop table DroppedFlow_Details_9171");
        }
    }
}
