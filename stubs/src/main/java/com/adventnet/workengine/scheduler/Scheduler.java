// Stand-in for the work engine's scheduler: keeps schedules and task inputs in the database and runs each
// enabled task input's workflow at its schedule's times, on a java.util.concurrent scheduled executor.
// Tables and columns it uses:
//   Schedule (SCHEDULE_ID, SCHEDULE_NAME), with one timing row per schedule, either
//   Calendar (SCHEDULE_ID, REPEAT_FREQUENCY daily|weekly|monthly|yearly, TIME_OF_DAY and UNIT_OF_TIME
//     seconds|minutes|hours, DAY_OF_WEEK 1 = Sunday .. 7, DATE_OF_MONTH, MONTH_OF_YEAR 0 = January .. 11,
//     USE_DATE_IN_REVERSE: DATE_OF_MONTH counted back from the month's last day) or
//   Periodic (SCHEDULE_ID, START_DATE, END_DATE (optional), TIME_PERIOD (none: run once) and UNIT_OF_TIME
//     seconds|minutes|hours|days);
//   Task_Input (INSTANCE_ID, SCHEDULE_ID, TASK_ID, ADMIN_STATUS 3 enabled / 4 disabled, OPERATIONAL_STATUS);
//   TaskEngine_Task (TASK_ID, TASK_NAME, CLASS_NAME), the workflow templates (see WorkEngineUtil).
// A run that falls while the server is down is not made up; the next time after the start is taken.
package com.adventnet.workengine.scheduler;

import com.adventnet.cis.service.SegmentationParameters;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.workengine.WorkEngineException;
import com.adventnet.workengine.message.WorkFlowMessage;
import com.adventnet.workengine.util.WorkEngineUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Scheduler {

    private static final Logger LOGGER = Logger.getLogger(Scheduler.class.getName());

    static final int ENABLED = 3;
    static final int DISABLED = 4;

    private static Scheduler instance;

    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2, r -> {
        Thread t = new Thread(r, "WorkEngine-Scheduler");
        t.setDaemon(true);
        return t;
    });
    private final Map<Long, ScheduledFuture<?>> pending = new ConcurrentHashMap<Long, ScheduledFuture<?>>();
    private volatile boolean suspended;

    private Scheduler() {
    }

    /** The scheduler; made on first use, when it schedules the enabled task inputs found in the database. */
    public static synchronized Scheduler getInstance() {
        if (instance == null) {
            instance = new Scheduler();
            instance.scheduleEnabled();
        }
        return instance;
    }

    // ---- schedules and task inputs ------------------------------------------------------------------

    /** Stores the schedule (a Schedule row with its Calendar or Periodic row, and any other rows given). */
    public long createSchedule(DataObject schedule, SegmentationParameters seg) throws ScheduleException {
        try {
            DataObject added = DataAccess.add(schedule);
            Row row = added.getRow("Schedule");
            Object id = row == null ? null : row.get("SCHEDULE_ID");
            if (id == null) {
                throw new ScheduleException("No Schedule row given");
            }
            LOGGER.log(Level.FINE, "Schedule {0} created for {1}", new Object[] {id, seg == null ? null : seg.getOwnerModuleName()});
            return ((Number) id).longValue();
        } catch (DataAccessException e) {
            throw new ScheduleException("Cannot store the schedule", e);
        }
    }

    /**
     * Binds the workflow to the named schedule: each Task_Input row given is stored for them (enabled unless
     * it says otherwise) and scheduled. Returns the stored rows.
     */
    public DataObject scheduleWorkFlow(String scheduleName, String workFlowName, WorkFlowMessage msg, DataObject taskInput,
            SegmentationParameters seg) throws ScheduleException {
        try {
            long scheduleID = scheduleId(scheduleName);
            long taskID = templateId(workFlowName);
            for (Iterator it = taskInput.getRows("Task_Input"); it.hasNext();) {
                Row row = (Row) it.next();
                row.set("SCHEDULE_ID", scheduleID);
                row.set("TASK_ID", taskID);
                if (row.get("ADMIN_STATUS") == null) {
                    row.set("ADMIN_STATUS", ENABLED);
                }
                if (row.get("OPERATIONAL_STATUS") == null) {
                    row.set("OPERATIONAL_STATUS", 0);
                }
            }
            DataObject added = DataAccess.add(taskInput);
            for (Iterator it = added.getRows("Task_Input"); it.hasNext();) {
                schedule((Row) it.next());
            }
            return added;
        } catch (DataAccessException e) {
            throw new ScheduleException("Cannot schedule " + workFlowName + " on " + scheduleName, e);
        }
    }

    /**
     * As scheduleWorkFlow; the times come from the schedule alone, so rescheduleMode and offset (how the
     * original engine shifted runs) are not used.
     */
    public DataObject scheduleWorkFlow(String scheduleName, String workFlowName, WorkFlowMessage msg, DataObject taskInput,
            int rescheduleMode, int offset, SegmentationParameters seg) throws ScheduleException {
        return scheduleWorkFlow(scheduleName, workFlowName, msg, taskInput, seg);
    }

    /** As scheduleWorkFlow; rescheduleMode, offset and window are not used (see above). */
    public DataObject scheduleWorkFlow(String scheduleName, String workFlowName, WorkFlowMessage msg, DataObject taskInput,
            int rescheduleMode, int offset, int window, SegmentationParameters seg) throws ScheduleException {
        return scheduleWorkFlow(scheduleName, workFlowName, msg, taskInput, seg);
    }

    public void unscheduleWorkFlow(String scheduleName, String workFlowName) throws ScheduleException {
        unscheduleWorkFlow(scheduleId(scheduleName), templateId(workFlowName));
    }

    public void unscheduleWorkFlow(long scheduleID, long workFlowTemplateID) throws ScheduleException {
        for (Row row : taskInputs(scheduleID, workFlowTemplateID)) {
            unscheduleTaskInput(instanceId(row));
        }
    }

    /** Stores the changed Task_Input rows and schedules them as they now stand. */
    public void updateTaskInput(DataObject input) throws ScheduleException {
        try {
            DataAccess.update(input);
            for (Iterator it = input.getRows("Task_Input"); it.hasNext();) {
                reschedule(instanceId((Row) it.next()));
            }
        } catch (DataAccessException e) {
            throw new ScheduleException("Cannot update the task inputs", e);
        }
    }

    public void unscheduleTaskInput(long instanceID) throws ScheduleException {
        cancel(instanceID);
        try {
            DataAccess.delete(instanceCriteria(instanceID));
        } catch (DataAccessException e) {
            throw new ScheduleException("Cannot remove task input " + instanceID, e);
        }
    }

    public void unscheduleTaskInput(DataObject input) throws ScheduleException {
        try {
            for (Iterator it = input.getRows("Task_Input"); it.hasNext();) {
                unscheduleTaskInput(instanceId((Row) it.next()));
            }
        } catch (DataAccessException e) {
            throw new ScheduleException("Cannot read the task inputs", e);
        }
    }

    /** The Task_Input rows binding the workflow to the schedule. */
    public List getAllTaskInput(String scheduleName, String workFlowName) throws ScheduleException {
        return taskInputs(scheduleId(scheduleName), templateId(workFlowName));
    }

    public DataObject getAllSchedules() throws ScheduleException {
        try {
            return DataAccess.get("Schedule", null);
        } catch (DataAccessException e) {
            throw new ScheduleException("Cannot read the schedules", e);
        }
    }

    // ---- status ---------------------------------------------------------------------------------------

    public void setTaskInputStatus(long instanceID, int adminStatus, int operationalStatus) throws ScheduleException {
        setStatus(instanceID, adminStatus, operationalStatus);
    }

    public void setTaskInputAdminStatus(long instanceID, int adminStatus) throws ScheduleException {
        setStatus(instanceID, adminStatus, null);
    }

    public void setTaskInputOperationalStatus(long instanceID, int operationalStatus) throws ScheduleException {
        setStatus(instanceID, null, operationalStatus);
    }

    public void setScheduledWorkFlowStatus(String scheduleName, String workFlowName, int adminStatus, int operationalStatus) throws ScheduleException {
        setScheduledWorkFlowStatus(scheduleId(scheduleName), templateId(workFlowName), adminStatus, operationalStatus);
    }

    public void setScheduledWorkFlowStatus(long scheduleID, long workFlowTemplateID, int adminStatus, int operationalStatus) throws ScheduleException {
        for (Row row : taskInputs(scheduleID, workFlowTemplateID)) {
            setStatus(instanceId(row), adminStatus, operationalStatus);
        }
    }

    public void setScheduledWorkFlowAdminStatus(String scheduleName, String workFlowName, int adminStatus) throws ScheduleException {
        setScheduledWorkFlowAdminStatus(scheduleId(scheduleName), templateId(workFlowName), adminStatus);
    }

    public void setScheduledWorkFlowAdminStatus(long scheduleID, long workFlowTemplateID, int adminStatus) throws ScheduleException {
        for (Row row : taskInputs(scheduleID, workFlowTemplateID)) {
            setStatus(instanceId(row), adminStatus, null);
        }
    }

    public void setScheduledWorkFlowOperationalStatus(String scheduleName, String workFlowName, int operationalStatus) throws ScheduleException {
        setScheduledWorkFlowOperationalStatus(scheduleId(scheduleName), templateId(workFlowName), operationalStatus);
    }

    public void setScheduledWorkFlowOperationalStatus(long scheduleID, long workFlowTemplateID, int operationalStatus) throws ScheduleException {
        for (Row row : taskInputs(scheduleID, workFlowTemplateID)) {
            setStatus(instanceId(row), null, operationalStatus);
        }
    }

    public int getTaskInputAdminStatus(long instanceID) throws ScheduleException {
        return intValue(taskInput(instanceID), "ADMIN_STATUS");
    }

    public int getTaskInputOperationalStatus(long instanceID) throws ScheduleException {
        return intValue(taskInput(instanceID), "OPERATIONAL_STATUS");
    }

    /** The status of the first task input binding the workflow to the schedule, -1 when there is none. */
    public int getScheduledWorkFlowAdminStatus(String scheduleName, String workFlowName) throws ScheduleException {
        List<Row> rows = taskInputs(scheduleId(scheduleName), templateId(workFlowName));
        return rows.isEmpty() ? -1 : intValue(rows.get(0), "ADMIN_STATUS");
    }

    public int getScheduledWorkFlowOperationalStatus(String scheduleName, String workFlowName) throws ScheduleException {
        List<Row> rows = taskInputs(scheduleId(scheduleName), templateId(workFlowName));
        return rows.isEmpty() ? -1 : intValue(rows.get(0), "OPERATIONAL_STATUS");
    }

    // ---- the scheduler itself -----------------------------------------------------------------------------

    /** Nothing runs until resumeScheduler; the task inputs stay as stored. */
    public void suspendScheduler() {
        suspended = true;
        for (Long id : new ArrayList<Long>(pending.keySet())) {
            cancel(id);
        }
    }

    public void resumeScheduler() {
        suspended = false;
        scheduleEnabled();
    }

    /** Ends the scheduler for good; a run in progress finishes. */
    public void stopScheduler() {
        suspendScheduler();
        executor.shutdown();
    }

    private void scheduleEnabled() {
        try {
            DataObject rows = DataAccess.get("Task_Input", new Criteria(new Column("Task_Input", "ADMIN_STATUS"), ENABLED, QueryConstants.EQUAL));
            for (Iterator it = rows.getRows("Task_Input"); it.hasNext();) {
                schedule((Row) it.next());
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot read the enabled task inputs", e);
        }
    }

    private void setStatus(long instanceID, Integer adminStatus, Integer operationalStatus) throws ScheduleException {
        try {
            DataObject dobj = DataAccess.get("Task_Input", instanceCriteria(instanceID));
            Row row = dobj.getRow("Task_Input");
            if (row == null) {
                throw new ScheduleException("No task input " + instanceID);
            }
            if (adminStatus != null) {
                row.set("ADMIN_STATUS", adminStatus);
            }
            if (operationalStatus != null) {
                row.set("OPERATIONAL_STATUS", operationalStatus);
            }
            dobj.updateRow(row);
            DataAccess.update(dobj);
        } catch (DataAccessException e) {
            throw new ScheduleException("Cannot set the status of task input " + instanceID, e);
        }
        reschedule(instanceID);
    }

    private void reschedule(long instanceID) throws ScheduleException {
        Row row = taskInput(instanceID);
        if (row == null) {
            cancel(instanceID);
        } else {
            schedule(row);
        }
    }

    private void schedule(Row taskInput) {
        schedule(taskInput, System.currentTimeMillis());
    }

    /** Plans the next run after the given time, if the task input is enabled and its schedule has one. */
    private void schedule(Row taskInput, long after) {
        long id = instanceId(taskInput);
        cancel(id);
        if (suspended || executor.isShutdown() || intValue(taskInput, "ADMIN_STATUS") != ENABLED) {
            return;
        }
        long scheduleID = ((Number) taskInput.get("SCHEDULE_ID")).longValue();
        long next;
        try {
            next = nextRun(scheduleID, after);
        } catch (DataAccessException e) {
            LOGGER.log(Level.WARNING, "Cannot read schedule " + scheduleID, e);
            return;
        }
        if (next < 0) {
            LOGGER.log(Level.FINE, "Task input {0}: schedule {1} has no further run", new Object[] {id, scheduleID});
            return;
        }
        LOGGER.log(Level.FINE, "Task input {0} runs next at {1}", new Object[] {id, new Date(next)});
        long delay = Math.max(0, next - System.currentTimeMillis());
        pending.put(id, executor.schedule(() -> run(id, next), delay, TimeUnit.MILLISECONDS));
    }

    private void cancel(long instanceID) {
        ScheduledFuture<?> f = pending.remove(instanceID);
        if (f != null) {
            f.cancel(false);
        }
    }

    private void run(long instanceID, long due) {
        pending.remove(instanceID);
        Row taskInput;
        try {
            taskInput = taskInput(instanceID);
        } catch (ScheduleException e) {
            LOGGER.log(Level.WARNING, "Cannot read task input " + instanceID, e);
            return;
        }
        if (taskInput == null || suspended || intValue(taskInput, "ADMIN_STATUS") != ENABLED) {
            return;
        }
        try {
            WorkFlowMessage msg = new WorkFlowMessage();
            WorkEngineUtil.getWorkEngine("Scheduler").initWorkFlowMessage(((Number) taskInput.get("TASK_ID")).longValue(), msg);
            msg.setScheduleID(((Number) taskInput.get("SCHEDULE_ID")).longValue());
            LOGGER.log(Level.FINE, "Running {0} for task input {1}", new Object[] {msg.getWorkFlowName(), instanceID});
            WorkEngineUtil.getWorkEngine("Scheduler").executeWorkFlow(msg);
        } catch (WorkEngineException | RuntimeException e) {
            LOGGER.log(Level.WARNING, "Scheduled run of task input " + instanceID + " failed", e);
        }
        // the next run comes after this one's due time, even when the run took no time
        schedule(taskInput, Math.max(due, System.currentTimeMillis()));
    }

    // ---- times ------------------------------------------------------------------------------------------

    /** The first run time of the schedule after the given time, or -1 when there is none. */
    static long nextRun(long scheduleID, long after) throws DataAccessException {
        Criteria bySchedule = new Criteria(new Column("Calendar", "SCHEDULE_ID"), scheduleID, QueryConstants.EQUAL);
        Row cal = DataAccess.get("Calendar", bySchedule).getRow("Calendar");
        if (cal != null) {
            return nextCalendarRun(cal, after);
        }
        Row per = DataAccess.get("Periodic", new Criteria(new Column("Periodic", "SCHEDULE_ID"), scheduleID, QueryConstants.EQUAL)).getRow("Periodic");
        return per != null ? nextPeriodicRun(per, after) : -1;
    }

    static long nextPeriodicRun(Row per, long after) {
        long start = millis(per.get("START_DATE"));
        Object end = per.get("END_DATE");
        Object period = per.get("TIME_PERIOD");
        long step = period == null ? 0 : ((Number) period).longValue() * unit((String) per.get("UNIT_OF_TIME"));
        long next;
        if (start > after) {
            next = start;
        } else if (step <= 0) {
            return -1;
        } else {
            next = start + ((after - start) / step + 1) * step;
        }
        return end != null && next > millis(end) ? -1 : next;
    }

    static long nextCalendarRun(Row cal, long after) {
        String freq = String.valueOf(cal.get("REPEAT_FREQUENCY")).toLowerCase();
        Object tod = cal.get("TIME_OF_DAY");
        long timeOfDay = tod == null ? 0 : ((Number) tod).longValue() * unit((String) cal.get("UNIT_OF_TIME"));
        Integer dayOfWeek = integer(cal.get("DAY_OF_WEEK"));
        Integer dateOfMonth = integer(cal.get("DATE_OF_MONTH"));
        Integer month = integer(cal.get("MONTH_OF_YEAR"));
        boolean reverse = Boolean.TRUE.equals(cal.get("USE_DATE_IN_REVERSE")) || "true".equalsIgnoreCase(String.valueOf(cal.get("USE_DATE_IN_REVERSE")));
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(after);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        // eight years cover every yearly date, 29 February included
        for (int i = 0; i < 366 * 8; i++, day.add(Calendar.DAY_OF_MONTH, 1)) {
            long time = day.getTimeInMillis() + timeOfDay;
            if (time > after && matches(freq, day, dayOfWeek, dateOfMonth, month, reverse)) {
                return time;
            }
        }
        return -1;
    }

    private static boolean matches(String freq, Calendar day, Integer dayOfWeek, Integer dateOfMonth, Integer month, boolean reverse) {
        int date = day.get(Calendar.DAY_OF_MONTH);
        if (reverse) {
            date = day.getActualMaximum(Calendar.DAY_OF_MONTH) - date + 1;
        }
        switch (freq) {
        case "daily":
            return true;
        case "weekly":
            return dayOfWeek == null || dayOfWeek == day.get(Calendar.DAY_OF_WEEK);
        case "monthly":
            return dateOfMonth == null ? dayOfWeek == null || dayOfWeek == day.get(Calendar.DAY_OF_WEEK) : dateOfMonth == date;
        case "yearly":
            return (month == null || month == day.get(Calendar.MONTH)) && (dateOfMonth == null || dateOfMonth == date);
        default:
            return false;
        }
    }

    private static long unit(String unit) {
        if (unit == null) {
            return 1000L;
        }
        switch (unit.toLowerCase()) {
        case "minutes":
            return 60 * 1000L;
        case "hours":
            return 60 * 60 * 1000L;
        case "days":
            return 24 * 60 * 60 * 1000L;
        default:
            return 1000L;
        }
    }

    private static long millis(Object value) {
        return value instanceof Date ? ((Date) value).getTime() : ((Number) value).longValue();
    }

    private static Integer integer(Object value) {
        return value == null ? null : ((Number) value).intValue();
    }

    // ---- rows -------------------------------------------------------------------------------------------

    /** The schedule of that name stored last (an earlier one of the same name may be left from a deleted owner). */
    private static long scheduleId(String scheduleName) throws ScheduleException {
        try {
            long id = -1;
            for (Iterator it = DataAccess.get("Schedule", new Criteria(new Column("Schedule", "SCHEDULE_NAME"), scheduleName, QueryConstants.EQUAL))
                    .getRows("Schedule"); it.hasNext();) {
                id = Math.max(id, ((Number) ((Row) it.next()).get("SCHEDULE_ID")).longValue());
            }
            if (id < 0) {
                throw new ScheduleException("No schedule named " + scheduleName);
            }
            return id;
        } catch (DataAccessException e) {
            throw new ScheduleException("Cannot read schedule " + scheduleName, e);
        }
    }

    private static long templateId(String workFlowName) throws ScheduleException {
        try {
            Row template = WorkEngineUtil.getWorkFlowTemplate(workFlowName);
            if (template == null) {
                throw new ScheduleException("No workflow " + workFlowName + " in TaskEngine_Task");
            }
            return ((Number) template.get("TASK_ID")).longValue();
        } catch (DataAccessException e) {
            throw new ScheduleException("Cannot read workflow " + workFlowName, e);
        }
    }

    private static Criteria instanceCriteria(long instanceID) {
        return new Criteria(new Column("Task_Input", "INSTANCE_ID"), instanceID, QueryConstants.EQUAL);
    }

    private static Row taskInput(long instanceID) throws ScheduleException {
        try {
            return DataAccess.get("Task_Input", instanceCriteria(instanceID)).getRow("Task_Input");
        } catch (DataAccessException e) {
            throw new ScheduleException("Cannot read task input " + instanceID, e);
        }
    }

    private static List<Row> taskInputs(long scheduleID, long templateID) throws ScheduleException {
        try {
            Criteria c = new Criteria(new Column("Task_Input", "SCHEDULE_ID"), scheduleID, QueryConstants.EQUAL)
                    .and(new Criteria(new Column("Task_Input", "TASK_ID"), templateID, QueryConstants.EQUAL));
            List<Row> rows = new ArrayList<Row>();
            for (Iterator it = DataAccess.get("Task_Input", c).getRows("Task_Input"); it.hasNext();) {
                rows.add((Row) it.next());
            }
            return rows;
        } catch (DataAccessException e) {
            throw new ScheduleException("Cannot read the task inputs of schedule " + scheduleID, e);
        }
    }

    private static long instanceId(Row taskInput) {
        return ((Number) taskInput.get("INSTANCE_ID")).longValue();
    }

    private static int intValue(Row row, String column) {
        Object v = row == null ? null : row.get(column);
        return v == null ? -1 : ((Number) v).intValue();
    }
}
