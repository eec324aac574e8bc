/*
 * Prints a long field of a V9 or IPFIX flow as decimal text; the index and uID overloads return
 * null, and the name is only a stored label.
 */
package com.adventnet.netflow.meta;

import com.adventnet.netflow.flow.packets.Flow;
import com.adventnet.netflow.flow.packets.V9_Flow;
import com.adventnet.netflow.flow.packets.ipfix.IPFIX_Flow;

public class LongDataStringizer implements NFDataFormatizer{


	private String name = null;

	public void setName(String name) {

		this.name=name;
	}

	public String getName() {

		return name;
	}

	public String getValue(int index, Flow flowObj) {
		return null;
	}

	/**
	 * A null array returns gid; otherwise element 2 picks the field, so {a, b, 2} with a stored
	 * 1500 gives "1500".
	 */
	public String getValue(int[] basicTypes,String gid, V9_Flow flowObj) {
		return basicTypes==null?gid:String.valueOf(flowObj.getLongData(basicTypes[2]));
	}
	public String getValue(int[] basicTypes,String gid, IPFIX_Flow flowObj) {
		return basicTypes==null?gid:String.valueOf(flowObj.getLongData(basicTypes[2]));
	}
	public String getValue(long uID, V9_Flow flowObj) {
		return null;
	}
	public String getValue(long uID, IPFIX_Flow flowObj) {
                return null;
	}
}
