// Stand-in for the SNMP library's SnmpOID: an object identifier. Text starting with '.' is absolute;
// other numeric text is taken under mib-2 (.1.3.6.1.2.1), so "1.5.0" is sysName.0. toString gives the
// dotted form with a leading '.', toValue the sub-identifiers as int[] (null when the text was no OID).
package com.adventnet.snmp.snmp2;

import org.snmp4j.smi.OID;

public class SnmpOID extends SnmpVar {

    private static final String MIB2 = ".1.3.6.1.2.1.";

    private final String text;

    public SnmpOID(String oid) {
        super(parse(oid));
        this.text = oid;
    }

    SnmpOID(OID oid) {
        super(oid);
        this.text = null;
    }

    /** The numeric OID for dotted text, or null when the text is not one. */
    static OID parse(String s) {
        if (s == null) {
            return null;
        }
        s = s.trim();
        if (!s.matches("\\.?[0-9]+(\\.[0-9]+)*")) {
            return null;
        }
        if (!s.startsWith(".")) {
            s = MIB2 + s;
        }
        try {
            return new OID(s.substring(1));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The SNMP4J OID, or null when the text was no OID. */
    public OID toOID() {
        return (OID) value;
    }

    @Override
    public Object toValue() {
        return value == null ? null : ((OID) value).getValue();
    }

    @Override
    public byte getType() {
        return 6;
    }

    @Override
    public int getError() {
        return 0;
    }

    @Override
    public String toString() {
        return value == null ? text : "." + value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SnmpOID && toString() != null && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return toString() == null ? 0 : toString().hashCode();
    }
}
