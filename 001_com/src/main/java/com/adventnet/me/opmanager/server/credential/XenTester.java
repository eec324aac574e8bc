/*
 * Tests Citrix Xen credentials for a device and records one result row. invokeTest decrypts the
 * stored password into a XenCredInfo and opens a connection through XenSessionHandler.
 * getConnectedResult then classifies that connection, and only a pool master counts as success.
 * Failure and, with rearm, pass events follow the task's generateAlarm and rearm settings. The
 * finally block always hands the connection back to XenSessionHandler for clearing, and exceptions
 * from the session work become a Failed row in invokeTest. Exceptions raised earlier, such as from
 * the port cast, are reported by run with the XenService protocol.
 */
package com.adventnet.me.opmanager.server.credential;

import com.adventnet.me.opmanager.server.util.DownDevices;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.wineventlog.EventLogDBUtil;
import com.adventnet.nms.alertdb.Alert;
import com.calvodex.opmanager.virtual.xen.XenConnection;
import com.calvodex.opmanager.virtual.xen.XenSessionHandler;
import com.calvodex.opmanager.virtual.xen.util.XenCredInfo;
import com.calvodex.opmanager.virtual.xen.util.XenCredentialUtil;

import java.util.Properties;

public class XenTester implements Runnable {
	/**
	 * Per-device values: deviceName, moName, displayName, userName, the encrypted password,
	 * protocol and a port that must be stored as an Integer.
	 */
	private final Properties xenProps;
	private final Properties taskProps;
	private final TestCredentialReports reporter;

	XenTester(final Properties xenProps, final Properties taskProps,
			final TestCredentialReports reporter) {
		super();
		this.xenProps = xenProps;
		this.taskProps = taskProps;
		this.reporter = reporter;
	}

	@Override
	public void run() {
		try {
			invokeTest(xenProps, taskProps);
		} catch (Exception e) {
			e.printStackTrace();
			addToReporter(xenProps.getProperty("deviceName"), xenProps.getProperty("displayName"), "XenService", "Failed", e.toString());
		}
	}

	private void invokeTest(Properties xenProps, Properties taskProps)
			throws Exception {
		String deviceName = xenProps.getProperty("deviceName");
		String moName = xenProps.getProperty("moName");
		String displayName = xenProps.getProperty("displayName");
		String ipAddress = xenProps.getProperty("ipAddress");
		String userName = xenProps.getProperty("userName");
		String password = xenProps.getProperty("password");
		String protocol = xenProps.getProperty("protocol");
		// The cast throws when port is absent or not an Integer; no connection is attempted, and
		// run reports the device as Failed.
		int port = (int)xenProps.get("port");

		XenCredInfo xenCredInfo = new XenCredInfo();
        xenCredInfo.setUserName(userName);
        xenCredInfo.setPassword(XenCredentialUtil.decryptPassword(password));
        xenCredInfo.setProtocol(protocol);
        xenCredInfo.setPort(port);
		// The connection stays null until getXenConnectionInfo returns, so the finally block may
		// clear a null connection when that call throws.
		XenConnection xenConnInfo = null;

		String result = "Passed";
		String reason = "";

		// Devices marked down are never contacted and get a Skipped row.
		if (!DownDevices.getInstance().isDown(deviceName)) {
		
			try {
					xenConnInfo = XenSessionHandler.getInstance().getXenConnectionInfo(moName, xenCredInfo);
					// A null connection is not an error here: getConnectedResult turns it into a
					// failure with the message "Unable to establish session".
					Properties xenResult = getConnectedResult(xenConnInfo);
					String entity = "XEN_CREDENTIAL_" + deviceName;

					// getConnectedResult always sets a message, so a failed row always carries a
					// reason.
					if (!Boolean.valueOf(xenResult.getProperty("success"))) {
						result = "Failed";
						reason = xenResult.getProperty("message");
						}
						// The success flag is tested again, so the failure event fires exactly
						// when the row is Failed and alarms are enabled.
						if ("Enabled".equalsIgnoreCase(taskProps.getProperty("generateAlarm")) && !Boolean.valueOf(xenResult.getProperty("success"))) {
							String category = EventLogDBUtil.getInstance().getCategoryForDevice(deviceName);
							Properties evtPrp = new Properties();
							evtPrp.put("ALARMCODE", "XEN_TEST_FAIL_" + deviceName);
							evtPrp.put("EVENTTYPE", "XEN Test failed");
							evtPrp.put("displayName", deviceName);
							String msg = "Please verify the CITRIX credentials";
							OpManagerServerUtil.generateEvent(deviceName,
							3, entity,
							category, msg, evtPrp);
						}
						else if ("Enabled".equalsIgnoreCase(taskProps.getProperty("generateAlarm")) && "Enabled".equalsIgnoreCase(taskProps.getProperty("rearm")) && Boolean.valueOf(xenResult.getProperty("success"))) {
							Alert alert = ScheduleTestCredentialUtil.getInstance().getAlert(entity);
							// A pass event is raised only for an existing alert on this entity
							// whose severity is not 5; with no alert, a passing check raises
							// nothing.
							if (alert != null && alert.getSeverity() != 5) {							
    						String category = EventLogDBUtil.getInstance().getCategoryForDevice(deviceName);
    						Properties evtPrp = new Properties();
    						evtPrp.put("ALARMCODE", "XEN_TEST_PASS_" + deviceName);
    						evtPrp.put("EVENTTYPE", "XEN Test passed");
    						evtPrp.put("displayName", deviceName);
    						String msg = "CITRIX credential is valid";
    						OpManagerServerUtil.generateEvent(deviceName, 5,
    						entity, category, msg, evtPrp);
							}
						}
			}
			catch (Exception er) {
				// The row below is still reported, marked as failed with the exception as the reason.
				er.printStackTrace();
				result = "Failed";
				reason = String.valueOf(er);
			}
			finally {
				// The finally block runs after the catch has set the Failed result, so the session
				// is cleared before the row is reported.
				XenSessionHandler.clearXenSessionConnectionInfo(xenConnInfo);
			}
		}
		else{
			result = "Skipped";
			reason = "Device is down";
		}
		// The row always names XenService as its protocol, whatever protocol the device stores.
		addToReporter(deviceName, displayName, "XenService", result, reason);
	}

	private void addToReporter(String deviceName, String displayName,
			String protocol, String resultStr, String reason) {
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

	/**
	 * Starts with success false and sets it true only for a pool master. A pool named P1 yields
	 * the message "Established connection with PoolP1", with no space added.
	 */
	private static Properties getConnectedResult(XenConnection xenConnInfo) {
		Properties toRet = new Properties();
        toRet.setProperty("success", "false");
        if (xenConnInfo == null) {
            toRet.setProperty("message", "Unable to establish session");
            return toRet;
        }
        boolean isPoolMaster = xenConnInfo.isServerPoolMaster();
        if (isPoolMaster) {
            toRet.setProperty("isPoolMaster", "true");
            toRet.setProperty("success", "true");
            toRet.setProperty("message", "Established connection with Pool" + xenConnInfo.getPoolName());
        }
        else if (xenConnInfo.getSlaveMasterIP() != null) {
            toRet.setProperty("isSlave", "true");
            toRet.setProperty("masterIP", xenConnInfo.getSlaveMasterIP());
            toRet.setProperty("message", "Is a slave server in a pool");
        }
        else if (xenConnInfo.getConnectedDevice() != null) {
            // isSelfMaster holds the connected device's value rather than a flag; this case is
            // still reported as a failure.
            toRet.setProperty("isSelfMaster", xenConnInfo.getConnectedDevice());
            toRet.setProperty("message", "Only Pool Monitoring Supported");
        }
        else {
            // Reached when the connection is neither a pool master, a slave nor linked to a
            // connected device.
            toRet.setProperty("message", "Invalid Credential");
        }
        return toRet;
	}
}
