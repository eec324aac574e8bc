/*
 * Tests the credentials in nutanixProps as a Runnable and reports Passed, Failed or Skipped to the
 * shared reporter. When generateAlarm is Enabled, a failure sends a severity 3 event. A pass sends
 * a severity 5 event only when rearm is also Enabled and the entity's alert is at another
 * severity. The credential object is built before the down-device check. NutanixDiscoveryUtil
 * tests against moName, while the down check, the events and the report all use deviceName.
 */
package com.adventnet.me.opmanager.server.credential;

import com.adventnet.me.opmanager.server.util.DownDevices;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.wineventlog.EventLogDBUtil;
import com.adventnet.nms.alertdb.Alert;
import com.calvodex.opmanager.nutanix.NutanixConstants;
import com.calvodex.opmanager.nutanix.NutanixCredential;
import com.calvodex.opmanager.nutanix.NutanixDiscoveryUtil;

import java.util.Map;
import java.util.Properties;

public class NutanixTester implements Runnable{

	
	private final Properties nutanixProps;
    private final Properties taskProps;
    private final TestCredentialReports reporter;
    
    NutanixTester(Properties nutanixProps, Properties taskProps, TestCredentialReports reporter) {
        this.nutanixProps = nutanixProps;
        this.taskProps = taskProps;
        this.reporter = reporter;
    }
    
    /**
     * This is the only catch, so any exception from invokeTest lands here and reports Failed with
     * the exception text. That includes a missing "Success" key in the test result, which throws
     * when equals is called on null.
     */
    public void run() {
        try {
            invokeTest(nutanixProps, taskProps);
        }
        catch (Exception e) {
            e.printStackTrace();
            addToReporter(nutanixProps.getProperty("deviceName"), nutanixProps.getProperty("displayName"), NutanixConstants.nutanix_PROTOCOL, "Failed", e.toString());
        }
    }

    private void invokeTest(final Properties nutanixProps, final Properties taskProps) throws Exception {
        final String deviceName=nutanixProps.getProperty("deviceName");
        final String moName=nutanixProps.getProperty("moName");
        final String displayName=nutanixProps.getProperty("displayName");
        String userName = nutanixProps.getProperty("userName");
        String password = nutanixProps.getProperty("password");
        // "port" and "timeout" must be Integer objects and "type" a String, or these casts throw
        // and the device is reported as Failed.
        int port = (int) nutanixProps.get("port");
        int timeout = (int) nutanixProps.get("timeout");
        String type = (String) nutanixProps.get("type");
        // Because this is built before the down check, a device that is down still fails on bad
        // port, timeout or type values instead of being Skipped.
        NutanixCredential nxCredInfo = new NutanixCredential();
        nxCredInfo.setUserName(userName);
        nxCredInfo.setPassword(password);
        nxCredInfo.setPort(port);
        nxCredInfo.setTimeout(timeout);
        
        String result ="Passed";
        String reason="";
        
        if (!DownDevices.getInstance().isDown(deviceName)) {
        	Map<String, String> nxResult=new NutanixDiscoveryUtil().testCredential(moName, nxCredInfo, type,false);
        	// Only the exact string "false" under "Success" marks a failure, and its reason is
        	// taken from "ErrorMsg".
        	if (nxResult.get("Success").equals("false")) {
                result="Failed";
                reason=nxResult.get("ErrorMsg");
            }
            // The failure event, the pass event and the alert lookup all use this same entity key.
            String entity="NUTANIX_CREDENTIAL_"+deviceName;

            // The failure event needs only generateAlarm Enabled; rearm is ignored on this path.
            if (("Enabled".equalsIgnoreCase(taskProps.getProperty("generateAlarm")))&& ("Failed".equalsIgnoreCase(result))) {

                String category =EventLogDBUtil.getInstance().getCategoryForDevice(deviceName);
                Properties evtPrp=new Properties();
                evtPrp.put("ALARMCODE", "NUTANIX_TEST_FAIL_"+deviceName);
                evtPrp.put("EVENTTYPE", "Nutanix Test failed");
                evtPrp.put("displayName", deviceName);

                String msg="Please verify the Nutanix credentials";
                OpManagerServerUtil.generateEvent(deviceName,3,entity,category,msg,evtPrp);

            }else if( ("Enabled".equalsIgnoreCase(taskProps.getProperty("generateAlarm"))) && ("Enabled".equalsIgnoreCase(taskProps.getProperty("rearm"))) && ("Passed".equalsIgnoreCase(result))){
		
		   Alert alert=ScheduleTestCredentialUtil.getInstance().getAlert(entity);

                // A pass event is sent only when the entity has an alert with a severity other
                // than 5, so repeated passes after a clear do not resend it.
                if(alert==null || (alert.getSeverity()==5)){
			
		}else{
		String category =EventLogDBUtil.getInstance().getCategoryForDevice(deviceName);
		Properties evtPrp=new Properties();
		evtPrp.put("ALARMCODE", "NUTANIX_TEST_PASS_"+deviceName);
		evtPrp.put("EVENTTYPE", "Nutanix Test passed");
		evtPrp.put("displayName", deviceName);
		
		String msg="Nutanix credential is valid";
		OpManagerServerUtil.generateEvent(deviceName,5,entity,category,msg,evtPrp);
		}
           }
        }
        else {
            result ="Skipped";
            reason="Device is down";
        }
        
        addToReporter(deviceName,displayName,NutanixConstants.nutanix_PROTOCOL,result,reason);
    }
    
    /**
     * profileId and time are added with put as objects; the remaining values must be non-null
     * Strings, because Properties rejects null values.
     */
    private void addToReporter(final String deviceName, final String displayName, final String protocol, final String resultStr, final String reason) {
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
