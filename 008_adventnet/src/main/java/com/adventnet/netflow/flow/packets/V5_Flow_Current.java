/*
 * Builds a parsed flow stamped with the arrival clock, and sets the actual start back by the
 * record's duration; for example, last 9000 and first 4000 give now minus 5000 ms.
 */
package com.adventnet.netflow.flow.packets;

import java.sql.Timestamp;

class V5_Flow_Current extends AbstractV5_Flow {

	@Override
	public V5_Flow getFlow(String RouterIP, byte[] buf, int off, long sysUpTime,
			int[] ifIDValue, int[] asIDs) {
		V5_Flow flow = new V5_Flow(RouterIP, buf, off, sysUpTime, ifIDValue,
				asIDs);
		long currentTime = System.currentTimeMillis();
		// sysUpTime cancels out here, and Math.abs keeps the shift non-negative if first exceeds
		// last.
		long deltaTime = (sysUpTime + flow.last) - (sysUpTime + flow.first);
		flow.flowTime = new Timestamp(currentTime);
		flow.flowStartTime = flow.flowTime;
		flow.actualFlowStTime = new Timestamp(currentTime
				- Math.abs(deltaTime));
		flow.actualFlowEdTime = new Timestamp(currentTime);
		return flow;
	}

}
