/*
 * Base for building a V9_Flow from decoded template values of a router's record; this default
 * getFlow always returns null.
 */
package com.adventnet.netflow.flow.packets;

import com.adventnet.netflow.flow.struct.Address;

public abstract class AbstractV9_Flow
{
    public V9_Flow getFlow( long []value ,  String []typeValue,Address[] addressValue,byte[][] byteValue, int[] ifIDValue, int[] asIDs, long bootTime, String RouterIP, TemplateRecord Template ){
    return null;
    }

}
