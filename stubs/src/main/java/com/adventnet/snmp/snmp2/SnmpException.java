// Stand-in for the SNMP library's SnmpException: a failure to build, send or receive an SNMP message.
// Carries the error code the beans report through getErrorCode (see ErrorMessages).
package com.adventnet.snmp.snmp2;

public class SnmpException extends Exception {

    private final int errorCode;

    public SnmpException(String message) {
        this(message, SnmpAPI.ERR_SEND);
    }

    public SnmpException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
