// Stand-in for the task engine's Scheduler bean (BeanUtil.lookup("Scheduler")): the task inputs it is asked
// about are the ones the work engine's scheduler keeps and runs, so it hands on to that scheduler.
package com.adventnet.taskengine;

import com.adventnet.workengine.scheduler.ScheduleException;

public final class Scheduler {

    private static final Scheduler INSTANCE = new Scheduler();

    private Scheduler() {
    }

    public static Scheduler getInstance() {
        return INSTANCE;
    }

    /** 3 enables the task input (it runs at its schedule's times), 4 disables it. */
    public void setTaskInputAdminStatus(long instanceID, int adminStatus) throws ScheduleException {
        com.adventnet.workengine.scheduler.Scheduler.getInstance().setTaskInputAdminStatus(instanceID, adminStatus);
    }
}
