/*
 * Builds a parsed flow whose start and end times are the record's first and last offsets added to
 * the sysUpTime base, so the reported and actual times match.
 */
package com.adventnet.netflow.flow.packets;

import java.sql.Timestamp;

class V5_Flow_Actual extends AbstractV5_Flow {

	@Override
	public V5_Flow getFlow(String RouterIP, byte[] buf, int off, long sysUpTime,
			int[] ifIDValue, int[] asIDs) {
		V5_Flow flow = new V5_Flow(RouterIP, buf, off, sysUpTime, ifIDValue,
				asIDs);
		flow.flowTime = new Timestamp(sysUpTime + flow.last);
		flow.flowStartTime = new Timestamp(sysUpTime + flow.first);
		flow.actualFlowStTime = flow.flowStartTime;
		flow.actualFlowEdTime = flow.flowTime;
		return flow;
	}

}
