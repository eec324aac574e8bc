/*
 * Runs the SFlowEnable tool in a child JVM against a local SNMP device that serves the values in
 * stubs/snmp-device-values.txt, then reads back what the tool set. A run with community private
 * must set the receiver's owner, address and port and the sampling on interfaces 1 and 2. A run
 * with community public, and a run whose port is no number, must each end with status 1.
 */
package com.adventnet.netflow.dbutils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.snmp.device.SnmpDeviceStandIn;

import java.io.File;

import org.junit.jupiter.api.Test;

/** SFlowEnable's SNMP SETs against the device stand-in on this machine. */
class SFlowEnableTest {

    /**
     * Prefix of every object identifier checked below; each assertion appends the column and the
     * instance.
     */
    private static final String SFLOW = ".1.3.6.1.4.1.14706.1.1.";

    @Test
    void setsTheReceiverAndTheSamplingRateOfEveryInterface() throws Exception {
        // Port 0 lets the device take a free port, which getPort then passes to the tool's command
        // line.
        SnmpDeviceStandIn device = new SnmpDeviceStandIn(0, new File("stubs/snmp-device-values.txt"));
        device.start();
        try {
            // Arguments: device address, SNMP port, community, receiver address, receiver port,
            // and the sampling rate 256 expected on each interface.
            ToolRun run = ToolRun.java(new File("."), null, "com.adventnet.netflow.dbutils.SFlowEnable",
                    "127.0.0.1", String.valueOf(device.getPort()), "private", "127.0.0.1", "9996", "256");

            assertTrue(run.out.contains("SFlow Enabled on the device sucessfully."), run.out);
            assertEquals("SampleOwner", device.getValue(SFLOW + "4.1.2.1"));
            assertEquals("7f:00:00:01", device.getValue(SFLOW + "4.1.6.1"));
            assertEquals("9996", device.getValue(SFLOW + "4.1.7.1"));
            for (String ifIndex : new String[] {"1", "2"}) {
                assertEquals("1", device.getValue(SFLOW + "5.1.3.11.1.3.6.1.2.1.2.2.1.1." + ifIndex + ".1"));
                assertEquals("256", device.getValue(SFLOW + "5.1.4.11.1.3.6.1.2.1.2.2.1.1." + ifIndex + ".1"));
            }
        } finally {
            device.stop();
        }
    }

    @Test
    void aSetTheSwitchRefusesEndsWithStatus1() throws Exception {
        SnmpDeviceStandIn device = new SnmpDeviceStandIn(0, new File("stubs/snmp-device-values.txt"));
        device.start();
        try {
            ToolRun run = ToolRun.java(new File("."), null, "com.adventnet.netflow.dbutils.SFlowEnable",
                    "127.0.0.1", String.valueOf(device.getPort()), "public", "127.0.0.1", "9996", "256");

            assertEquals(1, run.exit, run.out);
            assertFalse(run.out.contains("SFlow Enabled on the device sucessfully."), run.out);
        } finally {
            device.stop();
        }
    }

    @Test
    void aPortThatIsNoNumberEndsWithStatus1() throws Exception {
        // No device is started, because the run is expected to stop at the port argument "snmp".
        ToolRun run = ToolRun.java(new File("."), null, "com.adventnet.netflow.dbutils.SFlowEnable", "127.0.0.1", "snmp", "private", "127.0.0.1", "9996", "256");

        assertEquals(1, run.exit);
        assertTrue(run.out.contains("Non Intger Port was given."), run.out);
    }
}
