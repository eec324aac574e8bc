/*
 * Supplies the QoS policy string of a NetFlow v9 or IPFIX flow as a field value, and falls back to
 * the caller's default when the flow has none. The single-index and uID lookups always return
 * null.
 */
package com.adventnet.netflow.meta;

import com.adventnet.netflow.flow.packets.Flow;
import com.adventnet.netflow.flow.packets.V9_Flow;
import com.adventnet.netflow.flow.packets.ipfix.IPFIX_Flow;

public class QosPolicyStringizer implements NFDataFormatizer {
	private String name = null;

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Plain flows carry no such value, so this form always yields null.
	 */
	public String getValue(int index, Flow flow) {
		return null;
	}

	public String getValue(int[] index, String defVal, V9_Flow flow) {
		String val = flow.getQosPolicy();
		return (val != null) ? val : defVal;
	}

	public String getValue(int[] index, String defVal, IPFIX_Flow flow) {
		String val = flow.getQosPolicy();
		return (val != null) ? val : defVal;
	}

	public String getValue(long uID, V9_Flow flow) {
		return null;
	}

	public String getValue(long uID, IPFIX_Flow flow) {
		return null;
	}

}
