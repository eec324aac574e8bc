// Stand-in for the monitoring host's DefaultLogUser: a LogUser on a java.util.logging logger. Messages
// above the user's level are dropped; level 1 is logged as INFO, 2 as FINE, 3 as FINER, higher as FINEST.
package com.adventnet.management.log;

import java.util.logging.Level;
import java.util.logging.Logger;

public class DefaultLogUser implements LogUser {

    private final Logger logger;
    private final int level;

    /** name: the log's name (null for the host's general log); file: unused, handlers come from the logging setup. */
    public DefaultLogUser(String name, int level, String file) {
        this.logger = Logger.getLogger(name != null ? name : "com.adventnet.management.log");
        this.level = level;
    }

    private static Level toLevel(int level) {
        return level <= 1 ? Level.INFO : level == 2 ? Level.FINE : level == 3 ? Level.FINER : Level.FINEST;
    }

    public void log(String message, int lvl) {
        if (lvl <= level) {
            logger.log(toLevel(lvl), message);
        }
    }

    public void logException(Throwable t, int lvl) {
        if (lvl <= level) {
            logger.log(toLevel(lvl) == Level.INFO ? Level.WARNING : toLevel(lvl), String.valueOf(t), t);
        }
    }

    public void fail(String message, Throwable t) {
        logger.log(Level.SEVERE, message, t);
    }
}
