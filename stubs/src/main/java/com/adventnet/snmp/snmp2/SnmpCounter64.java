// Stand-in for the SNMP library's SnmpCounter64: an unsigned 64-bit counter. toBigInteger gives the
// full unsigned value; toValue gives long[] {high 32 bits, low 32 bits}.
package com.adventnet.snmp.snmp2;

import java.math.BigInteger;

import org.snmp4j.smi.Counter64;

public class SnmpCounter64 extends SnmpVar {

    SnmpCounter64(Counter64 v) {
        super(v);
    }

    public BigInteger toBigInteger() {
        return new BigInteger(Long.toUnsignedString(value.toLong()));
    }

    @Override
    public Object toValue() {
        long v = value.toLong();
        return new long[] {v >>> 32, v & 0xffffffffL};
    }

    @Override
    public String toString() {
        return Long.toUnsignedString(value.toLong());
    }
}
