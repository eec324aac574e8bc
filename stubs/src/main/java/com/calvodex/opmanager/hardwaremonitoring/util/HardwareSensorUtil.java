// Stand-in for the monitoring host's HardwareSensorUtil: keeps a device's hardware record: its row in
// HardwareComponent (MOID, STATUS) and its inventory in HardwareInfo (MOID and the HW_* columns).
package com.calvodex.opmanager.hardwaremonitoring.util;

import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.nms.topodb.ManagedObject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HardwareSensorUtil {

    public static void populateHardwareComponentTable(ManagedObject mo, String status) throws SQLException {
        if (OpManagerDBUtil.getInstance().update("UPDATE HardwareComponent SET STATUS=? WHERE MOID=?", status, mo.getMoID()) == 0) {
            OpManagerDBUtil.getInstance().update("INSERT INTO HardwareComponent (MOID, STATUS) VALUES (?, ?)", mo.getMoID(), status);
        }
    }

    /** info holds MOID and the column values by column name. */
    public static void addOrUpdateHardwareInfo(Map info) throws SQLException {
        Object moid = info.get("MOID");
        OpManagerDBUtil.getInstance().update("DELETE FROM HardwareInfo WHERE MOID=?", moid);
        StringBuilder cols = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        List<Object> values = new ArrayList<Object>();
        for (Object k : info.keySet()) {
            String c = k.toString();
            if (!c.matches("[A-Z_]+")) {
                throw new IllegalArgumentException("Not a column name: " + c);
            }
            cols.append(cols.length() == 0 ? "" : ", ").append(c);
            marks.append(marks.length() == 0 ? "?" : ", ?");
            values.add(info.get(k));
        }
        OpManagerDBUtil.getInstance().update("INSERT INTO HardwareInfo (" + cols + ") VALUES (" + marks + ")", values.toArray());
    }
}
