/*
 * Feeds the store a host's OS row on a second thread, which first calls acquireLock, and its
 * HostSystem row on the test thread. It expects the BuildNumber from the OS row to end up on the
 * host object.
 */
package com.calvodex.opmanager.virtual.hyperv.discovery;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/** The host rows of a Hyper-V discovery, each stored on the thread that read it. */
class HyperVDiscoveryStoreDataTest {

    @Test
    void aHostRowReadBeforeHostSystemWaitsForItAndIsKept() throws Exception {
        HyperVDiscoveryStoreData store = new HyperVDiscoveryStoreData(1);
        Map<String, String> os = new HashMap<>(Map.of("CSName", "hv919", "Manufacturer", "Microsoft Corporation", "BuildNumber", "17763",
                "Version", "10.0.17763", "LastBootUpTime", "20260101120000.000000+000"));
        Thread row = new Thread(() -> {
            store.acquireLock("HyperV.HostSystem1", true);
            store.updateHostData(os, "HyperV.HostSystem1", new Properties());
        });
        row.start();
        // This join only bounds the wait to half a second. The test goes on whether or not the
        // thread has finished.
        row.join(500);

        Map<String, String> host = new HashMap<>(Map.of("Name", "hv919", "DNSHostName", "localhost", "Manufacturer", "Microsoft Corporation",
                "PowerState", "2", "NumberOfProcessors", "2", "NumberOfLogicalProcessors", "4", "TotalPhysicalMemory", "8589934592"));
        store.updateHostData(host, "HyperV.HostSystem", new Properties());
        // Waits up to five seconds for the row thread, then requires its BuildNumber to be on the
        // host object.
        row.join(5000);
        assertEquals("17763", store.getHyperVHostObject().getBuildNumber());
    }
}
