/*
 * Renders an address field of a V9 or IPFIX flow as hex text; the index and uID overloads return
 * null, and the name is only a stored label.
 */
package com.adventnet.netflow.meta;

import com.adventnet.netflow.flow.packets.Flow;
import com.adventnet.netflow.flow.packets.V9_Flow;
import com.adventnet.netflow.flow.packets.ipfix.IPFIX_Flow;

public class AddressHexStringizer implements NFDataFormatizer{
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
	 * A null array returns gid unchanged; otherwise element 2 picks the field, so {a, b, 8} reads
	 * getAddrData(8).
	 */
	public String getValue(int[] basAdd,String gid, V9_Flow flowObj) {
		return basAdd == null ?gid:flowObj.getAddrData(basAdd[2]).getHexString();
	}
	public String getValue(int[] bas, String groupID, IPFIX_Flow flowObj) {
		return bas==null?groupID:flowObj.getAddrData(bas[2]).getHexString();
	}

	public String getValue(long uID, V9_Flow flowObj) {
		return null;
	}

	public String getValue(long uID, IPFIX_Flow flowObj) {
		return null;
	}

}
