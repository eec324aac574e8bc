package com.adventnet.netflow.sflow;

/**
 * The generic interface counters of an sFlow counter sample. The 64-bit counters (speed and
 * octets) are longs, the others are 32-bit values.
 */
public class SFLIf_counters
{
	public int ifIndex;
	public int ifType;
	public long ifSpeed;
	public int ifDirection;
	public int ifStatus;
	public long ifInOctets;
	public int ifInUcastPkts;
	public int ifInMulticastPkts;
	public int ifInBroadcastPkts;
	public int ifInDiscards;
	public int ifInErrors;
	public int ifInUnknownProtos;
	public long ifOutOctets;
	public int ifOutUcastPkts;
	public int ifOutMulticastPkts;
	public int ifOutBroadcastPkts;
	public int ifOutDiscards;
	public int ifOutErrors;
	public int ifPromiscuousMode;
}
