package com.adventnet.netflow.flow.struct;

/**
 * A network prefix of a flow: an address and its mask length in bits.
 */
public class Prefix
{
	public Address address;
	public int mask;

	public Prefix(Address address, int mask)
	{
		this.address = address;
		this.mask = mask;
	}
}
