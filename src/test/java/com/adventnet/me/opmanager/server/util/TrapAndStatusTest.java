package com.adventnet.me.opmanager.server.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.adventnet.me.opmanager.server.statuspoll.DebounceCheck;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.snmp.snmp2.SnmpAPI;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpString;
import com.adventnet.snmp.snmp2.SnmpVarBind;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Trap text in a device's own character set, and the status poll's debounce. */
class TrapAndStatusTest {

    /** The host's topology with one device, whose traps come in Shift_JIS. */
    private static TopoAPI topology() {
        // This device carries the charset that the filter is expected to apply to traps from
        // 127.0.0.1.
        OpManagerObject device = new OpManagerObject();
        device.setName("tokyo-sw");
        device.setEncoding("Shift_JIS");
        // Only getByName and getNodeNameByIP give real results; the other methods return empty,
        // false or the same lookup, so the stub never stores or changes anything.
        return new TopoAPI() {
            public ManagedObject getByName(String name) {
                return "tokyo-sw".equals(name) ? device : null;
            }

            public String getNodeNameByIP(String ip) {
                return "127.0.0.1".equals(ip) ? "tokyo-sw" : null;
            }

            public boolean isManagedObjectPresent(String name) {
                return getByName(name) != null;
            }

            public Vector getObjectNamesWithProps(Properties match) {
                return new Vector();
            }

            public ManagedObject checkOut(String name) {
                return getByName(name);
            }

            public ManagedObject checkOut(String name, int waitSeconds) {
                return getByName(name);
            }

            public void unlock(ManagedObject obj) {
            }

            public boolean addObject(ManagedObject obj) {
                return false;
            }

            public boolean updateObject(ManagedObject obj, boolean notify, boolean unlock) {
                return false;
            }

            public boolean deleteObject(ManagedObject obj, boolean notify, boolean deleteSubElements) {
                return false;
            }

            public boolean deleteObjectAndSubElements(String name) {
                return false;
            }
        };
    }

    /**
     * Builds a v2c trap from the given agent address with two bindings. Index 0 holds the value
     * 42, and index 1 holds an octet string with the raw text bytes, which the tests read back.
     */
    private static SnmpPDU trap(String agent, byte[] text) throws Exception {
        SnmpPDU pdu = new SnmpPDU();
        pdu.setVersion(SnmpAPI.SNMP_VERSION_2C);
        pdu.setAgentAddress(InetAddress.getByName(agent));
        pdu.addVariableBinding(new SnmpVarBind(new SnmpOID(".1.3.6.1.2.1.1.3.0"), SnmpVar.createVariable("42", (byte) 2)));
        pdu.addVariableBinding(new SnmpVarBind(new SnmpOID(".1.3.6.1.4.1.9.9.41.1.2.3.1.5.1"), new SnmpString(text)));
        return pdu;
    }

    @AfterEach
    void platformEncoding() {
        // Clears the shared static charset so that the next test decodes with the default again.
        SnmpString.enc = null;
    }

    @Test
    void aTrapsTextIsReadInItsDevicesEncoding() throws Exception {
        byte[] sjis = "東京 リンクダウン".getBytes("Shift_JIS");
        OpManagerTrapFilter filter = new OpManagerTrapFilter();
        filter.tApi = topology();
        SnmpPDU pdu = trap("127.0.0.1", sjis);
        // Before filtering, the Shift_JIS bytes don't read back as the text, so a match afterwards
        // proves the filter chose the charset.
        assertNotEquals("東京 リンクダウン", pdu.getVariable(1).toString());

        SnmpPDU out = (SnmpPDU) filter.applyTrapFilter(pdu);

        // The filter changes the PDU in place and hands back the same instance.
        assertSame(pdu, out);
        assertEquals("東京 リンクダウン", out.getVariable(1).toString());
        // Only the reading changes; the stored bytes are still the Shift_JIS ones.
        assertArrayEquals(sjis, out.getVariable(1).toBytes());
        // The other binding comes through untouched.
        assertEquals("42", out.getVariable(0).toString());

        // Cleared because the first call left Shift_JIS set, which would otherwise hide whether an
        // unknown agent sets anything.
        SnmpString.enc = null;
        SnmpPDU unknown = trap("127.0.0.2", sjis);
        filter.applyTrapFilter(unknown);
        assertEquals(null, SnmpString.enc);
        assertNotEquals("東京 リンクダウン", unknown.getVariable(1).toString());
    }

    @Test
    void theFilterAsTheHostLoadsItFindsTheSendingDeviceInTheDeviceTables() throws Exception {
        // With no tApi assigned, the test expects the device to be found through these two rows.
        // The device row names no encoding, and the assertion expects UTF-8.
        OpManagerDBUtil db = OpManagerDBUtil.getInstance();
        db.update("INSERT INTO ManagedObject (MOID, NAME, DISPLAYNAME, TYPE, STATUS) VALUES (925201, 'trap-dev', 'trap-dev', 'Switch', 5)");
        db.update("INSERT INTO TopoObject (NAME, IPADDRESS) VALUES ('trap-dev', '127.0.0.9')");
        try {
            SnmpPDU pdu = (SnmpPDU) new OpManagerTrapFilter().applyTrapFilter(trap("127.0.0.9", "Köln link down".getBytes(StandardCharsets.UTF_8)));

            assertEquals("UTF-8", SnmpString.enc);
            assertEquals("Köln link down", pdu.getVariable(1).toString());
        } finally {
            db.update("DELETE FROM TopoObject WHERE NAME='trap-dev'");
            db.update("DELETE FROM ManagedObject WHERE MOID=925201");
        }
    }

    @Test
    void failedPollsRaiseTheSeverityStepByStepAndASuccessClearsIt() {
        DebounceCheck check = new DebounceCheck();
        OpManagerObject device = new OpManagerObject();
        List<Integer> severities = new ArrayList<>();
        // Six failed polls on a fresh device: the severity drops one step every two failures, from
        // 3 to 1, and the count reads 5 afterwards.
        for (int i = 0; i < 6; i++) {
            severities.add(check.checkDebounce(device, false));
        }
        assertEquals(List.of(3, 3, 2, 2, 1, 1), severities);
        assertEquals(5, device.getDebounceCount());

        // A success returns 5 and resets the count, so the next failure starts again at 3.
        assertEquals(5, check.checkDebounce(device, true));
        assertEquals(0, device.getDebounceCount());
        assertEquals(3, check.checkDebounce(device, false));
    }
}
