/*
 * Turns flow records of each kind into comma-separated rows, with one subclass per database type.
 * v5 flows and sFlow samples get fixed rows. v9 and IPFIX flows get rows shaped by an NFTableDef
 * and a given flow id. Cloud flow-log rows share the single implementation here, which writes into
 * a caller's RawStrBuilder instead of returning a string.
 */
package com.adventnet.netflow.flow.packets;

import com.adventnet.netflow.cloudflow.vpc.beans.CloudFlow;
import com.adventnet.netflow.flow.packets.ipfix.IPFIX_Flow;
import com.adventnet.netflow.meta.NFTableDef;
import com.adventnet.netflow.sflow.SFlowSample;
import com.adventnet.netflow.utils.RawStrBuilder;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;

public abstract class FlowString {

	public abstract String getFlowString(V5_Flow flow);
	
	public abstract String getFlowString(SFlowSample flow);
	
	public abstract String getFlowRecord(V9_Flow flow, long uniqueFlowID, NFTableDef tbl);
	
	public abstract String getFlowRecord(IPFIX_Flow flow, long uniqueFlowID, NFTableDef tbl);

	/**
	 * Appends the row of a cloud flow-log record to sb, in the column order of the v5 row; a cloud
	 * record has no AS, TOS, mask or next hop of its own.
	 */
	public void getCloudFlowString(CloudFlow flow, RawStrBuilder sb) {
		// Built per call: SimpleDateFormat keeps mutable state and is not thread-safe, so a shared
		// instance would need locking.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sb.append(-1).append(",").append(flow.getSrcAddr()).append(",").append(flow.getDstAddr()).append(",")
				.append(flow.getInIf()).append(",").append(flow.getOutIf()).append(",").append(flow.getFlowAppID()).append(",")
				.append(flow.getProto()).append(",").append(flow.getSrcPort()).append(",").append(flow.getDstPort()).append(",")
				.append(flow.getFlowBytes()).append(",").append(df.format(new Timestamp(flow.getStartTime()))).append(",")
				.append(df.format(new Timestamp(flow.getEndTime()))).append(",").append(df.format(flow.getFlowTime())).append(",")
				.append(flow.getPackets()).append(",").append(flow.getSrcASID()).append(",").append(flow.getDstASID()).append(",")
				.append(flow.getTOS()).append(",").append(flow.getTcpFlags()).append(",").append(flow.getSrcMask()).append(",")
				.append(flow.getDstMask()).append(",").append("0.0.0.0").append(",").append(-1);
	}
}
