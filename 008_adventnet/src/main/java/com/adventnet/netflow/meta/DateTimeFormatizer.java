/*
 * Reads a long field of a V9 or IPFIX flow as epoch milliseconds and formats it with the flow's
 * date formatter; the index and uID overloads return null.
 */
package com.adventnet.netflow.meta;

import com.adventnet.netflow.flow.packets.Flow;
import com.adventnet.netflow.flow.packets.V9_Flow;
import com.adventnet.netflow.flow.packets.ipfix.IPFIX_Flow;

import java.sql.Timestamp;

public class DateTimeFormatizer implements NFDataFormatizer{
	public DateTimeFormatizer() {
		
	}

	public String getValue(int index, Flow flowObj) {
		return null;
	}

	public String getValue(int[] types,String gid,V9_Flow flowObj) 
	{
		// A null array returns gid; else element 2 selects the field, e.g. a stored 1000 becomes
		// new Timestamp(1000), one second after the epoch, before formatting.
		return types == null?gid:flowObj.getDateFormatString(new Timestamp(flowObj.getLongData(types[2])));
	}
        public String getValue(int[] types,String gid,IPFIX_Flow flowObj) 
        {
                return types == null?gid:flowObj.getDateFormatString(new Timestamp(flowObj.getLongData(types[2])));
        }
	public String getValue(long uID,V9_Flow flowObj)
	{
		return null;
	}
	public String getValue(long uID,IPFIX_Flow flowObj)
	{
		return null;
	}

}
