// Stand-in for the SNMP library's DataException: a value that cannot be turned into the SNMP type of
// the object it is set on.
package com.adventnet.snmp.beans;

public class DataException extends Exception {

    public DataException(String message) {
        super(message);
    }
}
