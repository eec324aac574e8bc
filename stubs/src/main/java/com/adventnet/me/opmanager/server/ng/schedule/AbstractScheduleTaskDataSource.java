// Stand-in for the monitoring host's AbstractScheduleTaskDataSource: the task a schedule runs. The scheduler
// calls initialize when the schedule is set up, executeTask at each run and notify after it.
package com.adventnet.me.opmanager.server.ng.schedule;

public abstract class AbstractScheduleTaskDataSource {

    public abstract void initialize(ScheduleTaskInput taskInput);

    public abstract void executeTask(ScheduleTaskInput taskInput);

    public abstract void notify(ScheduleTaskInput taskInput);
}
