// Stand-in for the data-access framework's PersistenceException: the persistence service could not do its work.
package com.adventnet.persistence;

public class PersistenceException extends Exception {
    public PersistenceException(String message) {
        super(message);
    }

    public PersistenceException(String message, Throwable cause) {
        super(message, cause);
    }
}
