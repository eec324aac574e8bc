// Stand-in for the SNMP library's ResultEvent: the outcome of one asynchronous request. isSuccess is
// false when no usable response came (timeout, send failure, v3 report); getResponse is then null.
// isError is true, when the server's error flag is on, for a response carrying an error status.
package com.adventnet.snmp.beans;

import java.util.EventObject;

import com.adventnet.snmp.snmp2.SnmpPDU;

public class ResultEvent extends EventObject {

    private final SnmpPDU response;
    private final int requestID;
    private final int errorCode;
    private final boolean errorFlag;

    ResultEvent(Object source, SnmpPDU response, int requestID, int errorCode, boolean errorFlag) {
        super(source);
        this.response = response;
        this.requestID = requestID;
        this.errorCode = errorCode;
        this.errorFlag = errorFlag;
    }

    /** The response SnmpPDU, or null. */
    public Object getResponse() {
        return response;
    }

    public int getRequestID() {
        return requestID;
    }

    public boolean isSuccess() {
        return response != null;
    }

    public boolean isError() {
        return errorFlag && errorCode != 0;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorString() {
        return ErrorMessages.getErrorString(errorCode);
    }
}
