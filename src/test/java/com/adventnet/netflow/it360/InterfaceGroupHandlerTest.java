/*
 * Drives the interface-group servlet through a `WebAppServer` and checks the rows it leaves in the
 * program's PostgreSQL database. Each request is sent as a query string, and its reply is parsed
 * as `Properties` text. Each test calls `router()` to seed router 91881 with interfaces 91882 and
 * 91883. After the server starts it calls `initiateIDGen` before the first add, and it runs
 * `CLEAN` again in `finally`. Groups are found by the `-apmtest` name suffix. The assertions read
 * `BUSS_STATE` 0 as an active group and 1 as a replaced or deleted one.
 */
package com.adventnet.netflow.it360;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.netflow.api.WebAppServer;
import com.adventnet.netflow.dbutils.ToolRun;
import com.adventnet.netflow.flow.util.NetFlowUtil;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** Interface groups kept for the application monitoring host (APMIntegInterfaceGroupHandler): add, rename (with its sub-groups), delete. */
class InterfaceGroupHandlerTest {

    private static final String URL = "/servlet/APMIntegInterfaceGroupHandler";
    /**
     * Subquery for the id of every group whose name ends in `-apmtest`; it is embedded both in
     * `CLEAN` and in the mapping query of the first test.
     */
    private static final String GROUPS = "select BUSS_ID from BusinessView where BUSS_NAME like '%-apmtest'";
    /**
     * The mapping and `IDGen` deletes come before the `BusinessView` delete because their `GROUPS`
     * subquery reads `BusinessView`. In the other order they would match nothing. Interfaces are
     * deleted before their router.
     */
    private static final String[] CLEAN = {"delete from BussDeviceMap where BUSS_ID in (" + GROUPS + ")", "delete from IDGen where UNQ_ID in (" + GROUPS + ")",
        "delete from BusinessView where BUSS_NAME like '%-apmtest'", "delete from NetFlow_Interface where ROUTER_ID = 91881",
        "delete from NetFlow_Router where ROUTER_ID = 91881"};

    /**
     * The query string is appended unencoded, so test values stick to characters that need no
     * escaping. Each `key=value` line of the reply body becomes one property.
     */
    private static Properties send(WebAppServer web, String query) throws Exception {
        Properties reply = new Properties();
        reply.load(new StringReader(web.send(URL + "?" + query, null).body()));
        return reply;
    }

    /**
     * Joins the first two columns of each row as "a b;", so a row (12, 91882) gives "12 91882;"
     * and an empty result gives "". Every query passed in must select at least two columns.
     */
    private static String rows(String query) throws Exception {
        StringBuilder rows = new StringBuilder();
        try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/" + ToolRun.PROGRAM_DB, "postgres", "");
                Statement st = c.createStatement(); ResultSet rs = st.executeQuery(query)) {
            while (rs.next()) {
                rows.append(rs.getString(1)).append(' ').append(rs.getString(2)).append(';');
            }
        }
        return rows.toString();
    }

    /**
     * Cleans first so rows left by an aborted run cannot clash with the fixed ids. It then adds
     * two interfaces, ifIndex 3 and 4, of speed 1000000 each.
     */
    private static void router() throws Exception {
        ToolRun.sql(ToolRun.PROGRAM_DB, CLEAN);
        ToolRun.sql(ToolRun.PROGRAM_DB, "insert into NetFlow_Router (ROUTER_ID, ROUTER_IP, ROUTER_DISPLAYNAME) values (91881, '10.91.88.1', 'apm-edge')",
                "insert into NetFlow_Interface (INTERFACE_ID, ROUTER_ID, INTERFACE_INDEX, SPEED, OUT_SPEED, STATE) values (91882, 91881, 3, 1000000, 1000000, 0),"
                + " (91883, 91881, 4, 1000000, 1000000, 0)");
    }

    @Test
    void groupsAreAddedRenamedAndDeleted() throws Exception {
        router();
        try (WebAppServer web = new WebAppServer()) {
            NetFlowUtil.getInstance().initiateIDGen(); // the server start moves the id counters past the ids in use

            // Each `interface` value is display name, router IP and ifIndex; the parameter is
            // repeated once per interface.
            Properties r = send(web, "task=add&grpName=web-apmtest&interface=apm-edge,10.91.88.1,3&interface=apm-edge,10.91.88.1,4");
            assertEquals("SUCCESS IFGROUP_ADDED web-apmtest", r.getProperty("Result") + " " + r.getProperty("Action") + " " + r.getProperty("IFGroupName"));
            String web1 = r.getProperty("IFGroupID");
            // `order by 2` sorts on `DEVICE_ID`, so 91882 comes before 91883 whatever order the
            // rows were written in.
            assertEquals(web1 + " 91882;" + web1 + " 91883;", rows("select BUSS_ID, DEVICE_ID from BussDeviceMap where BUSS_ID = " + web1 + " order by 2"));
            // 1000000 + 1000000 = 2000000.
            assertEquals("web-apmtest 2000000;", rows("select BUSS_NAME, BUSS_SPEED from BusinessView where BUSS_ID = " + web1), "the interfaces' speeds summed");
            assertEquals("FAILURE", send(web, "task=add&grpName=none-apmtest").getProperty("Result"), "a group without interfaces");
            // Its name is the parent's name with a prefix. The rename below carries it along, from
            // east-web-apmtest to east-shop-apmtest.
            String east = send(web, "task=add&grpName=east-web-apmtest&interface=apm-edge,10.91.88.1,3").getProperty("IFGroupID"); // a sub-group

            r = send(web, "task=Rename&grpId=" + web1 + "&grpName=shop-apmtest&interface=apm-edge,10.91.88.1,4");
            String shop = rows("select BUSS_ID, BUSS_NAME from BusinessView where BUSS_NAME = 'shop-apmtest' and BUSS_STATE = 0").split(" ")[0];
            String eastShop = rows("select BUSS_ID, BUSS_NAME from BusinessView where BUSS_NAME = 'east-shop-apmtest' and BUSS_STATE = 0").split(" ")[0];
            // The reply pairs old and new ids as old_new, separated by commas, parent first.
            assertEquals("IFGROUP_RENAMED " + web1 + "_" + shop + "," + east + "_" + eastShop, r.getProperty("Action") + " " + r.getProperty("oldIdsVsnewIds"));
            assertEquals(eastShop + " 91882;" + shop + " 91883;", rows("select BUSS_ID, DEVICE_ID from BussDeviceMap where BUSS_ID in (" + GROUPS + ") order by 2"));
            assertEquals("east-shop-apmtest 1000000;shop-apmtest 1000000;",
                    rows("select BUSS_NAME, BUSS_SPEED from BusinessView where BUSS_NAME like '%-apmtest' and BUSS_STATE = 0 order by 1"));

            // A delete by the bare suffix hits both active groups. Their ids come back
            // comma-separated in no order the test relies on, hence the `Set` comparison.
            r = send(web, "task=delete&grpName=apmtest");
            assertEquals("SUCCESS IFGROUP_DELETED", r.getProperty("Result") + " " + r.getProperty("Action"));
            assertEquals(Set.of(shop, eastShop), Set.of(r.getProperty("IFGroupID").split(",")));
            // All four rows now have state 1: the two originals since the rename, the two renamed
            // groups since the delete. They are listed in `BUSS_ID` order.
            assertEquals("web-apmtest 1;east-web-apmtest 1;shop-apmtest 1;east-shop-apmtest 1;",
                    rows("select BUSS_NAME, BUSS_STATE from BusinessView where BUSS_NAME like '%-apmtest' order by BUSS_ID"));
        } finally {
            // Try-with-resources has already closed the server by the time this runs, and it runs
            // even when an assertion fails.
            ToolRun.sql(ToolRun.PROGRAM_DB, CLEAN);
        }
    }

    /**
     * In SQL LIKE, `_` matches any single character, so a pattern built from "lab_1" would also
     * match "lab11". The expected states show only the literal name was deleted.
     */
    @Test
    void aDeletionByNameTakesItsWildcardCharactersLiterally() throws Exception {
        router();
        try (WebAppServer web = new WebAppServer()) {
            NetFlowUtil.getInstance().initiateIDGen();
            send(web, "task=add&grpName=east-lab_1-apmtest&interface=apm-edge,10.91.88.1,3");
            send(web, "task=add&grpName=east-lab11-apmtest&interface=apm-edge,10.91.88.1,4");
            send(web, "task=delete&grpName=lab_1-apmtest");
            assertEquals("east-lab_1-apmtest 1;east-lab11-apmtest 0;",
                    rows("select BUSS_NAME, BUSS_STATE from BusinessView where BUSS_NAME like '%-apmtest' order by BUSS_ID"));
        } finally {
            ToolRun.sql(ToolRun.PROGRAM_DB, CLEAN);
        }
    }

    /**
     * A rename that names no interfaces must leave the group's id and its mapping as they were.
     */
    @Test
    void aRenameWithoutInterfacesKeepsTheGroup() throws Exception {
        router();
        try (WebAppServer web = new WebAppServer()) {
            NetFlowUtil.getInstance().initiateIDGen();
            String web1 = send(web, "task=add&grpName=web-apmtest&interface=apm-edge,10.91.88.1,3").getProperty("IFGroupID");
            send(web, "task=Rename&grpId=" + web1 + "&grpName=shop-apmtest");
            // The join limits the result to active `-apmtest` groups, so a replacement group with
            // a new id would fail the match on `web1`.
            assertEquals(web1 + " 91882;", rows("select BussDeviceMap.BUSS_ID, DEVICE_ID from BussDeviceMap join BusinessView on BussDeviceMap.BUSS_ID = BusinessView.BUSS_ID"
                    + " where BUSS_NAME like '%-apmtest' and BUSS_STATE = 0"));
        } finally {
            ToolRun.sql(ToolRun.PROGRAM_DB, CLEAN);
        }
    }
}
