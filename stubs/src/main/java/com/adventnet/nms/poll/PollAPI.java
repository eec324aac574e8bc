// Stand-in for the monitoring host's poll database API (not deployed in this server; see NmsUtil.getAPI).
package com.adventnet.nms.poll;

import java.util.Properties;
import java.util.Vector;

public interface PollAPI {

    void addPoll(PolledData pd);

    void modifyPoll(PolledData pd);

    void removePoll(String key);

    /** The objects of the class name whose properties match all the given ones. */
    Vector getObjects(String className, Properties match);
}
