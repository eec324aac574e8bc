// Stand-in for the SNMP library's SnmpInt: an SNMP INTEGER (Integer32) value; toValue gives an Integer.
package com.adventnet.snmp.snmp2;

import org.snmp4j.smi.Integer32;

public class SnmpInt extends SnmpVar {

    SnmpInt(Integer32 v) {
        super(v);
    }

    public int intValue() {
        return value.toInt();
    }

    @Override
    public Object toValue() {
        return Integer.valueOf(value.toInt());
    }
}
