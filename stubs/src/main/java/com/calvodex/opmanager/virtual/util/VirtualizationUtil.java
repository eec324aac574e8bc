// Stand-in for the monitoring host's VirtualizationUtil: the poll communities of virtual entities, blank
// checks, the device type of a managed object (ManagedObject.TYPE) and the polled data of virtual entities
// (handed on to the host's PollAPI; none when it is not deployed).
package com.calvodex.opmanager.virtual.util;

import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.nms.poll.PollAPI;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.util.NmsUtil;

import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class VirtualizationUtil {

    private static final Logger LOGGER = Logger.getLogger(VirtualizationUtil.class.getName());

    /** Entity kind to the community its polled data carries. */
    public static final Properties vmcomprop = new Properties();

    static {
        vmcomprop.setProperty("HostSystem", "HostSystem");
        vmcomprop.setProperty("VirtualMachine", "VirtualMachine");
    }

    public static boolean isNullOrBlank(String s) {
        return s == null || s.trim().isEmpty() || "null".equalsIgnoreCase(s.trim());
    }

    public static void applyMOType(String moName, String type) {
        try {
            OpManagerDBUtil.getInstance().update("UPDATE ManagedObject SET TYPE=? WHERE NAME=?", type, moName);
        } catch (SQLException e) {
            LOGGER.log(Level.WARNING, "Cannot set the type of " + moName, e);
        }
    }

    public static Vector<PolledData> getVirtualEntityPolledData(Properties match) {
        PollAPI api = (PollAPI) NmsUtil.getAPI("PollAPI");
        if (api == null) {
            return new Vector<PolledData>();
        }
        return api.getObjects("PolledData", match);
    }
}
