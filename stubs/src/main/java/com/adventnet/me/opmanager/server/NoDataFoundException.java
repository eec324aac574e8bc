// Stand-in for the monitoring host's NoDataFoundException: a lookup found no row.
package com.adventnet.me.opmanager.server;

public class NoDataFoundException extends Exception {
    public NoDataFoundException(String message) {
        super(message);
    }
}
