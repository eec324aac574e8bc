/*
 * Tests one device's UCS login credential and records a result row in a shared
 * TestCredentialReports. run() calls invokeTest, which skips devices marked down and asks
 * UCSLoginHandler to log in with the stored user, password, protocol and port. It then raises a
 * failure alarm or clears an existing one under UCS_CREDENTIAL_<deviceName>, following the task's
 * generateAlarm and rearm flags. There is no inner catch, so any exception from these calls
 * reaches run() and becomes a Failed row.
 */
package com.adventnet.me.opmanager.server.credential;

import com.adventnet.me.opmanager.server.ucs.UCSLoginHandler;
import com.adventnet.me.opmanager.server.util.DownDevices;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.wineventlog.EventLogDBUtil;
import com.adventnet.nms.alertdb.Alert;

import java.util.Properties;

/**
 * Checks one device's UCS login and adds one report row. An exception from the login handler
 * reports the device as Failed.
 */
public class UCSTester implements Runnable {
    final private Properties ucsProps;
    final private Properties taskProps;
    final private TestCredentialReports reporter;

    /**
     * Keeps the Properties references; they are read only when run() executes.
     */
    UCSTester(Properties ucsProps, Properties taskProps, TestCredentialReports reporter) {
        this.ucsProps = ucsProps;
        this.taskProps = taskProps;
        this.reporter = reporter;
    }

    @Override
    public void run() {
        try {
            invokeTest(ucsProps, taskProps);
        } catch (Exception x) {
            x.printStackTrace();
            // The protocol column is always UCS, both here and in invokeTest. The protocol key
            // from ucsProps is only passed to the login handler.
            addToReporter(ucsProps.getProperty("deviceName"), ucsProps.getProperty("displayName"), "UCS", "Failed", x.toString());
        }
    }

    private void invokeTest(Properties ucsProps, Properties taskProps) throws Exception {
        String deviceName = ucsProps.getProperty("deviceName");
        String displayName = ucsProps.getProperty("displayName");
        String ipAddress = ucsProps.getProperty("ipAddress");
        String userName = ucsProps.getProperty("userName");
        String password = ucsProps.getProperty("password");
        String protocol = ucsProps.getProperty("protocol");
        // port must be stored as an Integer with put; a String or a missing key throws here and the
        // device is reported as Failed.
        int port = (int) ucsProps.get("port");

        String result = "Passed";
        String reason = "";
        // A down device gets a Skipped row, with no login attempt and no alarm change.
        if (!DownDevices.getInstance().isDown(deviceName)) {
            boolean ucsTestResult = UCSLoginHandler.getInstance().ucsTestCredential(deviceName, userName, password, protocol, port);

            String entity = "UCS_CREDENTIAL_" + deviceName;
            // A false login result gives the fixed reason Failure; no detail from the handler is
            // kept.
            if (!ucsTestResult) {
                result = "Failed";
                reason = "Failure";
            }
            // A failure alarm needs only generateAlarm Enabled (case-insensitive). It raises a
            // severity 3 event in the device's event-log category.
            if ("Enabled".equalsIgnoreCase(taskProps.getProperty("generateAlarm")) && !ucsTestResult) {
                int severity = 3;

                String category = EventLogDBUtil.getInstance().getCategoryForDevice(deviceName);

                Properties evtPrp = new Properties();
                evtPrp.put("ALARMCODE", "UCS_TEST_FAIL_" + deviceName);
                evtPrp.put("EVENTTYPE", "UCS Test failed");
                evtPrp.put("displayName", deviceName);
                String msg = "Please verify the UCS credentials";

                OpManagerServerUtil.generateEvent(deviceName, severity, entity, category, msg, evtPrp);
            } else if ("Enabled".equalsIgnoreCase(taskProps.getProperty("generateAlarm")) && "Enabled".equalsIgnoreCase(taskProps.getProperty("rearm")) && ucsTestResult) {
                // Clearing needs a pass with both generateAlarm and rearm Enabled. It raises a
                // severity 5 event only for an existing alert on this entity that is not already
                // at severity 5.
                Alert alert = ScheduleTestCredentialUtil.getInstance().getAlert(entity);
                if (alert != null) {
                    if (alert.getSeverity() != 5) {
                        int severity = 5;

                        String category = EventLogDBUtil.getInstance().getCategoryForDevice(deviceName);

                        Properties evtPrp = new Properties();
                        evtPrp.put("ALARMCODE", "UCS_TEST_PASS_" + deviceName);
                        evtPrp.put("EVENTTYPE", "UCS Test passed");
                        evtPrp.put("displayName", deviceName);
                        String msg = "UCS credential is valid";

                        OpManagerServerUtil.generateEvent(deviceName, severity, entity, category, msg, evtPrp);
                    }
                }
            }
        } else {
            result = "Skipped";
            reason = "Device is down";
        }
        // The row is added after any alarm call, so if event generation throws, this row is never
        // added and run() adds a Failed row instead.
        addToReporter(deviceName, displayName, "UCS", result, reason);
    }

    /**
     * Arguments must be non-null and taskProps must hold profileId, since Properties throws
     * NullPointerException on null values.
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
