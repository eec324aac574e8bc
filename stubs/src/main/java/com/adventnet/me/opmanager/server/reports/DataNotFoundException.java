// Stand-in for the monitoring host's DataNotFoundException: a report or widget found no data to show.
package com.adventnet.me.opmanager.server.reports;

public class DataNotFoundException extends Exception {
    public DataNotFoundException(String message) {
        super(message);
    }

    public DataNotFoundException(Throwable cause) {
        super(cause);
    }
}
