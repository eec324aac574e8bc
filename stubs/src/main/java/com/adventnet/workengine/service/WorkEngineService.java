// Stand-in for the work engine service, to be bound in JNDI as "WorkEngineService". Starting it starts the
// scheduler, which schedules the enabled task inputs kept in the database; stopping it stops the scheduler.
package com.adventnet.workengine.service;

import com.adventnet.service.ServiceMBeanSupport;
import com.adventnet.workengine.WorkEngine;
import com.adventnet.workengine.scheduler.Scheduler;
import com.adventnet.workengine.util.WorkEngineUtil;

public class WorkEngineService extends ServiceMBeanSupport implements WorkEngineServiceMBean {

    public WorkEngine getWorkEngine(String name) {
        return WorkEngineUtil.getWorkEngine(name);
    }

    protected void startService() {
        Scheduler.getInstance();
    }

    protected void stopService() {
        Scheduler.getInstance().stopScheduler();
    }
}
