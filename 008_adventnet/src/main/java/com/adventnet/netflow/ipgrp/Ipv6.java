package com.adventnet.netflow.ipgrp;

import java.math.BigInteger;
import java.net.InetAddress;

/**
 * One IPv6 address, held as its unsigned 128-bit value.
 */
public class Ipv6
{
	private BigInteger value = null;

	public Ipv6(BigInteger value)
	{
		this.value = value;
	}

	/**
	 * Takes the address text, such as "2001:db8::1". Text that is not an IPv6 address throws
	 * IllegalArgumentException; host names are not looked up.
	 */
	public Ipv6(String addr)
	{
		if(addr == null || addr.indexOf(':') == -1)
		{
			throw new IllegalArgumentException("Not an IPv6 address: " + addr);
		}
		try
		{
			byte[] raw = InetAddress.getByName(addr.trim()).getAddress();
			this.value = new BigInteger(1, raw);
			if(raw.length == 4)
			{
				this.value = this.value.or(BigInteger.valueOf(0xffffL).shiftLeft(32));
			}
		}
		catch(Exception ex)
		{
			throw new IllegalArgumentException("Not an IPv6 address: " + addr, ex);
		}
	}

	public BigInteger toBigInteger()
	{
		return value;
	}
}
