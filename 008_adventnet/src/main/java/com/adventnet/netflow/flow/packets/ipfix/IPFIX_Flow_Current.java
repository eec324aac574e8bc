package com.adventnet.netflow.flow.packets.ipfix;

import com.adventnet.netflow.flow.packets.TemplateRecord;
import com.adventnet.netflow.flow.struct.Address;

import java.sql.Timestamp;

public class IPFIX_Flow_Current extends AbstractIPFIX_Flow {

	/**
     * Create a flow object using the given flow information with the current time stamp
     * @param f flow information
     * @param source router ip address
     * @return an object of IPFIX_Flow
     */
    @Override
    public IPFIX_Flow getFlow(long[] f,String[] fValString,Address[] addrAry, byte[][] fipsAry, int[] ifIndArr,
	     int[] asArr,long flowTimeLong,String source,TemplateRecord nctemp) {
		IPFIX_Flow flow = new IPFIX_Flow(f,fValString,addrAry,fipsAry,ifIndArr,asArr,source,nctemp);
		// The flow time is the moment this object is built, not a time from the record;
		// flowTimeLong is not used.
		flow.flowTime = new Timestamp(System.currentTimeMillis());
		// Start and end share one Timestamp, so flows from this class have zero duration.
		flow.flowStartTime = flow.flowTime;
		return flow;
    }

}//class
