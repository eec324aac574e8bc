// Stand-in for the monitoring host's HyperVDiscoveryServer. Hyper-V discovery reads the host over WMI, which
// this server has no client for (WindowsMgmtUtil says so before a discovery starts): each run is logged and
// discovers nothing.
package com.calvodex.opmanager.virtual.hyperv.discovery;

import com.calvodex.opmanager.virtual.util.VirtualLogger;

import java.util.concurrent.ExecutorService;

public class HyperVDiscoveryServer {

    private final HyperVDiscoveryParams params;

    public HyperVDiscoveryServer(HyperVDiscoveryParams params, ExecutorService executors) {
        this.params = params;
    }

    private void notAvailable(String what) {
        VirtualLogger.logHyperVError(1, "WMI is not available on this server; " + what + " of " + params.getHostName() + " not run");
    }

    public void start() {
        notAvailable("Hyper-V discovery");
    }

    public void startHostDiscovery() {
        notAvailable("Hyper-V host discovery");
    }

    public void startRediscovery() {
        notAvailable("Hyper-V rediscovery");
    }

    public void startVmDiscovery() {
        notAvailable("Hyper-V VM discovery");
    }
}
