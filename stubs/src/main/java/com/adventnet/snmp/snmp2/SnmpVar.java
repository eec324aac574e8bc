// Stand-in for the SNMP library's SnmpVar: one SNMP value of any type, wrapping an SNMP4J Variable.
// toValue gives the Java value callers cast: Integer for INTEGER, Long for Counter32/Gauge32/TimeTicks,
// String for OCTET STRING and IpAddress, int[] for OBJECT IDENTIFIER, long[] {high, low} for Counter64.
// The v2c exceptions (noSuchObject, noSuchInstance, endOfMibView) read "NULL" with a non-zero getError().
package com.adventnet.snmp.snmp2;

import java.math.BigInteger;

import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.Counter64;
import org.snmp4j.smi.Gauge32;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Opaque;
import org.snmp4j.smi.SMIConstants;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UnsignedInteger32;
import org.snmp4j.smi.Variable;

public abstract class SnmpVar {

    final Variable value;

    SnmpVar(Variable value) {
        this.value = value;
    }

    /** Makes a value of the given type tag (2 INTEGER, 4 STRING, 6 OID, 0x40 IpAddress, 0x41 Counter, ...) from text. */
    public static SnmpVar createVariable(String text, byte type) throws SnmpException {
        if (text == null) {
            throw new SnmpException("No value given for type " + type);
        }
        Variable v;
        try {
            String t = text.trim();
            switch (type & 0xff) {
                case SMIConstants.SYNTAX_INTEGER: v = new Integer32(Integer.parseInt(t)); break;
                case SMIConstants.SYNTAX_OCTET_STRING: v = new OctetString(octets(text)); break;
                case SMIConstants.SYNTAX_NULL: v = new Null(); break;
                case SMIConstants.SYNTAX_OBJECT_IDENTIFIER: v = SnmpOID.parse(t); break;
                case SMIConstants.SYNTAX_IPADDRESS: v = new IpAddress(t); break;
                case SMIConstants.SYNTAX_COUNTER32: v = new Counter32(Long.parseLong(t)); break;
                case SMIConstants.SYNTAX_GAUGE32: v = new Gauge32(Long.parseLong(t)); break;
                case SMIConstants.SYNTAX_TIMETICKS: v = new TimeTicks(Long.parseLong(t)); break;
                case SMIConstants.SYNTAX_OPAQUE: v = new Opaque(SnmpString.encode(text)); break;
                case SMIConstants.SYNTAX_COUNTER64: v = new Counter64(new BigInteger(t).longValue()); break;
                default: throw new SnmpException("Unknown SNMP type: " + type);
            }
        } catch (SnmpException e) {
            throw e;
        } catch (RuntimeException e) {
            throw new SnmpException("Invalid value \"" + text + "\" for SNMP type " + type);
        }
        if (v == null) {
            throw new SnmpException("Invalid value \"" + text + "\" for SNMP type " + type);
        }
        return wrap(v);
    }

    /** The bytes of a string value; text in single quotes of hex pairs joined by ':' ('a:0:0:1') gives those bytes. */
    private static byte[] octets(String text) {
        String t = text.trim();
        if (t.matches("'[0-9a-fA-F]{1,2}(:[0-9a-fA-F]{1,2})*'")) {
            String[] hex = t.substring(1, t.length() - 1).split(":");
            byte[] b = new byte[hex.length];
            for (int i = 0; i < hex.length; i++) {
                b[i] = (byte) Integer.parseInt(hex[i], 16);
            }
            return b;
        }
        return SnmpString.encode(text);
    }

    /** The stand-in's bridge from an SNMP4J value to the class callers cast to. */
    public static SnmpVar wrap(Variable v) {
        if (v instanceof Integer32) {
            return new SnmpInt((Integer32) v);
        }
        if (v instanceof Counter64) {
            return new SnmpCounter64((Counter64) v);
        }
        if (v instanceof OID) {
            return new SnmpOID((OID) v);
        }
        if (v instanceof OctetString && !(v instanceof Opaque)) {
            return new SnmpString((OctetString) v);
        }
        return new Other(v);
    }

    /** The SNMP4J value this stands for. */
    public Variable toVariable() {
        return value;
    }

    public Object toValue() {
        if (getError() != 0 || value instanceof Null) {
            return null;
        }
        if (value instanceof UnsignedInteger32) {
            return Long.valueOf(value.toLong());
        }
        if (value instanceof OctetString) {
            return toString();
        }
        return value.toString();
    }

    public Object getVarObject() {
        return toValue();
    }

    public byte[] toBytes() {
        if (value instanceof OctetString) {
            return ((OctetString) value).getValue();
        }
        return toString().getBytes();
    }

    /** The BER type tag, e.g. 4 for OCTET STRING. */
    public byte getType() {
        return (byte) value.getSyntax();
    }

    /** 0, or the tag of the v2c exception this value stands for (0x80 noSuchObject, 0x81 noSuchInstance, 0x82 endOfMibView). */
    public int getError() {
        return value.isException() ? value.getSyntax() : 0;
    }

    @Override
    public String toString() {
        if (getError() != 0 || value instanceof Null) {
            return "NULL";
        }
        if (value instanceof UnsignedInteger32) {
            return String.valueOf(value.toLong());
        }
        return value.toString();
    }

    /** Values of the types no caller names (Counter32, Gauge32, TimeTicks, IpAddress, Null, Opaque, exceptions). */
    static final class Other extends SnmpVar {
        Other(Variable v) {
            super(v);
        }
    }
}
