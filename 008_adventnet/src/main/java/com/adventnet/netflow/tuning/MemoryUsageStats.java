package com.adventnet.netflow.tuning;

import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;

/**
 * Memory figures the tuners share: whether the JVM is 32 or 64 bit, and the machine's physical
 * memory.
 */
public class MemoryUsageStats {

    /**
     * 32 or 64, from sun.arch.data.model, else from os.arch.
     */
    public static int getBitVersion() {
        String model = System.getProperty("sun.arch.data.model");
        if (model != null && model.trim().matches("\\d+")) {
            return Integer.parseInt(model.trim());
        }
        String arch = System.getProperty("os.arch", "");
        return arch.indexOf("64") != -1 ? 64 : 32;
    }

    /**
     * The machine's physical memory in bytes, or -1 when the JVM does not tell.
     */
    static long getTotalPhysicalMemory() {
        OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();
        if (os instanceof com.sun.management.OperatingSystemMXBean) {
            return ((com.sun.management.OperatingSystemMXBean) os).getTotalMemorySize();
        }
        return -1;
    }
}
