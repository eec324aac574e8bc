package com.adventnet.netflow.utils;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Access point groups of the wireless controllers: group ID to the list of its access point MAC
 * IDs (as strings). Alerts and reports on a group read its members here.
 */
public class AccessPointGroupConfig {

    private static AccessPointGroupConfig config = new AccessPointGroupConfig();

    /** Key Integer group ID, value ArrayList of the access point MAC IDs in the group. */
    public Hashtable apGrpHash = new Hashtable();

    private AccessPointGroupConfig() {
    }

    public static AccessPointGroupConfig getInstance() {
        return config;
    }

    /**
     * The group's access point MAC IDs separated by commas, for an IN list; empty for an unknown
     * group.
     */
    public String getApMacIds(String index) {
        ArrayList apList = (ArrayList) apGrpHash.get(Integer.valueOf(index));
        StringBuilder ids = new StringBuilder();
        if (apList != null) {
            for (int i = 0; i < apList.size(); i++) {
                if (i > 0) {
                    ids.append(",");
                }
                ids.append(apList.get(i));
            }
        }
        return ids.toString();
    }
}
