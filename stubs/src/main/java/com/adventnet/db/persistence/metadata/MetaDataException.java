// Stand-in for the data-access framework's MetaDataException: a table's definition could not be read.
package com.adventnet.db.persistence.metadata;

public class MetaDataException extends Exception {
    public MetaDataException(String message, Throwable cause) {
        super(message, cause);
    }
}
