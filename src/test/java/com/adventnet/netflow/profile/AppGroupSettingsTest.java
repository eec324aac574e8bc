/*
 * Exercises AppGroupConfiguration.handleGroupUpdation against the program's database. setUp sets
 * the database type and locale the page code reads and inserts one application, 'app919'; the test
 * adds a group, checks how AppGroupList lists it and which add and modify requests are rejected;
 * tearDown deletes the group by the ID that add captured and then removes the application.
 */
package com.adventnet.netflow.profile;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.netflow.flow.util.NetFlowUtil;

import java.sql.Connection;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The application group page (addAppGroup.jsp): a group of applications added by AppGroupConfiguration and listed by AppGroupList. */
class AppGroupSettingsTest {

    /**
     * English message texts passed to handleGroupUpdation.
     */
    private static final ResourceBundle TEXTS = ResourceBundle.getBundle("resources/ApplicationResources", Locale.ENGLISH);
    /**
     * Set by add after a successful add and read by tearDown; it stays null if no group was added.
     */
    private static String groupID;

    @BeforeAll
    static void setUp() throws Exception {
        System.setProperty("dbType", "postgres"); // as the server start sets them from the database settings
        NetFlowUtil.setDBParameters("postgres");
        // Filled in only when nothing has set the locale yet.
        if (NetFlowUtil.Localevalue == null) {
            NetFlowUtil.Localevalue = "en";
        }
        try (Connection c = RelationalAPI.getInstance().getConnection(); Statement s = c.createStatement()) {
            s.execute("insert into ApplicationNames (APP_ID, PROT_ID, PORT, END_PORT, APP_NAME) values (919401, 6, 9194, 9194, 'app919')");
        }
    }

    @AfterAll
    static void tearDown() throws Exception {
        if (groupID != null) {
            new AppGroupList().deleteGroup(new Long[] {Long.valueOf(groupID)});
        }
        try (Connection c = RelationalAPI.getInstance().getConnection(); Statement s = c.createStatement()) {
            s.execute("delete from ApplicationNames where APP_ID = 919401");
        }
    }

    /**
     * Each call builds a fresh configuration in add mode, moves the given applications to the
     * group's side and submits the name 'web919'. handleGroupUpdation leaves the new group's ID in
     * hash, which is kept only when the result reports success.
     */
    private static HashMap add(String... apps) {
        AppGroupConfiguration conf = new AppGroupConfiguration();
        conf.populateLeftRight("add", 0);
        for (String app : apps) {
            conf.moveApplicationLeftToRight(app);
        }
        Hashtable hash = new Hashtable();
        hash.put("task", "add");
        hash.put("groupName", "web919");
        hash.put("groupDesc", "web traffic");
        HashMap result = conf.handleGroupUpdation(hash, TEXTS);
        if (Boolean.TRUE.equals(result.get("isSuccessMsg"))) {
            groupID = (String) hash.get("groupID");
        }
        return result;
    }

    @Test
    void aGroupIsAddedAndListedOnce() {
        // With no applications chosen, two separate add calls are each rejected, one checked for
        // the flag and one for the selectApplication key.
        assertEquals(Boolean.FALSE, add().get("isSuccessMsg"));
        assertEquals("selectApplication", add().get("messageKey"), "a group needs an application");

        HashMap result = add("app919");
        assertEquals(Boolean.TRUE, result.get("isSuccessMsg"));
        assertEquals("nfa.settings.group.added", result.get("messageKey"));
        // The entry for the new ID holds the group name followed by its one application.
        assertEquals(List.of("web919", "app919"), new AppGroupList().getGroupList().get(groupID));

        // A second add under the same name is refused; groupID keeps the first group's ID because
        // this call fails.
        assertEquals("group.err1", add("app919").get("messageKey"), "a group name is taken once");

        // A modify built without populateLeftRight has no applications chosen, so it is refused
        // and the group is listed unchanged.
        AppGroupConfiguration conf = new AppGroupConfiguration();
        Hashtable hash = new Hashtable();
        hash.put("task", "modify");
        hash.put("groupID", groupID);
        hash.put("groupName", "web919");
        hash.put("groupDesc", "web traffic");
        result = conf.handleGroupUpdation(hash, TEXTS);
        assertEquals(Boolean.FALSE, result.get("isSuccessMsg"));
        assertEquals("selectApplication", result.get("messageKey"), "a modified group needs an application");
        assertEquals(List.of("web919", "app919"), new AppGroupList().getGroupList().get(groupID));
    }
}
