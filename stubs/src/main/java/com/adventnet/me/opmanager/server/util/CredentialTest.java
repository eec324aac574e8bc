// Stand-in for the monitoring host's CredentialTest: tries a device with a credential and answers
// result=true/false with errMsg. SNMP asks for sysObjectID with the community of the named credential
// (CredentialManager: COMMUNITY, PORT, TIMEOUT); CLI logs in through CLISession; WMI goes to OSFinder.
package com.adventnet.me.opmanager.server.util;

import com.adventnet.cli.CLISession;
import com.adventnet.cli.transport.CLIProtocolOptions;
import com.adventnet.cli.transport.ConnectException;
import com.adventnet.cli.transport.LoginException;
import com.adventnet.cli.transport.TelnetProtocolOptionsImpl;
import com.adventnet.cli.transport.ssh.SshProtocolOptionsImpl;
import com.adventnet.me.opmanager.server.discovery.OSFinder;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.snmp2.SnmpAPI;

import java.io.File;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class CredentialTest {

    public Properties checkSnmpWithErrorMsg(String ipAddress, String credentialName) {
        Properties result = new Properties();
        List<Map<String, Object>> rows;
        try {
            rows = OpManagerDBUtil.getInstance().queryRows("SELECT * FROM CredentialManager WHERE CREDENTIALNAME=?", credentialName);
        } catch (SQLException e) {
            return fail(result, "Cannot read the credential " + credentialName + ": " + e.getMessage());
        }
        if (rows.isEmpty() || rows.get(0).get("COMMUNITY") == null) {
            return fail(result, "No SNMP community is stored for the credential " + credentialName);
        }
        Map<String, Object> r = rows.get(0);
        SnmpTarget target = new SnmpTarget();
        target.setTargetHost(ipAddress);
        target.setTargetPort(r.get("PORT") == null ? 161 : ((Number) r.get("PORT")).intValue());
        target.setCommunity(r.get("COMMUNITY").toString());
        target.setTimeout(r.get("TIMEOUT") == null ? 5 : ((Number) r.get("TIMEOUT")).intValue());
        target.setSnmpVersion(SnmpAPI.SNMP_VERSION_2C);
        target.setObjectID(".1.3.6.1.2.1.1.2.0");
        if (target.snmpGet() == null) {
            target.setSnmpVersion(SnmpAPI.SNMP_VERSION_1);
            if (target.snmpGet() == null) {
                return fail(result, target.getErrorString());
            }
        }
        result.setProperty("result", "true");
        return result;
    }

    public Properties checkWMIWithErrorMsg(Properties credentials) {
        Properties details = new Properties();
        details.setProperty("userName", credentials.getProperty("username", ""));
        details.setProperty("password", credentials.getProperty("password", ""));
        return OSFinder.getInstance().wmiTestPrpWithErrorMessage(credentials.getProperty("devicename"), details);
    }

    /** Keys: devicename, username, password, prompt, loginprompt, passwordprompt, port, protocol, sshKeyFile, cliTimeout (s). */
    public Properties checkCLIWithErrorMsg(Properties p) {
        Properties result = new Properties();
        int timeout = p.getProperty("cliTimeout") == null ? 30 : Integer.parseInt(p.getProperty("cliTimeout").trim());
        CLIProtocolOptions options;
        if ("ssh".equalsIgnoreCase(p.getProperty("protocol"))) {
            SshProtocolOptionsImpl ssh = new SshProtocolOptionsImpl();
            ssh.setRemoteHost(p.getProperty("devicename"));
            ssh.setRemotePort(p.getProperty("port") == null ? 22 : Integer.parseInt(p.getProperty("port").trim()));
            ssh.setLoginName(p.getProperty("username"));
            ssh.setPassword(p.getProperty("password"));
            ssh.setPrompt(p.getProperty("prompt"));
            ssh.setLoginTimeout(timeout * 1000);
            if (p.getProperty("sshKeyFile") != null) {
                ssh.setPrivateKeyFile(new File(FileConstants.CONF_DIR + "ssh" + File.separator + p.getProperty("sshKeyFile")));
            }
            options = ssh;
        } else {
            TelnetProtocolOptionsImpl telnet = new TelnetProtocolOptionsImpl();
            telnet.setRemoteHost(p.getProperty("devicename"));
            telnet.setRemotePort(p.getProperty("port") == null ? 23 : Integer.parseInt(p.getProperty("port").trim()));
            telnet.setLoginName(p.getProperty("username"));
            telnet.setPassword(p.getProperty("password"));
            telnet.setPrompt(p.getProperty("prompt"));
            telnet.setLoginPrompt(p.getProperty("loginprompt", ": "));
            telnet.setPasswdPrompt(p.getProperty("passwordprompt", ": "));
            telnet.setLoginTimeout(timeout * 1000);
            options = telnet;
        }
        CLISession session = new CLISession(options);
        try {
            session.open();
            result.setProperty("result", "true");
            return result;
        } catch (LoginException e) {
            return fail(result, "Login failed: " + e.getMessage());
        } catch (ConnectException e) {
            return fail(result, "Connection failed: " + e.getMessage());
        } finally {
            session.close();
        }
    }

    private static Properties fail(Properties result, String message) {
        result.setProperty("result", "false");
        result.setProperty("errMsg", message == null ? "" : message);
        return result;
    }
}
