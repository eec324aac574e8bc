// Stand-in for the monitoring host's MonitorNotifier: passes data changes of a probe server on to its central
// server. This server is never a probe (NmsUtil.getServerRole() is not 2) and has no central server, so
// nothing is sent; a call is logged.
package com.me.opmanager.extranet.remote.communication.fw;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;

import java.util.logging.Logger;

public class MonitorNotifier {

    private static final Logger LOGGER = Logger.getLogger(MonitorNotifier.class.getName());

    public static void sendData(DataObject data, int type) {
        LOGGER.fine("No central server to send data type " + type + " to");
    }

    public static void updateData(DataObject data, int type) {
        LOGGER.fine("No central server to send update type " + type + " to");
    }

    public static void sendDeleteCriteria(Criteria criteria, int type) {
        LOGGER.fine("No central server to send delete type " + type + " to");
    }
}
