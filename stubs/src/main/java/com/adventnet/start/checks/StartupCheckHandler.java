// Stand-in for the monitoring host's StartupCheckHandler: puts the server in maintenance for a failed
// startup check. The host's maintenance page is not rebuilt; the failure is logged with its message, and
// the check is kept so the start can ask whether it is held.
package com.adventnet.start.checks;

import java.util.logging.Logger;

public class StartupCheckHandler {

    private static final Logger LOGGER = Logger.getLogger("STARTUPLOG");
    private static final StartupCheckHandler INSTANCE = new StartupCheckHandler();

    private volatile StartupChecks failedCheck;

    public static StartupCheckHandler getInstance() {
        return INSTANCE;
    }

    public void showMaintanenceModePage(StartupChecks check) {
        check.run();
        if (check instanceof StartUpFilesCheck && ((StartUpFilesCheck) check).isSendMailOnly()) {
            LOGGER.warning("Startup check reported: " + check.getErrorMessage());
            return;
        }
        failedCheck = check;
        LOGGER.severe("Server held in maintenance: " + check.getErrorMessage()
                + (check.getSolutionDetails() == null ? "" : " " + check.getSolutionDetails()));
    }

    /** The check that put the server in maintenance, or null. */
    public StartupChecks getFailedCheck() {
        return failedCheck;
    }
}
