/*
 * Drives the IP group settings through NFGroupManager and reads them back through
 * IPGroupConfiguration on the postgres database. setUp sets the database type and moves the ID
 * counters past the ids in use, so that new groups get fresh ids. Each test records the group ids
 * it creates in static fields. tearDown deletes those groups' rows from four group tables and
 * IDGen and removes them from the two in-memory maps, so leftovers from a test that failed midway
 * go too.
 */
package com.adventnet.netflow.ipgroup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.netflow.flow.util.NFGroupManager;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.utils.IPRange;

import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The IP group page (addIPGroup.jsp): a group of addresses added through NFGroupManager, read back by IPGroupConfiguration, deleted. */
class IPGroupSettingsTest {

    private static Integer groupID;
    /**
     * Holds the ids of groups created besides groupID, for tearDown.
     */
    private static final List<Integer> moreIDs = new ArrayList<>();

    @BeforeAll
    static void setUp() throws Exception {
        System.setProperty("dbType", "postgres"); // as the server start sets them from the database settings
        NetFlowUtil.setDBParameters("postgres");
        if (NetFlowUtil.Localevalue == null) {
            NetFlowUtil.Localevalue = "en";
        }
        NetFlowUtil.getInstance().initiateIDGen(); // the server start moves the id counters past the ids in use
    }

    @AfterAll
    static void tearDown() throws Exception {
        // groupID stays set after the first test deletes its group, so its rows are deleted again
        // in case that test stopped before deleting them.
        if (groupID != null) {
            moreIDs.add(groupID);
        }
        try (Connection c = RelationalAPI.getInstance().getConnection(); Statement s = c.createStatement()) {
            for (Integer id : moreIDs) {
                for (String table : new String[] {"GrpIPAddress", "No_Device_IPGroups", "GrpIPBetween", "IPGroups"}) {
                    s.execute("delete from " + table + " where IP_GROUP_ID = " + id);
                }
                s.execute("delete from IDGen where UNQ_ID = " + id);
                // The in-memory copies are removed too; otherwise later lookups in the same JVM
                // would still see the group.
                NetFlowUtil.betweenIPMap.remove(id);
                NFGroupManager.getSingletonInstance().grpHash.remove(id);
            }
        }
    }

    /**
     * Each address entry is a two-element Vector: the address as a long and a flag. The first test
     * reads flag 0 back as Include and flag 1 as Exclude.
     */
    private static Vector address(String ip, int excl) {
        Vector v = new Vector();
        v.add(Long.valueOf(IPRange.getAddrLong(ip)));
        v.add(Integer.valueOf(excl));
        return v;
    }

    @Test
    void aGroupIsAddedReadBackAndDeleted() {
        NFGroupManager groups = NFGroupManager.getSingletonInstance();
        // "-99" is the only entry in the group's interface list, and getInterfaceID returns it
        // unchanged.
        ArrayList noDevice = new ArrayList(List.of("-99"));
        // Passes name, description, speed 2,000,000 and empty lists, and gets back the new group's
        // Integer id.
        groupID = (Integer) groups.addNewGroup("settings919 branch", "branch office", 2000000L, new ArrayList(), noDevice, new ArrayList(), null);
        assertNotNull(groupID);
        LinkedList addresses = new LinkedList();
        addresses.add(address("10.91.94.5", 0));
        addresses.add(address("10.91.94.6", 1));
        groups.addIPAddressGroup(groupID, addresses);

        Vector beans = new IPGroupConfiguration().getIPGroupBeans(groupID);
        assertEquals(1, beans.size());
        IPGroupBean bean = (IPGroupBean) beans.get(0);
        assertEquals("settings919 branch", bean.getName());
        assertEquals(2000000L, bean.getSpeed());
        assertEquals(List.of("-99"), bean.getInterfaceID());
        List<String> rules = new ArrayList<>();
        for (Object c : bean.getCriteria()) {
            IPGroupCriteria rule = (IPGroupCriteria) c;
            // Each rule is flattened to its type, Include or Exclude, and its address. getValue1
            // holds the address as a long in text, which is converted back to dotted form.
            rules.add(rule.getType() + " " + rule.getValue4() + " " + IPRange.convertAddr(Long.parseLong(rule.getValue1())));
        }
        // Sorting in natural order makes the check independent of criteria order; "IPAddress
        // Exclude" sorts before "IPAddress Include".
        rules.sort(null);
        assertEquals(List.of("IPAddress Exclude 10.91.94.6", "IPAddress Include 10.91.94.5"), rules);

        new IPGroupConfiguration().deleteIPGroup(groupID);
        groups.deleteGroup(groupID, "delete");
        // getIPGroupBeans(-1) lists every group, and none of them may carry the deleted id.
        for (Object b : new IPGroupConfiguration().getIPGroupBeans(-1)) {
            assertFalse(((IPGroupBean) b).getID() == groupID, "a deleted group is not listed");
        }
    }

    @Test
    void enablingAllGroupsLoadsEachGroupOnceAndTheBetweenGroups() {
        NFGroupManager groups = NFGroupManager.getSingletonInstance();
        Integer plain = (Integer) groups.addNewGroup("settings919 plain", "", 1000000L, new ArrayList(), new ArrayList(List.of("-99")), new ArrayList(), null);
        moreIDs.add(plain);
        // createBetweenGroup returns the ids of every group it creates. All of them are recorded
        // for cleanup, and the first is used as the between group.
        Object[] between = groups.createBetweenGroup("settings919 between", "", 1000000L, new ArrayList(), new ArrayList(List.of("-99")), new ArrayList(), null);
        for (Object id : between) {
            moreIDs.add((Integer) id);
        }
        // The between group is disabled first, so enableAll has a disabled group to load back.
        groups.enableDisableIPGroup((Integer) between[0], NFGroupManager.IP_GROUP_DISABLED, "disable");

        // The Vector gives the id of between[0] as text.
        groups.enableDisableAllIPGroup(-1, NFGroupManager.IP_GROUP_ENABLED, "enableAll", new Vector(List.of(String.valueOf(between[0]))));
        // plain was never disabled; after enableAll its interface list must still hold -99 exactly
        // once.
        assertEquals(List.of(-99), groups.getGroupObject(plain).getInterfaceID(), "a group still enabled is not loaded twice");
        assertNotNull(groups.getGroupObject((Integer) between[0]), "the between group is back in memory");
    }
}
