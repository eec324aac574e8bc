// Stand-in for the monitoring host's topology API, as NmsUtil.getAPI("TopoAPI") hands it out: the devices of
// the host's device tables (ManagedObject, with TopoObject's address and OpManagerObject's details) as
// OpManagerObjects, read only; nothing is added, updated or deleted here.
package com.adventnet.nms.topodb;

import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.me.opmanager.topodb.OpManagerObject;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DeviceTableTopoAPI implements TopoAPI {

    private static final Logger LOGGER = Logger.getLogger(DeviceTableTopoAPI.class.getName());

    /** The device of that name, or null when the tables have none. */
    public ManagedObject getByName(String name) {
        try {
            List<Map<String, Object>> rows = OpManagerDBUtil.getInstance().queryRows("SELECT mo.MOID, mo.DISPLAYNAME, mo.TYPE, mo.STATUS,"
                    + " t.IPADDRESS, o.DNSNAME, o.POLLUSINGIPADDRESS, o.CATEGORY FROM ManagedObject mo LEFT JOIN TopoObject t ON t.NAME=mo.NAME"
                    + " LEFT JOIN OpManagerObject o ON o.NAME=mo.NAME WHERE mo.NAME=?", name);
            if (rows.isEmpty()) {
                return null;
            }
            Map<String, Object> r = rows.get(0);
            OpManagerObject device = new OpManagerObject();
            device.setName(name);
            device.setMoID(((Number) r.get("MOID")).longValue());
            device.setDisplayName((String) r.get("DISPLAYNAME"));
            device.setType((String) r.get("TYPE"));
            device.setIpAddress((String) r.get("IPADDRESS"));
            device.setDnsName((String) r.get("DNSNAME"));
            if (r.get("STATUS") != null) {
                device.setStatus(((Number) r.get("STATUS")).intValue());
            }
            if (r.get("POLLUSINGIPADDRESS") != null) {
                device.setPollUsingIPAddress((String) r.get("POLLUSINGIPADDRESS"));
            }
            if (r.get("CATEGORY") != null) {
                device.setCategory((String) r.get("CATEGORY"));
            }
            return device;
        } catch (SQLException e) {
            LOGGER.log(Level.WARNING, "Cannot read the device " + name, e);
            return null;
        }
    }

    /** The name of the device with that address, or null. */
    public String getNodeNameByIP(String ipAddress) {
        Object name = OpManagerDBUtil.getInstance().queryValue("SELECT NAME FROM TopoObject WHERE IPADDRESS=?", ipAddress);
        return name == null ? null : name.toString();
    }

    public boolean isManagedObjectPresent(String name) {
        return getByName(name) != null;
    }

    /** No search by properties here: no names. */
    public Vector getObjectNamesWithProps(Properties match) {
        return new Vector();
    }

    public ManagedObject checkOut(String name) {
        return getByName(name);
    }

    public ManagedObject checkOut(String name, int waitSeconds) {
        return getByName(name);
    }

    public void unlock(ManagedObject obj) {
    }

    public boolean addObject(ManagedObject obj) {
        return false;
    }

    public boolean updateObject(ManagedObject obj, boolean notify, boolean unlock) {
        return false;
    }

    public boolean deleteObject(ManagedObject obj, boolean notify, boolean deleteSubElements) {
        return false;
    }

    public boolean deleteObjectAndSubElements(String name) {
        return false;
    }
}
