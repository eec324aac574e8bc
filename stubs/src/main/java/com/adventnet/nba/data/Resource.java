// Stand-in for the behaviour-analysis engine's Resource: what an event is about (an address, a
// network, a port on an address ...), identified by its type and a numeric id.
package com.adventnet.nba.data;

import java.math.BigInteger;

public class Resource
{
	private Integer type = null;
	private BigInteger bigId = null;
	private String name = null;

	public Integer getType()
	{
		return type;
	}

	public void setType(Integer type)
	{
		this.type = type;
	}

	public BigInteger getBigId()
	{
		return bigId;
	}

	public void setBigId(BigInteger bigId)
	{
		this.bigId = bigId;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Resources are the same when type and id are.
	 */
	public boolean equals(Object o)
	{
		if (!(o instanceof Resource)) {
			return false;
		}
		Resource r = (Resource)o;
		return java.util.Objects.equals(type, r.type) && java.util.Objects.equals(bigId, r.bigId);
	}

	public int hashCode()
	{
		return java.util.Objects.hash(type, bigId);
	}

	public String toString()
	{
		return name;
	}
}
