// Stand-in for the monitoring host's OPMSNMPUtils: a new SNMP target (handed on to the SNMP library).
package com.adventnet.me.opmanager.server.snmp;

import com.adventnet.snmp.beans.SnmpTarget;

public class OPMSNMPUtils {

    public static SnmpTarget getSNMPTargetInstance() {
        return new SnmpTarget();
    }
}
