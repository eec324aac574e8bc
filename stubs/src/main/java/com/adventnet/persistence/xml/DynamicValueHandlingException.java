// Stand-in for the data-access framework's DynamicValueHandlingException.
package com.adventnet.persistence.xml;

public class DynamicValueHandlingException extends Exception {
    public DynamicValueHandlingException(String message) {
        super(message);
    }
}
