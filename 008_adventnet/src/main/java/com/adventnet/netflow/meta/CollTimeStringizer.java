/*
 * Formats the time from getFlowTime with the flow's own date formatter, for V9 and IPFIX flows;
 * the index and uID overloads return null.
 */
package com.adventnet.netflow.meta;

import com.adventnet.netflow.flow.packets.Flow;
import com.adventnet.netflow.flow.packets.V9_Flow;
import com.adventnet.netflow.flow.packets.ipfix.IPFIX_Flow;

public class CollTimeStringizer implements NFDataFormatizer{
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
	 * The type array and group id are not read, so even a null array still yields a date.
	 */
	public String getValue(int[] basAdd, String gid, V9_Flow flowObj) {
		return flowObj.getDateFormatString(flowObj.getFlowTime());
	}
        public String getValue(int[] basAdd, String gid, IPFIX_Flow flowObj) {
                return flowObj.getDateFormatString(flowObj.getFlowTime());
        }

	public String getValue(long uID, V9_Flow flowObj) {
		return null;
	}

	public String getValue(long uID, IPFIX_Flow flowObj) {
		return null;
	}


}
