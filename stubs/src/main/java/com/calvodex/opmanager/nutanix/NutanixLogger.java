// Stand-in for the monitoring host's NutanixLogger: numbered levels (1 = important ... 4 = detail)
// written to java.util.logging.
package com.calvodex.opmanager.nutanix;

import java.util.logging.Level;
import java.util.logging.Logger;

public class NutanixLogger {

    private static final Logger LOGGER = Logger.getLogger("host.Nutanix");

    public static void printLog(int level, String message) {
        LOGGER.log(level <= 1 ? Level.INFO : Level.FINE, message);
    }

    public static void printErr(int level, String message, Throwable t) {
        LOGGER.log(level <= 1 ? Level.SEVERE : Level.FINE, message, t);
    }
}
