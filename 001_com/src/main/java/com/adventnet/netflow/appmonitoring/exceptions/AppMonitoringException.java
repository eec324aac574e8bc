package com.adventnet.netflow.appmonitoring.exceptions;

/**
 * A failure of the application-monitoring integration, with the error code the caller reports
 * (AppMonitoringConstants / ApmConstants codes, e.g. 6020 for database errors, 6500 for calls to the
 * monitoring server).
 */
public class AppMonitoringException extends Exception {

    private final long errorCode;

    public AppMonitoringException(String message, long errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public long getErrorCode() {
        return errorCode;
    }
}
