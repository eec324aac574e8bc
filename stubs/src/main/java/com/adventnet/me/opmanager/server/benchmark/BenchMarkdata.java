// Stand-in for the monitoring host's BenchMarkdata: holds the update-service client.
package com.adventnet.me.opmanager.server.benchmark;

import com.me.tools.zcutil.METrack;

public class BenchMarkdata {

    public static METrack meTrack = new METrack(null, System.getProperty("server.home"), null, null, null, false, null, null);
}
