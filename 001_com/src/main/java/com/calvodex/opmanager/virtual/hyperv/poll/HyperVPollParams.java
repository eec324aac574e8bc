/*
 * Gathers, for one polled data item, what a Hyper-V poll needs: the reporting server's DNS name
 * and stored credentials, the host's type, name, object id and managed flag, and, for other
 * agents, the VM's identifiers and managed flag. The constructor creates an empty CollectedInfo
 * and, only when statistics are enabled, a PollingInfo, and then runs initialize, which loads host
 * properties and, once those succeed, VM properties. isInitialized tells callers whether a usable
 * host or VM record was found.
 */
package com.calvodex.opmanager.virtual.hyperv.poll;

import com.adventnet.me.opmanager.server.hostresource.HRDetails;
import com.adventnet.me.opmanager.server.hostresource.HostResourceAPI;
import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.nms.poll.CollectedInfo;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.poll.PollingInfo;
import com.calvodex.opmanager.virtual.hyperv.util.HyperVUtil;
import com.calvodex.opmanager.virtual.util.VirtualLogger;

import java.util.Map;
import java.util.Properties;

public class HyperVPollParams {

    private PolledData pd;
    /**
     * Set true by setHostProps when a record has HOSTTYPE and by setVMProps when one has MOID; an
     * exception in initialize keeps whatever value was set before it.
     */
    private boolean isInitialized = false;
    private String userName;
    private String password;
    private String community;
    private String dnsName;
    private String hostDnsName;
    private String moName;
    private String reportingServer;
    private CollectedInfo colInfo;
    private Properties credentialProps;
    private Properties hostProps;
    /**
     * Stays null unless setVMProps runs, so getVmProps can return null.
     */
    private Properties vmProps;
    private PollingInfo pinfo = null;

    public HyperVPollParams(PolledData pd){
        this.pd = pd;
        this.colInfo = new CollectedInfo();
        if (pd.isStatsEnabled()) 
        {
            this.pinfo = new PollingInfo(System.currentTimeMillis(), pd.getProtocol(), pd.getAgent(), pd.getName(), pd.getPeriod());
        }
        initialize();
    }

    public boolean isInitialized() {
        return this.isInitialized;
    }

    private void initialize(){
        try{
            pd.getOid();
            String agent = pd.getAgent();
            reportingServer = pd.getReportingServer();
            // The reporting server names the host; without HR details for it the method returns
            // early, and the instance stays uninitialized with null credentials and properties.
            hostDnsName  = OpManagerDBUtil.getInstance().getDNSName(reportingServer);
            HRDetails hrDetails = HostResourceAPI.getInstance().getHRDetails(reportingServer);
            if(hrDetails == null) {
                return;
            }
            credentialProps = new Properties();
            credentialProps.put("userName",hrDetails.getUserName());//No I18
            credentialProps.put("password",hrDetails.getPassWord());//No I18

            this.userName = hrDetails.getUserName();
            this.password = hrDetails.getPassWord();
            // The agent names the polled object, and setVMProps looks VM rows up by it.
            this.moName = agent;
            this.community = pd.getCommunity();
            setHostProps();
            // VM properties are only needed when the polled agent is not the host itself
            if(this.isInitialized && !(reportingServer.equals(agent))) {
                setVMProps();
            }                        
            
            VirtualLogger.logHyperVOut(4, "HyperV polling hostProps::::"+hostProps);
            VirtualLogger.logHyperVOut(4, "HyperV polling vmProps::::"+vmProps);
        }
        catch(Exception ex) {
            VirtualLogger.logHyperVError(1, "Exception while initilaize poll for " + pd.getKey(), ex);
        }
    }

    private void setHostProps(){
              hostProps = new Properties();
        // Each record overwrites the same four keys, so with several records the last one's values
        // remain, while isInitialized turns true if any record carries HOSTTYPE. Properties
        // rejects null values, so a record lacking one of these columns throws into initialize's
        // catch.
        Map<String, Map<String, Object>> hostDetails = HyperVUtil.getInstance().getHyperVHostPropsForPoll(reportingServer);
        for(Map.Entry<String, Map<String, Object>> hostMap : hostDetails.entrySet()) {
             String name = hostMap.getKey();
            Map<String, Object>hostObj = hostMap.getValue();
            hostProps.put("hyperVType", hostObj.get("HOSTTYPE"));
            hostProps.put("hostName", hostObj.get("HOSTNAME"));
            hostProps.put("moId", hostObj.get("MOID"));
            hostProps.put("isManaged",hostObj.get("MANAGED"));
            if(hostObj !=null && hostObj.get("HOSTTYPE")!=null)
            {
            isInitialized = true;
            }
        }
    }

    private void setVMProps(){
          vmProps = new Properties();
        // An empty result leaves vmProps empty, so callers read isManaged as null; otherwise
        // records overwrite each other until the first one with MOID, which ends the loop and
        // marks the instance initialized.
        Map<String, Map<String, Object>>vmDetails = HyperVUtil.getInstance().getHyperVVMPropsForPoll(moName);
        for(Map.Entry<String, Map<String, Object>> vmMap : vmDetails.entrySet()) {
            String name = vmMap.getKey();
            Map<String, Object>vmObj = vmMap.getValue();
            vmProps.put("uuid", vmObj.get("UUID"));
            vmProps.put("vmName", vmObj.get("VMNAME"));
            vmProps.put("vmId", vmObj.get("VMID"));
            vmProps.put("moId",vmObj.get("MOID")); 
            vmProps.put("isManaged", vmObj.get("MANAGED"));
            if(vmObj !=null && vmObj.get("MOID")!=null)
            {
            isInitialized = true;
            return;
            }

        }
    }
    public String getCommunity() {
        return community;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }


    public String  getHostDnsName(){
        return hostDnsName;
    }
    public PolledData getPolledData() {
        return pd;
    }

    public CollectedInfo getCollectedInfo() {
        return colInfo;
    }

    public String getDnsName() {
        return dnsName;
    }


    public Properties getCredentialProps() {
        return credentialProps;
    }


    public Properties getHostProps() {
        return hostProps;
    }

    public Properties getVmProps() {
        return vmProps;
    }

    public PollingInfo getPollInfo() {
        return pinfo;
    }
}
