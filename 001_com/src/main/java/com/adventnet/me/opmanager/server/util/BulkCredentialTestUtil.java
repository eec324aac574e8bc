/*
 * Tests the stored credentials of one device, found by its name, and returns a map from a protocol
 * key to a Properties holding "result" ("true"/"false") and sometimes "errMsg".
 * checkForAuthentication reads the device's IP address and type through getDeviceProps. It runs an
 * SNMP test when an SNMP credential is mapped, then one type-specific test: WMI, "VI", UCS or the
 * CLI fallback. Separately, it runs a hypervisor credential test when the device has a positive
 * vCenter or Xen server id, using the name from getCredentialName. On an exception it returns
 * whatever it has collected so far.
 */
package com.adventnet.me.opmanager.server.util;

import com.adventnet.me.opmanager.server.hostresource.HRDetails;
import com.adventnet.me.opmanager.server.hostresource.HostResourceAPI;
import com.adventnet.me.opmanager.server.ucs.UCSLoginHandler;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.opmanager.virtual.vmware.util.VMwareCredentialUtil;
import com.calvodex.opmanager.virtual.vmware.util.VMwareUtil;
import com.calvodex.opmanager.virtual.xen.util.XenCredentialUtil;
import com.calvodex.opmanager.virtual.xen.util.XenUtil;
import com.calvodex.opmanager.vservers.poll.vmware.VMwareHostCredInfo;
import com.calvodex.opmanager.vservers.util.VICredentialUtil;
import com.calvodex.opmanager.vservers.util.VIEntityUtil;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class BulkCredentialTestUtil {

    /**
     * Lazily created shared instance; the class keeps no other state.
     */
    private static BulkCredentialTestUtil dUtil = null;

    public static BulkCredentialTestUtil getInstance() {
        if (dUtil == null) {
            dUtil = new BulkCredentialTestUtil();
        }
        return dUtil;
    }

    public Map checkForAuthentication(final String deviceName) {

        final Map resultProp = new HashMap();
        try {
            // Both ids are looked up first; after the type-specific test, only a positive id
            // triggers the final hypervisor test.
            final Long vcenterId = VMwareUtil.getvCenterId(deviceName);
            final Long xenServerId = XenUtil.getInstance().getXenServerID(deviceName);
            boolean updateCredential = false;
            final boolean newCredential = true;
            final long moId = MODBUtil.getInstance().getMoID(deviceName);
            final CredentialTest cTest = new CredentialTest();
            final String credName = CredentialsUtil.getInstance().getSnmpCredentialName(moId);
            // getDeviceProps returns empty Properties for an unknown name. ipAddress and devType
            // are then null, and with a null type only the last else (CLI) branch can run.
            final Properties devProps = getDeviceProps(deviceName);
            final String ipAddress = devProps.getProperty("ipAddress");
            final String devType = devProps.getProperty("type");
            final String vendorName = MODBUtil.getInstance().getVendorName(devType);
            // The SNMP test runs only when a non-blank credential name is mapped to the device's
            // MO id.
            if (credName != null && !credName.trim().equals("")) {
                final Properties snmpProps = cTest.checkSnmpWithErrorMsg(ipAddress, credName);
                resultProp.put("SNMP", snmpProps);
            }
            // WMI is tested only when the vendor name is "microsoft", the server's os.name
            // contains "Windows" and host resource details exist; otherwise there is no "WMI"
            // entry.
            if (devType != null && (vendorName != null && vendorName.equalsIgnoreCase("microsoft"))) {
                final HRDetails hDetails = HostResourceAPI.getInstance().getObject(deviceName, devType);
                if (System.getProperty("os.name").indexOf("Windows") != -1) {

                    if (hDetails != null) {
                        final Properties hrDetails = hDetails.getProperties();

                        final String userName = hrDetails.getProperty("userName");
                        final String pwd = hrDetails.getProperty("passWord");
                        final Properties credProp = new Properties();
                        credProp.setProperty("devicename", deviceName);
                        credProp.setProperty("username", userName);
                        credProp.setProperty("password", pwd);
                        credProp.setProperty("global", "false");
                        final Properties wmiProps = cTest.checkWMIWithErrorMsg(credProp);
                        resultProp.put("WMI", wmiProps);
                    }
                }
            } else if (devType != null && devType.equalsIgnoreCase("ESXServer")) {
                updateCredential = false;
                final VICredentialUtil HypervisorUtil = VICredentialUtil.getInstance();
                final VMwareHostCredInfo credInfo = HypervisorUtil.getVMwareHostCredUsingMOName(deviceName);
                final Properties vmTestProps = new Properties();
                // A "VI" entry is always added for "ESXServer", but it stays empty when no entity
                // id or host credential is found.
                if(VIEntityUtil.getEntityIDFromMOName(deviceName) != null) {
                    if (credInfo != null) {
                        final Map targetDevMap = VIEntityUtil.getVHostPropsFromMOName(deviceName);
                        final String targetDevName = (String) targetDevMap.get("VHOST_DNS_NAME");
                        final String testResult = VICredentialUtil.checkWebService(targetDevName, credInfo, updateCredential, newCredential);
                        // Any test result other than "SUCCESS", null included, counts as "false"
                        // and gets an error message from getErrorMessage.
                        final String result = testResult != null && testResult.equals("SUCCESS") ? "true":"false";
                        vmTestProps.setProperty("result", result);
                        if(result == "false") {
                            final VICredentialUtil virtualUtil = VICredentialUtil.getInstance();
                            final String errMsg = virtualUtil.getErrorMessage(testResult);
                            vmTestProps.setProperty("errMsg", errMsg);
                        }
                    }
                }
                resultProp.put("VI", vmTestProps);
            } else if (devType != null && devType.equalsIgnoreCase("UCS System")) {
                final boolean ucsTestCredential = UCSLoginHandler.getInstance().ucsTestCredential(deviceName);
                final Properties statusProps = new Properties();
                if (ucsTestCredential) {
                    statusProps.put("result", "true");
                } else {
                    statusProps.put("result", "false");
                }
                resultProp.put("UCS", statusProps);
            }else {
                final HRDetails clihDetails = HostResourceAPI.getInstance().getObject(deviceName, devType);
                if (clihDetails != null) {

                    final Properties clihrDetails = clihDetails.getProperties();
                    final String uName = clihrDetails.getProperty("userName");
                    final String passwd = clihrDetails.getProperty("passWord");
                    final String prompt = clihrDetails.getProperty("prompt");
                    final String loginprompt = clihrDetails.getProperty("loginPrompt");
                    final String passwordprompt = clihrDetails.getProperty("passWordPrompt");
                    final String port = clihrDetails.getProperty("port");
                    final String protocol = clihrDetails.getProperty("protocol");
                    final String sshKeyFile = clihrDetails.getProperty("sshKeyFile");
                    final String cliTimeout = clihrDetails.getProperty("cliTimeout");

                    final Properties cliCredProp = new Properties();
                    // The CLI test uses the IP address as devicename, while the WMI test uses the
                    // device name.
                    cliCredProp.setProperty("devicename", ipAddress);
                    cliCredProp.setProperty("username", uName);
                    cliCredProp.setProperty("password", passwd);
                    cliCredProp.setProperty("prompt", prompt);
                    cliCredProp.setProperty("loginprompt", loginprompt);
                    cliCredProp.setProperty("passwordprompt", passwordprompt);
                    cliCredProp.setProperty("port", port);
                    cliCredProp.setProperty("protocol", protocol);
                    if (sshKeyFile != null && !sshKeyFile.equals("")) {
                        cliCredProp.setProperty("sshKeyFile", sshKeyFile);
                    }
                    // Properties rejects null values, so any missing CLI detail except sshKeyFile
                    // throws here. The outer catch then returns the map without a "CLI" entry.
                    cliCredProp.setProperty("cliTimeout", cliTimeout);
                    cliCredProp.setProperty("global", "false");
                    final Properties cliProps = cTest.checkCLIWithErrorMsg(cliCredProp);
                    resultProp.put("CLI", cliProps);
                }
            }
            // The vCenter test takes precedence over the Xen test. Success is detected by
            // comparing against the localized success text, and any other text becomes errMsg.
            if (vcenterId != null && vcenterId > 0) {
                final String vmCredName = getCredentialName(deviceName);
                final String testStatus = VMwareCredentialUtil.getInstance().testCredential(deviceName, vmCredName, true, true);
                final Properties statusProps2 = new Properties();
                if (testStatus.equalsIgnoreCase(NmsUtil.GetString("webclient.vimonitor.editinfo.test.success"))) {
                    statusProps2.put("result", "true");
                } else {
                    statusProps2.put("result", "false");
                    statusProps2.put("errMsg", testStatus);
                }
                resultProp.put("VMWARE", statusProps2);
            } else if (xenServerId != null && xenServerId > 0) {
                final String xenCredName = getCredentialName(deviceName);
                // The Xen result is reshaped. On success it becomes a new Properties with only
                // result=true. On failure the other keys are kept, "success" is dropped and
                // "message" is renamed to "errMsg". A null result gives result=false with no
                // errMsg.
                Properties statusProps3 = XenCredentialUtil.getInstance().testCredential(deviceName, xenCredName);
                if (statusProps3 != null) {
                    if ("true".equals(statusProps3.getProperty("success"))) {
                        statusProps3 = new Properties();
                        statusProps3.put("result", "true");
                    } else {
                        statusProps3.put("result", "false");
                        statusProps3.remove("success");
                        statusProps3.put("errMsg", statusProps3.get("message"));
                        statusProps3.remove("message");
                    }
                } else {
                    statusProps3 = new Properties();
                    statusProps3.put("result", "false");
                    statusProps3.remove("success");
                    statusProps3.remove("message");
                }
                resultProp.put("CITRIX", statusProps3);
            }
            return resultProp;
        } catch (Exception e) {
            e.printStackTrace();
            return resultProp;
        }
    }

    // Doubles single quotes so a value can sit inside a quoted SQL literal
    private static String escapeSql(final String value) {
        // A null value stays null, and string concatenation then writes it as the text null.
        return value == null ? null : value.replace("'", "''");
    }

    /*
     * Method to Get VMware/XenServer Credential Name
     */
    public String getCredentialName(final String deviceMoName) {
        ResultSet rs = null;
        String credentialName = "";
        try {
            // Joins the managed object to its credential map and credential record, and takes the
            // first CREDENTIALNAME. The method returns "" when there is no row or the query fails,
            // and the ResultSet is always closed in finally.
            rs = NmsUtil.relapi.query("select CREDENTIALNAME from ManagedObject inner join VICredentialMap on  ManagedObject.MOID=VICredentialMap.MOID inner join CredentialManager on VICredentialMap.CREDENTIALID=CredentialManager.CREDENTIALID where ManagedObject.NAME='" + escapeSql(deviceMoName) + "'");
            if (rs.next()) {
                credentialName = rs.getString(1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try{
                if(rs != null) {
                    rs.close();
                }
            }catch(Exception e){
            }
        }

        return credentialName;
    }

    public Properties getDeviceProps(final String devMoName) {
        ResultSet rs = null;
        String tableName = null;
        final Properties devProps = new Properties();
        try {
            // Only the first matching row is read. A null column value makes setProperty throw,
            // and the catch then returns the Properties filled so far.
            rs = NmsUtil.relapi.query("SELECT topo.IPADDRESS,mo.TYPE,mo.NAME FROM ManagedObject mo INNER JOIN TopoObject topo ON mo.NAME=topo.NAME AND mo.NAME='" + escapeSql(devMoName) + "'");
            if (rs.next()) {
                devProps.setProperty("ipAddress", rs.getString(1));
                devProps.setProperty("type", rs.getString(2));
                devProps.setProperty("name", rs.getString(3));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try{
                if(rs != null) {
                    rs.close();
                }
            }catch(Exception e){
            }
        }
        return devProps;
    }
}
