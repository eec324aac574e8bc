package com.adventnet.netflow.nba.data;

import com.adventnet.netflow.nba.meta.ProtocolCatalog;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.Objects;

/**
 * One conversation of a flow: its protocol and its source and destination end points (address
 * and port). Each end has either an IPv4 or an IPv6 address.
 */
public class Connection
{
	private InetAddress sip = null, dip = null;
	private Integer sport = null, dport = null;
	private Short proto = null;

	/**
	 * The IPv6 address of an end is used when given, the IPv4 one otherwise.
	 */
	public Connection(Inet4Address sip, Inet4Address dip, Inet6Address sipv6, Inet6Address dipv6,
			Integer sport, Integer dport, Short proto)
	{
		this.sip = (sipv6 != null) ? (InetAddress) sipv6 : sip;
		this.dip = (dipv6 != null) ? (InetAddress) dipv6 : dip;
		this.sport = sport;
		this.dport = dport;
		this.proto = proto;
	}

	public boolean equals(Object o)
	{
		if (!(o instanceof Connection)) return false;
		Connection c = (Connection) o;
		return Objects.equals(sip, c.sip) && Objects.equals(dip, c.dip) && Objects.equals(sport, c.sport)
			&& Objects.equals(dport, c.dport) && Objects.equals(proto, c.proto);
	}

	public int hashCode()
	{
		return Objects.hash(sip, dip, sport, dport, proto);
	}

	/**
	 * "protocol: source:port--destination:port", the protocol by its catalog name where it has one;
	 * the event details split the stored connection list on ": " and "--" to list the end points.
	 */
	public String toString()
	{
		String name = (proto == null) ? null : ProtocolCatalog.getInstance().getName(Integer.valueOf(proto.intValue()));
		return ((name == null) ? String.valueOf(proto) : name) + ": " + sip.getHostAddress() + ":" + sport + "--" + dip.getHostAddress() + ":" + dport;
	}
}
