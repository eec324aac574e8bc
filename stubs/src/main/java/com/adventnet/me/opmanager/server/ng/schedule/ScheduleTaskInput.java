// Stand-in for the monitoring host's ScheduleTaskInput: one stored schedule (its NGBaseSchedule row as
// metaData), when it runs and the task it runs.
package com.adventnet.me.opmanager.server.ng.schedule;

import com.adventnet.persistence.DataObject;

public class ScheduleTaskInput {

    public Long sched_id;
    public DataObject metaData;
    private final Schedule schedule;
    private final AbstractScheduleTaskDataSource dataSource;

    public ScheduleTaskInput(Long schedId, DataObject metaData, Schedule schedule, AbstractScheduleTaskDataSource dataSource) {
        this.sched_id = schedId;
        this.metaData = metaData;
        this.schedule = schedule;
        this.dataSource = dataSource;
    }

    public Schedule getSchedule() {
        return schedule;
    }

    public AbstractScheduleTaskDataSource getDataSource() {
        return dataSource;
    }
}
