/*
 * Checks whether a device's CLI credentials can open a Telnet or SSH session, reports Passed,
 * Failed or Skipped to a shared reporter, and can raise or clear an alarm. run() calls invokeTest,
 * which skips devices marked down. For a device that is up, getSession builds protocol options
 * from cliProps, opens and closes a CLISession, and returns a Properties holding "result" and, on
 * failure, "errMsg". invokeTest then sends a severity 3 event on failure, or a severity 5 event on
 * a pass when the entity's alert is at another severity, and makes one addToReporter call. The
 * session connects to the poll-using machine that APIUtil gives for the device name, not to the
 * name itself.
 */
package com.adventnet.me.opmanager.server.credential;

import com.adventnet.cli.CLISession;
import com.adventnet.cli.transport.CLIProtocolOptions;
import com.adventnet.cli.transport.ConnectException;
import com.adventnet.cli.transport.LoginException;
import com.adventnet.cli.transport.TelnetProtocolOptionsImpl;
import com.adventnet.cli.transport.ssh.SshProtocolOptionsImpl;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.util.DownDevices;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.wineventlog.EventLogDBUtil;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;

import java.io.File;
import java.util.Properties;

/**
 * Each instance tests one device. cliProps supplies deviceName, displayName, protocol, port,
 * timeout, credentials and prompts; taskProps supplies profileId, generateAlarm and rearm.
 */
public class CLITester implements Runnable {

	private final Properties cliProps;
    private final Properties taskProps;
    private final TestCredentialReports reporter;
    /**
     * Field initializers run before the constructor body, so this parameter is read when each
     * tester is created, not when run() executes.
     */
    String removeCommandLineOption = NmsUtil.getParameter("REMOVE_COMMAND_LINE_FOR_CLI");
    boolean removeCLICommandOption = false;
    
    CLITester(Properties cliProps, Properties taskProps, TestCredentialReports reporter) {
        this.cliProps = cliProps;
        this.taskProps = taskProps;
        this.reporter = reporter;
        // Only a case-insensitive "true" turns command-line removal on; a missing parameter gives
        // null, which equalsIgnoreCase treats as unequal, so the flag stays false.
        if("true".equalsIgnoreCase(removeCommandLineOption)){
        	removeCLICommandOption = true;
        	
        }
    }
    
    /**
     * Catches exceptions that invokeTest throws outside getSession, such as from the down-device
     * check, the alert lookup or event generation, and still leaves a Failed result carrying the
     * exception text.
     */
    public void run() {
        try {
            invokeTest(cliProps, taskProps);
        }
        catch (Exception e) {
            e.printStackTrace();
            addToReporter(cliProps.getProperty("deviceName"), cliProps.getProperty("displayName"), "CLI", "Failed", e.toString());
        }
    }

    /**
     * Result starts as "Passed", becomes "Failed" when the login test fails, or "Skipped" when the
     * device is down. If anything before it throws, run() reports the device as Failed.
     */
    private void invokeTest(final Properties cliProps, final Properties taskProps) throws Exception {
        final String deviceName=cliProps.getProperty("deviceName");
        final String displayName=cliProps.getProperty("displayName");
        String result ="Passed";
        String reason="";
        
        // A down device is never contacted, and no alarm is raised or cleared for it; it only gets
        // a Skipped result.
        if (!DownDevices.getInstance().isDown(deviceName)) {
            Properties cliTestResult = getSession();
            // The failure event, the pass event and the alert lookup all use this same entity key,
            // which lets a later pass find the alarm raised by an earlier failure.
            String entity="CLI_CREDENTIAL_"+deviceName;

            if (!(Boolean.valueOf(cliTestResult.getProperty("result")).booleanValue())) {
                result="Failed";
                reason=cliTestResult.getProperty("errMsg");
            }

            // The failure event depends only on generateAlarm; rearm is not checked on this path.
            if (!(Boolean.valueOf(cliTestResult.getProperty("result")).booleanValue()) && ("Enabled".equalsIgnoreCase(taskProps.getProperty("generateAlarm")))) {

                String category =EventLogDBUtil.getInstance().getCategoryForDevice(deviceName);
                Properties evtPrp=new Properties();
                evtPrp.put("ALARMCODE", "CLI_TEST_FAIL_"+deviceName);
                evtPrp.put("EVENTTYPE", "CLI Test failed");
                evtPrp.put("displayName", deviceName);

                String msg="Please verify the CLI credentials";
                OpManagerServerUtil.generateEvent(deviceName,3,entity,category,msg,evtPrp);

            }else if( ("Enabled".equalsIgnoreCase(taskProps.getProperty("generateAlarm"))) && ("Enabled".equalsIgnoreCase(taskProps.getProperty("rearm"))) && (Boolean.valueOf(cliTestResult.getProperty("result")).booleanValue())){
		
		   Alert alert=ScheduleTestCredentialUtil.getInstance().getAlert(entity);

                // No pass event is sent when the entity has no alert or its alert is already at
                // severity 5, so repeated passes do not resend it. Only an alert at another
                // severity, such as the 3 raised on failure, gets a severity 5 event.
                if(alert==null || (alert.getSeverity()==5)){
			
		}else{
		String category =EventLogDBUtil.getInstance().getCategoryForDevice(deviceName);
		Properties evtPrp=new Properties();
		evtPrp.put("ALARMCODE", "CLI_TEST_PASS_"+deviceName);
		evtPrp.put("EVENTTYPE", "CLI Test passed");
		evtPrp.put("displayName", deviceName);
		
		String msg="CLI credential is valid";
		OpManagerServerUtil.generateEvent(deviceName,5,entity,category,msg,evtPrp);
		}
           }
        }
        else {
            result ="Skipped";
            reason="Device is down";
        }
        
        addToReporter(deviceName,displayName,"CLI",result,reason);
        
    }
    
    /**
     * Every Exception in the try, including a bad port or timeout value while the options are
     * built, is caught here and turned into "result" "false" with a localized "errMsg", so it
     * never reaches run().
     */
    private Properties getSession() throws Exception {
        final Properties cliResultPrp = new Properties();
        CLISession session = null;
// getting the protocol impl object
        try {
        	CLIProtocolOptions cliProtocolOptions = null;
        	// Any protocol other than a case-insensitive "ssh", including a missing one, gets
        	// Telnet options.
        	if("ssh".equalsIgnoreCase(cliProps.getProperty("protocol"))){
        		cliProtocolOptions=getSSHProtocolImpl(cliProps);
        	}else{
        		cliProtocolOptions=getTelnetProtocolImpl(cliProps);
        	}
        	
        	session = new CLISession(cliProtocolOptions);
        	session.setIgnoreSpecialCharacters(true);
        
                // use the SSH transport provider for SSH sessions
                if("SSH".equalsIgnoreCase(cliProps.getProperty("protocol"))){
        		// This check and the one above both ignore case, so SSH options and the SSH
        		// transport provider are always chosen together.
        		session.setTransportProviderClassName("com.adventnet.cli.transport.ssh.SshTransportProviderImpl");
        		 }
        	
        	 if(removeCLICommandOption){
        		 session.setCommandLineRemovalForOutputData(true);
        		 
        	 }
            session.setOPMSession(true);
            CLISession.setDebug(false);
            // Returning from open() without an exception is what counts as a pass; no command is
            // sent after the session opens.
            session.open();
	
	
            cliResultPrp.put("result","true");
            return cliResultPrp;
		}
		catch(LoginException e) {
			
			// A login rejection and any other Exception both get the login-failure message; only
			// ConnectException gets the connection-failure text.
			cliResultPrp.put("result","false");
			cliResultPrp.setProperty("errMsg",NmsUtil.GetString("webclient.map.testcredential.loginfailure"));
            return cliResultPrp;
		}
		catch(ConnectException e1) {
			cliResultPrp.put("result","false");
            cliResultPrp.setProperty("errMsg",NmsUtil.GetString("webclient.map.testcredential.connectionfailure"));
            return cliResultPrp;
        }
		catch(Exception e) {
			cliResultPrp.put("result","false");
			cliResultPrp.setProperty("errMsg",NmsUtil.GetString("webclient.map.testcredential.loginfailure"));
            return cliResultPrp;
        }finally{
			// Once the constructor has succeeded, the session is closed on both the success and
			// the failure paths. An exception from close is swallowed so it cannot replace the
			// result being returned.
			try{
				if(session != null)
				{
					session.close();
					
				}
			}catch(Exception ex){
				
			}
		}
    }
  
   

    /**
     * profileId and time go in with put because they may be non-String objects (time is a boxed
     * long). The other values must be non-null Strings, since Properties rejects null values.
     */
    private void addToReporter(final String deviceName, final String displayName, final String protocol, final String resultStr, final String reason) {
        final Object profileId = taskProps.get("profileId");
        Properties resultProps = new Properties();
        resultProps.put("profileId", profileId);
        resultProps.setProperty("deviceName", deviceName);
        resultProps.setProperty("displayName", displayName);
        resultProps.setProperty("protocol", protocol);
        resultProps.setProperty("result", resultStr);
        resultProps.setProperty("reason", reason);
        resultProps.put("time", System.currentTimeMillis());
        reporter.addResultProps(resultProps);
    }
    
	/**
	 * port and timeout are cast from Object, so each must be stored as an Integer. timeout is
	 * given in seconds and multiplied by 1000, so 30 becomes 30000 milliseconds.
	 */
	private SshProtocolOptionsImpl getSSHProtocolImpl(Properties sshProps)throws Exception {
        int port = (int) sshProps.get("port");
        String userName =sshProps.getProperty("userName");
        String password =sshProps.getProperty("password");
        String host = sshProps.getProperty("deviceName");
        String loginPrompt = sshProps.getProperty("loginPrompt");
        String passwordPrompt = sshProps.getProperty("passwordPrompt");
        String commandPrompt = sshProps.getProperty("prompt");
        String sshKeyFile = sshProps.getProperty("sshKeyFile");
        int timeout = (int) sshProps.get("timeout");
        
        SshProtocolOptionsImpl ssh = new SshProtocolOptionsImpl();
        String collectMachineName = APIUtil.getInstance().getPollUsing(host);//to fetch the pollUsing machine name
        ssh.setRemoteHost(collectMachineName);
        ssh.setRemotePort(port);

        // A null or empty prompt falls back to "$".
        if (commandPrompt != null && !commandPrompt.equals("")) {
            ssh.setPrompt(commandPrompt);
        }
        else {
             ssh.setPrompt("$");
            }
        

        if (userName != null) {
            ssh.setLoginName(userName);
        }

        if (password != null) {
            ssh.setPassword(password);
        }

        
        ssh.setLoginTimeout(timeout * 1000);


        // A key file is set only when sshKeyFile is non-empty. If tempFile is exactly "yes", the
        // file is taken from the temp folder under the root directory; otherwise "key.pem", for
        // example, becomes CONF_DIR + "ssh" + separator + "key.pem".
        if ((sshKeyFile != null) && !(sshKeyFile.equals(""))) {

            String temp = sshProps.getProperty("tempFile");

            File keyFile;

            if ("yes".equals(temp)) {
                keyFile = new File(PureUtils.rootDir + File.separator + "temp" + File.separator + sshKeyFile);
            } else {
                keyFile = new File(FileConstants.CONF_DIR + "ssh" + File.separator + sshKeyFile);
            }

            ssh.setPrivateKeyFile(keyFile);
        }
        ssh.setOPMSession(true);
        return ssh;
    }
    
	private TelnetProtocolOptionsImpl getTelnetProtocolImpl(Properties telnetProps)throws Exception {
        TelnetProtocolOptionsImpl tpoi = null;
        int port = (int) telnetProps.get("port");
        String userName =telnetProps.getProperty("userName");
        String password =telnetProps.getProperty("password");
        String host = telnetProps.getProperty("deviceName");
        String loginPrompt = telnetProps.getProperty("loginPrompt");
        String passwordPrompt = telnetProps.getProperty("passwordPrompt");
        String commandPrompt = telnetProps.getProperty("prompt");
        int timeout = (int) telnetProps.get("timeout");
      
            tpoi = new TelnetProtocolOptionsImpl();
            String collectMachineName = APIUtil.getInstance().getPollUsing(host);//to fetch the pollUsing machine name
            tpoi.setRemoteHost(collectMachineName);
            tpoi.setRemotePort(port);
            
            if (commandPrompt != null && !commandPrompt.equals("")) {
                tpoi.setPrompt(commandPrompt);
            } else {
                tpoi.setPrompt("$");
            }
        
        	// Unlike the command prompt, the login and password prompts fall back to ": " only
        	// when null; an empty string is passed on as it is.
        	if (loginPrompt != null ) {
        		tpoi.setLoginPrompt(loginPrompt);
            } else {
                tpoi.setLoginPrompt(": ");
            }
        
            if (passwordPrompt != null ) {
                tpoi.setPasswdPrompt(passwordPrompt);
            } else {
               tpoi.setPasswdPrompt(": ");
            }
        
            if (userName != null) {
                tpoi.setLoginName(userName);
            }

            if (password != null) {
                tpoi.setPassword(password);
            }
        
            tpoi.setLoginTimeout(timeout * 1000);
            return tpoi;
    }
}
