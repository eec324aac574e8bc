package com.adventnet.netflow.medianet.mediatrace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.netflow.dbutils.ToolRun;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.wsma.WsmaRouterStandIn;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The thirty-second mediatrace pass: each active session's initiator asked over WSMA for the session's statistics; and
 * the statistics tables the pass is started beside.
 */
class MediaTracePollTest {

    @Test
    void theStartFindsAndRecordsTheStatisticsTables() throws Exception {
        System.setProperty("server.home", new File("home").getAbsolutePath());
        System.setProperty("dbType", "postgres");
        // Set only when unset, so a locale already chosen by earlier code in the same JVM is kept.
        if (NetFlowUtil.Localevalue == null) {
            NetFlowUtil.Localevalue = "en";
        }
        TraceTableHandler.getInstance().init(true); // as NetFlowService.start runs it before it schedules the pass
        // The name the handler now reports for initiator statistics; the meta-table check below
        // expects it as the archive table paired with `InitiatorMetrics`.
        String month = TraceTableHandler.getInstance().getinitiatorTable();
        List<String> inUse = new ArrayList<>();
        try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
            // `ENDTIME = -1` selects the tables still in use. The ordering only makes the failure
            // message stable.
            try (ResultSet rs = st.executeQuery("select LOOKUPTABLENAME, ARCHIVETABLENAME from MediaTrace_MetaTable where ENDTIME = -1 order by 1")) {
                while (rs.next()) {
                    inUse.add(rs.getString(1) + " " + rs.getString(2));
                }
            }
            // The result is discarded. The query only proves the table exists with these columns;
            // otherwise it throws and the test fails.
            st.executeQuery("select SID, HOPS_RESPONDED, HOPS_INPATH, STATE, COLLECTIONTIME, VALIDREPORT, ERRORREPORT, NODATA from " + month).close();
        }
        assertEquals(12, inUse.size(), inUse.toString());
        // Entries have the form "lookup archive", so this checks the `InitiatorMetrics` lookup
        // points at the reported table.
        assertTrue(inUse.contains("InitiatorMetrics " + month), inUse.toString());
    }

    @Test
    void activeSessionsOfManagedInitiatorsArePolled() throws Exception {
        System.setProperty("server.home", new File("home").getAbsolutePath());
        if (NetFlowUtil.Localevalue == null) {
            NetFlowUtil.Localevalue = "en";
        }
        try (WsmaRouterStandIn device = new WsmaRouterStandIn("")) {
            ToolRun.sql(ToolRun.PROGRAM_DB, "delete from MediatraceSession where SESSION_ID in (9401, 9402)", "delete from Profile where PROFILE_NAME = 'mt-test'",
                    "delete from NetFlow_Interface where INTERFACE_ID = 9401", "delete from NetFlow_Router where ROUTER_ID = 9401",
                    "insert into NetFlow_Router (ROUTER_ID, ROUTER_IP, ROUTER_DISPLAYNAME) values (9401, '" + device.address() + "', 'mt-router')",
                    "insert into NetFlow_Interface (INTERFACE_ID, ROUTER_ID, INTERFACE_INDEX, SPEED, OUT_SPEED, STATE) values (9401, 9401, 1, 1000000, 1000000, 0)",
                    "insert into Profile values ('mt-test', 'system', 'intf')",
                    "insert into MediatraceSession values (9401, 'voice', 'mt-test', '" + device.address() + "', 'Active')",
                    "insert into MediatraceSession values (9402, 'old', 'mt-test', '" + device.address() + "', 'Deleted')");
            // Cleanup runs before the assertion, so the seeded rows go even if the run throws.
            try {
                new MediaTraceSchedule().run(); // as NetFlowService schedules it
            } finally {
                ToolRun.sql(ToolRun.PROGRAM_DB, "delete from NetFlow_Interface where INTERFACE_ID = 9401", "delete from NetFlow_Router where ROUTER_ID = 9401",
                        "delete from MediatraceSession where SESSION_ID in (9401, 9402)", "delete from Profile where PROFILE_NAME = 'mt-test'");
            }
            // List equality means exactly one command was sent, for the Active session 9401;
            // nothing was sent for the Deleted session 9402.
            assertEquals(List.of("exec: show mediatrace session stats 9401 | format"), device.received);
        }
    }
}
