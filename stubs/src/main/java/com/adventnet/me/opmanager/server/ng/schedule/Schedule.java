// Stand-in for the monitoring host's Schedule: when a stored schedule runs (schedType 1 once at
// onceDate/onceHour/onceMin, 2 daily at dailyHour:dailyMin from dailyStartDate, 3 weekly on weekDay 1-7 =
// Sunday..Saturday at the daily time) and the timer that runs its task, recording each run in
// NGBaseSchedule.LASTEXECUTIONTIME (a once schedule then gets SCHED_STATUS 3, completed).
package com.adventnet.me.opmanager.server.ng.schedule;

import com.adventnet.me.opmanager.server.NoDataFoundException;
import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Schedule {

    private static final Logger LOGGER = Logger.getLogger(Schedule.class.getName());
    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "NGSchedule");
        t.setDaemon(true);
        return t;
    });

    private final int type;
    private final int hour;
    private final int minute;
    private final int weekDay;
    private final Date start;
    private volatile ScheduledFuture<?> pending;

    public Schedule(Map schedMap) {
        type = Integer.parseInt(String.valueOf(schedMap.getOrDefault("schedType", "2")).trim());
        String h = type == 1 ? "onceHour" : "dailyHour";
        String m = type == 1 ? "onceMin" : "dailyMin";
        hour = Integer.parseInt(String.valueOf(schedMap.getOrDefault(h, "0")).trim());
        minute = Integer.parseInt(String.valueOf(schedMap.getOrDefault(m, "0")).trim());
        weekDay = Integer.parseInt(String.valueOf(schedMap.getOrDefault("weekDay", "1")).trim());
        Object d = schedMap.get(type == 1 ? "onceDate" : "dailyStartDate");
        Date s = new Date();
        if (d != null) {
            try {
                s = new SimpleDateFormat("yyyy-MM-dd").parse(d.toString());
            } catch (ParseException e) {
                LOGGER.warning("Bad schedule date " + d + ", starting today");
            }
        }
        start = s;
    }

    public String toString() {
        return type == 1 ? "Once" : type == 3 ? "Weekly" : "Daily";
    }

    public Date getNextSchedule(ScheduleTaskInput taskInput) throws NoDataFoundException {
        Calendar c = Calendar.getInstance();
        c.setTime(start);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (type == 1) {
            return c.getTime();
        }
        long now = System.currentTimeMillis();
        while (c.getTimeInMillis() <= now || (type == 3 && c.get(Calendar.DAY_OF_WEEK) != weekDay)) {
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return c.getTime();
    }

    /** Sets the timer for the next run (a once schedule in the past does not run). */
    public void scheduleTask(final ScheduleTaskInput taskInput) throws NoDataFoundException {
        cancel();
        final Date next = getNextSchedule(taskInput);
        long delay = next.getTime() - System.currentTimeMillis();
        if (delay < 0 || taskInput.getDataSource() == null) {
            return;
        }
        taskInput.getDataSource().initialize(taskInput);
        pending = TIMER.schedule(() -> run(taskInput), delay, TimeUnit.MILLISECONDS);
    }

    private void run(ScheduleTaskInput taskInput) {
        try {
            taskInput.getDataSource().executeTask(taskInput);
            OpManagerDBUtil.getInstance().update(type == 1 ? "UPDATE NGBaseSchedule SET LASTEXECUTIONTIME=?, SCHED_STATUS=3 WHERE ID=?"
                    : "UPDATE NGBaseSchedule SET LASTEXECUTIONTIME=? WHERE ID=?", new Timestamp(System.currentTimeMillis()), taskInput.sched_id);
            taskInput.getDataSource().notify(taskInput);
            if (type != 1) {
                scheduleTask(taskInput);
            }
        } catch (SQLException | NoDataFoundException | RuntimeException e) {
            LOGGER.log(Level.WARNING, "Scheduled task " + taskInput.sched_id + " failed", e);
        }
    }

    public void cancel() {
        ScheduledFuture<?> p = pending;
        if (p != null) {
            p.cancel(false);
        }
    }
}
