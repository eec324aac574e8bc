/*
 * Runs an alert profile through its life on the database. AlertConfiguration adds it,
 * AlertGroupManager and AlertList read it back, and an event row is listed within a time window.
 * The profile is then disabled and deleted. The static profileID holds the saved ID so tearDown
 * can remove a profile that a failed assertion left behind; it is reset to zero once the test
 * deletes the profile itself. A second test checks that a modify, or a missing action, is refused
 * for a profile that was never saved.
 */
package com.adventnet.netflow.alert;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.netflow.alerting.AlertConstants;
import com.adventnet.netflow.alerting.AlertFilterCatalog;
import com.adventnet.netflow.alerting.AlertProfile;
import com.adventnet.netflow.alerting.EmailNotify;
import com.adventnet.netflow.alerting.ThresholdChecker;
import com.adventnet.netflow.alerting.TrapNotify;
import com.adventnet.netflow.flow.util.AlertGroupManager;
import com.adventnet.netflow.flow.util.NetFlowUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The alert profile page (addFlowThreshold.jsp): a profile saved by AlertConfiguration, listed, disabled and deleted. */
class AlertProfileSettingsTest {

    private static final AlertConfiguration conf = new AlertConfiguration();
    /**
     * Zero means no profile is left to delete.
     */
    private static int profileID;

    @BeforeAll
    static void setUp() {
        System.setProperty("dbType", "postgres"); // as the server start sets them from the database settings
        NetFlowUtil.setDBParameters("postgres");
        if (NetFlowUtil.Localevalue == null) {
            NetFlowUtil.Localevalue = "en";
        }
    }

    @AfterAll
    static void tearDown() {
        if (profileID != 0) {
            conf.deleteAlertProfile(profileID);
        }
    }

    /**
     * Builds one threshold with the email action and a trap notifier, on the single device 9101,
     * under the given name; the remaining lists are empty.
     */
    private static AlertProfile profile(String name) {
        EmailNotify email = new EmailNotify("noc@example.test");
        email.setEmailSubject("High traffic");
        Vector thresholds = new Vector();
        thresholds.add(new ThresholdChecker(80f, 3, 10, AlertConstants.CRITICAL_ALERT, AlertConstants.EXCEEDS, AlertConstants.EMAIL_ACTION, email,
                new TrapNotify()));
        Vector devices = new Vector();
        devices.add(Integer.valueOf(9101));
        return new AlertProfile(name, "inbound above 80%", AlertConstants.ALERT_ENABLED, AlertConstants.INTERFACES, 1, 2, devices, thresholds,
                new ArrayList(), new ArrayList(), new ArrayList(), 0, new ArrayList(), 0, 0, "UTC", false);
    }

    @Test
    void aProfileIsSavedListedDisabledAndDeleted() throws Exception {
        AlertProfile saved = profile("settings919 high traffic");

        // Adding assigns the new profile's ID onto this same object, which is read right after.
        assertTrue(conf.handleAlertProfileUpdate(saved, "add", null));
        profileID = saved.getProfileID();
        Vector listed = AlertGroupManager.getSingletonInstance().getAlertProfiles(profileID, false);
        assertEquals(1, listed.size());
        AlertProfile read = (AlertProfile) listed.get(0);
        assertEquals("settings919 high traffic", read.getProfileName());
        // The device list reads back as the Integer 9101 it was saved with.
        assertEquals(List.of(9101), read.getDeviceList());
        ThresholdChecker threshold = (ThresholdChecker) read.getThresholdList().get(0);
        assertEquals(AlertConstants.EMAIL_ACTION, threshold.getAction());
        assertEquals("noc@example.test", threshold.getEmailNotify().getEmailAddress());
        // getAlertDesc maps profile IDs to their descriptions.
        assertEquals("inbound above 80%", new AlertList().getAlertDesc().get(profileID));

        // an event of the last hour, listed by device between a start and an end time
        long now = System.currentTimeMillis();
        try (Connection c = RelationalAPI.getInstance().getConnection();
                PreparedStatement ps = c.prepareStatement("insert into EventRecord (PROFILE_ID, DEVICE_ID, START_TIME, END_TIME, SEVERITY) values (?, 9101, ?, ?, 1)")) {
            ps.setInt(1, profileID);
            // The event runs from 30 to 20 minutes ago (1,800,000 and 1,200,000 ms), inside the
            // one-hour window the criteria ask for.
            ps.setTimestamp(2, new Timestamp(now - 1800000L));
            ps.setTimestamp(3, new Timestamp(now - 1200000L));
            ps.executeUpdate();
        }
        Hashtable criteria = new Hashtable();
        criteria.put("profileID", profileID);
        criteria.put("deviceID", 9101);
        criteria.put("sortCol", "device");
        // The window's start goes in as Timestamp text and its end as a long of milliseconds, and
        // the one event falls between them.
        criteria.put("fromTime", new Timestamp(now - 3600000L).toString());
        criteria.put("toTime", now);
        assertEquals(1, new AlertList().getEventList(criteria).size());

        conf.enableDisableAlertProfile(profileID, AlertConstants.ALERT_DISABLED);
        // The state is read back from a fresh query, not from the saved object.
        assertEquals(AlertConstants.ALERT_DISABLED, ((AlertProfile) AlertGroupManager.getSingletonInstance().getAlertProfiles(profileID, false).get(0)).getProfileState());

        conf.deleteAlertProfile(profileID);
        assertTrue(AlertGroupManager.getSingletonInstance().getAlertProfiles(profileID, false).isEmpty());
        // Deleting the profile also drops its entry from the alert filter catalog.
        assertFalse(AlertFilterCatalog.getInstance().alertIDMap.containsKey(profileID), "the outbound rule of the deleted profile");
        // Reset so tearDown doesn't delete the profile a second time.
        profileID = 0;
    }

    @Test
    void aModifyWithoutAProfileIsRefused() {
        assertFalse(conf.handleAlertProfileUpdate(profile("settings919 unsaved"), "modify", null));
        assertFalse(conf.handleAlertProfileUpdate(profile("settings919 unsaved"), null, null));
    }
}
