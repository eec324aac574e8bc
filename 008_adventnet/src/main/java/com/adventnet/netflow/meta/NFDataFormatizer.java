package com.adventnet.netflow.meta;

import com.adventnet.netflow.flow.packets.Flow;
import com.adventnet.netflow.flow.packets.V9_Flow;
import com.adventnet.netflow.flow.packets.ipfix.IPFIX_Flow;

/**
 * Turns data taken from a flow record into its string form.
 */
public interface NFDataFormatizer {
	public String  getValue(int index,Flow flowObj);
	/**
	 * Implementations that read a field use basAdd[2] as its key and return gid when basAdd is
	 * null.
	 */
	public String  getValue(int[] basAdd,String gid,V9_Flow flowObj);//for V9 flows
	public String  getValue(int[] basAdd,String gid,IPFIX_Flow flowObj);//for IPFIX flows
	/**
	 * Implementations that build per-entry strings use uID here; the others return null.
	 */
	public String  getValue(long uID,V9_Flow flowObj);
	public String  getValue(long uID,IPFIX_Flow flowObj);
}
