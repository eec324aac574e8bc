// Stand-in for the monitoring host's VirtualLogger: the virtualization (Hyper-V) log, numbered levels
// (1 = important ... 4 = detail) written to java.util.logging.
package com.calvodex.opmanager.virtual.util;

import java.util.logging.Level;
import java.util.logging.Logger;

public class VirtualLogger {

    private static final Logger LOGGER = Logger.getLogger("host.HyperV");

    public static void logHyperVOut(int level, String message) {
        LOGGER.log(level <= 1 ? Level.INFO : Level.FINE, message);
    }

    public static void logHyperVError(int level, String message) {
        LOGGER.log(level <= 1 ? Level.SEVERE : Level.FINE, message);
    }

    public static void logHyperVError(int level, String message, Throwable t) {
        LOGGER.log(level <= 1 ? Level.SEVERE : Level.FINE, message, t);
    }
}
