package com.adventnet.netflow.flow.collector;

/**
 * The collector's run-time aggregator. Each Collector holds one; the per-interface, IP group and
 * AS statistics are booked by the packet classes themselves (through TRHandler and LinkTops), so
 * it keeps no state of its own.
 */
public class Aggregate
{
}
