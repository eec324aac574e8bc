package com.adventnet.netflow.dflows;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The datagram, flow and dropped-flow counts of one router (or cloud region) in one minute.
 * Collector threads add to it concurrently.
 */
public class FlowSeqHolder
{
	private final Integer routerID;
	private final AtomicLong flowCount = new AtomicLong();
	private final AtomicLong datagramCount = new AtomicLong();
	private final AtomicLong droppedCount = new AtomicLong();

	public FlowSeqHolder(Integer routerID)
	{
		this.routerID = routerID;
	}

	public void addFlowSeqDetails(long flows, long datagrams, long dropped)
	{
		flowCount.addAndGet(flows);
		datagramCount.addAndGet(datagrams);
		droppedCount.addAndGet(dropped);
	}

	public long getFlowCount()
	{
		return flowCount.get();
	}

	public long getDatagramCount()
	{
		return datagramCount.get();
	}

	public long getDroppedCount()
	{
		return droppedCount.get();
	}

	/**
	 * The minute as a row of the count table named tableName, in the column order ROUTER_ID,
	 * DATAGRAM_COUNT, FLOW_COUNT, DROPPED_COUNT, COLLECTION_TIME; the time is the minute's start
	 * as "yyyy-MM-dd HH:mm:ss".
	 */
	public String toString(long minTime, String tableName)
	{
		return routerID + "," + getDatagramCount() + "," + getFlowCount() + "," + getDroppedCount() + ","
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Timestamp(minTime));
	}
}
