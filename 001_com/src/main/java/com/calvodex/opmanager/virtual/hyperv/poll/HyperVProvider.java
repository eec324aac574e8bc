/*
 * Receives batches of polled data items and forwards each qualifying one to the shared poller. An
 * item is dropped, with an audit or log entry, when it has no reporting server, the poller refuses
 * collection for that server, its parameters fail to initialize, or its host or VM is marked
 * unmanaged; only the remaining items reach submitPoll. Each item has its own try, so a failure is
 * logged and the loop moves on to the next item.
 */
package com.calvodex.opmanager.virtual.hyperv.poll;

import com.adventnet.me.opmanager.server.audit.DataCollectionAudit;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.poll.ProtocolProvider;
import com.calvodex.opmanager.virtual.util.VirtualLogger;

import java.util.Enumeration;
import java.util.Vector;

public class HyperVProvider implements ProtocolProvider{

    HyperVPoller poller = HyperVPoller.getInstance();

    @Override
    public void collectData (Vector pdatas) {
        Enumeration en = pdatas.elements();
        while (en.hasMoreElements())
        {
            PolledData pd = (PolledData) en.nextElement();
            try
            {
                if(pd.getReportingServer()!=null && !(pd.getReportingServer().isEmpty())){
                // The poller decides per reporting server whether collection may proceed, and a
                // refusal is audited as a credential problem.
                if(!poller.proceedForDataCollection( pd.getReportingServer())){
                    DataCollectionAudit.getInstance().logFailure(pd, "Discarding HyperVPoll. Check HyperV Host Credentials. ");
                    VirtualLogger.logHyperVError(1,"Discarding HyperVPoll for pd Key ::::"+pd.getKey()+" for ReportingServer "+ pd.getReportingServer()+ ". Check HyperV Host Credentials.", null);

                    continue;
                }                
                HyperVPollParams params = new HyperVPollParams(pd);                                 
                if (params.isInitialized()){
                   String isHostManaged = (String)params.getHostProps().get("isManaged"); 
                   // The community carries the object kind: a host poll is skipped when the host
                   // is unmanaged, a VM poll when either the host or the VM is unmanaged, and any
                   // other community is submitted with no managed check.
                   if(pd.getCommunity().equals("HostSystem")){
                    if(isHostManaged.equalsIgnoreCase("false")){
                            VirtualLogger.logHyperVError(4, "Unamanged Poll for pd reporting server ::::"+pd.getReportingServer()+"  :: agent:"+pd.getParentObj());
                            continue;
                        }
                   }
                   else if(pd.getCommunity().equals("VirtualMachine")){
                   String isVmManaged = (String)params.getVmProps().get("isManaged");
                   // A null flag means no VM record was loaded; when vmProps itself is null, the
                   // get throws instead and the item is logged by the catch below.
                   if(isVmManaged == null){
                            DataCollectionAudit.getInstance().logFailure(pd, "Poll params not initialized as no VM properties found");
                            VirtualLogger.logHyperVError(4, "No VM properties found for VM pd ::::"+pd.getKey()+" reporting server ::::"+pd.getReportingServer());
                            continue;
                   }
                    if(isHostManaged.equalsIgnoreCase("false")||isVmManaged.equalsIgnoreCase("false")){
                            VirtualLogger.logHyperVError(4, "Unamanged Poll for VM pd reporting server ::::"+pd.getReportingServer()+"  :: agent:"+pd.getParentObj());
                            continue;
                        }
                   }
                    poller.submitPoll(params);
                }
                else {
                    // Reached when no host record with a type and no VM record with an id was
                    // found, or when initialization threw before either was found.
                    DataCollectionAudit.getInstance().logFailure(pd, "Poll params not initialized.");
                    VirtualLogger.logHyperVError(4,"Poll params not initialized for HyperV Polling for pd ::::"+pd.getKey());
                }
            }
            else{
                DataCollectionAudit.getInstance().logFailure(pd, "Poll params not initialized as no reporting server configured");
                VirtualLogger.logHyperVError(1,"Poll params cannot be initialized for pd ::::"+pd.getKey()+" due to no reporting server configured ");
            }
        }
        catch(Exception ex)
        {
            VirtualLogger.logHyperVError(1,"Exception in HyperV Polling for pd ::::"+pd.getKey(),ex);
        }
    }
    }
}
