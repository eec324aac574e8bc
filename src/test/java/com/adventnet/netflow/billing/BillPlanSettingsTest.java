/*
 * Sets the database type, the locale and a WorkEngineService bound in JNDI, so BillPlanConfig can
 * save plans and schedule them outside the server. The first test saves a monthly plan, checks the
 * name check, the stored values and the billing schedule, and adds a device. It then checks that
 * repeating an enable or a disable leaves the task status alone. The second test shares device
 * 9303 between two plans and takes it out of one. tearDown removes every plan and schedule whose
 * name starts with "settings919 ", which covers the names both tests use.
 */
package com.adventnet.netflow.billing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.workengine.service.WorkEngineService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.naming.InitialContext;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The bill plan page (addBillPlan.jsp): a monthly plan saved by BillPlanConfig with its billing schedule, its
 * name then taken, a device added by BillPlanModify.
 */
class BillPlanSettingsTest {

    /**
     * The "settings919 " prefix is what tearDown matches on.
     */
    private static final String NAME = "settings919 transit";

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
            // deleteBillPlan runs for each plan id found; the remaining schedule rows are deleted
            // afterwards.
            ResultSet rs = s.executeQuery("select PLAN_ID from BillPlan where PLAN_NAME like 'settings919 %'");
            while (rs.next()) {
                new BillPlanConfig().deleteBillPlan(rs.getInt(1));
            }
            String schedules = "(select SCHEDULE_ID from Schedule where SCHEDULE_NAME like 'settings919 %')";
            // Task_Input and Calendar rows go before the Schedule rows their subquery reads.
            s.execute("delete from Task_Input where SCHEDULE_ID in " + schedules);
            s.execute("delete from Calendar where SCHEDULE_ID in " + schedules);
            s.execute("delete from Schedule where SCHEDULE_ID in " + schedules);
        }
    }

    @Test
    void aMonthlyPlanIsSavedScheduledAndGetsADevice() throws Exception {
        // The name must be free before saving; tearDown keeps that true from one run to the next.
        assertFalse(new BillingUtil().doesBillPlanNameExists(NAME));
        Vector interfaces = new Vector(List.of("9301"));
        BillPlanBean bp = new BillPlanBean(NAME, "upstream link", new CostDetailsBean(10000000L, 500.0, 1000000L, 40.0, 95), BillPlanConstants.MONTHLY,
                5, 0, interfaces, new Vector(), "$", "billing@example.test");
        new BillPlanConfig().addBillPlan(bp);

        assertTrue(new BillingUtil().doesBillPlanNameExists(NAME), "the page refuses the name from now on");
        Map.Entry plan = null;
        // getBillPlanList(-1) gives every plan keyed by id, so the saved plan is found by name.
        for (Object e : new BillPlanConfig().getBillPlanList(-1).entrySet()) {
            if (NAME.equals(((BillPlanBean) ((Map.Entry) e).getValue()).getplanName())) {
                plan = (Map.Entry) e;
            }
        }
        int planID = (Integer) plan.getKey();
        BillPlanBean stored = (BillPlanBean) plan.getValue();
        assertEquals(List.of("9301"), stored.getifIDColl());
        assertEquals(10000000L, stored.getCostDetailsBean().getbaseSpeed());
        assertEquals(95, stored.getCostDetailsBean().getpercentile());
        try (Connection c = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = c.prepareStatement(
                "select cal.REPEAT_FREQUENCY, cal.DATE_OF_MONTH, t.TASK_NAME from BillPlanSchedulerMap m join Calendar cal on cal.SCHEDULE_ID = m.SCHEDULERID"
                        + " join Task_Input i on i.SCHEDULE_ID = m.SCHEDULERID join TaskEngine_Task t on t.TASK_ID = i.TASK_ID where m.PLAN_ID = ?")) {
            ps.setInt(1, planID);
            ResultSet rs = ps.executeQuery();
            assertTrue(rs.next());
            // The 5 given to the bean becomes the calendar's date of the month, and the plan's
            // task is NetFlowBilling.
            assertEquals("monthly 5 NetFlowBilling", rs.getString(1) + " " + rs.getInt(2) + " " + rs.getString(3));
            // A plan has exactly one scheduled task.
            assertFalse(rs.next());
        }

        stored.setplanID(planID);
        new BillPlanModify().updateBillPlan(stored, null, new Vector(List.of("9302")), 10);
        assertEquals(List.of("9301", "9302"), ((BillPlanBean) new BillPlanConfig().getBillPlanList(planID).get(planID)).getifIDColl());

        // enabling an enabled plan, or disabling a disabled one, leaves its task as it is
        int enabled = taskStatus(planID);
        new BillPlanConfig().enableDisableBillPlan(planID, "Enabled");
        assertEquals(enabled, taskStatus(planID));
        new BillPlanConfig().enableDisableBillPlan(planID, "Disabled");
        int disabled = taskStatus(planID);
        // Disabling must change the status, otherwise the equality checks around it would prove
        // nothing.
        assertTrue(disabled != enabled);
        new BillPlanConfig().enableDisableBillPlan(planID, "Disabled");
        assertEquals(disabled, taskStatus(planID));
    }

    /**
     * Expects the plan to have a scheduled task, and returns the ADMIN_STATUS of the first row.
     */
    private static int taskStatus(int planID) throws Exception {
        try (Connection c = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = c.prepareStatement(
                "select i.ADMIN_STATUS from BillPlanSchedulerMap m join Task_Input i on i.SCHEDULE_ID = m.SCHEDULERID where m.PLAN_ID = ?")) {
            ps.setInt(1, planID);
            ResultSet rs = ps.executeQuery();
            assertTrue(rs.next());
            return rs.getInt(1);
        }
    }

    @Test
    void aDeviceTakenOutOfOnePlanStaysInTheOtherPlansItBelongsTo() throws Exception {
        int[] ids = new int[2];
        BillPlanBean[] plans = new BillPlanBean[2];
        for (int i = 0; i < 2; i++) {
            String name = "settings919 shared" + i;
            new BillPlanConfig().addBillPlan(new BillPlanBean(name, "shared link", new CostDetailsBean(10000000L, 500.0, 1000000L, 40.0, 95),
                    BillPlanConstants.MONTHLY, 5, 0, new Vector(List.of("9303")), new Vector(), "$", "billing@example.test"));
            for (Object e : new BillPlanConfig().getBillPlanList(-1).entrySet()) {
                if (name.equals(((BillPlanBean) ((Map.Entry) e).getValue()).getplanName())) {
                    ids[i] = (Integer) ((Map.Entry) e).getKey();
                    plans[i] = (BillPlanBean) ((Map.Entry) e).getValue();
                    plans[i].setplanID(ids[i]);
                }
            }
        }
        // Only the second plan gets an alert, so its BillAlertMap row for 9303 is the one that
        // must survive.
        new BillPlanModify().updateAlertandEmailValues(plans[1], 80);

        // Removes 9303 from the first plan and adds nothing.
        new BillPlanModify().updateBillPlan(plans[0], new Vector(List.of("9303")), null, 10);

        assertEquals(List.of(), ((BillPlanBean) new BillPlanConfig().getBillPlanList(ids[0]).get(ids[0])).getifIDColl());
        assertEquals(List.of("9303"), ((BillPlanBean) new BillPlanConfig().getBillPlanList(ids[1]).get(ids[1])).getifIDColl());
        try (Connection c = RelationalAPI.getInstance().getConnection();
                PreparedStatement ps = c.prepareStatement("select count(*) from BillAlertMap where PLAN_ID = ? and DEVICE_ID = 9303")) {
            ps.setInt(1, ids[1]);
            ResultSet rs = ps.executeQuery();
            rs.next();
            // Removing the device from the first plan must not delete the second plan's alert row
            // for it.
            assertEquals(1, rs.getInt(1), "the other plan still alerts for the device");
        }
    }
}
