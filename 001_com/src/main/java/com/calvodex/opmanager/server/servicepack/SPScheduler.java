/*
 * Schedule task data source for service pack upgrades. initialize and notify refresh the schedule
 * description through SPSchedulerUtil.getInstance(). executeTask runs the upgrade only when
 * validation passes.
 */
package com.calvodex.opmanager.server.servicepack;

import com.adventnet.me.opmanager.server.ng.schedule.AbstractScheduleTaskDataSource;
import com.adventnet.me.opmanager.server.ng.schedule.ScheduleTaskInput;

public class SPScheduler extends AbstractScheduleTaskDataSource {

    SPValidateUtil util = new SPValidateUtil();

    public SPScheduler() {
        super();
    }

    public void initialize(ScheduleTaskInput taskInput) {
        try {
            // Errors are printed and not passed on to the scheduler.
            SPSchedulerUtil.getInstance().updateScheduleDescription(taskInput);
        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    public void executeTask(ScheduleTaskInput taskInput) {
        try {
            // Runs on a new thread so that executeTask returns at once; exceptions thrown inside
            // run are not caught by the surrounding try.
            Thread t1 = new Thread(new Runnable() {
                public void run() {
                    if (util.validateScheduleUpgrade()) {
                        util.proceedForScheduleUpgrade();
                    }
                }
            });
            t1.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void notify(ScheduleTaskInput taskInput) {
        try {
            SPSchedulerUtil.getInstance().updateScheduleDescription(taskInput);
        } catch (Exception x) {
            x.printStackTrace();
        }
    }
}
