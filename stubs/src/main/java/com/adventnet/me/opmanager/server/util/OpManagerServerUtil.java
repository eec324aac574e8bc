// Stand-in for the monitoring host's OpManagerServerUtil: the system settings (SystemSettings table, PROPNAME
// to PROPVAL, read when the class loads), the host's API objects (handed on to NmsUtil.getAPI), the enabled
// module ids (system setting ENABLED_MODULE_IDS, a comma list) and events. An event is written to the Event
// table and logged; turning events into alarms is the host's work.
package com.adventnet.me.opmanager.server.util;

import com.adventnet.nms.util.NmsUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OpManagerServerUtil {

    private static final Logger LOGGER = Logger.getLogger(OpManagerServerUtil.class.getName());

    public static Properties systemSettingsProps = loadSystemSettings();

    private static Properties loadSystemSettings() {
        Properties p = new Properties();
        try {
            for (Map<String, Object> r : OpManagerDBUtil.getInstance().queryRows("SELECT PROPNAME, PROPVAL FROM SystemSettings")) {
                if (r.get("PROPNAME") != null && r.get("PROPVAL") != null) {
                    p.setProperty(r.get("PROPNAME").toString(), r.get("PROPVAL").toString());
                }
            }
        } catch (SQLException e) {
            LOGGER.log(Level.WARNING, "Cannot read the system settings", e);
        }
        return p;
    }

    /** Reads the system settings again. */
    public static void reloadSystemSettings() {
        systemSettingsProps = loadSystemSettings();
    }

    public static Object getAPI(String name) {
        return NmsUtil.getAPI(name);
    }

    public static List<Integer> getEnabledModuleIds() {
        List<Integer> ids = new ArrayList<Integer>();
        for (String s : systemSettingsProps.getProperty("ENABLED_MODULE_IDS", "").split(",")) {
            if (!s.trim().isEmpty()) {
                ids.add(Integer.valueOf(s.trim()));
            }
        }
        return ids;
    }

    public static void generateEvent(String source, int severity, String entity, String category, String message, Properties eventProps) {
        String alarmCode = eventProps == null ? null : eventProps.getProperty("ALARMCODE");
        String eventType = eventProps == null ? null : eventProps.getProperty("EVENTTYPE");
        String displayName = eventProps == null ? null : eventProps.getProperty("displayName");
        generateEvent(source, severity, entity, category, message, alarmCode, displayName, eventType, System.currentTimeMillis());
    }

    public static void generateEvent(String source, int severity, String entity, String category, String message, String alarmCode,
            String displayName, String eventType, long time) {
        LOGGER.log(Level.INFO, "Event from {0} ({1}) severity {2}: {3}", new Object[] {source, entity, severity, message});
        try {
            OpManagerDBUtil.getInstance().update("INSERT INTO Event (SOURCE, ENTITY, CATEGORY, SEVERITY, TEXT, ALARMCODE, DISPLAYNAME,"
                    + " EVENTTYPE, TTIME) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    source, entity, category, severity, message, alarmCode, displayName, eventType, time);
        } catch (SQLException e) {
            LOGGER.log(Level.WARNING, "Cannot store the event of " + source, e);
        }
    }
}
