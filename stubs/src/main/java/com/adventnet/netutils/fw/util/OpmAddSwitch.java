// Stand-in for the IP address / switch port module's OpmAddSwitch: the worker that takes switches handed over
// by the monitoring host off the queue. The switch port module is not part of this server: each switch is
// logged as not added, and the worker stops when the queue is empty.
package com.adventnet.netutils.fw.util;

import java.util.HashMap;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.logging.Logger;

public class OpmAddSwitch implements Runnable {

    private static final Logger LOGGER = Logger.getLogger(OpmAddSwitch.class.getName());

    public static final LinkedBlockingDeque<HashMap> switchListQue = new LinkedBlockingDeque<HashMap>();
    public static volatile boolean queRinnging;

    public void run() {
        try {
            HashMap sw;
            while ((sw = switchListQue.pollLast()) != null) {
                LOGGER.info("Switch " + sw.get("switchName") + " (" + sw.get("ipAddress") + ") not added: switch port mapping is not part of this server");
            }
        } finally {
            queRinnging = false;
        }
    }
}
