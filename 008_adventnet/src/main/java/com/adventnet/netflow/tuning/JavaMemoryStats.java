package com.adventnet.netflow.tuning;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Watches the server's heap over four passes of the tuner. If the heap stayed within 85% of its
 * maximum, the heap is sized well ("optimized"). If not, the maximum heap to run with next is
 * worked out (double the present one, within three quarters of the physical memory and the
 * limit of a 32-bit JVM) and logged for the administrator ("heapLow"); when the heap cannot grow
 * any more the result is "maxReached".
 */
public class JavaMemoryStats {

    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
    private static final int SAMPLES = 4;
    private static final double HIGH_USAGE = 0.85;
    private static final long MB = 1024L * 1024L;
    private int samples = 0;
    private long peakUsed = 0;

    /**
     * One pass: "continueOptimization" until enough samples are taken, then the result.
     */
    public String javaOptimize() {
        Runtime rt = Runtime.getRuntime();
        long used = rt.totalMemory() - rt.freeMemory();
        peakUsed = Math.max(peakUsed, used);
        samples++;
        nfLogger.log(Level.FINER, "Java heap used {0} MB of {1} MB", new Object[]{used / MB, rt.maxMemory() / MB});
        if (samples < SAMPLES) {
            return "continueOptimization";
        }
        long max = rt.maxMemory();
        if (peakUsed <= max * HIGH_USAGE) {
            return "optimized";
        }
        long limit = MemoryUsageStats.getTotalPhysicalMemory();
        limit = limit > 0 ? limit * 3 / 4 : max * 2;
        if (MemoryUsageStats.getBitVersion() == 32) {
            limit = Math.min(limit, 1536 * MB);
        }
        long recommended = Math.min(max * 2, limit);
        if (recommended <= max) {
            nfLogger.log(Level.WARNING, "Java heap peaked at {0} MB of its {1} MB maximum and cannot be raised on this machine",
                    new Object[]{peakUsed / MB, max / MB});
            return "maxReached";
        }
        nfLogger.log(Level.WARNING, "Java heap peaked at {0} MB of its {1} MB maximum; run the server with a maximum heap of {2} MB",
                new Object[]{peakUsed / MB, max / MB, recommended / MB});
        return "heapLow";
    }
}
