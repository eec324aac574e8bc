// Stand-in for the monitoring host's HyperVConstants: the WMI data sets Hyper-V discovery collects, by name,
// and the size of the event monitor pool.
package com.calvodex.opmanager.virtual.hyperv.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HyperVConstants {

    public enum HostCollectData {
        HyperVHostSystem, HyperVHostSystem1, HyperVHostSystem2, HyperVHostSystem4, HyperVHostSystem5, HyperVHostSystem6, HyperVHostSystem7
    }

    public enum VmCollectData {
        HyperVVirtualSystem, HyperVVirtualSystem1, HyperVVirtualSystem2, HyperVVirtualSystem3, HyperVVirtualSystem4, HyperVVirtualSystem5,
        HyperVVirtualSystem6
    }

    /** Collect-data name ("HyperV.HostSystem1" ...) to its data set. */
    public static final Map<String, HostCollectData> HOST_COLLECTDATA_ENUM = new HashMap<String, HostCollectData>();
    public static final Map<String, VmCollectData> VM_COLLECTDATA_ENUM = new HashMap<String, VmCollectData>();

    static {
        for (HostCollectData d : HostCollectData.values()) {
            HOST_COLLECTDATA_ENUM.put("HyperV." + d.name().substring("HyperV".length()), d);
        }
        for (VmCollectData d : VmCollectData.values()) {
            VM_COLLECTDATA_ENUM.put("HyperV." + d.name().substring("HyperV".length()), d);
        }
    }

    /** Every collect-data name, hosts first. */
    public static final List<String> HYPERV_COLLECTDATA_PREFIX;

    static {
        List<String> all = new java.util.ArrayList<String>();
        for (HostCollectData d : HostCollectData.values()) {
            all.add("HyperV." + d.name().substring("HyperV".length()));
        }
        for (VmCollectData d : VmCollectData.values()) {
            all.add("HyperV." + d.name().substring("HyperV".length()));
        }
        HYPERV_COLLECTDATA_PREFIX = Collections.unmodifiableList(all);
    }

    public static int hyperVEventThread = Integer.getInteger("hyperv.event.threads", 2);
}
