// Stand-in for the PostgreSQL upgrade library's UpgradeFailedException.
package com.zoho.postgres.exception;

public class UpgradeFailedException extends Exception {

    public UpgradeFailedException(String message) {
        super(message);
    }

    public UpgradeFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}
