// Stand-in for the SNMP library's SnmpVarBind: an OID and its value. toString reads "oid: value".
package com.adventnet.snmp.snmp2;

public class SnmpVarBind {

    private final SnmpOID oid;
    private SnmpVar variable;

    public SnmpVarBind(SnmpOID oid, SnmpVar variable) {
        this.oid = oid;
        this.variable = variable;
    }

    public SnmpOID getObjectID() {
        return oid;
    }

    public SnmpVar getVariable() {
        return variable;
    }

    void setVariable(SnmpVar variable) {
        this.variable = variable;
    }

    @Override
    public String toString() {
        return oid + ": " + variable;
    }
}
