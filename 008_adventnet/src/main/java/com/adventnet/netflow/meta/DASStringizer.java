/*
 * Returns the text of the flow's destination AS id from getDstASID, for V9 and IPFIX flows alike;
 * the index and uID overloads return null.
 */
package com.adventnet.netflow.meta;

import com.adventnet.netflow.flow.packets.Flow;
import com.adventnet.netflow.flow.packets.V9_Flow;
import com.adventnet.netflow.flow.packets.ipfix.IPFIX_Flow;

public class DASStringizer implements NFDataFormatizer {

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
	 * Neither argument is read; toString is called directly on the getDstASID result, with no
	 * fallback to gid.
	 */
	public String getValue(int[] basicTypes,String gid, V9_Flow flowObj) {
		return flowObj.getDstASID().toString();
	}
        public String getValue(int[] basicTypes,String gid, IPFIX_Flow flowObj) {
                return flowObj.getDstASID().toString();
        }

	public String getValue(long uID, V9_Flow flowObj) {
		return null;
	}
	public String getValue(long uID, IPFIX_Flow flowObj) {
                return null;
	}
}
