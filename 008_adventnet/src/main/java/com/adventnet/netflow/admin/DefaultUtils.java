/*
 * Changes the management state of network interfaces within a license limit. handleLic maps a task
 * word to a state code and keeps the IDs whose in-memory state differs. When managing, it checks
 * the limit, then updates memory, poll states, billing and business-view links and finally the
 * STATE column of NetFlow_Interface. It resets the NFAEEUtil interface count after that last
 * write. The two counts used for the limit come from the IfInfo singleton.
 */
package com.adventnet.netflow.admin;

import com.adventnet.netflow.billing.BillPlanModify;
import com.adventnet.netflow.flow.util.FlowLogger;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.utils.BusinessViewConfig;
import com.adventnet.netflow.utils.DBQueryUtil;
import com.adventnet.netflow.utils.IfInfo;
import com.adventnet.netflow.utils.NetFlowClientException;
import com.adventnet.nfaee.util.NFAEEUtil;

import java.util.Vector;

public class DefaultUtils{
    /**
     * The interface count from IfInfo serves as the license limit that handleLic compares against.
     */
    public int getAvailableLicense() {
          return IfInfo.getIfInfoInstance().getInterfaceCount();

    }

    public int getManagedInterfaceCount() {
          return IfInfo.getIfInfoInstance().getManagedIfCount();
    }
    /**
     * This entry point always applies the license check by passing false for fmNFAEESync.
     */
    public boolean handleLicense(Vector iID,String task) throws NetFlowClientException{
	return handleLic(iID, task, false);
    }
    public boolean handleLic(Vector iID,String task, boolean fmNFAEESync) throws NetFlowClientException{
        // An empty or null ID list counts as success with nothing changed.
        if(iID == null || iID.size()==0) return true;

        // 0 = managed, 1 = new, 2 = unmanaged, 3 = deleted
        int status = 0;
        // Any other task, including "manage" or null, maps to 0 (managed).
        if(task!=null && task.equalsIgnoreCase("unmanage")) {
	        status = 2;
        } else if(task!=null && task.equalsIgnoreCase("delete")) {
	        status = 3;
        } else if ("new".equalsIgnoreCase(task)) {
                status = 1;
        }
        Vector updateIDs = new Vector();
        NetFlowUtil nfUtil = NetFlowUtil.getInstance();
        for (int rr=0;rr<iID.size();rr++) {
                // IDs are strings parsed as Integer; a non-numeric one throws
                // NumberFormatException before anything is changed.
                if(nfUtil.getInterfaceState(new Integer((String)iID.get(rr)))!=status)
                        updateIDs.add((String)iID.get(rr));
        }
        // If every interface already has the target state, no write happens and the call succeeds.
        if (updateIDs.size() == 0) return true;
        else {
                //Check if no. of interfaces managed exceed the available licenses
                if(!fmNFAEESync && status== 0 && (updateIDs.size()+getManagedInterfaceCount())>getAvailableLicense()) {
                        // Example: 8 managed interfaces, a limit of 10 and 3 to manage gives 11 >
                        // 10, so this throws; calls with fmNFAEESync true skip the check.
                        throw new NetFlowClientException("You do not have the license to manage "+updateIDs.size()       +" more interfaces. Values not updated");
                }
                StringBuilder inQuery = new StringBuilder(" INTERFACE_ID IN ( ");

                StringBuffer query = new StringBuffer("update NetFlow_Interface set STATE = ");
                query.append(status).append(" where  ");

                // The IN list and the in-memory updates cover every ID in iID, not only the
                // changed ones; iID is non-empty here, so the first ID needs no leading comma.
                inQuery.append((String)iID.get(0));
                nfUtil.updateInterfaceStateInMem(new Integer((String)iID.get(0)), status);
                for(int i= 1;i<iID.size();i++)
                {
                        	inQuery.append(" , ").append((String)iID.get(i));
				nfUtil.updateInterfaceStateInMem(new Integer((String)iID.get(i)), status);
                }

                inQuery.append(" )");
                query.append(inQuery.toString());
                // For any non-null task other than manage, interfaces in poll state 0 move to 2,
                // and the QoS poll state is reset the same way.
                if(task != null && !task.equalsIgnoreCase("manage"))
                {
                        StringBuffer query1 = new StringBuffer("update NetFlow_Interface set POLL_STATE = 2") ;
                        query1.append(" where POLL_STATE = 0 and  ");
                        query1.append(inQuery.toString());
                        DBQueryUtil.getInstance().executeUpdate(query1.toString());
                        //QOS poll state is reset the same way
                        StringBuffer qosQuery = new StringBuffer("update NetFlow_Interface set QOS_POLL_STATE = 2") ;
                        qosQuery.append(" where QOS_POLL_STATE = 0 and  ");
                        qosQuery.append(inQuery.toString());
                        DBQueryUtil.getInstance().executeUpdate(qosQuery.toString());
                }
                FlowLogger.handleInterfaceStatus(iID,task);
                // Unmanaging or deleting drops the interfaces' billing plan links, alert maps and
                // business-view associations before the state write.
                if("unmanage".equalsIgnoreCase(task) || "delete".equalsIgnoreCase(task)) //Unmanage or delete
                {
                        BillPlanModify bpModify = new BillPlanModify();
                        bpModify.deleteAssociatedIDs(iID);
                        bpModify.deleteAlertMap(iID);
                        BusinessViewConfig.getInstance().deleteAssociatedIDs(iID);
                }
		        // The state write comes last; the interface count is reset whether it succeeds or
		        // not, and its result is returned.
		        if(DBQueryUtil.getInstance().executeUpdate(query.toString())) {
			          NFAEEUtil.getInstance().resetInterfaceCount();
			          return true;
		        } else {
			        NFAEEUtil.getInstance().resetInterfaceCount();
			        return false;
                }
        }
    }
}
