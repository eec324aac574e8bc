// Stand-in for the SNMP library's Snmp3Message: the v3 message of a PDU, read for its message id (the
// id a session's SnmpClient callback reports for a v3 request). 0 means "give the next send a new id".
package com.adventnet.snmp.snmp2;

public class Snmp3Message {

    private int msgID;

    public int getMsgID() {
        return msgID;
    }

    public void setMsgID(int msgID) {
        this.msgID = msgID;
    }
}
