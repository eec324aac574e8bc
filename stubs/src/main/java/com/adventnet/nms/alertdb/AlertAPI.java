// Stand-in for the monitoring host's alert database API (not deployed in this server; see NmsUtil.getAPI).
package com.adventnet.nms.alertdb;

import java.util.Properties;
import java.util.Vector;

public interface AlertAPI {

    /** The objects of the class name whose properties match all the given ones. */
    Vector getObjects(String className, Properties match);
}
