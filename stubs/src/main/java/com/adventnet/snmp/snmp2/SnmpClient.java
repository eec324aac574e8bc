// Stand-in for the SNMP library's SnmpClient: what a session hands asynchronous responses to. callback
// gets the response PDU, or null when the request timed out, with the request id (the message id for v3).
package com.adventnet.snmp.snmp2;

public interface SnmpClient {

    default boolean authenticate(SnmpPDU pdu, String community) {
        return true;
    }

    default boolean callback(SnmpSession session, SnmpPDU pdu, int requestID) {
        return false;
    }

    default void debugPrint(String debug) {
    }
}
