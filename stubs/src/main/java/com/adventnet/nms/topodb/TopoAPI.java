// Stand-in for the monitoring host's topology database API (NmsUtil.getAPI hands out DeviceTableTopoAPI).
package com.adventnet.nms.topodb;

import java.util.Properties;
import java.util.Vector;

public interface TopoAPI {

    ManagedObject getByName(String name);

    String getNodeNameByIP(String ipAddress);

    boolean isManagedObjectPresent(String name);

    /** Names of the objects whose properties match all the given ones. */
    Vector getObjectNamesWithProps(Properties match);

    /** Locks the object for update (waiting up to the given seconds) and returns it. */
    ManagedObject checkOut(String name);

    ManagedObject checkOut(String name, int waitSeconds);

    void unlock(ManagedObject obj);

    boolean addObject(ManagedObject obj);

    boolean updateObject(ManagedObject obj, boolean notify, boolean unlock);

    boolean deleteObject(ManagedObject obj, boolean notify, boolean deleteSubElements);

    boolean deleteObjectAndSubElements(String name);
}
