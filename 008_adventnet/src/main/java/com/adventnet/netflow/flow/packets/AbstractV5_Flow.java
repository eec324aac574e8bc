/*
 * Base v5 record parser; this default getFlow always returns null.
 */
package com.adventnet.netflow.flow.packets;

public abstract class AbstractV5_Flow
{
    public V5_Flow getFlow(String RouterIP, byte[] rawBuf , int start , long sysUpTime, int[] ifIDValue, int[] asIDs){
    	return null;
    }
}
