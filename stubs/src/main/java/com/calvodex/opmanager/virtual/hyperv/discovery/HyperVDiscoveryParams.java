// Stand-in for the monitoring host's HyperVDiscoveryParams: what a Hyper-V discovery of a host runs with: the
// Windows login (given, or the first of the named Windows credentials in CredentialManager/CommonCredential:
// USERNAME, PASSWORD), the data sets to collect, the host's managed object and its Hyper-V version.
package com.calvodex.opmanager.virtual.hyperv.discovery;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.opmanager.virtual.util.VirtualLogger;

import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class HyperVDiscoveryParams {

    private final String hostName;
    private final String[] credentialNames;
    private final Properties credentialProps;
    private String userName;
    private String password;
    private String matchedCredName;
    private boolean initialized;
    private List<String> collectData;
    private Long hostMoid;
    private String hyperVType;

    public HyperVDiscoveryParams(String hostName, String[] credentialNames) {
        this.hostName = hostName;
        this.credentialNames = credentialNames;
        this.credentialProps = null;
    }

    public HyperVDiscoveryParams(String hostName, Properties credentialProps) {
        this.hostName = hostName;
        this.credentialNames = null;
        this.credentialProps = credentialProps;
    }

    public void initialize() {
        if (credentialProps != null) {
            userName = credentialProps.getProperty("userName");
            password = credentialProps.getProperty("password");
        } else if (credentialNames != null && credentialNames.length > 0) {
            try {
                DataObject creds = HyperVDiscoveryUtil.getInstance().getWMICredentialDO(credentialNames);
                for (Iterator it = creds.getRows("CredentialManager"); it.hasNext() && userName == null;) {
                    Row cred = (Row) it.next();
                    Row common = creds.getRow("CommonCredential", cred);
                    if (common != null) {
                        matchedCredName = (String) cred.get("CREDENTIALNAME");
                        userName = (String) common.get("USERNAME");
                        password = (String) common.get("PASSWORD");
                    }
                }
            } catch (Exception e) {
                VirtualLogger.logHyperVError(1, "Cannot read the Windows credentials for " + hostName, e);
            }
        }
        initialized = userName != null && !userName.isEmpty();
    }

    public boolean isInitiliazed() {
        return initialized;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public String getHostName() {
        return hostName;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getMatchedCredName() {
        return matchedCredName;
    }

    public List<String> getCollectData() {
        return collectData;
    }

    public void setCollectData(List<String> collectData) {
        this.collectData = collectData;
    }

    public Long getHostMoid() {
        return hostMoid;
    }

    public void setHostMoid(Long hostMoid) {
        this.hostMoid = hostMoid;
    }

    public String getHyperVType() {
        return hyperVType;
    }

    public void setHyperVType(String hyperVType) {
        this.hyperVType = hyperVType;
    }
}
