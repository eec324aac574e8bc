/*
 * Turns an address field of a V9 or IPFIX flow into the decimal text of its long value; the index
 * and uID overloads return null.
 */
package com.adventnet.netflow.meta;

import com.adventnet.netflow.flow.packets.Flow;
import com.adventnet.netflow.flow.packets.V9_Flow;
import com.adventnet.netflow.flow.packets.ipfix.IPFIX_Flow;

public class AddressLongizer  implements NFDataFormatizer{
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
	 * A null array yields gid; otherwise element 2 selects the field and String.valueOf prints
	 * getLongValue, so a long of 42 becomes "42".
	 */
	public String getValue(int[] basAdd,String gid, V9_Flow flowObj) {
		return basAdd == null ?gid:String.valueOf(flowObj.getAddrData(basAdd[2]).getLongValue());
	}
	public String getValue(int[] bas, String groupID, IPFIX_Flow flowObj) {
		return bas==null?groupID:String.valueOf(flowObj.getAddrData(bas[2]).getLongValue());
	}

	public String getValue(long uID, V9_Flow flowObj) {
		return null;
	}

	public String getValue(long uID, IPFIX_Flow flowObj) {
		return null;
	}

}
