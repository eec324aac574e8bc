/*
 * Checks whether one device answers an SNMP get with its community credential and records the
 * outcome as a row in a shared TestCredentialReports. run() hands off to invokeTest. invokeTest
 * skips devices marked down, queries the device's polling host with version value 1 and, if there
 * is no answer, with 0. It then raises or clears an alarm under the entity
 * SNMPV2_CREDENTIAL_<deviceName>, following the task's generateAlarm and rearm flags. If an
 * exception escapes invokeTest, run() adds a Failed row carrying the exception text instead.
 */
package com.adventnet.me.opmanager.server.credential;

import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.util.DownDevices;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.wineventlog.EventLogDBUtil;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.snmp.beans.SnmpTarget;

import java.util.Properties;

/**
 * Runs one SNMP v2/v1 credential check for one device and adds one result row to the shared
 * reporter; an exception that escapes before that is reported as Failed.
 */
public class SNMPV2Tester implements Runnable {
    final private Properties snmpProps;
    final private Properties taskProps;
    final private TestCredentialReports reporter;

    /**
     * Keeps the caller's Properties objects by reference. Nothing is read from them until run()
     * executes, so changes made before then are seen by the test.
     */
    SNMPV2Tester(Properties wmiProps, Properties taskProps, TestCredentialReports reporter) {
        this.snmpProps = wmiProps;
        this.taskProps = taskProps;
        this.reporter = reporter;
    }

    @Override
    public void run() {
        // invokeTest adds its own row when it completes normally. This catch adds a row only when
        // an exception escapes, using the exception's toString as the reason.
        try {
            invokeTest(snmpProps, taskProps);
        } catch (Exception x) {
            x.printStackTrace();
            addToReporter(snmpProps.getProperty("deviceName"), snmpProps.getProperty("displayName"), snmpProps.getProperty("protocol"), "Failed", x.toString());
        }
    }

    private void invokeTest(Properties snmpProps, Properties taskProps) throws Exception {
        String deviceName = snmpProps.getProperty("deviceName");
        String displayName = snmpProps.getProperty("displayName");
        String ipAddress = snmpProps.getProperty("ipAddress");
        String protocol = snmpProps.getProperty("protocol");

        String community = snmpProps.getProperty("community");
        // port, retries and timeout must be stored as Integer objects with put; a String or a
        // missing key throws here, and run() reports the device as Failed.
        int port = (int) snmpProps.get("port");
        int retries = (int) snmpProps.get("retries");
        int timeout = (int) snmpProps.get("timeout");

        // The request goes to the host that APIUtil returns for this device, not to an address
        // taken from snmpProps.
        String collectMachineName = APIUtil.getInstance().getPollUsing(deviceName);
        SnmpTarget target = null;
        boolean result = false;
        String resultStr = "Passed";
        String reason = "";
        try {
            // A device listed as down is never contacted. Its row becomes Skipped, and no alarm is
            // raised or cleared.
            if (!DownDevices.getInstance().isDown(deviceName)) {
                target = new SnmpTarget();
                target.setTargetHost(collectMachineName);
                // sysObjectID.0 is fetched only as a probe. Any non-null reply counts as a pass,
                // whatever its value.
                target.setObjectID(".1.3.6.1.2.1.1.2.0");
                target.setSnmpVersion(1);
                target.setTargetPort(port);
                target.setCommunity(community);
                target.setTimeout(timeout);
                target.setRetries(retries);
                // snmpGet gives null when no usable answer comes back. On null, the same target is
                // retried with version 0 below, keeping its port, community, timeout and retries.
                String v2Result = target.snmpGet();
                if (v2Result != null) {
                    result = true;
                } else {
                    // fall back to SNMP v1
                    target.setSnmpVersion(0);
                    String v1Result = target.snmpGet();
                    result = v1Result != null;
                }
                // The failure event and the alert lookup in the rearm branch both use this entity
                // string as their key, so a later pass finds the alarm this device raised.
                String entity = "SNMPV2_CREDENTIAL_" + deviceName;
                if (!result) {
                    resultStr = "Failed";
                    // The reason is the target's error text from the last attempt, the version 0
                    // get, with every occurrence of "Error:" removed.
                    reason = target.getErrorString().replaceAll("Error:","");
                }

                // Alarm flags are compared case-insensitively, and an absent generateAlarm key
                // counts as disabled. A failure raises a severity 3 event in the device's
                // event-log category.
                if (!result && "Enabled".equalsIgnoreCase(taskProps.getProperty("generateAlarm"))) {
                    int severity = 3;

                    String category = EventLogDBUtil.getInstance().getCategoryForDevice(deviceName);

                    Properties evtPrp = new Properties();
                    evtPrp.put("ALARMCODE", "SMMP_TEST_FAIL" + deviceName);
                    evtPrp.put("EVENTTYPE", "SNMP Test failed");
                    evtPrp.put("displayName", deviceName);
                    String msg = "Please verify the SNMP credential";

                    OpManagerServerUtil.generateEvent(deviceName, severity, entity, category, msg, evtPrp);
                } else if (result && "Enabled".equalsIgnoreCase(taskProps.getProperty("generateAlarm")) && "Enabled".equalsIgnoreCase(taskProps.getProperty("rearm"))) {
                    // Rearm runs on a pass with both flags Enabled. It raises a severity 5 event
                    // only when an alert already exists for this entity and is not yet at severity
                    // 5, so repeated passes add no further events.
                    Alert alert = ScheduleTestCredentialUtil.getInstance().getAlert(entity);
                    if (alert != null) {
                        if (alert.getSeverity() != 5) {
                            int severity = 5;

                            String category = EventLogDBUtil.getInstance().getCategoryForDevice(deviceName);

                            Properties evtPrp = new Properties();
                            evtPrp.put("ALARMCODE", "SMMP_TEST_PASS" + deviceName);
                            evtPrp.put("EVENTTYPE", "SNMP Test passed");
                            evtPrp.put("displayName", deviceName);
                            String msg = "SNMP credential is valid";

                            OpManagerServerUtil.generateEvent(deviceName, severity, entity, category, msg, evtPrp);
                        }
                    }
                }
            } else {
                resultStr = "Skipped";
                reason = "Device is down";
            }
            // The row is added inside the try. A NumberFormatException caught below therefore
            // leaves no row, while any other exception from the alarm calls reaches run() and
            // produces a Failed row.
            addToReporter(deviceName, displayName, protocol, resultStr, reason);
        } catch (NumberFormatException x) {
            x.printStackTrace();
        } finally {
            // The target is released whatever the outcome, but only if one was built; down devices
            // never build one.
            if (target != null) {
                target.releaseResources();
            }
        }
    }

    /**
     * Every string argument must be non-null and taskProps must hold profileId, because Properties
     * throws NullPointerException on null values. The row's time is the moment of this call, but
     * dumpToDB stores the reporter's creation time instead.
     */
    private void addToReporter(String deviceName, String displayName, String protocol, String resultStr, String reason) {
        Properties resultProps = new Properties();
        resultProps.put("profileId", taskProps.get("profileId"));
        resultProps.setProperty("deviceName", deviceName);
        resultProps.setProperty("displayName", displayName);
        resultProps.setProperty("protocol", protocol);
        resultProps.setProperty("result", resultStr);
        resultProps.setProperty("reason", reason);
        resultProps.put("time", System.currentTimeMillis());
        reporter.addResultProps(resultProps);
    }
}
