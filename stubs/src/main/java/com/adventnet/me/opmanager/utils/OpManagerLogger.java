// Stand-in for the monitoring host's OpManagerLogger: its numbered log levels (1 = important ... 4 = detail)
// written to java.util.logging. THREAD_DUMP is the logger the thread dumps go to.
package com.adventnet.me.opmanager.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

public class OpManagerLogger {

    public static final OpManagerLogger THREAD_DUMP = new OpManagerLogger("host.ThreadDump");

    private static final OpManagerLogger DEFAULT = new OpManagerLogger("host");

    private final Logger logger;

    private OpManagerLogger(String name) {
        logger = Logger.getLogger(name);
    }

    static Level toLevel(int level) {
        if (level <= 1) {
            return Level.INFO;
        }
        return level == 2 ? Level.CONFIG : Level.FINE;
    }

    public void log(String message, int level) {
        logger.log(toLevel(level), message);
    }

    public static void printLog(int level, String message) {
        DEFAULT.logger.log(toLevel(level), message);
    }

    public static void printLog(int level, Throwable t) {
        DEFAULT.logger.log(toLevel(level), String.valueOf(t), t);
    }

    public static void printErr(int level, String message, Throwable t) {
        DEFAULT.logger.log(level <= 1 ? Level.SEVERE : Level.WARNING, message, t);
    }
}
