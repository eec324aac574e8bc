package com.adventnet.netflow.nba.data;

import com.adventnet.nba.data.Record;

/**
 * One exported flow (NetFlow v5/v9, IPFIX or sFlow) translated into analysis fields by name
 * (FIRSTON, LASTON, OCTETS, PACKETS, PROTOCOL, SIP, DIP ...), as the translatelets fill it and the
 * flow transformlets read it.
 */
public class Flow extends Record
{
}
