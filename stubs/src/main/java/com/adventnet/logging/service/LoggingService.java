// Stand-in for the server framework's logging service: adds file handlers to and sets levels of
// java.util.logging loggers. Relative log file names go under <server.home>/logs.
package com.adventnet.logging.service;

import java.io.File;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Works directly on java.util.logging loggers: addHandler appends to a file under server.home/logs
 * when the name is relative, and every level name must be one Level.parse accepts, else it throws.
 */
public class LoggingService implements LoggingServiceMBean {

    public void addHandler(String loggerName, String fileName, String level, boolean useParentHandlers) throws Exception {
        File file = new File(fileName);
        if (!file.isAbsolute()) {
            file = new File(new File(System.getProperty("server.home", "."), "logs"), fileName);
        }
        file.getParentFile().mkdirs();
        FileHandler handler = new FileHandler(file.getPath(), true);
        handler.setFormatter(new SimpleFormatter());
        handler.setLevel(Level.parse(level));
        Logger logger = Logger.getLogger(loggerName);
        logger.addHandler(handler);
        logger.setUseParentHandlers(useParentHandlers);
    }

    public void setLevel(String loggerName, String level, boolean handlersToo) {
        Logger logger = Logger.getLogger(loggerName);
        Level lvl = Level.parse(level);
        logger.setLevel(lvl);
        if (handlersToo) {
            for (Handler handler : logger.getHandlers()) {
                handler.setLevel(lvl);
            }
        }
    }

    /** The handler is named by its simple class name, e.g. "FileHandler". */
    public void setLevelForHandler(String loggerName, String handlerName, String level) {
        for (Handler handler : Logger.getLogger(loggerName).getHandlers()) {
            if (handler.getClass().getSimpleName().equals(handlerName) || handler.getClass().getName().equals(handlerName)) {
                handler.setLevel(Level.parse(level));
            }
        }
    }
}
