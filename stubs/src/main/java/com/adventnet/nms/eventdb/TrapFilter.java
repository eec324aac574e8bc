// Stand-in for the monitoring host's TrapFilter: sees each received trap and returns the PDU to process
// (possibly changed), or null to drop it.
package com.adventnet.nms.eventdb;

import com.adventnet.snmp.snmp2.SnmpPDU;

public interface TrapFilter {

    Object applyTrapFilter(SnmpPDU pdu);
}
