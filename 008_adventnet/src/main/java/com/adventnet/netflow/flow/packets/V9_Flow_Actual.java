package com.adventnet.netflow.flow.packets;

import com.adventnet.netflow.flow.struct.Address;

import java.sql.Timestamp;
import java.util.logging.Logger;

/**
 * Builds a V9 flow whose times come from the router's uptime values, offset by bootTime.
 */
class V9_Flow_Actual extends AbstractV9_Flow {

	Logger nfLogger;
	
	public V9_Flow_Actual() {
		nfLogger = Logger.getLogger("com.adventnet.netflow");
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
	public V9_Flow getFlow(long longData[], String strData[], 
				Address addrData[], byte byteData[][], int ifIDValue[],
				int asIDs[], long bootTime, String rIP, TemplateRecord tempRec) {

		V9_Flow flow = new V9_Flow(longData, strData, addrData, byteData, ifIDValue, asIDs, bootTime, rIP, tempRec);
		
		long firston = flow.getLongData("FIRSTON");//The SysUpTime at which the first packet of this Flow was switched
		long laston = flow.getLongData("LASTON");
		// If either uptime value is 0, every flow time falls back to the moment of parsing.
		if (firston == 0 || laston == 0) {
			Timestamp timestamp = new Timestamp(System.currentTimeMillis());
			flow.flowStartTime = timestamp;
			flow.flowTime = timestamp;
			flow.actualFlowEdTime = flow.flowTime;
			flow.actualFlowStTime = flow.flowStartTime ;
			flow.mediaStartTime = flow.flowStartTime ;

		}
		else {
			// Both values are treated as milliseconds. For example, bootTime 1,000,000 and LASTON
			// 5,000 give 1,005,000.
			flow.flowTime = new Timestamp(bootTime+laston);//The SysUpTime at which the last packet of this Flow was switched
			flow.flowStartTime = new Timestamp(bootTime+firston);
			flow.mediaStartTime = flow.flowStartTime;
			flow.actualFlowStTime = flow.flowStartTime ;
			flow.actualFlowEdTime = flow.flowTime;

		}
		nfLogger.finest("starttime="+flow.flowStartTime+" endTime="+flow.flowTime );
		return flow;
	}
	
}
