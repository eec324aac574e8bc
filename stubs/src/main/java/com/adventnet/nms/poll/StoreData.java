// Stand-in for the monitoring host's StoreData, which files collected values into the host's statistics
// tables. Those tables are not part of this server, so the values are written to the log.
package com.adventnet.nms.poll;

import java.util.logging.Level;
import java.util.logging.Logger;

public class StoreData {

    private static final Logger LOGGER = Logger.getLogger(StoreData.class.getName());

    public StoreData(CollectedInfo info) {
        LOGGER.log(Level.FINE, "Collected: {0}", info);
    }
}
