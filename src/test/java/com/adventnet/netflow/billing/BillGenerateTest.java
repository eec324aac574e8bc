/*
 * Starts the background job server with its mail server and inserts router 9927 with interface
 * 992701 directly into the database. The first test saves a plan through the web page, fills the
 * plan's open bill table, and runs the NetFlowBilling workflow for the plan's schedule. It then
 * checks the stored cost, the closing of the bill, the new open bill, the mail, the bills page and
 * the PDF. The second test saves a plan through BillPlanConfig with an 80% alert and runs
 * BillingCruncher twice, expecting a single mail. removeRows clears the same names and ids before
 * and after, so a failed earlier run cannot leave plans in the way.
 */
package com.adventnet.netflow.billing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.netflow.alerting.BackgroundJobServer;
import com.adventnet.netflow.api.WebAppServer;
import com.adventnet.workengine.WorkEngine;
import com.adventnet.workengine.message.WorkFlowMessage;
import com.adventnet.workengine.service.WorkEngineServiceMBean;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jakarta.mail.internet.MimeMessage;
import javax.naming.InitialContext;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * A monthly bill plan as the bill plans page saves it (BillPlanConfig.addBillPlan), billed when its
 * NetFlowBilling workflow comes due: BillGenerate finds the plan of the schedule, BillTaskHandler crunches its
 * data, works out the cost of each device, writes it to the bill and mails the bill; the generated bills page
 * shows the bill and its PDF. The hourly BillingCruncher task mails the plans whose usage has reached their alert
 * percentage.
 */
class BillGenerateTest {

    private static final int ROUTER_ID = 9927;
    /**
     * Index 1 of the router: 9927 * 100 + 1 = 992701.
     */
    private static final int IF_ID = ROUTER_ID * 100 + 1;
    private static final String PLAN = "bill17";
    private static final String ALERT_PLAN = "bill17alert";
    /**
     * Taken from BackgroundJobServer, so mails that server sends land in these mailboxes.
     */
    private static GreenMail mail;

    @BeforeAll
    static void start() throws Exception {
        BackgroundJobServer.start();
        mail = BackgroundJobServer.mailServer();
        try (Connection c = RelationalAPI.getInstance().getConnection()) {
            removeRows(c);
            update(c, "insert into NetFlow_Router (ROUTER_ID, ROUTER_IP, ROUTER_DISPLAYNAME, ROUTER_DISABLED, SNMP_SUPPORTED, FLOW_TYPE)"
                    + " values (?, ?, ?, 0, 0, 0)", ROUTER_ID, "127.0.0.127", "billed router");
            // Both directions get a speed of 1,000,000.
            update(c, "insert into NetFlow_Interface (INTERFACE_ID, ROUTER_ID, INTERFACE_INDEX, SNMP_DESCRIPTION, SPEED, LINK_NAME, STATE, OUT_SPEED)"
                    + " values (?, ?, 1, 'if1', 1000000, 'billed-link', 0, 1000000)", IF_ID, ROUTER_ID);
        }
    }

    @AfterAll
    static void stop() throws Exception {
        if (mail != null) {
            mail.stop();
        }
        try (Connection c = RelationalAPI.getInstance().getConnection()) {
            removeRows(c);
        }
    }

    @BeforeEach
    void clearMails() throws Exception {
        mail.purgeEmailFromAllMailboxes();
    }

    @Test
    void billingRunOfAPlanSavedWithThePageDefaultsWritesTheCostMailsTheBillAndShowsIt() throws Exception {
        // the page's defaults: base 1 Mbps for 100, every further 1 Mbps for 10, monthly
        try (WebAppServer web = new WebAppServer("bill17")) {
            // Only these fields are filled; every other field keeps the page's default, as the
            // comment above describes.
            String page = web.submit("/jspui/addBillPlan.jsp", "planName", PLAN, "emailID", "billing@example.test", "interfaces", String.valueOf(IF_ID),
                    "costUnit", "USD").body();
            assertTrue(page.contains("Bill plan " + PLAN + " saved"), page);
            int planID = ((Number) queryOne("select PLAN_ID from BillPlan where PLAN_NAME = ?", PLAN)).intValue();
            // END_INDEX -1 marks the plan's open bill. The run must close this row and open a new
            // one.
            String table = (String) queryOne("select TABLE_NAME from BillMetaTable where PLAN_ID = ? and END_INDEX = -1", planID);
            long genDate = ((Number) queryOne("select GEN_DATE from BillMetaTable where PLAN_ID = ?", planID)).longValue();
            // the five-minute octets BillingCruncher writes: 1000 samples of 75000000 octets in (2 Mbps), none out
            try (Connection c = RelationalAPI.getInstance().getConnection(); Statement s = c.createStatement()) {
                // 75,000,000 octets * 8 / 300 s = 2,000,000 bit/s for each sample, 1000 samples at
                // five-minute steps back from now.
                s.executeUpdate("insert into " + table + " select now() - n * interval '5 minutes', 75000000, 0 from generate_series(1, 1000) n");
            }

            // the run the plan's schedule starts on its billing day
            long schedulerID = ((Number) queryOne("select SCHEDULERID from BillPlanSchedulerMap where PLAN_ID = ?", planID)).longValue();
            // The engine comes from the WorkEngineService looked up by name in JNDI.
            WorkEngine engine = ((WorkEngineServiceMBean) new InitialContext().lookup("WorkEngineService")).getWorkEngine("NetFlow");
            WorkFlowMessage msg = new WorkFlowMessage();
            engine.initWorkFlowMessage("NetFlowBilling", msg);
            // Setting the schedule id is what makes BillGenerate bill this plan rather than
            // another.
            msg.setScheduleID(schedulerID);
            engine.executeWorkFlow(msg);

            // 95th percentile of IN and OUT together 2 Mbps: 100 + (2000000 - 1000000) / 1000000 * 10
            assertEquals(110.0, ((Number) queryOne("select TOT_COST from BillMetaTable where TABLE_NAME = ?", table)).doubleValue(), 0.001);
            // Every sample is the same, so the percentile is exactly 2,000,000 bit/s.
            assertEquals(2000000L, ((Number) queryOne("select PERCENTILE from BillMetaTable where TABLE_NAME = ?", table)).longValue());
            // Closing the bill sets END_INDEX from -1 to the GEN_DATE read before the run.
            assertEquals(genDate, ((Number) queryOne("select END_INDEX from BillMetaTable where TABLE_NAME = ?", table)).longValue());
            String next = (String) queryOne("select TABLE_NAME from BillMetaTable where PLAN_ID = ? and END_INDEX = -1", planID);
            assertNotNull(next, "no bill opened for the next period");
            assertNotEquals(table, next);
            // The new bill table starts empty; the samples stay with the closed bill.
            assertEquals(0L, ((Number) queryOne("select count(*) from " + next)).longValue());

            // Waits up to 10 s, since the mail is sent apart from the workflow call.
            assertTrue(mail.waitForIncomingEmail(10000, 1), "no bill mail");
            MimeMessage bill = mail.getReceivedMessages()[0];
            assertEquals("billing@example.test", bill.getAllRecipients()[0].toString());
            String body = GreenMailUtil.getBody(bill);
            assertTrue(body.contains("billed-link") && body.contains("110.00 USD"), body);

            // the bill on the generated bills page, and its PDF
            page = web.send("/jspui/bills.jsp?tableName=" + table, null).body();
            // This page body is not whitespace-collapsed, so the heading keeps its line break.
            assertTrue(page.contains("<h4 id=\"bill\">" + PLAN + ": billed router(billed-link),\n 95th percentile 2.0 Mbps, cost 110.00</h4>"), page);
            Matcher pdfLink = Pattern.compile("href=\"\\.\\./(servlet/BillingPDFServlet[^\"]+)\"").matcher(page);
            assertTrue(pdfLink.find(), page);
            // The link is HTML-escaped, so &amp; is restored before the request.
            byte[] pdf = web.send("/" + pdfLink.group(1).replace("&amp;", "&"), null, HttpResponse.BodyHandlers.ofByteArray()).body();
            String text = new PdfTextExtractor(new PdfReader(pdf)).getTextFromPage(1);
            assertTrue(text.contains(":" + PLAN) && text.contains("billed router(billed-link) 2.0 Mbps USD 110.00"), text);
        }
    }

    @Test
    void hourlyCrunchMailsAPlanOverItsAlertPercentageOnce() throws Exception {
        // 1 MB of downloads (51) for 100, alert at 80% of it, set as the plan's modify page sets it
        Vector interfaces = new Vector();
        interfaces.add(String.valueOf(IF_ID));
        BillPlanConfig config = new BillPlanConfig();
        config.addBillPlan(new BillPlanBean(ALERT_PLAN, "volume", new CostDetailsBean(1000000, 100.0, 1000000, 10.0, 51), BillPlanConstants.MONTHLY,
                1, 0, interfaces, new Vector(), "USD", "usage@example.test"));
        int planID = ((Number) queryOne("select PLAN_ID from BillPlan where PLAN_NAME = ?", ALERT_PLAN)).intValue();
        // The bean read back does not carry its id, so it is set before updateAlertandEmailValues
        // needs it.
        BillPlanBean plan = (BillPlanBean) config.getBillPlanList(planID).get(planID);
        plan.setplanID(planID);
        new BillPlanModify().updateAlertandEmailValues(plan, 80);
        String table = (String) queryOne("select TABLE_NAME from BillMetaTable where PLAN_ID = ? and END_INDEX = -1", planID);
        try (Connection c = RelationalAPI.getInstance().getConnection(); Statement s = c.createStatement()) {
            // Three samples of 300,000 octets in and 50,000 out. The 90% the mail must show
            // matches 3 * 300,000 = 900,000 against 1,000,000, above the 80% alert.
            s.executeUpdate("insert into " + table + " select now() - n * interval '5 minutes', 300000, 50000 from generate_series(1, 3) n");
        }

        WorkEngine engine = ((WorkEngineServiceMBean) new InitialContext().lookup("WorkEngineService")).getWorkEngine("NetFlow");
        // A second crunch runs with the same data, and it must not mail the plan a second time.
        for (int run = 0; run < 2; run++) {
            WorkFlowMessage msg = new WorkFlowMessage();
            engine.initWorkFlowMessage("BillingCruncher", msg);
            engine.executeWorkFlow(msg);
        }

        assertTrue(mail.waitForIncomingEmail(10000, 1), "no usage alert");
        // Leaves time for a second mail to arrive before the count is checked.
        Thread.sleep(1000);
        assertEquals(1, mail.getReceivedMessages().length, "the alert is mailed again");
        MimeMessage alert = mail.getReceivedMessages()[0];
        assertEquals("usage@example.test", alert.getAllRecipients()[0].toString());
        String body = GreenMailUtil.getBody(alert);
        assertTrue(body.contains("billed-link") && body.contains("90%"), body);
    }

    /**
     * Deletes the plans through deleteBillPlan, then any schedule rows still named after a plan.
     * Task_Input and Calendar go before Schedule, because their subquery reads Schedule.
     */
    private static void removeRows(Connection c) throws Exception {
        for (String name : new String[] {PLAN, ALERT_PLAN}) {
            try (PreparedStatement ps = c.prepareStatement("select PLAN_ID from BillPlan where PLAN_NAME = ?")) {
                ps.setString(1, name);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        new BillPlanConfig().deleteBillPlan(rs.getInt(1));
                    }
                }
            }
            for (String t : new String[] {"Task_Input", "Calendar", "Schedule"}) {
                update(c, "delete from " + t + " where SCHEDULE_ID in (select SCHEDULE_ID from Schedule where SCHEDULE_NAME = ?)", name);
            }
        }
        // Interfaces go before their router.
        update(c, "delete from NetFlow_Interface where ROUTER_ID = ?", ROUTER_ID);
        update(c, "delete from NetFlow_Router where ROUTER_ID = ?", ROUTER_ID);
    }

    private static void update(Connection c, String sql, Object... args) throws Exception {
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                // JDBC parameters are numbered from 1.
                ps.setObject(i + 1, args[i]);
            }
            ps.executeUpdate();
        }
    }

    /**
     * Opens its own connection and returns the first column of the first row, or null when no row
     * matches.
     */
    private static Object queryOne(String sql, Object... args) throws Exception {
        try (Connection c = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getObject(1) : null;
            }
        }
    }
}
