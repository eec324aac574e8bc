/*
 * Checks one device's SNMP v3 user credential and records the outcome as a row in a shared
 * TestCredentialReports. run() hands off to invokeTest. invokeTest builds a version 3 SnmpTarget
 * from the user, context, auth and privacy settings, creates or reuses its v3 tables, and maps
 * error codes to localized reasons. When a context name is set, it confirms the credential with a
 * get of sysObjectID.0. It then raises or clears an alarm under SNMPV3_CREDENTIAL_<deviceName>,
 * following the generateAlarm and rearm flags. If an exception escapes invokeTest, run() adds a
 * Failed row.
 */
package com.adventnet.me.opmanager.server.credential;

import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.util.DownDevices;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.wineventlog.EventLogDBUtil;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.snmp.beans.ErrorMessages;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpVarBind;

import java.util.Properties;

/**
 * Runs one SNMP v3 credential check for one device and adds one result row to the shared reporter;
 * an exception that escapes before that is reported as Failed.
 */
public class SNMPV3Tester implements Runnable {
    final private Properties snmpProps;
    final private Properties taskProps;
    final private TestCredentialReports reporter;

    /**
     * The first parameter is stored as snmpProps. All Properties objects are kept by reference and
     * read only when run() executes.
     */
    SNMPV3Tester(Properties wmiProps, Properties taskProps, TestCredentialReports reporter) {
        this.snmpProps = wmiProps;
        this.taskProps = taskProps;
        this.reporter = reporter;
    }

    @Override
    public void run() {
        // A row is added here only if invokeTest throws, and its reason is the exception's
        // toString.
        try {
            invokeTest(snmpProps, taskProps);
        } catch (Exception x) {
            x.printStackTrace();
            addToReporter(snmpProps.getProperty("deviceName"), snmpProps.getProperty("displayName"), snmpProps.getProperty("protocol"), "Failed", x.toString());
        }
    }

    private void invokeTest(Properties snmpProps, Properties taskProps) throws Exception {
        String deviceName = snmpProps.getProperty("deviceName");
        String ipAddress = snmpProps.getProperty("ipAddress");
        String displayName = snmpProps.getProperty("displayName");
        String protocol = snmpProps.getProperty("protocol");

        String userName = snmpProps.getProperty("userName");
        String contextName = snmpProps.getProperty("contextName");
        int port = (int) snmpProps.get("port");
        String authProtocol = snmpProps.getProperty("authProtocol");
        String authPassword = snmpProps.getProperty("authPassword");
        String privProtocol = snmpProps.getProperty("privProtocol");
        String privPassword = snmpProps.getProperty("privPassword");
        // port, securityLevel, timeout and retries must be stored as Integer objects; a String or
        // a missing key throws here and the device is reported as Failed.
        int securityLevel = (int) snmpProps.get("securityLevel");
        int timeout = (int) snmpProps.get("timeout");
        int retries = (int) snmpProps.get("retries");

        // The request targets the host that APIUtil returns for this device, not an address taken
        // from snmpProps.
        String collectMachineName = APIUtil.getInstance().getPollUsing(deviceName);
        SnmpTarget target = null;
        // result starts true and only the checks below can clear it. A down device skips those
        // checks, keeps result true, and can therefore reach the rearm branch after being marked
        // Skipped.
        boolean result = true;
        String resultStr = "Passed";
        String reason = "";
        try {
            if (!DownDevices.getInstance().isDown(deviceName)) {
                target = new SnmpTarget();
                target.setTargetHost(collectMachineName);
                target.setObjectID(".1.3.6.1.2.1.1.2.0");
                target.setSnmpVersion(3);
                target.setTargetPort(port);
                target.setTimeout(timeout);
                target.setRetries(retries);
                // The principal and context name are set before create_v3_tables is called below.
                target.setPrincipal(userName);
                target.setContextName(contextName);
                // If the auth protocol is null or "none" (any case), no auth or privacy fields are
                // set. Privacy settings are therefore ignored whenever authentication is off.
                if ((authProtocol == null) || (authProtocol.equalsIgnoreCase("none"))) {

                } else {
                    target.validateUser(true);
                    target.setAuthPassword(authPassword);
                    // Protocol names match case-sensitively. Only exact MD5 or SHA sets a protocol
                    // code; any other value still sets the password but leaves the target's auth
                    // protocol untouched.
                    if ("MD5".equals(authProtocol)) {
                        target.setAuthProtocol(21);
                    } else if ("SHA".equals(authProtocol)) {
                        target.setAuthProtocol(22);
                    }
                    // Privacy is configured only inside the authenticated branch, and a null or
                    // "none" value (any case) skips it.
                    if ((privProtocol == null) || (privProtocol.equalsIgnoreCase("none"))) {

                    } else {
                        target.setPrivPassword(privPassword);
                        // DES, AES-128, AES-192 and AES-256 map to codes 50, 49, 48 and 47. Any
                        // other name sets the password but no privacy protocol.
                        if ("DES".equals(privProtocol)) {
                            target.setPrivProtocol(50);
                        } else if ("AES-128".equals(privProtocol)) {
                            target.setPrivProtocol(49);
                        } else if (privProtocol.equals("AES-192")) {
                            target.setPrivProtocol(48);
                        } else if (privProtocol.equals("AES-256")) {
                            target.setPrivProtocol(47);
                        }
                    }
                }
                // The SNMPV3LOG system setting must be present. Debug turns on only when its value
                // is exactly the lowercase string true.
                String v3Debug = (String) OpManagerServerUtil.systemSettingsProps.get("SNMPV3LOG");
                if (v3Debug.equals("true")) {
                    target.setDebug(true);
                }
                // -3 is handled just below. Any other negative value from create_v3_tables marks
                // the check as failed.
                int discoveryResult = target.create_v3_tables();
                boolean alreadyExists = false;
                // -3: the v3 tables already exist, so manage the existing ones
                if (discoveryResult == -3) {
                    target.manage_v3_tables();
                    alreadyExists = true;
                }
                // The check fails if table creation failed for a reason other than the tables
                // already existing, or if the target reports any error code other than -1, even
                // after manage_v3_tables. For example, code 46 gives the unknownusername message,
                // while a code not listed here leaves the reason empty.
                if ((alreadyExists != true && discoveryResult < 0) || (target.getErrorCode() != -1)) {
                    int errorcode = target.getErrorCode();
                    if (errorcode == 51) {
                        reason = NmsUtil.GetString("webclient.admin.devicetype.discoveryfailed");//No I18N
                    } else if (errorcode == 52) {
                        reason = NmsUtil.GetString("webclient.admin.devicetype.timesyncfailed");//No I18N
                    } else if (errorcode == 48) {
                        reason = NmsUtil.GetString("webclient.admin.devicetype.incorrectauthprotocol");//No I18N
                    } else if (errorcode == 49) {
                        reason = NmsUtil.GetString("webclient.admin.devicetype.incorrectprivprotocol");//No I18N
                    } else if (errorcode == 47) {
                        reason = NmsUtil.GetString("webclient.admin.devicetype.incorrectengineid");//No I18N
                    } else if (errorcode == 46) {
                        reason = NmsUtil.GetString("webclient.admin.devicetype.unknownusername");//No I18N
                    } else if (errorcode == 44) {
                        reason = NmsUtil.GetString("webclient.admin.devicetype.incorrectsecuritylevel");//No I18N
                    } else if (errorcode == 53) {
                        reason = NmsUtil.GetString("webclient.admin.devicetype.incorrectprivprotocol");//No I18N
                    }
                    resultStr = "Failed";
                    result = false;
                } else if (contextName != null) {

                    // The get runs only when a context name is set. With a null context,
                    // successful table setup alone counts as a pass.
                    target.setSnmpOID(new SnmpOID(".1.3.6.1.2.1.1.2.0"));
                    SnmpVarBind varBind = target.snmpGetVariableBinding();
                    // Error codes -1 and 0 both count as success. A failure therefore needs either
                    // a null binding or some other code; 16 and 46 get specific messages, and all
                    // other codes use the ErrorMessages text.
                    if (varBind == null || ((target.getErrorCode() != -1 && target.getErrorCode() != 0))) {
                        if (target.getErrorCode() == 16) {
                            reason = NmsUtil.GetString("webclient.admin.devicetype.rfc1213autherror");//No I18N
                        } else if (target.getErrorCode() == 46) {
                            reason = NmsUtil.GetString("webclient.admin.devicetype.unknownusername");//No I18N
                        } else {
                            reason = ErrorMessages.getErrorString(target.getErrorCode());
                        }
                        result = false;
                        resultStr = "Failed";
                    }
                }
            } else {
                resultStr = "Skipped";
                reason = "Device is down";
            }
            // The entity is built for down devices too. It keys both the failure event and the
            // alert lookup used for rearming.
            String entity = "SNMPV3_CREDENTIAL_" + deviceName;
            // With alarms enabled, a failure's reason is replaced by the target's raw error
            // string, overriding any message chosen above. result is false only on paths that
            // built a target, so target is set here. The event raised has severity 3, in the
            // device's event-log category.
            if (!result && "Enabled".equalsIgnoreCase(taskProps.getProperty("generateAlarm"))) {
                resultStr = "Failed";
                reason = target.getErrorString();
                int severity = 3;

                String category = EventLogDBUtil.getInstance().getCategoryForDevice(deviceName);

                Properties evtPrp = new Properties();
                evtPrp.put("ALARMCODE", "SMMP_TEST_FAIL_" + deviceName);
                evtPrp.put("EVENTTYPE", "SNMP Test failed");
                evtPrp.put("displayName", deviceName);
                String msg = "Please verify the SNMP credentials";

                OpManagerServerUtil.generateEvent(deviceName, severity, entity, category, msg, evtPrp);
            } else if (result && "Enabled".equalsIgnoreCase(taskProps.getProperty("generateAlarm")) && "Enabled".equalsIgnoreCase(taskProps.getProperty("rearm"))) {
                // On a pass with both flags Enabled, a severity 5 event is raised only for an
                // existing alert on this entity that is not already at severity 5, so repeated
                // passes add nothing.
                Alert alert = ScheduleTestCredentialUtil.getInstance().getAlert(entity);
                if (alert != null) {
                    if (alert.getSeverity() != 5) {
                        int severity = 5;

                        String category = EventLogDBUtil.getInstance().getCategoryForDevice(deviceName);

                        Properties evtPrp = new Properties();
                        evtPrp.put("ALARMCODE", "SMMP_TEST_PASS_" + deviceName);
                        evtPrp.put("EVENTTYPE", "SNMP Test passed");
                        evtPrp.put("displayName", deviceName);
                        String msg = "SNMP credential is valid";

                        OpManagerServerUtil.generateEvent(deviceName, severity, entity, category, msg, evtPrp);
                    }
                }
            }

            // This is reached only if no exception escapes. A NumberFormatException caught below
            // leaves no row, while other exceptions reach run() and give a Failed row.
            addToReporter(deviceName, displayName, protocol, resultStr, reason);
        } catch (NumberFormatException x) {
            x.printStackTrace();
        } finally {
            // Only a built target is released; down devices never build one.
            if (target != null) {
                target.releaseResources();
            }
        }
    }

    /**
     * All string arguments must be non-null and taskProps must contain profileId, since Properties
     * throws NullPointerException on null values. The per-row time set here is not the time that
     * TestCredentialReports stores.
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
