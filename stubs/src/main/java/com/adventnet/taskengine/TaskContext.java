// Stand-in for the task engine's TaskContext: what a task is run with, i.e. the id of the schedule
// (Schedule.SCHEDULE_ID) that fired it, 0 when it is run directly.
package com.adventnet.taskengine;

public class TaskContext {

    private final long scheduleID;

    public TaskContext(long scheduleID) {
        this.scheduleID = scheduleID;
    }

    public long getScheduleID() {
        return scheduleID;
    }
}
