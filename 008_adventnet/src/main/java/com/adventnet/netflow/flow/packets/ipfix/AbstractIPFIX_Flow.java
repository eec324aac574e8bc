/*
 * Base class for IPFIX flow builders; its getFlow just returns null, and IPFIX_Flow_Actual
 * overrides it to build the flow and set its times.
 */
package com.adventnet.netflow.flow.packets.ipfix;

import com.adventnet.netflow.flow.packets.TemplateRecord;
import com.adventnet.netflow.flow.struct.Address;

/**
 * provides methods for IPFIX_Flow object processing.
 */
public abstract class AbstractIPFIX_Flow {

    public AbstractIPFIX_Flow() {
    }

	public IPFIX_Flow getFlow(long longData[], String strData[], Address addrData[], byte byteData[][],
                                int ifIDValue[], int asIDs[],
                                long pktExpTime, String rip, TemplateRecord tempRec)
    {
	    return null;
    }
}
