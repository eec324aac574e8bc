package com.adventnet.netflow.license;

import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;

/**
 * The licence management task (CBQoSNBARLicMgmt, CapPlanLicMgmt, FailOverLicMgmt,
 * BillingLicMgmt): disables the add-ons whose licence has expired and sets the licence type
 * again from the licence.
 */
public class DefaultLicenseManagement implements Task, Runnable {

    public void executeTask(TaskContext context) {
        run();
    }

    public void stopTask() {
    }

    public void run() {
        try {
            NetFlowUtil.getInstance().updateLicMgmt();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
