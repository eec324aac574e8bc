/*
 * Drives the device-group and user pages' code against the program's database. setUp inserts one
 * router and one IP group; the test makes a router group with GroupConfiguration, picks that group
 * and the IP group in a UserGroupBean, then adds, lists, edits and re-adds a user through
 * UserManagement, checking the roles and IP-group permission written to the Aaa tables. tearDown
 * deletes the group through GroupList, then every row the user left in the Aaa tables and
 * Users_TZone, then the seeded router and IP group.
 */
package com.adventnet.netflow.profile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.ipgroup.IPGroupBean;
import com.adventnet.netflow.utils.NetFlowClientException;
import com.adventnet.netflow.utils.NetFlowDOBean;
import com.adventnet.netflow.utils.RouterBean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The user and device group pages (addUser.jsp, addGroup.jsp): a router group made into a role by
 * GroupConfiguration, and a user added by UserManagement with a role, that group and an IP group.
 */
class UserSettingsTest {

    /**
     * IDs and names shared by setUp, the test and tearDown; the group name contains a space.
     */
    private static final int ROUTER = 919301;
    private static final int IP_GROUP = 919302;
    private static final String USER = "settings919op";
    private static final String GROUP = "settings919 core";

    @BeforeAll
    static void setUp() throws Exception {
        System.setProperty("dbType", "postgres"); // as the server start sets them from the database settings
        NetFlowUtil.setDBParameters("postgres");
        if (NetFlowUtil.Localevalue == null) {
            NetFlowUtil.Localevalue = "en";
        }
        // The router is later picked by this ID from the group page's left map, and the IP group
        // by its ID from the user page's.
        sql("insert into NetFlow_Router (ROUTER_ID, ROUTER_IP, ROUTER_DISPLAYNAME) values (" + ROUTER + ", '10.91.93.1', 'edge919')",
                "insert into IPGroups (IP_GROUP_ID, IP_GROUP_NAME, IP_GROUP_DESC, IP_GROUP_SPEED, IP_GROUP_STATE) values (" + IP_GROUP + ", 'lab919', '', 1000, 0)");
    }

    @AfterAll
    static void tearDown() throws Exception {
        try (Connection c = RelationalAPI.getInstance().getConnection(); Statement s = c.createStatement()) {
            // The group's ID is looked up by name, since the add returns only a message.
            ResultSet rs = s.executeQuery("select GROUP_ID from GroupInfo where GROUP_NAME = '" + GROUP + "'");
            if (rs.next()) {
                new GroupList().deleteGroup(rs.getInt(1));
            }
        }
        // A subquery reused below to reach the user's account through its login name.
        String account = "(select a.ACCOUNT_ID from AaaAccount a join AaaLogin l on l.LOGIN_ID = a.LOGIN_ID where l.NAME = '" + USER + "')";
        // Account-linked rows (roles, passwords, profile) go before the account, and the account
        // before the login and user; then the per-user role and permission, then the seeded router
        // and IP group.
        sql("delete from AaaAuthorizedRole where ACCOUNT_ID in " + account,
                "delete from AaaPassword where PASSWORD_ID in (select PASSWORD_ID from AaaAccPassword where ACCOUNT_ID in " + account + ")",
                "delete from AaaAccPassword where ACCOUNT_ID in " + account, "delete from AaaAccOwnerProfile where ACCOUNT_ID in " + account,
                "delete from AaaAccount where ACCOUNT_ID in " + account,
                "delete from AaaUserProperty where USER_ID in (select USER_ID from AaaUser where FIRST_NAME = '" + USER + "')",
                "delete from AaaLogin where NAME = '" + USER + "'", "delete from AaaUser where FIRST_NAME = '" + USER + "'",
                "delete from Users_TZone where NAME = '" + USER + "'", "delete from AaaRole where NAME = 'IPGOf" + USER + "'",
                "delete from AaaPermission where PERMISSION_NAME = 'IPGRoleOf" + USER + "'",
                "delete from NetFlow_Router where ROUTER_ID = " + ROUTER, "delete from IPGroups where IP_GROUP_ID = " + IP_GROUP);
    }

    /**
     * All statements share one connection and run in order; the first that throws stops the rest.
     */
    private static void sql(String... statements) throws Exception {
        try (Connection c = RelationalAPI.getInstance().getConnection(); Statement s = c.createStatement()) {
            for (String statement : statements) {
                s.execute(statement);
            }
        }
    }

    /**
     * Names of every role granted to the user's account, sorted by name so lists compare in a
     * fixed order.
     */
    private static List<String> roles() throws Exception {
        List<String> names = new ArrayList<>();
        try (Connection c = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = c.prepareStatement(
                "select r.NAME from AaaLogin l join AaaAccount a on a.LOGIN_ID = l.LOGIN_ID join AaaAuthorizedRole x on x.ACCOUNT_ID = a.ACCOUNT_ID"
                        + " join AaaRole r on r.ROLE_ID = x.ROLE_ID where l.NAME = ? order by r.NAME")) {
            ps.setString(1, USER);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                names.add(rs.getString(1));
            }
        }
        return names;
    }

    /**
     * Returns the message handleGroupUpdation gives, either the success text or a key such as
     * group.err1; with withRouter the seeded router is moved from the left map to the group's
     * side.
     */
    private static String addGroup(boolean withRouter) {
        GroupConfiguration conf = new GroupConfiguration();
        conf.populateLeftRight("add", 0);
        if (withRouter) {
            conf.moveRouterLeftToRight((RouterBean) conf.getLeft().get(ROUTER));
        }
        Hashtable hash = new Hashtable();
        hash.put("task", "add");
        hash.put("groupName", GROUP);
        hash.put("groupDesc", "core routers");
        return conf.handleGroupUpdation(hash);
    }

    /**
     * Form fields for an add: the Operator role, local authentication, UTC, and the three group
     * lists taken from the bean's right side; addField marks it as an add.
     */
    private static LinkedHashMap user(UserGroupBean groups) {
        LinkedHashMap userHash = new LinkedHashMap();
        userHash.put("userName", USER);
        userHash.put("passWord", "s3cret");
        userHash.put("group", "Operator");
        userHash.put("TimeZone", "UTC");
        userHash.put("authMeth", "local");
        userHash.put("groupList", groups.getRight());
        userHash.put("groupListIP", groups.getRightIP());
        userHash.put("groupListBuss", groups.getRightBuss());
        userHash.put("addField", "true");
        return userHash;
    }

    @Test
    void aUserIsAddedWithARoleAndItsGroups() throws Exception {
        // The same name twice: the second add is refused with group.err1.
        assertEquals("Group '" + GROUP + "' has been successfully added", addGroup(true));
        assertEquals("group.err1", addGroup(true), "a group name is taken once");

        UserGroupBean groups = new UserGroupBean();
        groups.populateLeftRight("add", null);
        // The new group is found among the left entries by its name.
        for (Object e : groups.getLeft().entrySet()) {
            if (GROUP.equals(((Group) ((Map.Entry) e).getValue()).getName())) {
                groups.moveGroupLeftToRight((Group) ((Map.Entry) e).getValue());
            }
        }
        groups.moveGroupLeftToRightIP((IPGroupBean) groups.getLeftIP().get(IP_GROUP));
        new UserManagement().handleUserUpdate(user(groups));

        List<String> users = new ArrayList<>();
        for (Object u : new UserManagement().getUsersList(-1)) {
            users.add(((User) u).getName() + " " + ((User) u).getDesc() + " " + ((User) u).getAuthType());
        }
        // Each user is listed as 'name desc authType'; the new one shows Operator as its desc and
        // local as its authentication.
        assertTrue(users.contains(USER + " Operator local"), users.toString());
        // Exactly one group role for the user: the router group.
        List roles = new NetFlowDOBean().getAuthorizedGroupRoles(USER, 0);
        assertEquals(1, roles.size());
        assertEquals(GROUP, ((Group) roles.get(0)).getName());
        try (Connection c = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = c.prepareStatement(
                "select r.NAME from AaaLogin l join AaaAccount a on a.LOGIN_ID = l.LOGIN_ID join AaaAuthorizedRole x on x.ACCOUNT_ID = a.ACCOUNT_ID"
                        + " join AaaRole r on r.ROLE_ID = x.ROLE_ID where l.NAME = ? order by r.NAME")) {
            ps.setString(1, USER);
            ResultSet rs = ps.executeQuery();
            List<String> names = new ArrayList<>();
            while (rs.next()) {
                names.add(rs.getString(1));
            }
            // Four roles in name order: the per-user IP-group role, the chosen Operator,
            // SystemAdmin, and the router group.
            assertEquals(List.of("IPGOf" + USER, "Operator", "SystemAdmin", GROUP), names);
            ps.close();
            PreparedStatement ip = c.prepareStatement("select t.CRITERIA from AaaPermission p join AaaTablePermission t on t.PERMISSION_ID = p.PERMISSION_ID"
                    + " where p.PERMISSION_NAME = ?");
            ip.setString(1, "IPGRoleOf" + USER);
            rs = ip.executeQuery();
            assertTrue(rs.next());
            // The permission's criteria limits IPGroups to the chosen ID, matched exactly, spacing
            // included.
            assertEquals("(IPGroups.IP_GROUP_ID  IN ( " + IP_GROUP + " ))", rs.getString(1));
        }

        // modified, the user keeps its role, groups and the roles every user is given
        LinkedHashMap edit = user(groups);
        // Swapping addField for editField and adding the user's ID turns the same form into an
        // edit.
        edit.remove("addField");
        edit.put("editField", "true");
        for (Object u : new UserManagement().getUsersList(-1)) {
            if (USER.equals(((User) u).getName())) {
                edit.put("userID", String.valueOf(((User) u).getID()));
            }
        }
        new UserManagement().handleUserUpdate(edit);
        assertEquals(List.of("IPGOf" + USER, "Operator", "SystemAdmin", GROUP), roles());

        // A fresh UserGroupBean gives empty group lists; adding the existing name again throws
        // with this message.
        NetFlowClientException taken = assertThrows(NetFlowClientException.class, () -> new UserManagement().handleUserUpdate(user(new UserGroupBean())));
        assertEquals("User with name " + USER + " already exists. User not added", taken.getMessage());
    }
}
