package com.adventnet.netflow.flow.packets;

import com.adventnet.netflow.flow.struct.Address;
import com.adventnet.netflow.flow.struct.Prefix;
import com.adventnet.persistence.Row;

import java.sql.Timestamp;

/**
 * One flow record, whatever the export format (NetFlow v5/v9, IPFIX, sFlow, cloud flow logs).
 * The statistics, conversation and alert code reads flows only through these methods.
 */
public abstract class Flow
{
	/**
	 * The address given for a field the template does not carry: 0.0.0.0.
	 */
	public static final Address DEF_ADDR = new Address(0L);

	/**
	 * The service port of the flow, the lower of source and destination port once the
	 * application has been looked up.
	 */
	protected long port = 0;

	/**
	 * NBAR application id of the flow; -1 until it is read from the record.
	 */
	protected long nbarAppId = -1;

	public abstract Long getSrcPort();

	public abstract Long getDstPort();

	public abstract Long getProto();

	public abstract Long getTOS();

	public abstract Timestamp getFlowTime();

	/**
	 * Moves the flow into another time slot, e.g. the current one for a late flow.
	 */
	public abstract void updateFlowTime(long flowTime);

	public abstract Address getSrcAddr();

	public abstract Address getDstAddr();

	public abstract Long getInIf();

	public abstract Long getOutIf();

	public abstract Integer getFlowAppID();

	/**
	 * Builds the conversation row of the flow for the given table, or null when the flow has no
	 * application.
	 */
	public abstract Row getFlowRecord(String tableName);

	/**
	 * Next hop of the flow; null for formats that do not carry it.
	 */
	public Address getNextHop()
	{
		return null;
	}

	public Prefix getSrcPrefix()
	{
		return null;
	}

	public Prefix getDstPrefix()
	{
		return null;
	}

	/**
	 * Cloud name, cloud category and MAC address of either end; null for router flows.
	 */
	public String getSrcCloud()
	{
		return null;
	}

	public String getDstCloud()
	{
		return null;
	}

	public String getSrcCloudCategory()
	{
		return null;
	}

	public String getDstCloudCategory()
	{
		return null;
	}

	public String getSrcMacAddress()
	{
		return null;
	}

	public String getDstMacAddress()
	{
		return null;
	}

	/**
	 * How the source and destination names were resolved; 0 when they were not.
	 */
	public int getsrcResolvedBy()
	{
		return 0;
	}

	public int getDstResolvedBy()
	{
		return 0;
	}
}
