/*
 * Seeds a switch's managed object, topology entry and SNMP credential map. It then queues two
 * switches through OpmAddSwitchQue and checks what the queue writes back into each map and which
 * name it reports for each address.
 */
package com.adventnet.netutils.fw.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

/** A switch handed over by the monitoring host: queued with its SNMP credential, its name kept by address. */
class OpmAddSwitchQueTest {

    @Test
    void aSwitchIsQueuedWithItsCredentialAndItsNameIsKept() throws Exception {
        OpManagerDBUtil db = OpManagerDBUtil.getInstance();
        // The three rows link name, address and credential: MOID 925701 maps to credential 925702,
        // and the name spm-sw1 maps to 127.0.0.21.
        db.update("INSERT INTO ManagedObject (MOID, NAME, TYPE) VALUES (925701, 'spm-sw1', 'Switch')");
        db.update("INSERT INTO TopoObject (NAME, IPADDRESS) VALUES ('spm-sw1', '127.0.0.21')");
        db.update("INSERT INTO SNMPCredentialMap (MOID, CREDENTIALID) VALUES (925701, 925702)");
        try {
            HashMap sw = new HashMap();
            sw.put("switchName", "spm-sw1");
            sw.put("ipAddress", "127.0.0.21");
            // A map with only an address that has no row, so no credential can be found for it.
            HashMap noName = new HashMap();
            noName.put("ipAddress", "127.0.0.22");

            OpmAddSwitchQue.getInstance().addSwitchInQue(sw);
            OpmAddSwitchQue.getInstance().addSwitchInQue(noName);

            // addSwitchInQue writes CredentialID into the caller's map, as a String.
            assertEquals("925702", sw.get("CredentialID"));
            // For the unknown address the key is still added, with a null value.
            assertTrue(noName.containsKey("CredentialID") && noName.get("CredentialID") == null);
            assertEquals("spm-sw1", OpmAddSwitchQue.getInstance().getOpMSwitchName("127.0.0.21"));
            // An unknown address gives the four-letter string "null", not a null reference.
            assertEquals("null", OpmAddSwitchQue.getInstance().getOpMSwitchName("127.0.0.22"));
        } finally {
            // Runs even when an assertion fails, so the seeded rows don't linger into later runs.
            db.update("DELETE FROM ManagedObject WHERE MOID=925701");
            db.update("DELETE FROM TopoObject WHERE NAME='spm-sw1'");
            db.update("DELETE FROM SNMPCredentialMap WHERE MOID=925701");
        }
    }
}
