/*
 * Saves SNMP trap server settings through RunTime.updateRunTime and reads them back with
 * getSNMPInfo, on the live settings row 1. The row as it stood before the class runs is captured
 * first and put back afterwards, or deleted if there was none. This way the tests leave the table
 * as they found it.
 */
package com.adventnet.netflow.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.netflow.flow.util.NetFlowUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The runtime settings page's SNMP trap server, saved and read back through RunTime on the database. */
class RunTimeSettingsTest {

    /**
     * Holds the server, port and community of row 1 before the tests, or null when no row existed.
     */
    private static Object[] before;

    @BeforeAll
    static void keepStored() throws Exception {
        System.setProperty("dbType", "postgres"); // as the server start sets them from the database settings
        NetFlowUtil.setDBParameters("postgres");
        if (NetFlowUtil.Localevalue == null) {
            NetFlowUtil.Localevalue = "en";
        }
        try (Connection c = RelationalAPI.getInstance().getConnection();
                ResultSet rs = c.createStatement().executeQuery("select SNMPSERVER, SNMPSERVERPORT, SNMPCOMM from SNMPServerSettings where SNMPSERVERID = 1")) {
            // The port is kept with getObject so it is written back with its own column type.
            before = rs.next() ? new Object[] {rs.getString(1), rs.getObject(2), rs.getString(3)} : null;
        }
    }

    @AfterAll
    static void restoreStored() throws Exception {
        try (Connection c = RelationalAPI.getInstance().getConnection()) {
            // No row before means the one the tests created is removed rather than updated.
            if (before == null) {
                c.createStatement().executeUpdate("delete from SNMPServerSettings where SNMPSERVERID = 1");
            } else {
                PreparedStatement ps = c.prepareStatement("update SNMPServerSettings set SNMPSERVER = ?, SNMPSERVERPORT = ?, SNMPCOMM = ? where SNMPSERVERID = 1");
                ps.setString(1, (String) before[0]);
                ps.setObject(2, before[1]);
                ps.setString(3, (String) before[2]);
                ps.executeUpdate();
            }
        }
    }

    @Test
    void snmpSettingsAreSavedAndReadBack() {
        RunTime rt = new RunTime();
        rt.getSNMPInfo(); // the page shows the stored settings first, which creates the settings row
        Hashtable values = new Hashtable();
        values.put("SNMPServer", "traps.example.test");
        values.put("SNMPPort", "1162");
        // The apostrophe in the community checks that the value is saved and read back intact.
        values.put("SNMPComm", "o'neil");

        assertEquals("edituser.ChangesUpdated", rt.updateRunTime(values, "snmp"));
        // A fresh RunTime reads the stored values, and the port comes back as the string 1162.
        assertEquals(List.of("traps.example.test", "1162", "o'neil"), new RunTime().getSNMPInfo());
    }

    @Test
    void anUnknownSettingIsRefused() {
        Hashtable values = new Hashtable();
        values.put("logLevel", "FINE");

        // An unknown category is refused, and so is the log category when no values are given.
        assertEquals("CouldnotUpdate", new RunTime().updateRunTime(values, "unknown"));
        assertEquals("CouldnotUpdate", new RunTime().updateRunTime(new Hashtable(), "log"));
    }
}
