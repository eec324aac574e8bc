/*
 * Keeps one schedule for module ID 3 in the schedule framework, along with its trigger text in
 * ScheduleSPTask and two upgrade settings in ScheduleSPSettings. At start-up,
 * insertSPUpgradeScheduleTime creates a daily 22:00 schedule, but only when no NGBaseSchedule row
 * for module 3 exists yet. addScheduleTask registers that schedule, inserts its ScheduleSPTask
 * row, starts it, and then fills in its description. updateScheduleSPSettings rewrites both
 * settings rows and reschedules the existing schedule, which it finds through getScheduleTask. All
 * callers share the single instance returned by getInstance.
 */
package com.calvodex.opmanager.server.servicepack;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.me.opmanager.server.NoDataFoundException;
import com.adventnet.me.opmanager.server.ng.schedule.Schedule;
import com.adventnet.me.opmanager.server.ng.schedule.ScheduleHandler;
import com.adventnet.me.opmanager.server.ng.schedule.ScheduleTaskInput;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.opmanager.server.info.OpManagerInfoFetcher;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class SPSchedulerUtil {

    /**
     * Created lazily; getInstance is synchronized, so concurrent first calls still produce exactly
     * one instance.
     */
    private static SPSchedulerUtil handler = null;

    public static synchronized SPSchedulerUtil getInstance() {
        if (handler == null) {
            handler = new SPSchedulerUtil();
        }
        return handler;
    }

    private SPSchedulerUtil() {
    }

    /**
     * The default start date is today's date in yyyy-MM-dd form, the time is 22:00, and schedType
     * is passed as the string "2". If the lookup fails and returns null, calling isEmpty throws,
     * the catch below logs it, and no schedule is added.
     */
    public void insertSPUpgradeScheduleTime() {
        String language = NmsUtil.language;
        Map schedMap = new HashMap();
        DataObject dObj = null;
        try {
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date date = new Date();
            schedMap.put("dailyStartDate", dateFormat.format(date));
            schedMap.put("dailyHour", "22");
            schedMap.put("dailyMin", "00");
            schedMap.put("schedType", String.valueOf(2));

            dObj = getNGBaseScheduleDetails();
            // Adding only when no row exists keeps repeated server starts from creating a second
            // schedule for module 3.
            if (dObj.isEmpty()) {
                addScheduleTask(schedMap);
            }
        } catch (Exception ex) {
            SPLogger.printErr(1, "Exception occured for insert upgrade schedule time at the time of server start :: SchedMap = " + schedMap + " DataObject = "+dObj, ex);
        }
    }
    
    /**
     * Selects every column of the NGBaseSchedule rows whose MODULEID is 3. On failure it logs and
     * returns null instead of throwing, so callers must handle a null result.
     */
    public DataObject getNGBaseScheduleDetails() {
        SelectQuery sq = null;
        try {
            sq = new SelectQueryImpl(new Table("NGBaseSchedule"));
            sq.addSelectColumn(new Column("NGBaseSchedule","*"));
            sq.setCriteria(new Criteria(new Column("NGBaseSchedule","MODULEID"),3,0));
            return DataAccess.get(sq);
        }
        catch (Exception ex) {
            SPLogger.printErr(1, "Exception occured for getting ngbaseschedule details = ModuleID :: 3", ex);
        }
        return null;
    }

    /**
     * The order of steps matters. addSchedule supplies the sched_id, and the ScheduleSPTask row is
     * inserted with an empty TRIGGERDESCRIPTION before updateScheduleDescription runs. That method
     * only updates rows, so without this insert there would be no row to receive the text. Any
     * failure is logged and not rethrown.
     */
    private void addScheduleTask(Map schedMap) {
        try {
            ScheduleTaskInput taskInput = ScheduleHandler.getInstance().addSchedule(schedMap, 3);
            DataObject dobj = DataAccess.constructDataObject();
            Row row = new Row("ScheduleSPTask");
            row.set("SCHEDULEID", taskInput.sched_id);
            row.set("TRIGGERDESCRIPTION", "");
            dobj.addRow(row);
            DataAccess.add(dobj);
            taskInput.getSchedule().scheduleTask(taskInput);
            updateScheduleDescription(taskInput);
        } catch (Exception x) {
            SPLogger.printErr(1, "Exception occured for adding schedule task == " + schedMap, x);
        }
    }

    /**
     * Picks a localized trigger description from the schedule's SCHED_STATUS and its kind, then
     * writes it into the ScheduleSPTask row for sched_id. The NGBaseSchedule row is read from
     * taskInput.metaData by matching ID against sched_id.
     */
    public void updateScheduleDescription(ScheduleTaskInput taskInput) throws DataAccessException, NoDataFoundException {
        Schedule schedule = taskInput.getSchedule();
        String triggerDesc = NmsUtil.GetString("webclient.general.notavailable");
        Row ngBaseRow = (Row) taskInput.metaData.getRows("NGBaseSchedule",new Criteria(new Column("NGBaseSchedule","ID"),taskInput.sched_id,0)).next();
        // This value is unboxed by the switch, so a null SCHED_STATUS would throw a
        // NullPointerException.
        Integer schedStatus = (Integer) ngBaseRow.get("SCHED_STATUS");
        
        // Status 2 picks the "paused" message keys and status 3 the "completed" keys; any other
        // status computes the next run. A schedule whose toString is "Once" gets one-time wording.
        // For any other kind, toString becomes the key suffix: a toString of "Daily" looks up
        // webclient.general.Daily.
        switch (schedStatus) {
            case 2:
                if(schedule.toString().equals("Once")) {
                    triggerDesc = NmsUtil.GetString("webclient.general.schedoncepaused");
                }
                else {
                    triggerDesc = MessageFormat.format(NmsUtil.GetString("webclient.general.schedulepaused"), schedule);
                }
                break;
            case 3:
                if(schedule.toString().equals("Once")) {
                    Date lastExecTime = (Date) ngBaseRow.get("LASTEXECUTIONTIME");
                    // Without a recorded last execution time, the message that omits the time is
                    // used.
                    if(lastExecTime != null) {
                        String time = ReportUtil.getInstance().formatDefaultTime(lastExecTime);
                        triggerDesc = MessageFormat.format(NmsUtil.GetString("webclient.general.schedoncecompletedat"), time);
                    }
                    else {
                        triggerDesc = NmsUtil.GetString("webclient.general.schedoncecompleted");
                    }
                }
                else {
                    triggerDesc = MessageFormat.format(NmsUtil.GetString("webclient.general.schedulecompleted"), NmsUtil.GetString("webclient.general."+schedule));
                }
                break;
            default:
                // If getNextSchedule throws NoDataFoundException, triggerDesc keeps its "not
                // available" text, and the update below still runs.
                try {
                    Date nextRunDate = schedule.getNextSchedule(taskInput);
                    String nextRun = ReportUtil.getInstance().formatDefaultTime(nextRunDate);
                    if(schedule.toString().equals("Once")) {
                        // A next run strictly after now gives the "scheduled once at" text; a time
                        // equal to or before now gives the "missed at" text.
                        if(nextRunDate.compareTo(new Date()) > 0) {
                            triggerDesc = MessageFormat.format(NmsUtil.GetString("webclient.general.scheduledonceat"), nextRun);
                        }
                        else {
                            triggerDesc = MessageFormat.format(NmsUtil.GetString("webclient.general.schedoncemissedat"), nextRun);
                        }
                    }
                    else {
                        triggerDesc = MessageFormat.format(NmsUtil.GetString("webclient.general.schednextruntat"), NmsUtil.GetString("webclient.general."+schedule), nextRun);
                    }
                    
                } catch (NoDataFoundException nde) {
                    nde.printStackTrace();

                }
        }
        UpdateQuery updateQuery = new UpdateQueryImpl("ScheduleSPTask");
        updateQuery.setCriteria(new Criteria(new Column("ScheduleSPTask", "SCHEDULEID"), taskInput.sched_id, 0, true));
        updateQuery.setUpdateColumn("TRIGGERDESCRIPTION", triggerDesc);
        DataAccess.update(updateQuery);
    }

    /**
     * Sets PROPVAL on the ScheduleSPSettings row named propName. It returns true as soon as the
     * update call returns without an exception, because the number of matched rows is not checked.
     */
    public boolean disableScheduleUpgrade(String propName, String propValue) {
        boolean isDisabled = false;
        try {
            UpdateQuery updateQuery = new UpdateQueryImpl("ScheduleSPSettings");
            updateQuery.setCriteria(new Criteria(new Column("ScheduleSPSettings", "PROPNAME"), propName, 0, true));
            updateQuery.setUpdateColumn("PROPVAL", propValue);
            DataAccess.update(updateQuery);
            isDisabled = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isDisabled;
    }

    /**
     * Deletes every settings row (null criteria), then inserts exactly two rows, MAIL_NOTIFICATION
     * and SCHEDULE_UPGRADE, so any other setting names are lost. The caller's schedMap is modified
     * by adding schedID. An exception at any step skips all the steps after it and is only
     * printed.
     */
    public void updateScheduleSPSettings(String mailNotify, String schedUpgrade, Map schedMap) {
        try {
            DataAccess.delete("ScheduleSPSettings", (Criteria) null);
            DataObject dobj = DataAccess.constructDataObject();
            Row row = new Row("ScheduleSPSettings");
            row.set("PROPNAME", "MAIL_NOTIFICATION");
            row.set("PROPVAL", mailNotify);
            dobj.addRow(row);
            row = new Row("ScheduleSPSettings");
            row.set("PROPNAME", "SCHEDULE_UPGRADE");
            row.set("PROPVAL", schedUpgrade);
            dobj.addRow(row);
            DataAccess.add(dobj);

            // Only the exact string "true" clears the alert. A failure while clearing it is caught
            // here, so rescheduling still goes ahead.
            if (schedUpgrade.equals("true")) {
                try {
                    OpManagerInfoFetcher.getInstance().removeInstantAlert("AUTO_UPGRADE_DISCARDED");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // When no module-3 schedule exists, -1 is passed to updateSchedule as the schedID.
            Long schedID = getScheduleTask();
            schedMap.put("schedID", schedID);
            ScheduleTaskInput taskInput = ScheduleHandler.getInstance().updateSchedule(schedMap);
            taskInput.getSchedule().scheduleTask(taskInput);
            updateScheduleDescription(taskInput);
        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    /**
     * Returns the ID of the NGBaseSchedule row for module 3, or -1 when none exists. Both branches
     * of the conditional are promoted to long, so the result is boxed as a Long.
     */
    public Long getScheduleTask() throws Exception {
        DataObject taskDO = DataAccess.get("NGBaseSchedule", new Criteria(new Column("NGBaseSchedule", "MODULEID"), 3, 0));
        return (!taskDO.isEmpty()) ? (Long) taskDO.getRow("NGBaseSchedule").get("ID") : -1;
    }

    public Map getScheduleDetails(Long schedID) throws Exception {
        return ScheduleHandler.getInstance().getScheduledDetails(schedID);
    }

    /**
     * Each settings row becomes its own single-entry Properties, so two rows give a list of two
     * Properties objects rather than one merged set.
     */
    public List getScheduleSPSettings() throws Exception {
        List list = new ArrayList();
        DataObject schedDO = DataAccess.get("ScheduleSPSettings", (Criteria) null);
        Iterator<Row> itr = schedDO.getRows("ScheduleSPSettings");
        while (itr.hasNext()) {
            Row row = itr.next();
            Properties props = new Properties();
            props.setProperty((String) row.get("PROPNAME"), (String) row.get("PROPVAL"));
            list.add(props);
        }
        return list;
    }
    
    /**
     * Boolean.valueOf gives true only for "true" in any letter case. A missing row, a null value,
     * or any other text gives false.
     */
    public boolean isUpgradeEnable() throws Exception {
        Row schedRow = DataAccess.get("ScheduleSPSettings", new Criteria(new Column("ScheduleSPSettings", "PROPNAME"), "SCHEDULE_UPGRADE", 0)).getRow("ScheduleSPSettings");
        if(schedRow != null) {
            return Boolean.valueOf((String) schedRow.get("PROPVAL"));
        }
        return false;
    }
    
    /**
     * Follows the same rule as isUpgradeEnable, applied to the MAIL_NOTIFICATION row.
     */
    public boolean isMailNotifyEnable() throws Exception {
        Row schedRow = DataAccess.get("ScheduleSPSettings", new Criteria(new Column("ScheduleSPSettings", "PROPNAME"), "MAIL_NOTIFICATION", 0)).getRow("ScheduleSPSettings");
        if(schedRow != null) {
            return Boolean.valueOf((String) schedRow.get("PROPVAL"));
        }
        return false;
    }

}
