/*
 * Seeds two counters on agent vpn-fw, each with two tunnel instances, and expects
 * getVPNTunnelDetails to return one map per tunnel holding the newest value of each counter. Rows
 * are added to PolledData, InstanceData and today's raw table. The finally block removes the rows
 * and drops the raw table.
 */
package com.calvodex.opmanager.server.vpn.db;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.me.opmanager.topodb.OpManagerObject;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** A firewall's VPN tunnels with the last values the host collected for each. */
class VPNTunnelMgmtHandlerTest {

    @Test
    void eachTunnelHasItsLatestCounters() throws Exception {
        OpManagerDBUtil db = OpManagerDBUtil.getInstance();
        String raw = ReportUtil.getInstance().getTodayRawTableName();
        long now = System.currentTimeMillis();
        db.update("CREATE TABLE IF NOT EXISTS " + raw + " (POLLID BIGINT, TTIME BIGINT, INSTANCE VARCHAR(250), VAL BIGINT)");
        // The raw table may already exist without the INSTANCE and VAL columns. This adds them if
        // missing, so the inserts below work either way.
        db.update("ALTER TABLE " + raw + " ADD COLUMN IF NOT EXISTS INSTANCE VARCHAR(250), ADD COLUMN IF NOT EXISTS VAL BIGINT");
        String poll = "INSERT INTO PolledData (ID, NAME, AGENT, ACTIVE, LASTTIMEVALUE) VALUES (?, ?, 'vpn-fw', 'true', ?)";
        db.update(poll, 925801L, "VPNTunnelInOctet", now - 1000);
        db.update(poll, 925802L, "VPNTunnelOutOctet", now - 1000);
        String instance = "INSERT INTO InstanceData (POLLID, INSTANCE, VALUE) VALUES (?, ?, ?)";
        String value = "INSERT INTO " + raw + " (POLLID, TTIME, INSTANCE, VAL) VALUES (?, ?, ?, ?)";
        try {
            for (long id : new long[] {925801L, 925802L}) {
                // InstanceData maps instance "7" to the name to-branch-a and "8" to to-branch-b,
                // for both counters.
                db.update(instance, id, "7", "to-branch-a");
                db.update(instance, id, "8", "to-branch-b");
                db.update(value, id, now - 600_000L, "7", 1L); // before the last poll: not current
                // Instance 7 gets 1500 on the in-counter (925801) and 900 on the out-counter
                // (925802), so to-branch-a is expected as In=1500, Out=900. Instance 8 gives 40
                // and 60.
                db.update(value, id, now, "7", id == 925801L ? 1500L : 900L);
                db.update(value, id, now, "8", id == 925801L ? 40L : 60L);
            }
            OpManagerObject fw = new OpManagerObject();
            fw.setName("vpn-fw");

            List<Map<String, String>> tunnels = VPNTunnelMgmtHandler.getInstance().getVPNTunnelDetails(fw, null);

            // The maps are keyed by tunnel name, so the assertions do not depend on the order of
            // the returned list.
            Map<String, Map<String, String>> byName = new java.util.HashMap<>();
            for (Map<String, String> t : tunnels) {
                byName.put(t.get("vpnTunnelName"), t);
            }
            assertEquals(Map.of("vpnTunnelName", "to-branch-a", "VPNTunnelInOctet", "1500", "VPNTunnelOutOctet", "900"), byName.get("to-branch-a"));
            assertEquals(Map.of("vpnTunnelName", "to-branch-b", "VPNTunnelInOctet", "40", "VPNTunnelOutOctet", "60"), byName.get("to-branch-b"));
            assertEquals(2, tunnels.size());
        } finally {
            db.update("DELETE FROM PolledData WHERE ID IN (925801, 925802)");
            db.update("DELETE FROM InstanceData WHERE POLLID IN (925801, 925802)");
            db.update("DROP TABLE " + raw);
        }
    }
}
