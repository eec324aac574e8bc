package com.adventnet.netflow.meta;

/**
 * One field type of NetFlow v9 / IPFIX records: its number, the enterprise it belongs to (9 for
 * the standard and Cisco fields), its name and the group (context) name templates and tables
 * refer to it by. The type tells how a value is kept: 1 string, 2 number, 3 address, 4 bytes.
 */
public class NFField
{
	public static final int STRING = 1;
	public static final int LONG = 2;
	public static final int ADDRESS = 3;
	public static final int BYTES = 4;

	private final Integer id;
	private final Integer entId;
	private final String name;
	private final String group;
	private final int type;
	private final boolean ipv6;

	public NFField(Integer id, Integer entId, String name, String group, int type, boolean ipv6)
	{
		this.id = id;
		this.entId = entId;
		this.name = name;
		this.group = group;
		this.type = type;
		this.ipv6 = ipv6;
	}

	public Integer getId()
	{
		return id;
	}

	public Integer getEntId()
	{
		return entId;
	}

	public String getName()
	{
		return name;
	}

	public String getGroup()
	{
		return group;
	}

	public int getType()
	{
		return type;
	}

	/**
	 * True for fields that only IPv6 flows carry (IPv6 addresses, masks, next hops).
	 */
	public boolean isIPV6Field()
	{
		return ipv6;
	}
}
