/*
 * Prints the value of getNBARAppId as decimal text through String.valueOf, for V9 and IPFIX flows;
 * the index and uID overloads return null.
 */
package com.adventnet.netflow.meta;

import com.adventnet.netflow.flow.packets.Flow;
import com.adventnet.netflow.flow.packets.V9_Flow;
import com.adventnet.netflow.flow.packets.ipfix.IPFIX_Flow;

public class NBARAppIdStringizer implements NFDataFormatizer{

	public String getValue(int index, Flow flowObj) {

		return null;
	}
    	/**
    	 * The type array and group id are ignored; only the flow is read.
    	 */
    	public String getValue(int[] basicTypes,String gid, V9_Flow flowObj) {
		return String.valueOf(flowObj.getNBARAppId());
    	}
	public String getValue(int[] basicTypes,String gid, IPFIX_Flow flowObj) {
                return String.valueOf(flowObj.getNBARAppId());
        }
	public String getValue(long uID, V9_Flow flowObj) {
		return null;
	}

	public String getValue(long uID, IPFIX_Flow flowObj) {
		return null;
	}
}
