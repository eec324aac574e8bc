// Stand-in for the SNMP library's ErrorMessages: the text for an error code — the SNMP error-status
// values 0..18 of a response, and the codes this stand-in gives to failures of its own (timeout 22,
// unknown host 20, v3 USM reports 44..49, v3 discovery 51, time synchronization 52, privacy 53).
package com.adventnet.snmp.beans;

import com.adventnet.snmp.snmp2.SnmpAPI;

/**
 * getErrorString looks up a code from 0 to 18 by index in the status table and passes any other
 * code to the switch, where -1 also reads as no error and an unmatched code, for example 99, gives
 * "Unknown error 99".
 */
public class ErrorMessages {

    private static final String[] STATUS = {
        "No error",
        "The response would be too big to send",
        "No such object or instance on the agent",
        "Bad value for the object",
        "The object is read-only",
        "General error on the agent",
        "No access to the object",
        "Wrong type for the object",
        "Wrong length for the object",
        "Wrong encoding for the object",
        "Wrong value for the object",
        "The object instance cannot be created",
        "Value inconsistent with other objects",
        "Resource unavailable on the agent",
        "Commit of the set failed",
        "Undo of the failed set failed",
        "Authorization error",
        "The object is not writable",
        "Inconsistent name for the object",
    };

    public static String getErrorString(int code) {
        if (code >= 0 && code < STATUS.length) {
            return STATUS[code];
        }
        switch (code) {
            case -1: return "No error";
            case SnmpAPI.ERR_UNKNOWN_HOST: return "Unknown or missing remote host";
            case SnmpAPI.ERR_SEND: return "Sending the request failed";
            case SnmpAPI.ERR_TIMEOUT: return "Request timed out";
            case SnmpAPI.ERR_BAD_OID: return "Invalid object identifier";
            case SnmpAPI.ERR_BAD_VALUE: return "Invalid value for the object type";
            case SnmpAPI.ERR_UNSUPPORTED_SEC_LEVEL: return "Unsupported security level";
            case SnmpAPI.ERR_NOT_IN_TIME_WINDOW: return "Not in time window";
            case SnmpAPI.ERR_UNKNOWN_USER: return "Unknown user name";
            case SnmpAPI.ERR_UNKNOWN_ENGINE_ID: return "Unknown engine ID";
            case SnmpAPI.ERR_WRONG_DIGEST: return "Wrong digest: authentication protocol or password is incorrect";
            case SnmpAPI.ERR_DECRYPTION: return "Decryption error: privacy protocol or password is incorrect";
            case SnmpAPI.ERR_DISCOVERY: return "Engine ID discovery failed";
            case SnmpAPI.ERR_TIME_SYNC: return "Time synchronization failed";
            case SnmpAPI.ERR_PRIV_PROTOCOL: return "Unsupported privacy protocol or invalid privacy password";
            default: return "Unknown error " + code;
        }
    }
}
