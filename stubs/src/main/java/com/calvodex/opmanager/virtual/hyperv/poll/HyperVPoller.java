// Stand-in for the monitoring host's HyperVPoller. Hyper-V data is read over WMI, which this server has no
// client for: no reporting server is let through, so every poll is discarded with the provider's
// credentials hint.
package com.calvodex.opmanager.virtual.hyperv.poll;

import com.calvodex.opmanager.virtual.util.VirtualLogger;

public class HyperVPoller {

    private static final HyperVPoller INSTANCE = new HyperVPoller();

    public static HyperVPoller getInstance() {
        return INSTANCE;
    }

    public boolean proceedForDataCollection(String reportingServer) {
        return false;
    }

    public void submitPoll(HyperVPollParams params) {
        VirtualLogger.logHyperVError(1, "WMI is not available on this server; Hyper-V poll not run");
    }
}
