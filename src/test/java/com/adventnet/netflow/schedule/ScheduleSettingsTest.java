/*
 * Exercises the report schedule flow through ScheduleUtil and ScheduleConfig against the program
 * database and a WorkEngineService that setUp binds in JNDI. A daily bean is saved, read back by
 * name through ScheduleConfig, disabled and deleted. At each step workEngineState checks the admin
 * status of the linked work-engine schedules and their task inputs. An hourly bean must not be
 * saved at all. tearDown deletes the Task_Input, Periodic and Schedule rows before
 * ScheduleDetails, for both names.
 */
package com.adventnet.netflow.schedule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.workengine.service.WorkEngineService;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.naming.InitialContext;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The report schedule page (addSchedule.jsp): a daily schedule saved by ScheduleUtil on the work engine, read
 * back by ScheduleConfig, disabled and deleted.
 */
class ScheduleSettingsTest {

    /**
     * Name shared by the saved schedule, its lookup and its report folder.
     */
    private static final String NAME = "settings919 daily";

    @BeforeAll
    static void setUp() throws Exception {
        System.setProperty("dbType", "postgres"); // as the server start sets them from the database settings
        NetFlowUtil.setDBParameters("postgres");
        if (NetFlowUtil.Localevalue == null) {
            NetFlowUtil.Localevalue = "en";
        }
        new InitialContext().rebind("WorkEngineService", new WorkEngineService()); // as Starter binds it
    }

    @AfterAll
    static void tearDown() throws Exception {
        try (Connection c = RelationalAPI.getInstance().getConnection(); Statement s = c.createStatement()) {
            // Subquery selecting the work-engine schedule ids for either name. The Task_Input and
            // Periodic rows are deleted before the Schedule rows.
            String schedules = "(select SCHEDULE_ID from Schedule where SCHEDULE_NAME in ('" + NAME + "', 'settings919 hourly'))";
            s.execute("delete from Task_Input where SCHEDULE_ID in " + schedules);
            s.execute("delete from Periodic where SCHEDULE_ID in " + schedules);
            s.execute("delete from Schedule where SCHEDULE_ID in " + schedules);
            s.execute("delete from ScheduleDetails where SCHEDULE_NAME in ('" + NAME + "', 'settings919 hourly')");
        }
    }

    /**
     * Builds a bean with report type traffic, a generation time set to (3, 17, 0, UTC) and one
     * source device, 9201. Only the name and the repeat vary between tests.
     */
    private static ScheduleBean bean(String name, String when) {
        ScheduleBean bean = new ScheduleBean(name, "top talkers", "interface", when, "noc@example.test");
        bean.setReportType("traffic");
        bean.setRepGenTime(3, 17, 0, "UTC");
        Vector devices = new Vector();
        devices.add("9201");
        bean.setSource(devices);
        return bean;
    }

    /**
     * Scans every bean that ScheduleConfig returns for -1 and gives the one with this name. It
     * returns null when none matches, as after deletion.
     */
    private static ScheduleBean stored(String name) {
        for (Object o : new ScheduleConfig().getScheduleBeans(-1)) {
            if (name.equals(((ScheduleBean) o).getScheduleName())) {
                return (ScheduleBean) o;
            }
        }
        return null;
    }

    @Test
    void aDailyScheduleIsSavedDisabledAndDeleted() throws Exception {
        new ScheduleUtil().execute(bean(NAME, "daily"));

        ScheduleBean saved = stored(NAME);
        assertEquals("daily", saved.getReportSchedule());
        assertEquals("traffic", saved.getReportType());
        assertEquals(List.of("9201"), saved.getSource());
        assertEquals(0, saved.getStatus());
        // After saving, there is one work-engine schedule with status null and a task input of 3,
        // giving the single entry "null 3".
        assertEquals(List.of("null 3"), workEngineState(saved.getScheduleID()), "one schedule, its task input enabled");

        // Disabling moves the bean's status from 0 to 1, and the work-engine pair to Disabled and
        // 4.
        new ScheduleUtil().enableDisable(saved.getScheduleID(), "Disable");
        assertEquals(1, stored(NAME).getStatus());
        assertEquals(List.of("Disabled 4"), workEngineState(saved.getScheduleID()));

        File reports = new File(System.getProperty("server.home"), "reports/" + NAME + "/20260101000000_20260102000000_UTC");
        reports.mkdirs(); // a run's folder, as SchHandler makes it
        // Passing true removes the report folder with the schedule. The check is on the parent,
        // reports/NAME, not only on the run folder.
        new ScheduleUtil().deleteScheduler(saved.getScheduleID(), true);
        assertEquals(null, stored(NAME));
        assertFalse(reports.getParentFile().exists(), "the schedule's report folder is left");
    }

    @Test
    void anUnknownRepeatIsNotSaved() throws Exception {
        // execute does not save a repeat of hourly, so nothing is found by that name.
        new ScheduleUtil().execute(bean("settings919 hourly", "hourly"));

        assertEquals(null, stored("settings919 hourly"));
    }

    /** The admin status of the schedule's work engine schedules and of their task inputs. */
    private static List<String> workEngineState(long scheduleID) throws Exception {
        // Each row pairs a work-engine schedule mapped from scheduleID with one of its task
        // inputs, as "status taskStatus". A null status prints as null.
        List<String> state = new ArrayList<>();
        try (Connection c = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = c.prepareStatement(
                "select s.ADMIN_STATUS, t.ADMIN_STATUS from SchToSchedulerMap m join Schedule s on s.SCHEDULE_ID = m.SCHEDULERID"
                        + " join Task_Input t on t.SCHEDULE_ID = s.SCHEDULE_ID where m.SCHEDULEID = ?")) {
            ps.setLong(1, scheduleID);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                state.add(rs.getString(1) + " " + rs.getInt(2));
            }
        }
        return state;
    }
}
