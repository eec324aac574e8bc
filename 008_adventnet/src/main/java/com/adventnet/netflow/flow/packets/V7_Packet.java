package com.adventnet.netflow.flow.packets;

import com.adventnet.netflow.flow.util.TRHandler;
import com.adventnet.netflow.utils.DoneException;

/**
 * Decodes one NetFlow v7 export packet. A v7 record carries the v5 fields at the same offsets,
 * followed by the router shortcut address, so only the record size differs (52 bytes). The
 * header bytes that hold the v5 sampling interval are reserved in v7 and read as 0, so the rate
 * configured for the interface is used.
 */
public class V7_Packet extends V5_Packet
{
	public V7_Packet(String RouterIP, byte[] buf, int len, TRHandler trHandler, int headerSize, int flowSize) throws DoneException
	{
		super(RouterIP, buf, len, trHandler, headerSize, flowSize);
	}
}
