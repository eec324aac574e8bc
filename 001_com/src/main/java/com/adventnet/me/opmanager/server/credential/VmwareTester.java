/*
 * Checks a VMware device's stored credentials against its web service and records one result row
 * for the device. run calls invokeTest, which builds a VMwareCredInfo with the decrypted password,
 * skips devices marked down, and calls checkWebService. When generateAlarm is Enabled, a failing
 * check raises a failure event. With rearm also Enabled, a passing check raises a pass event, but
 * only if an alert already exists for the entity. Both the normal path and the exception path end
 * in addToReporter, which stamps the row with the task's profileId and the current time and hands
 * it to the shared TestCredentialReports.
 */
package com.adventnet.me.opmanager.server.credential;

import com.adventnet.me.opmanager.server.util.DownDevices;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.wineventlog.EventLogDBUtil;
import com.adventnet.nms.alertdb.Alert;
import com.calvodex.opmanager.virtual.vmware.util.VMwareCredInfo;
import com.calvodex.opmanager.virtual.vmware.util.VMwareCredentialUtil;

import java.util.Properties;

public class VmwareTester implements Runnable {
	/**
	 * Per-device values read here are deviceName, moName, displayName, userName, the encrypted
	 * password, protocol and an Integer port.
	 */
	private final Properties vmProps;
	/**
	 * Task-wide settings: generateAlarm and rearm are compared with "Enabled" ignoring case, and
	 * profileId is copied into every result row.
	 */
	private final Properties taskProps;
	private final TestCredentialReports reporter;

	VmwareTester(final Properties vmProps, final Properties taskProps, final TestCredentialReports reporter) {
		super();
		this.vmProps = vmProps;
		this.taskProps = taskProps;
		this.reporter = reporter;
	}

	@Override
	public void run() {
		// Exceptions are printed and reported as a Failed result row for this device.
		try {
			invokeTest(vmProps, taskProps);
		} catch (Exception e) {
			e.printStackTrace();
			addToReporter(vmProps.getProperty("deviceName"), vmProps.getProperty("displayName"), "VIWebService", "Failed", e.toString());
		}
	}

	private void invokeTest(Properties vmProps, Properties taskProps) throws Exception {
		String deviceName = vmProps.getProperty("deviceName");
		String moName = vmProps.getProperty("moName");
		String displayName = vmProps.getProperty("displayName");
		String ipAddress = vmProps.getProperty("ipAddress");
		String userName = vmProps.getProperty("userName");
		String password = vmProps.getProperty("password");
		String protocol = vmProps.getProperty("protocol");
		// The port must be stored as an Integer object; a String or missing value throws here and
		// the device is reported as Failed.
		int port = (int)vmProps.get("port");
		
		VMwareCredInfo vmCredInfo = new VMwareCredInfo();
		vmCredInfo.setUserName(userName);
        // The stored password is encrypted; only the decrypted form goes into the credential
        // object used for the check.
        vmCredInfo.setPassword(VMwareCredentialUtil.decryptPassword(password));
        vmCredInfo.setPort(port);
        vmCredInfo.setProtocol(protocol);

		// The result stays Passed unless the check fails or the device is down.
		String result = "Passed";
		String reason = "";

		// Devices that DownDevices reports as down are not contacted and get a Skipped row
		// instead.
		if (!DownDevices.getInstance().isDown(deviceName)) {
		
		   	String response = VMwareCredentialUtil.checkWebService(moName, vmCredInfo, true, true);
		    // The same entity key names the failure event and is used for the alert lookup in the
		    // rearm branch, so both refer to one alarm per device.
		    String entity = "VM_CREDENTIAL_" + deviceName;

		    // Only SUCCESS and VM-103, in any case, count as a pass; any other response string is
		    // turned into the reason through getErrorMessage.
		    if (!"SUCCESS".equalsIgnoreCase(response) && !"VM-103".equalsIgnoreCase(response)) {
			result = "Failed";
			reason = VMwareCredentialUtil.getInstance().getErrorMessage(response);
		    }
		    
			// The failure event is raised on every failing run while generateAlarm is Enabled,
			// whatever rearm is set to.
			if ("Enabled".equalsIgnoreCase(taskProps.getProperty("generateAlarm")) && "Failed".equalsIgnoreCase(result)) {
				String category = EventLogDBUtil.getInstance().getCategoryForDevice(deviceName);
				Properties evtPrp = new Properties();
				evtPrp.put("ALARMCODE", "VM_TEST_FAIL_" + deviceName);
				evtPrp.put("EVENTTYPE", "VM Test failed");
				evtPrp.put("displayName", deviceName);
				String msg = "Please verify the VMWare credentials";
				OpManagerServerUtil.generateEvent(deviceName, 3,
				entity, category, msg, evtPrp);
			}
			else if ("Enabled".equalsIgnoreCase(taskProps.getProperty("generateAlarm")) && "Enabled".equalsIgnoreCase(taskProps.getProperty("rearm")) && "Passed".equalsIgnoreCase(result)) {
    			Alert alert = ScheduleTestCredentialUtil.getInstance().getAlert(entity);
				// A pass event goes out only when an alert exists for this entity and its severity
				// is not 5, so a passing device with no prior alert raises nothing.
				if (alert != null && alert.getSeverity() != 5) {	
					String category = EventLogDBUtil.getInstance().getCategoryForDevice(deviceName);
					Properties evtPrp = new Properties();
    				evtPrp.put("ALARMCODE", "VM_TEST_PASS_" + deviceName);
    				evtPrp.put("EVENTTYPE", "VM Test passed");
    				evtPrp.put("displayName", deviceName);
    				String msg = "VMWare credential is valid";
    				OpManagerServerUtil.generateEvent(deviceName, 5,
    				entity, category, msg, evtPrp);
				}
			}
		}
		else {
			result = "Skipped";
			reason = "Device is down";
		}
		// Both checked and Skipped outcomes are reported here; an exception skips this line and is
		// reported from run instead.
		addToReporter(deviceName, displayName, "VIWebService", result, reason);
	}

	private void addToReporter(String deviceName, String displayName, String protocol, String resultStr, String reason) {
		Properties resultProps = new Properties();
		// profileId is stored with put because its value may not be a String; time is stored as a
		// Long in milliseconds.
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
