/*
 * Returns a string field from a NetFlow v9 or IPFIX flow, chosen by the third element of an index
 * array. The single-index and uID lookups always return null.
 */
package com.adventnet.netflow.meta;

import com.adventnet.netflow.flow.packets.Flow;
import com.adventnet.netflow.flow.packets.V9_Flow;
import com.adventnet.netflow.flow.packets.ipfix.IPFIX_Flow;

public class StringDataStringizer implements NFDataFormatizer {
	private String name = null;

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getValue(int index, Flow flow) {
		return null;
	}

	public String getValue(int[] index, String defVal, V9_Flow flow) {
		// A null index array yields defVal. Otherwise the array needs at least three elements,
		// because index[2] picks the field.
		return (index == null) ? defVal : flow.getStringData(index[2]);
	}

	public String getValue(int[] index, String defVal, IPFIX_Flow flow) {
		return (index == null) ? defVal : flow.getStringData(index[2]);
	}

	public String getValue(long uID, V9_Flow flow) {
		return null;
	}

	public String getValue(long uID, IPFIX_Flow flow) {
		return null;
	}

}
