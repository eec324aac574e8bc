/*
 * Takes the first source that yields both times: millisecond fields, then second fields scaled to
 * milliseconds, then FIRSTON and LASTON added to pktExpTime; with none of these, start and end are
 * both the current time.
 */
package com.adventnet.netflow.flow.packets.ipfix;

import com.adventnet.netflow.flow.packets.TemplateRecord;
import com.adventnet.netflow.flow.struct.Address;

import java.sql.Timestamp;
import java.util.logging.Logger;

/**
 * Builds an IPFIX flow whose times are its own start and end times where it carries them, else
 * FIRSTON and LASTON offset by pktExpTime.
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
		// flowStartMilliseconds/flowEndMilliseconds (152, 153) or flowStartSeconds/flowEndSeconds
		// (150, 151) carry the flow's own times.
		long start = flow.getLongData("FIRSTON_MSEC"), end = flow.getLongData("LASTON_MSEC");
		// Seconds are tried only when the millisecond end is 0, e.g. LASTON_SEC 1700 becomes
		// 1,700,000 ms; a millisecond end with a zero start skips both.
		if (end == 0) {
			start = flow.getLongData("FIRSTON_SEC") * 1000;
			end = flow.getLongData("LASTON_SEC") * 1000;
		}
		if (start != 0 && end != 0) {
			flow.flowTime = new Timestamp(end);
			flow.flowStartTime = new Timestamp(start);
		}
		else if (laston == 0 || firston == 0) {
			Timestamp timestamp = new Timestamp(System.currentTimeMillis());
			flow.flowStartTime = timestamp;
			flow.flowTime = timestamp;
		}
		else {
			// E.g. pktExpTime 5000 with FIRSTON 200 and LASTON 900 gives start 5200 and end 5900.
			flow.flowTime = new Timestamp(pktExpTime+laston);
			flow.flowStartTime = new Timestamp(pktExpTime+firston);
		}

		nfLogger.finest("starttime="+flow.flowStartTime+" endTime="+flow.flowTime );
		return flow;
	}
	
}
