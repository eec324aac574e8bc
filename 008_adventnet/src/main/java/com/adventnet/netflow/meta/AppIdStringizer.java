/*
 * Prints the flow's application id as decimal text through String.valueOf; the type array and
 * group id are ignored, and the index and uID overloads return null.
 */
package com.adventnet.netflow.meta;

import com.adventnet.netflow.flow.packets.Flow;
import com.adventnet.netflow.flow.packets.V9_Flow;
import com.adventnet.netflow.flow.packets.ipfix.IPFIX_Flow;

public class AppIdStringizer implements NFDataFormatizer
{

	public String getValue(int index, Flow flowObj)
	{
		return null;
	}

	/**
	 * The V9 and IPFIX overloads both read getFlowAppID, so they agree.
	 */
	public String getValue(int[] basicTypes,String defVal,V9_Flow flowObj)
	{
		return String.valueOf(flowObj.getFlowAppID());
	}

	public String getValue(int[] basicTypes,String defVal,IPFIX_Flow flowObj)
	{
		return String.valueOf(flowObj.getFlowAppID());
	}

	public String getValue(long uID, V9_Flow flowObj)
	{
		return null;
	}

	public String getValue(long uID, IPFIX_Flow flowObj)
	{
		return null;
	}

}
