// Stand-in for the SNMP library's ErrorMessages: the text for an error code — the SNMP error-status
// values 0..18 of a response, and the codes this stand-in gives to failures of its own (timeout 22,
// unknown host 20, v3 USM reports 44..49, v3 discovery 51, time synchronization 52, privacy 53).
package com.adventnet.snmp.beans;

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
            case 20: return "Unknown or missing remote host";
            case 21: return "Sending the request failed";
            case 22: return "Request timed out";
            case 23: return "Invalid object identifier";
            case 24: return "Invalid value for the object type";
            case 44: return "Unsupported security level";
            case 45: return "Not in time window";
            case 46: return "Unknown user name";
            case 47: return "Unknown engine ID";
            case 48: return "Wrong digest: authentication protocol or password is incorrect";
            case 49: return "Decryption error: privacy protocol or password is incorrect";
            case 51: return "Engine ID discovery failed";
            case 52: return "Time synchronization failed";
            case 53: return "Unsupported privacy protocol or invalid privacy password";
            default: return "Unknown error " + code;
        }
    }
}
