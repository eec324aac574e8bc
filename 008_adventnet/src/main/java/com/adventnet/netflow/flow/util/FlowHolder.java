/*
 * Wraps a Flow together with a running octet total and a key made of source and destination
 * address, application ID, TOS and input and output interfaces. Flows of the same conversation
 * therefore compare equal and hash alike in collections. The constructor copies those fields and
 * folds their hashes into hCode once; equals compares another holder's flow against the copies;
 * addOctet adds bytes and stamps the time. A holder built with a null flow keeps the -1 defaults.
 */
package com.adventnet.netflow.flow.util;

import com.adventnet.netflow.flow.packets.Flow;
import com.adventnet.netflow.flow.struct.Address;
import com.adventnet.netflow.flow.struct.Prefix;

import java.math.BigInteger;

public class FlowHolder
{
	private long octet = 0;
	private Object flowObject = null;
	/**
	 * Fixed at construction; a later setFlowObject does not recompute it.
	 */
	private int hCode = -1;

	private BigInteger srcAddr = null;
	private BigInteger dstAddr = null;
	private int appID = -1;
	private int tos = -1;
	private int inIf = -1;
	private int outIf = -1;
	private long lastUpdatedTime = System.currentTimeMillis();

	public FlowHolder (long octet, Object flow)
	{
		setOctet (octet);
		setFlowObject (flow);

		if(flow != null)
		{
			Flow fl = (Flow)flow;
			srcAddr = fl.getSrcAddr().getAddrBigInt();
			dstAddr = fl.getDstAddr().getAddrBigInt();
			appID = fl.getFlowAppID();
			tos = (int)fl.getTOS().longValue();
			inIf = (int)fl.getInIf().longValue();
			outIf = (int)fl.getOutIf().longValue();

			// XOR does not depend on order, so two flows with source and destination swapped hash
			// alike; equals still tells them apart.
			int ipx = srcAddr.hashCode() ^ dstAddr.hashCode();
			int ipxcode2 = ipx ^ appID;
			int ipxcode3 = ipxcode2 ^ inIf;
			int ipxcode4 = ipxcode3 ^ outIf;
			hCode = ipxcode4 ^ tos;
		}
	}

	public Object getFlowObject()
	{
		return flowObject;
	}

	public long getOctet()
	{
		return octet;
	}

	public void setOctet(long octet)
	{
		this.octet = octet;
	}

	public void setFlowObject(Object flowObject)
	{
		this.flowObject = flowObject;
	}

	public int hashCode()
	{
		return hCode;
	}

	public void addOctet(long oct)
	{
		octet += oct;
		lastUpdatedTime = System.currentTimeMillis();
	}

	public boolean equals (Object obj)
	{
		FlowHolder fh = (FlowHolder)obj;
		Flow flow = (Flow)fh.getFlowObject();

		// Different hashes rule out a match quickly. Equal hashes still need the full comparison,
		// because XOR values can collide.
		if(fh.hashCode() != hashCode()) return false;

		// Two flowless holders are equal. If only one flow is null, the access below throws and
		// the catch returns false.
		if(flow==null && this.getFlowObject() == null)	 return true;

		try {
			Address sAdd = flow.getSrcAddr();
			Address dAdd = flow.getDstAddr();
			int appID = flow.getFlowAppID();
			long tos = flow.getTOS();
			int inIf = (int)flow.getInIf().longValue();
			int outIf = (int)flow.getOutIf().longValue();


			// Each stored BigInteger is compared with the other flow's Address.address field.
			if( (!sAdd.address.equals(srcAddr)) ||
				(!dAdd.address.equals(dstAddr)) ||
				(appID != this.appID) ||
				(tos != this.tos) ||
				(inIf != this.inIf) ||
				(outIf != this.outIf)
			 )
			 {
				return false;
			 }
		}catch (Exception e) { e.printStackTrace(); return false;}
		return true;
	}

	/**
	 * True for the zero-octet seed holder of a top list, which has no flow.
	 */
	public boolean isNullObj()
	{
		return flowObject == null;
	}

	/**
	 * When the holder was made or last had octets added.
	 */
	public long getLastUpdatedTime()
	{
		return lastUpdatedTime;
	}

	public Address getSrcAddr()
	{
		return ((Flow)flowObject).getSrcAddr();
	}

	public Address getDstAddr()
	{
		return ((Flow)flowObject).getDstAddr();
	}

	public Address getNextHop()
	{
		return ((Flow)flowObject).getNextHop();
	}

	public int getAppID()
	{
		return appID;
	}

	public int getInInf()
	{
		return inIf;
	}

	public int getOutInf()
	{
		return outIf;
	}

	public int getTos()
	{
		return tos;
	}

	public int getSrcMask()
	{
		Prefix prefix = ((Flow)flowObject).getSrcPrefix();
		// A flow with no prefix reports a mask of 0.
		return prefix == null ? 0 : prefix.mask;
	}

	public int getDstMask()
	{
		Prefix prefix = ((Flow)flowObject).getDstPrefix();
		return prefix == null ? 0 : prefix.mask;
	}

	/**
	 * The service port: the lower of the two ports, as V9_Flow takes it.
	 */
	public long getPort()
	{
		Flow fl = (Flow)flowObject;
		// Example: ports 51234 and 443 give 443.
		return Math.min(fl.getSrcPort().longValue(), fl.getDstPort().longValue());
	}

	public long getTime()
	{
		return ((Flow)flowObject).getFlowTime().getTime();
	}
}
