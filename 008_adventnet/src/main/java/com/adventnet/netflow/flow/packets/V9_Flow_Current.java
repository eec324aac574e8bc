package com.adventnet.netflow.flow.packets;

import com.adventnet.netflow.flow.struct.Address;

import java.sql.Timestamp;

/**
 * Stamps flowStartTime and flowTime with the receive time. The uptime values only set the length
 * of the actual start-to-end span.
 */
class V9_Flow_Current extends AbstractV9_Flow {

	public V9_Flow_Current() {
	}

    /**
     * This function gets the values of abstract members flowStartTime 
     * and flowTime from the <code>longData[]</code> array and sorts
     * them into a V9_Flow object.
     * @param <code>longData</code> Array containing the long type of Flow Data
     * @param <code>strData</code> Array containing the String type of Flow Data
     * @param <code>addrData</code> Array containing the addresses
     * @param <code>byteData</code> Array containing the Byte type of Flow Data
     * @param <code>ifIDValue</code> Array containing the inputs and outputs intefaces
     * @param <code>asIDs</code> Array containing AS IDs
     * @param <code>bootTime</code> contains boot time information
     * @param <code>rIP</code> contains Router IP information
     * @param <code>tempRec</code> Template information
     * @return <code>com.adventnet.netflow.flow.packets.V9_Flow</code>
     */
	@Override
	public V9_Flow getFlow(long longData[], String strData[], Address addrData[], byte byteData[][], int ifIDValue[],
			int asIDs[], long bootTime, String rIP, TemplateRecord tempRec)
    {
		V9_Flow flow = new V9_Flow(longData, strData, addrData, byteData, ifIDValue, asIDs, bootTime, rIP, tempRec);
		long currentTime = System.currentTimeMillis();
		Timestamp curTime = new Timestamp(currentTime);

		flow.flowStartTime = curTime;
		flow.flowTime = curTime;
		flow.mediaStartTime = flow.flowStartTime;

		long firston = flow.getLongData("FIRSTON");//The SysUpTime at which the first packet of this Flow was switched
		long laston = flow.getLongData("LASTON");
		// The clock is read again here, so these times can differ slightly from curTime.
		if (laston == 0 || firston == 0) {
			Timestamp timestamp = new Timestamp(System.currentTimeMillis());
			flow.actualFlowEdTime = timestamp;
			flow.actualFlowStTime = timestamp;
			flow.mediaStartTime = timestamp;
		}
		else {
			// bootTime cancels out, and abs keeps the start before the end. For example, FIRSTON
			// 2,000 and LASTON 7,000 put the start 5,000 ms before now.
			long mediaDuration = (bootTime+laston)-(bootTime+firston);
			flow.actualFlowEdTime = new Timestamp(currentTime);
			flow.actualFlowStTime  = new Timestamp(currentTime-(Math.abs(mediaDuration)));
			flow.mediaStartTime = flow.actualFlowStTime;
		}

		return flow;
	}
	
}
