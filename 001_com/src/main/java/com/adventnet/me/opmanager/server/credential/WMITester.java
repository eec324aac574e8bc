/*
 * Tests a device's WMI credentials and records one result row for it. run calls invokeTest, which
 * skips devices marked down. For the others, invokeTest passes the stored user name and password
 * to OSFinder's WMI test, run from the machine that APIUtil names for the device. A failing test
 * raises a failure event when generateAlarm is Enabled. With rearm also Enabled, a passing test
 * raises a pass event if an alert for the entity exists and its severity is not 5. Each outcome,
 * including an escaped exception, reaches the reporter through addToReporter with the task's
 * profileId and a timestamp.
 */
package com.adventnet.me.opmanager.server.credential;

import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.discovery.OSFinder;
import com.adventnet.me.opmanager.server.util.DownDevices;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.wineventlog.EventLogDBUtil;
import com.adventnet.nms.alertdb.Alert;

import java.util.Properties;

public class WMITester implements Runnable {
	/**
	 * Per-device values: deviceName, displayName, userName, password and protocol; protocol is
	 * copied into every result row.
	 */
	private final Properties wmiProps;
	private final Properties taskProps;
	private final TestCredentialReports reporter;

	WMITester(final Properties wmiProps, final Properties taskProps,
			final TestCredentialReports reporter) {
		super();
		this.wmiProps = wmiProps;
		this.taskProps = taskProps;
		this.reporter = reporter;
	}

	@Override
	public void run() {
		// Exceptions are printed and the device is reported as failed if one escapes
		// invokeTest.
		try {
			invokeTest(wmiProps, taskProps);
		} catch (Exception e) {
			e.printStackTrace();
			// The exception row uses the device's own protocol value, so it matches the rows
			// written by invokeTest.
			addToReporter(wmiProps.getProperty("deviceName"), wmiProps.getProperty("displayName"),
					wmiProps.getProperty("protocol"), "Failed", e.toString());
		}
	}

	private void invokeTest(Properties wmiProps, Properties taskProps)
			throws Exception {
		String deviceName = wmiProps.getProperty("deviceName");
		String displayName = wmiProps.getProperty("displayName");
		String ipAddress = wmiProps.getProperty("ipAddress");
		String userName = wmiProps.getProperty("userName");
		String password = wmiProps.getProperty("password");
		String protocol = wmiProps.getProperty("protocol");

		String result = "Passed";
		String reason = "";

		if (!DownDevices.getInstance().isDown(deviceName)) {
		
			Properties wmiDetails = new Properties();
			wmiDetails.setProperty("userName", userName);
			// The password is passed on as stored; no decryption happens in this class.
			wmiDetails.setProperty("password", password);
			// The WMI test is run against the name returned by getPollUsing for this device.
			String collectMachineName = APIUtil.getInstance().getPollUsing(deviceName);
			Properties wmiTestResult = OSFinder.getInstance().wmiTestPrpWithErrorMessage(collectMachineName, wmiDetails);
			String entity = "WMI_CREDENTIAL_" + deviceName;

			// Boolean.valueOf is true only for "true", ignoring case, so a missing result property
			// or any other text counts as a failure; the reason falls back to an empty string when
			// errMsg is absent.
			if (!Boolean.valueOf(wmiTestResult.getProperty("result"))) {
				result = "Failed";
				reason = wmiTestResult.getProperty("errMsg", "");
			}

			// The same test is repeated here, so the failure event fires exactly when the row is
			// marked Failed and alarms are enabled.
			if ("Enabled".equalsIgnoreCase(taskProps.getProperty("generateAlarm")) && !Boolean.valueOf(wmiTestResult.getProperty("result"))) {
				String category = EventLogDBUtil.getInstance().getCategoryForDevice(deviceName);
				Properties evtPrp = new Properties();
				evtPrp.put("ALARMCODE", "WMI_TEST_FAIL_" + deviceName);
				evtPrp.put("EVENTTYPE", "WMI Test failed");
				evtPrp.put("displayName", deviceName);
				String msg = "Please verify the WMI credentials";
				OpManagerServerUtil.generateEvent(deviceName,
						3, entity,
						category, msg, evtPrp);
			}
			else if ("Enabled".equalsIgnoreCase(taskProps.getProperty("generateAlarm")) && "Enabled".equalsIgnoreCase(taskProps.getProperty("rearm")) && Boolean.valueOf(wmiTestResult.getProperty("result"))) {
    			Alert alert = ScheduleTestCredentialUtil.getInstance().getAlert(entity);
				// This guard keeps a pass event from being raised for a device with no existing
				// alert, or one whose alert severity is already 5.
				if (alert != null && alert.getSeverity() != 5) {	
					String category = EventLogDBUtil.getInstance().getCategoryForDevice(deviceName);
					Properties evtPrp = new Properties();
    				evtPrp.put("ALARMCODE", "WMI_TEST_PASS_" + deviceName);
    				evtPrp.put("EVENTTYPE", "WMI Test passed");
    				evtPrp.put("displayName", deviceName);
    				String msg = "WMI credential is valid";
    				OpManagerServerUtil.generateEvent(deviceName, 5,
    				entity, category, msg, evtPrp);
				}
			}
		}
		else{
			result = "Skipped";
			reason = "Device is down";
		}
		// Skipped and tested outcomes both reach this call; exceptions thrown above are reported
		// from run instead.
		addToReporter(deviceName, displayName, protocol, result, reason);
	}

	private void addToReporter(String deviceName, String displayName,
			String protocol, String resultStr, String reason) {
		Properties resultProps = new Properties();
		// profileId is copied with put because it may not be a String; time is stored as a Long of
		// epoch milliseconds.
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
