package com.adventnet.netflow.avc;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Vector;

import org.junit.jupiter.api.Test;

/** The lookup tables of the application response time data for the routers of a set of interfaces. */
class AvcDBQueryUtilTest {

    @Test
    void interfacesThatAreNotKnownHaveNoTables() {
        Vector interfaces = new Vector();
        interfaces.add("987654321");

        assertTrue(AvcDBQueryUtil.getInstance().getTablesFromMetaTable(interfaces, 0L, System.currentTimeMillis(), "RawMetaTable").isEmpty());
    }
}
