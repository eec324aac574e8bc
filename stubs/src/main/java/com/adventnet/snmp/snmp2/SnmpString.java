// Stand-in for the SNMP library's SnmpString: an OCTET STRING. toString/toValue decode the bytes with
// the encoding in the static field enc (the platform's when unset); toByteString gives them as hex
// pairs joined by ':' (e.g. a MAC address "00:1a:2b:3c:4d:5e").
package com.adventnet.snmp.snmp2;

import java.io.UnsupportedEncodingException;

import org.snmp4j.smi.OctetString;

public class SnmpString extends SnmpVar {

    /** Character encoding used to turn strings into bytes and back; null means the platform's. */
    public static String enc = null;

    public SnmpString(byte[] bytes) {
        super(new OctetString(bytes == null ? new byte[0] : bytes));
    }

    SnmpString(OctetString v) {
        super(v);
    }

    static byte[] encode(String s) {
        if (enc != null) {
            try {
                return s.getBytes(enc);
            } catch (UnsupportedEncodingException e) {
                // fall through to the platform encoding
            }
        }
        return s.getBytes();
    }

    public String toByteString() {
        return ((OctetString) value).toHexString();
    }

    @Override
    public String toString() {
        byte[] b = ((OctetString) value).getValue();
        if (enc != null) {
            try {
                return new String(b, enc);
            } catch (UnsupportedEncodingException e) {
                // fall through to the platform encoding
            }
        }
        return new String(b);
    }
}
