/*
 * Selects the entries with the largest Long values from an Integer-keyed table in one pass,
 * tracking the key of the smallest value kept so far. Once the table is full, a larger value
 * replaces that key and the minimum is found again by rescanning. Example with count 2: inputs 5,
 * 3, 4 keep 5 and 3 with min 3, then 4 evicts 3 and the rescan finds min 4.
 */
package com.adventnet.netflow.flow.util;

import java.util.Enumeration;
import java.util.Hashtable;

// Keeps the top n entries (n is configurable) of a hash for the Top n reports.
public class TopASHandler {

	public static  Hashtable getTopAsHash(Hashtable appHash)	{

		Hashtable myTop = new Hashtable();
		long min = 0;

		int count = NetFlowUtil.getTopCount();
		int incr=0;
		int minKey = -1;

		Enumeration keys = appHash.keys();
		while ( keys.hasMoreElements() )	{

			Integer key = (Integer)keys.nextElement();
			long tmp = ((Long)appHash.get(key)).longValue();
			if ( incr < count ) {

				myTop.put(key,new Long(tmp));
				incr++;

				if( minKey == -1)	{

					min = tmp;
					minKey = key.intValue();
				}
				else	{

					if( tmp < min)	{

						min = tmp;
						minKey = key.intValue();
					}
				}
			}
			else	{

				// The comparison is strict, so a value equal to the current minimum never replaces
				// it.
				if( tmp > min )	{

						myTop.remove(new Integer( minKey ) );
					myTop.put(key,new Long(tmp));
					min = 0;
					minKey = -1;

					// Find the new minimum among the kept entries
					Enumeration e = myTop.keys();
					while ( e.hasMoreElements() )	{

						Integer newKey = (Integer)e.nextElement();
						long newTmp = ((Long)myTop.get(newKey)).longValue();
						if( minKey ==-1)	{

							min = newTmp;
							minKey = newKey.intValue();
						}
						else	{
							if ( newTmp < min )	{

								min = newTmp;
								minKey = newKey.intValue();
							}
						}
					}
				}
			}
		}
		return myTop;
	}
}
