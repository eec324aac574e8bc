// Stand-in for the monitoring host's ScheduleHandler: stores schedules in NGBaseSchedule (ID, MODULEID,
// SCHEDTYPE, SCHEDHOUR, SCHEDMIN, WEEKDAY, STARTDATE, SCHED_STATUS 1 = active, LASTEXECUTIONTIME) and keeps
// their timers. The task of a module is the host's: module 3 is the service pack upgrade scheduler.
package com.adventnet.me.opmanager.server.ng.schedule;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ScheduleHandler {

    private static final ScheduleHandler INSTANCE = new ScheduleHandler();
    private static final Map<Integer, String> MODULE_TASKS = new HashMap<Integer, String>();

    static {
        MODULE_TASKS.put(3, "com.calvodex.opmanager.server.servicepack.SPScheduler");
    }

    private final Map<Long, Schedule> schedules = new ConcurrentHashMap<Long, Schedule>();

    public static ScheduleHandler getInstance() {
        return INSTANCE;
    }

    public ScheduleTaskInput addSchedule(Map schedMap, int moduleId) throws Exception {
        Schedule schedule = new Schedule(schedMap);
        Object id = OpManagerDBUtil.getInstance().queryValue("INSERT INTO NGBaseSchedule (MODULEID, SCHEDTYPE, SCHEDHOUR, SCHEDMIN,"
                + " WEEKDAY, STARTDATE, SCHED_STATUS) VALUES (?, ?, ?, ?, ?, ?, 1) RETURNING ID", moduleId, value(schedMap, "schedType"),
                value(schedMap, "dailyHour"), value(schedMap, "dailyMin"), value(schedMap, "weekDay"), value(schedMap, "dailyStartDate"));
        if (id == null) {
            throw new IllegalStateException("The schedule could not be stored");
        }
        return input(((Number) id).longValue(), moduleId, schedule);
    }

    public ScheduleTaskInput updateSchedule(Map schedMap) throws Exception {
        Long id = (Long) schedMap.get("schedID");
        Schedule schedule = new Schedule(schedMap);
        OpManagerDBUtil.getInstance().update("UPDATE NGBaseSchedule SET SCHEDTYPE=?, SCHEDHOUR=?, SCHEDMIN=?, WEEKDAY=?, STARTDATE=?,"
                + " SCHED_STATUS=1 WHERE ID=?", value(schedMap, "schedType"), value(schedMap, "dailyHour"), value(schedMap, "dailyMin"),
                value(schedMap, "weekDay"), value(schedMap, "dailyStartDate"), id);
        Object module = OpManagerDBUtil.getInstance().queryValue("SELECT MODULEID FROM NGBaseSchedule WHERE ID=?", id);
        return input(id, module == null ? -1 : ((Number) module).intValue(), schedule);
    }

    private static String value(Map m, String key) {
        Object v = m.get(key);
        return v == null ? null : v.toString();
    }

    private ScheduleTaskInput input(long id, int moduleId, Schedule schedule) throws Exception {
        Schedule old = schedules.put(id, schedule);
        if (old != null) {
            old.cancel();
        }
        DataObject meta = DataAccess.get("NGBaseSchedule", new Criteria(new Column("NGBaseSchedule", "ID"), id, QueryConstants.EQUAL));
        String task = MODULE_TASKS.get(moduleId);
        AbstractScheduleTaskDataSource source = task == null ? null
                : (AbstractScheduleTaskDataSource) Class.forName(task).getDeclaredConstructor().newInstance();
        return new ScheduleTaskInput(id, meta, schedule, source);
    }

    /** The stored schedule's columns by name. */
    public Map getScheduledDetails(Long id) throws Exception {
        Map details = new LinkedHashMap();
        Row row = DataAccess.get("NGBaseSchedule", new Criteria(new Column("NGBaseSchedule", "ID"), id, QueryConstants.EQUAL)).getRow("NGBaseSchedule");
        if (row != null) {
            for (Object c : row.getColumns()) {
                details.put(c, row.get(c.toString()));
            }
        }
        return details;
    }
}
