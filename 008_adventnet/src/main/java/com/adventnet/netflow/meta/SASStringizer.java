package com.adventnet.netflow.meta;

import com.adventnet.netflow.flow.packets.Flow;
import com.adventnet.netflow.flow.packets.V9_Flow;
import com.adventnet.netflow.flow.packets.ipfix.IPFIX_Flow;

public class SASStringizer implements NFDataFormatizer {
	private String name = null;

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Only the index-array overloads produce a value; the single-index and uID forms return null.
	 */
	public String getValue(int index, Flow flow) {
		return null;
	}

	/**
	 * Gets the source AS for the given NF 9 flow
	 */
	public String getValue(int[] index, String defVal, V9_Flow flow) {
		// Unlike the QoS stringizer, defVal and index are both ignored and the source AS ID is
		// always rendered with toString.
		return flow.getSrcASID().toString();
	}

	/**
	 * Gets the source AS for the given IPFIX flow
	 */
	public String getValue(int[] index, String defVal, IPFIX_Flow flow) {
		return flow.getSrcASID().toString();
	}

	public String getValue(long uID, V9_Flow flow) {
		return null;
	}

	public String getValue(long uID, IPFIX_Flow flow) {
		return null;
	}

}
