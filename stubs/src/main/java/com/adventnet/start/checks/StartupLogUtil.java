// Stand-in for the monitoring host's StartupLogUtil: the log of actions taken while starting.
package com.adventnet.start.checks;

import java.util.logging.Level;
import java.util.logging.Logger;

public class StartupLogUtil {

    private static final Logger LOGGER = Logger.getLogger("STARTUPLOG");
    private static final StartupLogUtil INSTANCE = new StartupLogUtil();

    public static StartupLogUtil getInstance() {
        return INSTANCE;
    }

    public void writeStartupAction(String action, boolean important) {
        LOGGER.log(important ? Level.INFO : Level.FINE, action);
    }
}
