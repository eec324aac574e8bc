package com.adventnet.netflow.meta;

import com.adventnet.netflow.flow.packets.Flow;
import com.adventnet.netflow.flow.packets.V9_Flow;
import com.adventnet.netflow.flow.packets.ipfix.IPFIX_Flow;

public class LastOnStringizer implements NFDataFormatizer {

	private String name = null;

	public void setName(String name) {

		this.name = name;
	}

	public String getName() {

		return name;
	}

	public String getValue(int index, Flow flowObj) {
		return null;
	}

	/**
	 * Only the flow is read, so the type array and group id may be null here.
	 */
	public String getValue(int[] basicTypes,String gid, V9_Flow flowObj) {
		return flowObj.getDateFormatString(flowObj.getActualFlowEndTime());
	}
	public String getValue(int[] basicTypes,String gid, IPFIX_Flow flowObj) {
		return flowObj.getDateFormatString(flowObj.getActualFlowEdTime());
	}

	public String getValue(long uid, V9_Flow flowObj) {
		return null;
	}
	public String getValue(long uid, IPFIX_Flow flowObj) {
                return null;
	}
}
