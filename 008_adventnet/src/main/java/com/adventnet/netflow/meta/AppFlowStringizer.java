/*
 * Formats application flow data keyed by a uID through getAppFlowString of the V9 or IPFIX flow;
 * the overloads given an index or a type array return null.
 */
package com.adventnet.netflow.meta;

import com.adventnet.netflow.flow.packets.Flow;
import com.adventnet.netflow.flow.packets.V9_Flow;
import com.adventnet.netflow.flow.packets.ipfix.IPFIX_Flow;

public class AppFlowStringizer implements NFDataFormatizer
{
	private String name=null;
	public void setName(String name) {

		this.name=name;
	}

	public String getName() {

		return name;
	}

	public String getValue(int index, Flow flowObj) {
		
		return null;
	}

	public String getValue(int[] basicTypes,String defVal,V9_Flow flowObj) {
		return null;
	}

	/**
	 * Whatever the flow returns for this uID is passed back unchanged.
	 */
	public String getValue(long uID, V9_Flow flowObj) {
		return flowObj.getAppFlowString(uID);
	}

	public String getValue(int[] basicTypes,String defVal,IPFIX_Flow flowObj)
	{
		return null;
	}

	public String getValue(long uID, IPFIX_Flow flowObj)
	{
		return flowObj.getAppFlowString(uID);
	}

}
