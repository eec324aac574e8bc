/*
 * Returns the text of the flow's input interface from getInIf, for V9 and IPFIX flows; the index
 * and uid overloads return null.
 */
package com.adventnet.netflow.meta;

import com.adventnet.netflow.flow.packets.Flow;
import com.adventnet.netflow.flow.packets.V9_Flow;
import com.adventnet.netflow.flow.packets.ipfix.IPFIX_Flow;

public class IIntfStringizer implements NFDataFormatizer {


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
	 * The type array and group id are not read; toString runs directly on the getInIf result, with
	 * no fallback to gid.
	 */
	public String getValue(int[] basAdd,String gid, V9_Flow flowObj) {
		 return  flowObj.getInIf().toString();
	}
	public String getValue(int[] basAdd,String gid, IPFIX_Flow flowObj) {
                 return  flowObj.getInIf().toString();
        }

	public String getValue(long uid, V9_Flow flowObj) {
		return null;
	}

	public String getValue(long uid, IPFIX_Flow flowObj) {
		return null;
	}

}
