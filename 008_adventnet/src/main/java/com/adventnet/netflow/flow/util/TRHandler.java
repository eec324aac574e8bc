/*
 * Singleton that groups per-link LinkTops objects into ten-minute buckets keyed by the bucket's
 * start time in milliseconds. getLinkTops finds or creates the bucket and the link's entry,
 * cleanHash drops a bucket once it is processed, and the getTopHash methods return one bucket or
 * the whole map.
 */
package com.adventnet.netflow.flow.util;

import com.adventnet.netflow.flow.packets.Flow;

import java.sql.Timestamp;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

public class TRHandler {


	private static TRHandler handler = null;
	private static ConcurrentHashMap topHash = null;
        private static int counter = 0;
	public static synchronized  TRHandler getHandlerInstance()	{
		if( handler == null )	{

			handler = new TRHandler();
			// topHash is created only here, so getHandlerInstance must run before the static map
			// is used.
			topHash = new ConcurrentHashMap();
		}
		return handler;

	}

    public LinkTops getLinkTops(Integer linkID, boolean isGrp, Flow fl, boolean isAs)	{

        LinkTops lt = null;
        ConcurrentHashMap linkTopHash = null;
        // Flows are grouped into ten-minute intervals
        long tenMinIntrvl = fl.getFlowTime().getTime()/600000L*600000L;
        linkTopHash = (ConcurrentHashMap) topHash.get(new Long(tenMinIntrvl));
        if( linkTopHash == null )	{
            linkTopHash = new ConcurrentHashMap();
            long sysTime = System.currentTimeMillis()/600000L*600000L;
            // Intervals too far from the current time are moved to the current interval
            if(tenMinIntrvl <= (sysTime + 600000L) && tenMinIntrvl >= (sysTime - 1140000L))
                topHash.put(new Long(tenMinIntrvl),linkTopHash);
            else {
                // The flow's own time is rewritten to now, so later code sees the adjusted time.
                fl.updateFlowTime(System.currentTimeMillis());
                tenMinIntrvl = fl.getFlowTime().getTime()/600000L*600000L;
                linkTopHash = (ConcurrentHashMap) topHash.get(new Long(tenMinIntrvl));
                if( linkTopHash == null )	{
                    linkTopHash = new ConcurrentHashMap();
                    topHash.put(new Long(tenMinIntrvl),linkTopHash);
                }
            }

        }
        lt = (LinkTops)linkTopHash.get(linkID);


        if(lt==null)	{

                // New entries are stamped with the bucket start time.
                lt = new LinkTops(tenMinIntrvl);

                lt.setIsGrp(isGrp);
                lt.setIsAs(isAs);
                if(isAs) {
                    lt.setRouterId(NetFlowCacheMgr.getSingletonInstance().getRouterID(linkID));
                }
                linkTopHash.put(linkID,lt);
                topHash.put(new Long(tenMinIntrvl),linkTopHash);
                if(!isAs) {
                    // Only non-AS links update the FlowLogger file map, and AS links look up their
                    // router ID instead.
                    FlowLogger.updateFileMap(linkID,isGrp);
                }
                counter++;
        }


    return lt;

    }

    public void cleanHash(long flowtime) {
        System.out.println("Clean time="+(new Timestamp(flowtime)));
        if(topHash.containsKey(new Long(flowtime))) {
            topHash.remove(new Long(flowtime));
            System.out.println("topHash entry removed at "+new Date(flowtime)+" Top hash size="+topHash.size());
        }
        // The counter is reset even when no bucket existed for that time.
        counter = 0;

    }

    public ConcurrentHashMap getTopHash(long flowdumptime) {
        if(topHash.containsKey(new Long(flowdumptime)))
            return (ConcurrentHashMap)topHash.get(new Long(flowdumptime));
        // Returns null rather than an empty map when the bucket is absent.
        return null;
    }

    public ConcurrentHashMap getTopHash() {
        return topHash;
    }
}
