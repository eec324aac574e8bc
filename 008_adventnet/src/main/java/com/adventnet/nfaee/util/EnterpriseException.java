package com.adventnet.nfaee.util;

/**
 * A failure talking between a collector and the central server.
 */
public class EnterpriseException extends Exception {

    public EnterpriseException(String message) {
        super(message);
    }

    public EnterpriseException(String message, Throwable cause) {
        super(message, cause);
    }
}
