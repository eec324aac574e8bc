/*
 * Detects virtual machines added to or removed from a Hyper-V host and hands the result to
 * observers. A static map holds at most one monitor per host name, and getInstance builds one only
 * after the host's stored credentials initialize discovery parameters and the machine proves to be
 * Hyper-V. Each run reads the managed object and, unless its status is unknown or not clear with a
 * positive debounce count, diffs the VM names WMI lists against the stored VMs and notifies every
 * observer. It then requests a rediscovery whatever the check found.
 */
package com.calvodex.opmanager.virtual.hyperv.events;

import com.adventnet.me.opmanager.server.hostresource.HRDetails;
import com.adventnet.me.opmanager.server.hostresource.HostResourceAPI;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.me.opmanager.wmi.WMIDataFetcherFS;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.opmanager.virtual.hyperv.discovery.HyperVDiscoveryHandler;
import com.calvodex.opmanager.virtual.hyperv.discovery.HyperVDiscoveryParams;
import com.calvodex.opmanager.virtual.hyperv.discovery.HyperVDiscoveryUtil;
import com.calvodex.opmanager.virtual.hyperv.util.HyperVUtil;
import com.calvodex.opmanager.virtual.util.VirtualLogger;
import com.me.opmanager.server.cache.DeviceCache;
import com.me.opmanager.server.cache.DeviceCacheHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.table.DefaultTableModel;

public class HyperVEventMonitor implements Runnable {

    /**
     * Keyed by host name; every access shown sits inside a static synchronized method, so the
     * class lock guards it.
     */
    private static HashMap<String, HyperVEventMonitor> eventMonitorHandleMap = new HashMap<String, HyperVEventMonitor>();
    /**
     * Shared singleton, put first in observerList by the constructor, so each monitor notifies it
     * before any observers registered later.
     */
    private HyperVEventObserver eventObserverImpl = HyperVEventObserverImpl.getInstance();
    private HyperVDiscoveryParams params;
    private String moName;
    private List<HyperVEventObserver>observerList = new ArrayList<HyperVEventObserver>();

    private HyperVEventMonitor (HyperVDiscoveryParams params,String moName){
        this.params = params;
        this.moName=moName;
        observerList.add(eventObserverImpl);
    }

    /**
     * A cached monitor is returned for hostName even when moName differs from the one it was built
     * with. Otherwise the result is null when HR details are missing, the parameters fail to
     * initialize, the machine is not Hyper-V, or any step throws; only successes are cached, so
     * failures are retried on the next call.
     */
    public static synchronized HyperVEventMonitor getInstance(String hostName,String moName) {
        HyperVEventMonitor eventMonitorHandle = null;
        try {
            if(eventMonitorHandleMap.containsKey(hostName)) {
                eventMonitorHandle = eventMonitorHandleMap.get(hostName);
                return eventMonitorHandle;
            }

            HRDetails hrDetails = HostResourceAPI.getInstance().getHRDetails(moName);
            if(hrDetails == null) {
                return eventMonitorHandle;
            }
            Properties credentialProps = new Properties();
            credentialProps.put("userName",hrDetails.getUserName());
            credentialProps.put("password",hrDetails.getPassWord());


            HyperVDiscoveryParams discoveryParams = new HyperVDiscoveryParams(hostName,credentialProps);
            discoveryParams.initialize();
            if(!(discoveryParams.isInitiliazed())){
                return eventMonitorHandle;
            }

            // The target is the IP address unless the poll-using-IP flag reads "false" in any
            // case, then the DNS name; a null cache entry throws and the method yields null.
            DeviceCache moCache = DeviceCacheHandler.getInstance().getDevice(moName);
            String collectMachineName = moCache.getIpAddress();
            String pollStr   = moCache.getPollUsingIPAddress();
            if (pollStr != null && "false".equalsIgnoreCase(pollStr)){
                collectMachineName = moCache.getDnsName();
            }

            // The type is stored before the Hyper-V test because checkOutLatestEvents picks its
            // WMI namespace from it.
            String type = HyperVDiscoveryUtil.getInstance().getHyperVType(collectMachineName, credentialProps);
            discoveryParams.setHyperVType(type);
            boolean isHyperV = HyperVDiscoveryUtil.getInstance().isHyperVMachine(collectMachineName,credentialProps,type);
            if(isHyperV){
            eventMonitorHandle = new HyperVEventMonitor(discoveryParams,moName);
            eventMonitorHandleMap.put(hostName,eventMonitorHandle);
            return eventMonitorHandle;
            }

        }
        catch(Exception ex) {
            VirtualLogger.logHyperVError (1, "Exception while getting instance for " + moName, ex);
        }
        return eventMonitorHandle;
    }

    public static synchronized void deleteEventMonitorTask(String hostName) {
        eventMonitorHandleMap.remove(hostName);
    }

    public void registerObserver (HyperVEventObserver observer) {
        observerList.add(observer);
    }

    private void notifyObservers(Map<String, Object> eventMap){        
        for(HyperVEventObserver eventMonitor : observerList){
                eventMonitor.update(eventMap);
            }        
    }

    @Override
    public void run () {
        // Standard edition skips the whole run, rediscovery included.
        if(NmsUtil.isOPMStandardEdition)
        {
            return;
        }
        // These defaults survive an exception in the try: an empty map, so no notification, and an
        // empty credential string.
        String wmiCredentialsAssociated[] = new String[1];
        String wmiCred = "";
        Map<String, Object>eventMap = new HashMap<String, Object>(1);
        String collectMachineName = "";
        try{
            TopoAPI topoApi = (TopoAPI)NmsUtil.getAPI("TopoAPI");
            OpManagerObject mo = (OpManagerObject)topoApi.getByName(moName);
            String pollStr;
            pollStr = mo.getPollUsingIPAddress();
            
            if (pollStr != null && "false".equalsIgnoreCase(pollStr)){
                collectMachineName = mo.getDnsName();
            } else {
                collectMachineName = mo.getIpAddress();
            }

            // The event check is skipped when the status is unknown, or not clear with a positive
            // debounce count; the map then stays empty, but rediscovery below still runs.
            if((mo.getStatus() == SeverityInfo.getInstance().getUnknown()) || (mo.getStatus() != SeverityInfo.getInstance().getClear() && mo.getDebounceCount() > 0)){
              mo.getDnsName();
            }
            else{                
                  String dnsName = mo.getDnsName();
                  // The four context keys are added only when the check returned a non-empty map,
                  // so observers always get them together with vmsToAdd and vmsToDelete.
                  eventMap = checkOutLatestEvents(params.getHostName(),dnsName);
                  if(!(eventMap.isEmpty())){
                     eventMap.put("moName", moName);
                     eventMap.put("dnsName", dnsName);
                     eventMap.put("hostName",params.getHostName());
                     eventMap.put("discoveryParams", params);
                  }
            }
            wmiCred=HyperVUtil.getAssociatedCredentials(moName);
        }
        catch(Exception ex){
            VirtualLogger.logHyperVError (1, "Exception in Runnable of " + moName, ex);
        }
        // A successful WMI read always fills both list keys, even with no changes, so observers
        // hear about every completed check; an empty map means the check was skipped or failed.
        if(!(eventMap.isEmpty())){
            notifyObservers(eventMap);
        }        
        wmiCredentialsAssociated[0] = wmiCred;
        // Runs on every pass; the DNS name taken from the event map is null whenever that map is
        // empty.
        Map statusMap = HyperVDiscoveryHandler.getInstance().invokeHyperVReDiscovery((String)eventMap.get("dnsName"), collectMachineName, wmiCredentialsAssociated,null,null);
        if(statusMap.get("status").equals("SUCCESS")){
            VirtualLogger.logHyperVOut (4, "rescheduling success for "+eventMap.get("hostName"));
        }
        else{
            VirtualLogger.logHyperVOut (4, "rescheduling failure for "+eventMap.get("hostName"));
        }
    }

    /**
     * Example: rows from index 1 hold A, B and C in column 1, and the host's stored VMs are B and
     * D; vmsToAdd is then [A, C] and vmsToDelete is [D], which is the stored list pruned in place.
     * Any exception is logged, and if it comes before the puts, the map is returned empty.
     */
    public Map<String, Object> checkOutLatestEvents(String hostName,String dnsName) {
        Map<String, Object> eventMap = new HashMap<String, Object>();
        try {

            Properties dataFetchProps = new Properties();
            dataFetchProps.setProperty("USER_NAME",this.params.getUserName());
            dataFetchProps.setProperty("PASSWORD",this.params.getPassword());
            dataFetchProps.setProperty("REMOTE_MACHINE_NAME",dnsName);
            dataFetchProps.setProperty("TABLE_NAME", "Msvm_ComputerSystem");
            String hyperVType = this.params.getHyperVType();
            // HYPERV2 selects the V2 virtualization namespace and any other type selects the older
            // one; a null type throws into the catch.
            String nameSpace = hyperVType.equals("HYPERV2")?"ROOT\\VIRTUALIZATION\\V2":"ROOT\\VIRTUALIZATION";
           dataFetchProps.setProperty("NAME_SPACE", nameSpace);
            ArrayList al = new ArrayList();
            al.add("ElementName ");
            dataFetchProps.put("COLUMNS",al);  //No I18N

            WMIDataFetcherFS dfs = new WMIDataFetcherFS();
            DefaultTableModel dataTable = dfs.getWMIDataAsTableModel(dataFetchProps);
            dataTable.getDataVector();
            List<String> vmsList = new ArrayList<String>();
            List<String> copyVmList = new ArrayList<String>();
            int rowCnt = dataTable.getRowCount();
            for(int i = 1; i < rowCnt; i++){
                String vmName = (String)dataTable.getValueAt(i, 1);
                vmsList.add(vmName);
                copyVmList.add(vmName);
            }
            List<String> existingVms = HyperVUtil.getVMsForHyperVHost(hostName);
            // Both loops walk copyVmList, not the lists they prune, because removing from a list
            // during its own for-each throws ConcurrentModificationException; a name WMI reports
            // twice is removed from vmsList once per occurrence.
            for(String vmName:copyVmList){
                if(existingVms.contains(vmName)){
                    vmsList.remove(vmName);
                }
            }
            for(String vmName:copyVmList){
                  if(existingVms.contains(vmName)){
                      existingVms.remove(vmName);
                  }

            }
            eventMap.put("vmsToAdd", vmsList);
            eventMap.put("vmsToDelete" , existingVms);
         VirtualLogger.logHyperVOut (1, "Event Map :::: "+eventMap);
        }
        catch(Exception ex)
        {
          VirtualLogger.logHyperVError (1, "Exception while checkOutEvents " + moName, ex);
        }
        return eventMap;
    }
}
