package com.adventnet.netflow.flow.packets.ipfix;

import com.adventnet.netflow.flow.packets.TemplateRecord;
import com.adventnet.netflow.flow.struct.Address;

import java.sql.Timestamp;
import java.util.logging.Logger;

/**
 * Builds an IPFIX flow whose times are FIRSTON and LASTON offset by pktExpTime.
 */
public class IPFIX_Flow_Actual extends AbstractIPFIX_Flow {

	Logger nfLogger;
	
	public IPFIX_Flow_Actual() {
		nfLogger = Logger.getLogger("com.adventnet.netflow");
	}

	@Override
	public IPFIX_Flow getFlow(long longData[], String strData[], Address addrData[], byte byteData[][],
                                int ifIDValue[], int asIDs[], long pktExpTime, String rIP, TemplateRecord tempRec)
		{

		IPFIX_Flow flow = new IPFIX_Flow(longData, strData, addrData, byteData, ifIDValue,
                                                                asIDs, rIP, tempRec);
		long firston = flow.getLongData("FIRSTON");
		long laston = flow.getLongData("LASTON");
		// If either value is 0, both times fall back to the moment of parsing.
		if (laston == 0 || firston == 0) {
			Timestamp timestamp = new Timestamp(System.currentTimeMillis());
			flow.flowStartTime = timestamp;
			flow.flowTime = timestamp;
		}
		else {
			// For example, pktExpTime 1,000,000 and LASTON 300 give 1,000,300 ms.
			flow.flowTime = new Timestamp(pktExpTime+laston);
			flow.flowStartTime = new Timestamp(pktExpTime+firston);
		}

		nfLogger.finest("starttime="+flow.flowStartTime+" endTime="+flow.flowTime );
		return flow;
	}
	
}
