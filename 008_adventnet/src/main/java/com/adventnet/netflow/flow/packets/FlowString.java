package com.adventnet.netflow.flow.packets;

import com.adventnet.netflow.flow.packets.ipfix.IPFIX_Flow;
import com.adventnet.netflow.meta.NFTableDef;
import com.adventnet.netflow.sflow.SFlowSample;

/**
 * Builds one comma-separated row per flow. Each subclass produces the column layout for its
 * database.
 */
public abstract class FlowString {

	public abstract String getFlowString(V5_Flow flow);
	
	public abstract String getFlowString(SFlowSample flow);
	
	public abstract String getFlowRecord(V9_Flow flow, long uniqueFlowID, NFTableDef tbl);
	
	public abstract String getFlowRecord(IPFIX_Flow flow, long uniqueFlowID, NFTableDef tbl);
}
