// Stand-in for the monitoring host's StartupChecks: one check run before the server starts. run() calls
// invoke() and then setValues(); a status other than 0 (StartupConstants.SUCCESS) stops the start, and the
// error message and solution say why.
package com.adventnet.start.checks;

import com.adventnet.start.opm.StartupHandlerUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class StartupChecks {

    private static final Logger LOGGER = Logger.getLogger("STARTUPLOG");

    protected StartupHandlerUtil startupHandlerUtil = StartupHandlerUtil.getInstance();
    protected String product = startupHandlerUtil.getProductName();
    protected String productDisplayName = startupHandlerUtil.getProductDisplayName();

    private int status;
    private String errorMessage;
    private String solutionDetails;

    protected abstract void invoke() throws Exception;

    /** Runs the check; the status it ends with. */
    public int run() {
        try {
            invoke();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, getClass().getName() + " failed", e);
            status = 1;
        }
        setValues();
        return status;
    }

    public void setValues() {
        LOGGER.log(Level.INFO, getClass().getSimpleName() + " status " + status);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getSolutionDetails() {
        return solutionDetails;
    }

    public void setSolutionDetails(String solutionDetails) {
        this.solutionDetails = solutionDetails;
    }
}
